/*
 * Binds game records to recycled list rows inside a RecyclerView adapter. The item layout holds an
 * icon, name, optional suffix, genre, up to two colored labels or a summary, a status tag, one of
 * three discount badges and an optional background picture. bindData resets and sets every part on
 * each call, because holders are reused for other records. bindTags copies the row's tags and
 * stores the fragment that each click listener reads when clicked. Clicks go to that fragment with
 * the game id and type, and a root click also reports tracking events.
 */
package com.quavizo.app.core.view.main.gameitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.flexbox.FlexboxLayout;
import com.two.syflb.R;
import com.quavizo.app.analytics.event.EventTracker;
import com.quavizo.app.base.GameListFragment;
import com.quavizo.app.base.adapter.BaseRecyclerAdapter;
import com.quavizo.app.base.adapter.BaseViewHolder;
import com.quavizo.app.core.data.model.game.GameInfoVo;
import com.quavizo.app.core.util.DisplayUtils;
import com.quavizo.app.glide.GlideImageLoader;
import com.quavizo.app.glide.GlideRoundCorners;
import com.quavizo.app.utils.NumberFormatUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class GameItemAdapter extends BaseRecyclerAdapter<GameInfoVo, GameItemAdapter.ViewHolder> {

    /**
     * Caches the row's child views once per inflated layout, so bindData only updates them and
     * does not look them up again.
     */
    public static class ViewHolder extends BaseViewHolder {
        public LinearLayout llRootView;
        public ImageView gameIconView;
        public TextView gameNameText;
        public TextView genreText;
        public FlexboxLayout labelsLayout;
        public TextView summaryText;
        public TextView firstTagText;

        public TextView playCountText;
        private TextView suffixText;
        public LinearLayout reserveTagLayout;
        public ImageView bigImageView;
        /**
         * Glide target of the background-picture request currently bound to this holder; it is
         * kept so the next bind can clear the request before starting a new one.
         */
        private CustomTarget<Bitmap> bigImageTarget;

        public LinearLayout discountLayout1;
        public LinearLayout discountLayout2;
        public LinearLayout discountLayout3;

        public TextView discountText1;
        public TextView discountText2;
        public TextView discountText3;
        public RelativeLayout itemLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            llRootView = findView(R.id.ll_rootview);

            gameIconView = findView(R.id.gameIconIV);
            gameNameText = findView(R.id.tv_game_name);
            genreText = findView(R.id.tv_info_middle);
            labelsLayout = findView(R.id.flex_box_layout);
            summaryText = findView(R.id.tv_info_bottom);
            firstTagText = findView(R.id.tv_game_first_tag);

            suffixText = itemView.findViewById(R.id.tv_game_suffix);
            playCountText = itemView.findViewById(R.id.tv_play_count);
            reserveTagLayout = itemView.findViewById(R.id.ll_game_reserve_tag);
            bigImageView = findView(R.id.big_image);
            discountLayout1 = itemView.findViewById(R.id.ll_discount_1);
            discountLayout2 = itemView.findViewById(R.id.ll_discount_2);
            discountLayout3 = itemView.findViewById(R.id.ll_discount_3);

            discountText1 = itemView.findViewById(R.id.tv_discount_1);
            discountText2 = itemView.findViewById(R.id.tv_discount_2);
            discountText3 = itemView.findViewById(R.id.tv_discount_3);
            itemLayout = itemView.findViewById(R.id.item_view);
        }
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void bindData(ViewHolder holder, GameInfoVo bean) {
        // -1 means no custom background, so the rounded default shape is applied; setting it on
        // every bind stops a recycled row from keeping an earlier background.
        if (backgroundRes != -1) {
            holder.itemLayout.setBackgroundResource(backgroundRes);
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.shape_ffffff_f8f9ff_15_radius);
        }

        // Value in dp, converted to pixels further down for the name's max width; for example,
        // widthReduction 40 gives 200dp.
        textMaxWidth = 240 - widthReduction;

        GlideImageLoader.loadImage(context, bean.getGameicon(), holder.gameIconView);

        int gameType = bean.getGame_type();
        holder.llRootView.setVisibility(View.VISIBLE);
        // The lambda reads the fragment field when clicked, not when bound, so a fragment stored
        // later by bindTags still receives the click, and a null fragment skips navigation while
        // events are still tracked.
        holder.llRootView.setOnClickListener(v -> {
            if (fragment != null) {
                fragment.goGameDetail(bean.getGameid(), gameType);
            }

            int eventPosition = bean.getEventPosition();
            List<Integer> eventList = bean.getEventList();
            // A null or empty event list reports nothing, and game types outside 1 to 4 report
            // nothing for any id. Otherwise each id is tracked once with the game type as the
            // first argument, for example type 2 with ids [5, 7] gives track(2, 5, pos) and then
            // track(2, 7, pos).
            if (eventList != null && eventList.size() > 0) {

                for (Integer eventId : eventList) {
                    if (gameType != 1) {
                        if (gameType != 2) {
                            if (gameType != 3) {
                                if (gameType == 4) {
                                    EventTracker.getInstance().track(4, eventId, eventPosition);
                                }
                            } else {
                                EventTracker.getInstance().track(3, eventId, eventPosition);
                            }
                        } else {
                            EventTracker.getInstance().track(2, eventId, eventPosition);
                        }
                    } else {
                        EventTracker.getInstance().track(1, eventId, eventPosition);
                    }
                }

            }

        });

        String gameName = bean.getGamename();
        holder.gameNameText.setText(gameName);

        // A reused holder still holds the previous record's label views, so they are removed
        // before new ones are added.
        holder.labelsLayout.removeAllViews();
        holder.labelsLayout.setVisibility(View.VISIBLE);

        boolean hasLabel = false;
        // The summary starts hidden and is shown only when there are no labels, so a row shows
        // either labels or the summary, never both.
        holder.summaryText.setVisibility(View.GONE);

        if (bean.getGame_labels() != null && !bean.getGame_labels().isEmpty()) {
            List<GameInfoVo.GameLabelsBean> labels = bean.getGame_labels();
            // Only the first two labels are shown; subList is a view of the record's list and is
            // only read here.
            if (labels.size() > 2) {
                labels = labels.subList(0, 2);
            }
            for (GameInfoVo.GameLabelsBean label : labels) {
                FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                // Margins are 4dp converted with the screen density and truncated to int, for
                // example 4 × 2.75 = 11px.
                layoutParams.rightMargin = (int) (4f * DisplayUtils.getDensity(context));
                layoutParams.topMargin = (int) (4f * DisplayUtils.getDensity(context));

                View labelView = createLabelView(label);
                holder.labelsLayout.addView(labelView, layoutParams);
            }
            hasLabel = true;
        } else {
            holder.summaryText.setVisibility(View.VISIBLE);
            holder.summaryText.setText(bean.getGame_summary());
        }

        if (!hasLabel) {
            holder.labelsLayout.setVisibility(View.GONE);
        }

        holder.labelsLayout.setOnClickListener(v -> {
            if (fragment != null) {
                fragment.goGameDetail(bean.getGameid(), bean.getGame_type());
            }
        });

        // Reset first so the tag stays hidden unless the status branch below turns it on.
        holder.firstTagText.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(bean.getOtherGameName())) {
            holder.suffixText.setVisibility(View.VISIBLE);
            holder.suffixText.setText(bean.getOtherGameName());
        } else {
            holder.suffixText.setVisibility(View.GONE);
        }


        if (!TextUtils.isEmpty(bean.getOtherGameName())) {
            holder.suffixText.setVisibility(View.VISIBLE);
            holder.suffixText.setText(bean.getOtherGameName());
        } else {
            holder.suffixText.setVisibility(View.GONE);
        }

        // Order of priority: reserve status shows the reserve tag only; otherwise is_first == 1
        // shows the first tag; otherwise a positive play count shows the formatted count with a
        // fixed text suffix; a count of 0 or less hides all three.
        if (bean.isIs_reserve_status()) {
            holder.firstTagText.setVisibility(View.GONE);
            holder.reserveTagLayout.setVisibility(View.VISIBLE);
            holder.playCountText.setVisibility(View.GONE);

        } else {
            holder.reserveTagLayout.setVisibility(View.GONE);
            if (bean.getIs_first() == 1) {
                holder.firstTagText.setVisibility(View.VISIBLE);
                holder.playCountText.setVisibility(View.GONE);
            } else {
                holder.firstTagText.setVisibility(View.GONE);
                if (bean.getPlay_count() > 0) {
                    holder.playCountText.setVisibility(View.VISIBLE);
                    holder.playCountText.setText(NumberFormatUtils.formatCount(bean.getPlay_count()) + "人玩过");
                } else {
                    holder.playCountText.setVisibility(View.GONE);
                }
            }
        }

        holder.genreText.setVisibility(View.VISIBLE);
        // The color is set on every bind, so the genre line always shows grey even on a reused
        // row.
        holder.genreText.setTextColor(Color.parseColor("#999999"));
        String genreStr = bean.getGenre_str();
        holder.genreText.setText(genreStr);


        // Mode 1 reads the normal discount and mode 2 the flash discount. Any other mode, or a
        // discount outside the open range 0 to 10, falls back to the selected_game choice: 1 shows
        // discountLayout2 only, and anything else hides all three layouts and shows discountText3.
        int showDiscount = bean.showDiscount();
        if(showDiscount == 1 || showDiscount == 2){
            if(showDiscount == 1){
                if (bean.getDiscount() <= 0 || bean.getDiscount() >= 10) {
                    if (bean.getSelected_game() == 1) {
                        holder.discountLayout1.setVisibility(View.GONE);
                        holder.discountLayout2.setVisibility(View.VISIBLE);
                        holder.discountLayout3.setVisibility(View.GONE);
                        holder.discountText3.setVisibility(View.GONE);
                    } else {
                        holder.discountLayout1.setVisibility(View.GONE);
                        holder.discountLayout2.setVisibility(View.GONE);
                        holder.discountLayout3.setVisibility(View.GONE);
                        holder.discountText3.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A valid discount is shown as its number. For example, discount 8 with
                    // selected_game 0 shows discountLayout1 with text "8" and hides discountText3.
                    if (bean.getSelected_game() == 1) {
                        holder.discountLayout1.setVisibility(View.GONE);
                        holder.discountLayout2.setVisibility(View.GONE);
                        holder.discountLayout3.setVisibility(View.VISIBLE);

                        holder.discountText2.setText(String.valueOf(bean.getDiscount()));
                        holder.discountText3.setVisibility(View.GONE);
                    } else {
                        holder.discountLayout1.setVisibility(View.VISIBLE);
                        holder.discountLayout2.setVisibility(View.GONE);
                        holder.discountLayout3.setVisibility(View.GONE);

                        holder.discountText1.setText(String.valueOf(bean.getDiscount()));
                        holder.discountText3.setVisibility(View.GONE);
                    }
                }
            }else {
                if (bean.getFlash_discount() <= 0 || bean.getFlash_discount() >= 10) {
                    if (bean.getSelected_game() == 1) {
                        holder.discountLayout1.setVisibility(View.GONE);
                        holder.discountLayout2.setVisibility(View.VISIBLE);
                        holder.discountLayout3.setVisibility(View.GONE);
                        holder.discountText3.setVisibility(View.GONE);
                    } else {
                        holder.discountLayout1.setVisibility(View.GONE);
                        holder.discountLayout2.setVisibility(View.GONE);
                        holder.discountLayout3.setVisibility(View.GONE);
                        holder.discountText3.setVisibility(View.VISIBLE);
                    }
                }else {
                    if (bean.getSelected_game() == 1) {
                        holder.discountLayout1.setVisibility(View.GONE);
                        holder.discountLayout2.setVisibility(View.GONE);
                        holder.discountLayout3.setVisibility(View.VISIBLE);

                        holder.discountText2.setText(String.valueOf(bean.getFlash_discount()));
                        holder.discountText3.setVisibility(View.GONE);
                    } else {
                        holder.discountLayout1.setVisibility(View.VISIBLE);
                        holder.discountLayout2.setVisibility(View.GONE);
                        holder.discountLayout3.setVisibility(View.GONE);

                        holder.discountText1.setText(String.valueOf(bean.getFlash_discount()));
                        holder.discountText3.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            if (bean.getSelected_game() == 1) {
                holder.discountLayout1.setVisibility(View.GONE);
                holder.discountLayout2.setVisibility(View.VISIBLE);
                holder.discountLayout3.setVisibility(View.GONE);
                holder.discountText3.setVisibility(View.GONE);
            } else {
                holder.discountLayout1.setVisibility(View.GONE);
                holder.discountLayout2.setVisibility(View.GONE);
                holder.discountLayout3.setVisibility(View.GONE);
                holder.discountText3.setVisibility(View.VISIBLE);
            }
        }

        // dp2px turns the dp width from above into pixels, so the same layout width holds across
        // screen densities.
        holder.gameNameText.setMaxWidth(DisplayUtils.dp2px(context, textMaxWidth));

        // Cancels the earlier request for this holder, so a late bitmap for a previous record
        // cannot land in the reused row.
        Glide.with(context).clear(holder.bigImageTarget);
        if (showBackground && !TextUtils.isEmpty(bean.getBg_pic())) {
            holder.bigImageView.setVisibility(View.VISIBLE);

            // The picture is loaded as a bitmap with 15 rounded corners and a placeholder; the
            // custom target sizes the view itself once the bitmap arrives.
            holder.bigImageTarget = Glide.with(context).asBitmap()
                    .load(bean.getBg_pic())
                    .placeholder(R.mipmap.img_placeholder_v_2)
                    .transform(new GlideRoundCorners(context, 15))
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Width is the screen width minus 20dp on each side, and height keeps
                            // the bitmap's aspect ratio, multiplying before the integer division.
                            // For example, a 1080px screen at density 3 gives 1080 - 120 = 960,
                            // and a 600×300 bitmap gives 960 × 300 / 600 = 480.
                            if (resource != null && holder.bigImageView.getLayoutParams() != null) {
                                holder.bigImageView.setImageBitmap(resource);
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.bigImageView.getLayoutParams();
                                int displayWidth = DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 20) * 2;
                                int resourceWidth = resource.getWidth();
                                int resourceHeight = resource.getHeight();
                                int displayHeight = displayWidth * resourceHeight / resourceWidth;
                                layoutParams.width = displayWidth;
                                layoutParams.height = displayHeight;
                                holder.bigImageView.setLayoutParams(layoutParams);
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            // Called when the request is cleared, as on the next bind, so the view
                            // drops the old bitmap and shows the placeholder passed in.
                            holder.bigImageView.setImageDrawable(placeholder);
                        }
                    });
            holder.bigImageView.setOnClickListener(v -> {
                if (fragment != null) {
                    fragment.goGameDetail(bean.getGameid(), bean.getGame_type());
                }
            });
        } else {
            holder.bigImageView.setVisibility(View.GONE);
        }

    }

    private int backgroundRes = -1;

    /**
     * Each map entry becomes a view tag under its integer key. The fragment is then read back from
     * the tag_fragment tag, so that key must hold a GameListFragment (or nothing) or the cast
     * fails. Without it the row's tag stays unset and fragment becomes null, so clicks do no
     * navigation. The field is shared by the whole adapter, so each call replaces it for every
     * row's listeners.
     */
    public void bindTags(ViewHolder holder, HashMap<Integer, Object> objectMap) {
        if (objectMap != null && objectMap.size() > 0) {
            for (int key : objectMap.keySet()) {
                holder.itemView.setTag(key, objectMap.get(key));
            }
        }

        fragment = (GameListFragment) holder.itemView.getTag(R.id.tag_fragment);
        GameListFragment subFragment = (GameListFragment) holder.itemView.getTag(R.id.tag_sub_fragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_game_normal;
    }

    /**
     * Name width in dp, worked out again on every bind from widthReduction.
     */
    private int textMaxWidth;

    /**
     * dp taken off the 240dp name width; it is public, and a change takes effect at the next bind.
     */
    public int widthReduction;

    /**
     * 创建标签View
     */
    private View createLabelView(GameInfoVo.GameLabelsBean label) {
        // Builds a label as a small TextView with a rounded background, 4dp by 2dp padding and no
        // extra font padding, sized to 9.5sp.
        TextView textView = new TextView(context);
        textView.setText(label.getLabel_name());
        textView.setIncludeFontPadding(false);

        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setCornerRadius(DisplayUtils.dp2px(context, 4));

        // Text color and border both come from the label's color string. If parsing fails, for a
        // malformed or absent value, the text keeps its default color and the background gets no
        // border, since the border is set only after the text color parses.
        try {
            int textColor = Color.parseColor(label.getText_color());
            textView.setTextColor(textColor);
            bgDrawable.setStroke(DisplayUtils.dp2px(context, 1), Color.parseColor(label.getText_color()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        textView.setTextSize(9.5f);

        textView.setBackground(bgDrawable);

        textView.setPadding(DisplayUtils.dp2px(context, 4), DisplayUtils.dp2px(context, 2), DisplayUtils.dp2px(context, 4), DisplayUtils.dp2px(context, 2));
        return textView;
    }

    /**
     * When true and a record has a background picture, bindData loads it into the big image view;
     * otherwise that view is hidden.
     */
    private boolean showBackground;

    /**
     * Defaults to no background picture and no width reduction, which keeps the name width at
     * 240dp.
     */
    public GameItemAdapter(Context context) {
        this(context, false);
    }

    /**
     * Builds without background pictures and then stores the reduction, which shortens the name's
     * max width by that many dp.
     */
    public GameItemAdapter(Context context, int widthReduction) {
        this(context, false);
        this.widthReduction = widthReduction;
    }

    /**
     * Every constructor ends up here, so showBackground is fixed once the adapter is built.
     */
    public GameItemAdapter(Context context, boolean showBackground) {
        super(context);
        this.showBackground = showBackground;

        float screenDensity = DisplayUtils.getDensity(context);

        List<String> availableColorList = Arrays.asList(context.getResources().getStringArray(R.array.color_list));
    }
}
