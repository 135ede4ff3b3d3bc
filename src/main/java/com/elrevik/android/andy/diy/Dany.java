/*
 * Keeps the process-wide Application and a toast switch for the plugin code. init() must run
 * before anything calls app(), which returns null until then, and it then hands over to
 * DpPluginManager.
 */
package com.elrevik.android.andy.diy;

import android.app.Application;
import android.content.Context;

import com.elrevik.android.andy.diy.plugin.DpPluginManager;

/**
 * 插件框架入口
 */
public final class Dany {
    private static volatile Application app;
    private static volatile boolean toastEnable;

    private Dany() {
    }

    /**
     * Keeps the Application and starts loading the plugins in the background.
     */
    public static void init(Context context) {
        // The application context is kept rather than the caller's context, so an Activity passed
        // in is not held; the cast expects an Application.
        app = (Application) context.getApplicationContext();
        DpPluginManager.loadPlugins();
    }

    public static Application app() {
        return app;
    }

    public static boolean isToastEnable() {
        return toastEnable;
    }

    public static void setToastEnable(boolean enable) {
        toastEnable = enable;
    }
}
