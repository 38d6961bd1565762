/*
 * Reads the game id from the launching intent, parses the whole game list again through
 * GameListFragment.loadGames, and builds a vertical layout in code with one text view per field of
 * each matching game.
 */
package com.quavizo.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavizo.app.base.GameListFragment;
import com.quavizo.app.core.data.model.game.GameInfoVo;

// The detail of one game: its name, genre and summary.
public class GameDetailActivity extends Activity {
    public static final String EXTRA_GAME_ID = "gameid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -1 when the extra is absent, so no game matches unless one has id -1, and
        // the screen stays empty.
        int gameid = getIntent().getIntExtra(EXTRA_GAME_ID, -1);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (GameInfoVo game : GameListFragment.loadGames(this)) {
            if (game.getGameid() == gameid) {
                // Each game with that id adds its three lines, so a duplicated id shows them
                // twice.
                for (String text : new String[]{game.getGamename(), game.getGenre_str(), game.getGame_summary()}) {
                    TextView textView = new TextView(this);
                    textView.setText(text);
                    layout.addView(textView);
                }
            }
        }
        setContentView(layout);
    }
}
