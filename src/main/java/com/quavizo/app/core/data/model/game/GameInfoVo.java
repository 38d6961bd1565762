/*
 * Plain data holder that Gson fills by field name from each entry of assets/games.json, so the
 * field names must match the JSON keys exactly. It has getters only, and the labels arrive as
 * nested GameLabelsBean objects. Keys missing from the file leave the Java defaults: 0, 0.0, false
 * or null. Callers must therefore check game_labels, eventList and the strings before use.
 */
package com.quavizo.app.core.data.model.game;

import java.util.List;

// One game of the list, as the data file (assets/games.json) gives it.
public class GameInfoVo {
    private int gameid;
    private int game_type;
    private String gamename;
    private String gameicon;
    private String genre_str;
    private String game_summary;
    private List<GameLabelsBean> game_labels;
    private String otherGameName;
    private boolean is_reserve_status;
    private int is_first;
    private int play_count;
    private int showDiscount;
    private float discount;
    private float flash_discount;
    private int selected_game;
    private String bg_pic;
    private List<Integer> eventList;
    private int eventPosition;

    /**
     * Static, so Gson can create it without an enclosing GameInfoVo.
     */
    public static class GameLabelsBean {
        private String label_name;
        private String text_color;

        public String getLabel_name() {
            return label_name;
        }

        public String getText_color() {
            return text_color;
        }
    }

    public int getGameid() {
        return gameid;
    }

    public int getGame_type() {
        return game_type;
    }

    public String getGamename() {
        return gamename;
    }

    public String getGameicon() {
        return gameicon;
    }

    public String getGenre_str() {
        return genre_str;
    }

    public String getGame_summary() {
        return game_summary;
    }

    public List<GameLabelsBean> getGame_labels() {
        return game_labels;
    }

    public String getOtherGameName() {
        return otherGameName;
    }

    public boolean isIs_reserve_status() {
        return is_reserve_status;
    }

    public int getIs_first() {
        return is_first;
    }

    public int getPlay_count() {
        return play_count;
    }

    // 1: the discount is shown, 2: the flash discount, anything else: none.
    public int showDiscount() {
        return showDiscount;
    }

    public float getDiscount() {
        return discount;
    }

    public float getFlash_discount() {
        return flash_discount;
    }

    public int getSelected_game() {
        return selected_game;
    }

    public String getBg_pic() {
        return bg_pic;
    }

    public List<Integer> getEventList() {
        return eventList;
    }

    public int getEventPosition() {
        return eventPosition;
    }
}
