/*
 * Narrows the activity hooks to the player screen: on create, only a PlayerActivity is handed to
 * init, and every other activity is ignored.
 */
package com.player.diyp2020.plugin;

import android.app.Activity;

import com.elrevik.android.andy.diy.plugin.internal.ActivityMenuPlugin;
import com.player.activity.PlayerActivity;

/**
 * An activity plugin whose target is the PlayerActivity once that activity is created.
 */
public abstract class AbsSpecialPlugin extends ActivityMenuPlugin<PlayerActivity> {
    @Override
    public void onCreate(Activity activity) {
        // super first, so ActivityMenuPlugin's onCreate still runs before init.
        super.onCreate(activity);
        if (activity instanceof PlayerActivity) {
            init((PlayerActivity) activity);
        }
    }
}
