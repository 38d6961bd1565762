/*
 * Parses assets/games.json with Gson into GameInfoVo objects and shows them in a RecyclerView
 * built in code through GameItemAdapter. The adapter holds this fragment under R.id.tag_fragment.
 * BaseRecyclerAdapter passes that tag to bindTags before each row is bound, so rows can reach
 * goGameDetail. GameDetailActivity also calls loadGames and finds its game by id instead of
 * receiving the object.
 */
package com.quavizo.app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.app.GameDetailActivity;
import com.quavizo.app.core.data.model.game.GameInfoVo;
import com.quavizo.app.core.view.main.gameitem.GameItemAdapter;
import com.two.syflb.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

// The game list: every game of assets/games.json; a click on one opens its detail.
public class GameListFragment extends Fragment {

    /**
     * Opens and parses the file anew on each call with nothing cached. A read failure becomes an
     * unchecked IllegalStateException, so the calling screen crashes rather than showing an empty
     * list.
     */
    public static List<GameInfoVo> loadGames(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open("games.json"), StandardCharsets.UTF_8)) {
            // The anonymous TypeToken subclass keeps the generic List<GameInfoVo> type, so Gson
            // builds GameInfoVo objects instead of generic maps.
            return new Gson().fromJson(reader, new TypeToken<List<GameInfoVo>>() {
            }.getType());
        } catch (IOException e) {
            throw new IllegalStateException("games.json can't be read", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        GameItemAdapter adapter = new GameItemAdapter(context, true);
        adapter.setTag(R.id.tag_fragment, this);
        adapter.setItems(loadGames(context));
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * Only the game id goes into the intent, and the detail screen looks the game up by it.
     */
    public void goGameDetail(int gameid, int gameType) {
        Intent intent = new Intent(requireContext(), GameDetailActivity.class);
        intent.putExtra(GameDetailActivity.EXTRA_GAME_ID, gameid);
        startActivity(intent);
    }
}
