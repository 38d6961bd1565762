/*
 * Sets the analytics agent's app id, name and channel from string resources, starts the agent with
 * its upload host, then adds the game list fragment as the content view.
 */
package com.quavizo.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.quavizo.app.base.GameListFragment;
import com.two.syflb.R;

import tagent.core.AppInfo;
import tagent.core.Tagent;

// The start: the analytics agent with the app's settings, then the game list.
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.setAppId(getString(R.string.app_id));
        AppInfo.setAppName(getString(R.string.app_name));
        AppInfo.setAppChannel(getString(R.string.app_channel));
        Tagent.init(this, getString(R.string.upload_host));
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the old fragment and adding another would stack a second list. commitNow applies the
        // transaction at once.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new GameListFragment())
                    .commitNow();
        }
    }
}
