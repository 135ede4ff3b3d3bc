/*
 * A Runnable that shows message as a short toast when run. Toast needs a thread with a Looper, so
 * this must run on the main thread.
 */
package com.elrevik.android.andy.diy.fqcn;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast; posted to the main thread by BaseDpPlugin.toast().
 */
public class ToastTask implements Runnable {
    private final Context context;
    private final String message;

    public ToastTask(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
