/*
 * Loads the plugins listed in the asset file "diyp_plugins.txt" on a pool thread and keeps them in
 * a single static registry. The file's non-comment lines are joined and parsed as one JSON object:
 * "toast" sets the toast flag, "plugins" lists class names to instantiate, and "configs" holds
 * per-plugin string settings. Each loaded plugin is registered by name in both a lookup map and an
 * ordered list. DpPluginManager.updatePlugins is then called. Other code reads the registry
 * through findPlugin and plugins, so lookups return nothing until the background run has finished.
 */
package com.elrevik.android.andy.diy.plugin;

import android.app.Application;
import android.os.AsyncTask;

import com.elrevik.android.andy.diy.Dany;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DpPluginStore implements Runnable {
    private static final DpPluginStore instance = new DpPluginStore();

    /**
     * Keyed by getPluginName; register keeps it in step with pluginList, which preserves load
     * order.
     */
    private final Map<String, DpPlugin<?>> pluginsByName;
    private final List<DpPlugin<?>> pluginList;

    private DpPluginStore() {
        pluginsByName = new HashMap<>();
        pluginList = new ArrayList<>();
    }

    private void register(DpPlugin<?> plugin) {
        String name = plugin.getPluginName();
        // A repeated name throws, and the per-plugin catch in run logs it, so the first plugin
        // with that name stays and the later one gets no configs.
        if (pluginsByName.containsKey(name)) {
            throw new RuntimeException("已经注册过了");
        }
        pluginsByName.put(name, plugin);
        pluginList.add(plugin);
    }

    @SuppressWarnings("unchecked")
    public static <T> DpPlugin<T> findPlugin(String name) {
        // Returns null for an unknown name or before loading finishes; the cast does not check T,
        // so the caller must ask for the type the plugin really has.
        return (DpPlugin<T>) instance.pluginsByName.get(name);
    }

    static void loadPlugins() {
        // Returns at once; registration happens later on the executor thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(instance);
    }

    static List<DpPlugin<?>> plugins() {
        // Returns a copy, so callers can neither add to nor reorder the registry.
        return new ArrayList<>(instance.pluginList);
    }

    @Override
    public void run() {
        Application app = Dany.app();
        // Skips loading when plugins are already registered or no Application is available; this
        // early return also skips the updatePlugins call at the end.
        if (!pluginsByName.isEmpty() || null == app) return;
        try (InputStream fs = app.getAssets().open("diyp_plugins.txt")) {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(fs))) {
                StringBuilder sb = new StringBuilder();
                String line;
                while (null != (line = br.readLine())) {
                    // Only lines whose trimmed text begins with "#" count as comments, and lines
                    // are joined without separators, so a JSON value split across lines loses its
                    // line breaks.
                    if (!(line = line.trim()).startsWith("#") && !line.isEmpty()) {
                        sb.append(line);
                    }
                }
                JSONObject jb = new JSONObject(sb.toString());
                // A missing "toast" key reads as 0, which disables toasts.
                Dany.setToastEnable(jb.optInt("toast") != 0);

                JSONArray plugins = jb.optJSONArray("plugins");
                JSONObject config = jb.optJSONObject("configs");
                // A missing or non-array "plugins" key gives zero iterations, so nothing is
                // registered.
                int size = null == plugins ? 0 : plugins.length();
                for (int i = 0; i < size; ++i) {
                    String pluginName = plugins.optString(i);
                    System.err.println("Load Plugin: " + pluginName);
                    try {
                        Class<?> pluginClass = Class.forName(pluginName);
                        // Classes that do not implement DpPlugin are skipped silently; an unknown
                        // class name throws and is logged by the inner catch, and the loop moves
                        // on.
                        if (!DpPlugin.class.isAssignableFrom(pluginClass)) continue;
                        DpPlugin<?> plugin = (DpPlugin<?>) pluginClass.newInstance();
                        register(plugin);
                        if (null != config) {
                            // Configs are looked up by the plugin's reported name, not its class
                            // name.
                            JSONObject jo = config.optJSONObject(plugin.getPluginName());
                            if (null != jo) {
                                Map<String, String> configs = new HashMap<>();
                                Iterator<String> keys = jo.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    // optString turns every value into text, so a number such as 5
                                    // arrives as "5".
                                    configs.put(key, jo.optString(key));
                                }
                                plugin.setConfigs(configs);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when the asset is missing or unparsable, after whatever plugins did load.
        DpPluginManager.updatePlugins();
    }
}
