/*
 * Gives menu plugins empty activity hooks that DpPluginManager's lifecycle listener calls for
 * every activity of the app; subclasses override only those they need.
 */
package com.elrevik.android.andy.diy.plugin.internal;

import android.app.Activity;

/**
 * A menu plugin that follows the lifecycle of the app's activities.
 */
public abstract class ActivityMenuPlugin<T> extends BaseMenuPlugin<T> {
    public void onCreate(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
