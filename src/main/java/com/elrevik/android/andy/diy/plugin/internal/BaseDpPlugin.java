/*
 * Base class for plugins that stores the target given to init, the config map from setConfigs and
 * the Application from onAppInit. A static main-looper Handler is shared by all subclasses and is
 * created by the first plugin whose onAppInit runs in the main process. toast posts a ToastTask
 * through that handler, so in other processes it does nothing. storageKey prefixes keys with the
 * plugin name, which keeps stored values separate per plugin.
 */
package com.elrevik.android.andy.diy.plugin.internal;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elrevik.android.andy.diy.Dany;
import com.elrevik.android.andy.diy.fqcn.ToastTask;
import com.elrevik.android.andy.diy.plugin.DpPlugin;

import java.util.List;
import java.util.Map;

public abstract class BaseDpPlugin<T> implements DpPlugin<T> {
    public static Handler handler;
    private T target;
    private Map<String, String> configs;
    protected Application context;

    public String getConfig(String name) {
        // Null before setConfigs runs or when the key is absent.
        return null == configs ? null : configs.get(name);
    }

    @Override
    public T getTarget() {
        return target;
    }

    @Override
    public void init(T target) {
        this.target = target;
    }

    protected boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // Without a process list the process is treated as not the main one, so no handler is
        // made.
        if (processes == null || processes.isEmpty()) return false;

        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                // The main process is the one named exactly like the package, so a process such as
                // "pkg:remote" returns false.
                return context.getPackageName().equals(process.processName);
            }
        }
        return false;
    }

    protected boolean isToastEnable() {
        return Dany.isToastEnable();
    }

    @Override
    public void onAppInit(Application context) {
        this.context = context;
        if (null == handler && isMainProcess(context)) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    @Override
    public void setConfigs(Map<String, String> configs) {
        this.configs = configs;
    }

    protected String storageKey(String key) {
        // For example, BreakNetPlugin's "index" becomes "Shw.BreakNet@index".
        return getPluginName() + "@" + key;
    }

    protected void toast(final String message) {
        // Uses Dany.app() rather than the context field, so toasting does not depend on this
        // plugin's own onAppInit having run.
        final Application context = Dany.app();
        if (isToastEnable() && !TextUtils.isEmpty(message) && null != handler && null != context) {
            handler.post(new ToastTask(context, message));
        }
    }
}
