// Stand-in for the host app's player screen (the host is not part of this project): an Activity
// whose reload() only counts and logs, so that a run can see it was asked to reload.
package com.player.activity;

import android.app.Activity;

public class PlayerActivity extends Activity {
    public int reloads;

    public void reload() {
        reloads++;
        System.out.println("PlayerActivity.reload() #" + reloads);
    }
}
