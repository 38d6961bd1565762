/*
 * Starts MainActivity under Robolectric and checks the game rows it shows. Each test lays the list
 * out at 1080 by 20000 pixels so that every row is attached, then reads each row's visible texts
 * or the visibility of single views. Each test gets a fresh activity and list from start, and rows
 * are read by child index, so the assertions depend on the order and content of the games data.
 * Picture checks poll while idling the main looper, because Glide delivers its results from other
 * threads. The click test also waits for TaskExecutor's queue to drain before it ends.
 */
package com.quavizo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavizo.app.base.GameListFragment;
import com.quavizo.app.core.data.model.game.GameInfoVo;
import com.quavizo.app.core.view.main.gameitem.GameItemAdapter;
import com.two.syflb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tagent.task.TaskExecutor;

// The start: MainActivity shows the game list of assets/games.json (README: the start command).
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so its list is already
        // built before allRows measures it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = allRows(activity);
    }

    // The game list, laid out tall enough for every row.
    public static RecyclerView allRows(MainActivity activity) {
        // The list is taken as the first child of the content frame, so this cast holds only while
        // that child is the RecyclerView.
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // A RecyclerView creates child views only for rows that fit, so an exact height of 20000
        // pixels lets getChildAt reach every row; with a shorter height the later rows would be
        // absent and row(i) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    // The texts that a row shows, in order, joined by " | ".
    static String shown(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return String.join(" | ", texts);
    }

    /**
     * Walks depth first, so texts come in layout order; a view that is not VISIBLE is skipped
     * along with all its children, and a view that is neither a TextView nor a ViewGroup adds
     * nothing.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private View row(int position) {
        // Child index matches list position here because the tall, unscrolled layout keeps every
        // row attached from position 0.
        return list.getChildAt(position);
    }

    private int visibility(int position, int id) {
        return row(position).findViewById(id).getVisibility();
    }

    @Test
    public void startShowsTheGameRows() throws InterruptedException {
        // Six rows means six games were bound; the printed lines show each row's texts when
        // reading a failure.
        assertEquals(6, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("row " + (i + 1) + ": " + shown(row(i)));
        }
        assertEquals("星际远征 | 策略 | 科幻 | 热门 | 新服 | 首发 | 3.8", shown(row(0)));
        assertEquals(View.GONE, visibility(1, R.id.big_image));
        // The first game's background picture, which Glide loads on its own threads
        ImageView bigImage = row(0).findViewById(R.id.big_image);
        awaitPicture(bigImage);
        assertNotNull(bigImage.getDrawable());
        assertEquals(View.VISIBLE, bigImage.getVisibility());
    }

    private static void awaitPicture(ImageView image) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart, which is about 10 seconds in all, idling the main
        // looper each time so Glide's posted results reach the view; on timeout it returns quietly
        // and leaves the failure to the caller's assertions.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void reboundRowKeepsItsNewGamesPicture() throws InterruptedException {
        awaitPicture(row(0).findViewById(R.id.big_image));
        GameItemAdapter adapter = (GameItemAdapter) list.getAdapter();
        GameInfoVo first = GameListFragment.loadGames(activity).get(0);
        Gson gson = new Gson();
        // A Gson round trip gives a copy of the first game with only bg_pic changed, so other
        // differs from first in its picture alone.
        JsonObject json = gson.toJsonTree(first).getAsJsonObject();
        json.addProperty("bg_pic", "file:///android_asset/images/icon.png");
        GameInfoVo other = gson.fromJson(json, GameInfoVo.class);
        GameItemAdapter.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        // Loads the same picture as the row's earlier load: once it shows, that one has had its time
        GameItemAdapter.ViewHolder sameLoad = adapter.onCreateViewHolder(list, 0);
        // A row gets the other game's square picture, then, before it loads, the first game's 16:9 one (loaded already)
        adapter.bindData(holder, other);
        adapter.bindData(sameLoad, other);
        adapter.bindData(holder, first);
        awaitPicture(sameLoad.bigImageView);
        shadowOf(Looper.getMainLooper()).idle();
        // The assertion expects holder's height to follow the first game's 16:9 picture:
        // sameLoad's width times 18 / 32 with integer division, so a width of 1000 expects a
        // height of 562.
        assertEquals(sameLoad.bigImageView.getLayoutParams().width * 18 / 32, holder.bigImageView.getLayoutParams().height);
    }

    @Test
    public void labelsElseSummary() {
        // The first row shows two labels and hides the one-line summary, while the second row
        // shows the summary because it has no labels.
        assertEquals(2, ((ViewGroup) row(0).findViewById(R.id.flex_box_layout)).getChildCount());
        assertEquals(View.GONE, visibility(0, R.id.tv_info_bottom));
        assertEquals(View.GONE, visibility(1, R.id.flex_box_layout));
        assertEquals("御剑飞行，问道长生", ((TextView) row(1).findViewById(R.id.tv_info_bottom)).getText().toString());
    }

    @Test
    public void reserveElseFirstElsePlayCount() {
        // Row 1 shows a reserve text, row 0 a first-release tag, and rows 2 and 3 a play count;
        // counts from 10000 up appear in 万. Row 4 shows no play count.
        assertEquals("仙侠奇缘 | 双端互通 | 角色扮演 | 御剑飞行，问道长生 | 预约 | 3.8", shown(row(1)));
        assertEquals(View.VISIBLE, visibility(0, R.id.tv_game_first_tag));
        assertEquals("王者足球 | 体育 | 竞技 | 1.2万人玩过 | 精选", shown(row(2)));
        assertEquals("三国志·霸业 | 策略 | 历史 | 经典 | 国战 | 860人玩过 | 5.5", shown(row(3)));
        assertEquals(View.GONE, visibility(4, R.id.tv_play_count));
    }

    @Test
    public void discountLayouts() {
        int[] ids = {R.id.ll_discount_1, R.id.ll_discount_2, R.id.ll_discount_3, R.id.tv_discount_3};
        // Per row: the one of ids that shows (discount in range, selected or not; out of range; none)
        int[] shows = {0, 2, 1, 0, 3, 1};
        // Each row must show exactly one of the four views. Row 4, for example, expects index 3,
        // so tv_discount_3 is VISIBLE and ll_discount_1 to ll_discount_3 are all GONE.
        for (int position = 0; position < shows.length; position++) {
            for (int i = 0; i < ids.length; i++) {
                assertEquals("row " + position + ", view " + i, i == shows[position] ? View.VISIBLE : View.GONE,
                        visibility(position, ids[i]));
            }
        }
        // findViewById also finds views that are GONE, so these texts are read whether or not they
        // show, unlike shown(), which skips them.
        assertEquals("3.8", ((TextView) row(1).findViewById(R.id.tv_discount_2)).getText().toString());
        assertEquals("5.5", ((TextView) row(3).findViewById(R.id.tv_discount_1)).getText().toString());
    }

    @Test
    public void clickOpensThatGamesDetail() throws InterruptedException {
        // Robolectric records the started intent instead of launching it, so the test builds the
        // detail activity from that intent itself.
        row(2).findViewById(R.id.ll_rootview).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        View detail = Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get()
                .findViewById(android.R.id.content);
        System.out.println("detail: " + shown(detail));
        assertEquals("王者足球 | 体育 | 组建你的冠军球队", shown(detail));
        // Lets the click's events reach the collection server before the run ends
        CountDownLatch sent = new CountDownLatch(1);
        // TaskExecutor runs tasks one at a time in order, so countDown runs only after every send
        // queued before it has finished; the wait is capped at 60 seconds and its result is
        // ignored.
        TaskExecutor.execute(sent::countDown);
        sent.await(60, TimeUnit.SECONDS);
    }
}
