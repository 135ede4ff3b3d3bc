/*
 * Downloads a channel list over HTTP and splits it into text files under SourcePaths.sourceDir. A
 * download starts from a dialog opened by this plugin's own menu item. It also starts at app start
 * in the main process when auto download is stored as on. Both paths set sourceUrl and downloading
 * before HttpUtils.get, and onResponse reads sourceUrl and clears downloading. The dialog's
 * checkbox saves the auto download flag at once, its positive button checks the URL and starts the
 * download, and its neutral button clears the stored URL.
 */
package com.player.diyp2020.plugin;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.core.config.SourcePaths;

import com.elrevik.android.andy.diy.Dany;
import com.elrevik.android.andy.diy.Menu;
import com.elrevik.android.andy.diy.Storage;
import com.elrevik.android.andy.diy.Utils;
import com.elrevik.android.andy.diy.ViewHolder;
import com.elrevik.android.andy.diy.http.HttpCallback;
import com.elrevik.android.andy.diy.http.HttpUtils;
import com.player.activity.PlayerActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class SourceDownloadPlugin extends AbsSpecialPlugin implements DialogInterface.OnClickListener, HttpCallback, View.OnClickListener {

    /**
     * URL of the current or most recent download; onResponse derives the fallback file name from
     * it.
     */
    private String sourceUrl;
    /**
     * True from the start of a request until its response is handled, which blocks a second start
     * from the menu or at app start.
     */
    private boolean downloading;

    @Override
    public Menu createMenu() {
        Menu menu = new Menu("扩展菜单");
        menu.addItem("节目下载");
        return menu;
    }

    @Override
    public boolean createMenu(Menu menu) {
        return false;
    }

    @Override
    public void onAppInit(Application application) {
        super.onAppInit(application);
        // Only the main process downloads at start, and only when the stored flag is on and the
        // stored URL starts with http.
        if (isMainProcess(application) && !downloading) {
            if (Storage.getBoolean(storageKey("auto_download"), false)) {
                sourceUrl = Storage.getString(storageKey("url"), "");
                if (sourceUrl != null && sourceUrl.startsWith("http")) {
                    downloading = true;
                    HttpUtils.get("节目下载", sourceUrl, this);
                }
            }
        }
    }

    @Override
    protected boolean isToastEnable() {
        return true;
    }

    @Override
    public String getPluginName() {
        return "Shw.SourceDownload";
    }

    @Override
    public boolean onChildClicked(Menu menu, int pos) {
        // Returns true when the click is handled, including when a download is running and only a
        // toast is shown. Returns false when the item is not this plugin's or the activity is
        // missing or finishing.
        if ("扩展菜单".equals(menu.name) && "节目下载".equals(menu.getChildName(pos))) {
            PlayerActivity activity = getTarget();
            if (activity == null || activity.isFinishing()) return false;
            if (downloading) {
                toast("节目列表正在下载中，请稍后...");
                return true;
            }

            int px5 = Utils.dp2px(5);
            int px15 = Utils.dp2px(15);
            LinearLayout linear = new LinearLayout(activity);
            linear.setOrientation(LinearLayout.VERTICAL);
            linear.setPadding(px15, px15, px15, px15);

            EditText url = new EditText(activity);
            linear.addView(url, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            url.setId(android.R.id.edit);
            // The stored URL comes first, and the plugin config value is used when nothing was
            // stored.
            String text = Storage.getString(storageKey("url"), "");
            if (text.isEmpty()) {
                text = getConfig("url");
            }
            url.setText(text);
            url.setHint("节目地址（网络）");

            CheckBox box = new CheckBox(activity);
            // Each click saves the checkbox state through onClick(View), whichever dialog button
            // is pressed afterwards.
            box.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.END;
            params.setMargins(px5, px5, px5, px5);
            linear.addView(box, params);
            // These framework ids let the click handlers find the views with findViewById.
            box.setId(android.R.id.checkbox);
            box.setChecked(Storage.getBoolean(storageKey("auto_download"), false));
            box.setText("启动时自动更新");

            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle("下载节目到本地")
                    .setView(linear)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton("下载", this)
                    .setNeutralButton("清除地址(慎重)", this)
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // getButton is called after show(), because the dialog buttons exist only once it is
            // shown.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
            return true;
        }
        return false;
    }

    @Override
    public void displayChild(ViewHolder holder, Menu menu, int pos) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == AlertDialog.BUTTON_POSITIVE) {
            Dialog dlg = (Dialog) dialog;
            EditText url = dlg.findViewById(android.R.id.edit);
            String text = url.getText().toString().trim();

            // Only the prefix is checked, so https URLs pass as well.
            if (!text.startsWith("http")) {
                toast("下载地址错误");
                // The dialog is dismissed once this click is handled, so it is shown again after
                // that. Showing it again keeps the typed text so it can be corrected.
                handler.post(dlg::show);
                return;
            }
            downloading = true;
            sourceUrl = text;
            HttpUtils.get("节目下载", text, this);

        } else if (which == AlertDialog.BUTTON_NEUTRAL) {
            // Only the stored URL is cleared and the downloaded files stay. An empty URL then
            // fails the http check at app start, so auto download fetches nothing.
            Storage.putString(storageKey("url"), "");
            toast("已经清除节目地址，不会影响已经下载的列表");
        }
    }

    @Override
    public void onResponse(Object tag, String result) {
        // Responses with other tags are ignored and leave downloading unchanged.
        if (!"节目下载".equals(tag)) return;

        if (TextUtils.isEmpty(result)) {
            toast("下载节目列表失败");
            downloading = false;
            return;
        }
        boolean debug = Dany.isToastEnable();
        BufferedWriter writer = null;
        try {
            int slash = sourceUrl.lastIndexOf("/");
            int dot = sourceUrl.lastIndexOf(".");
            if (dot < slash) {
                dot = sourceUrl.length();
            }
            String name = sourceUrl.substring(slash + 1, dot);

            String dir = SourcePaths.sourceDir;
            File file = null;
            // a "name,#genre#" line starts a new list file; entries before any genre go to a file named after the url.
            // Lines are split at line breaks only, so a channel name may hold spaces.
            for (String str : result.split("\\s*[\\r\\n]\\s*")) {
                if (debug) System.err.println(str);
                String[] split = str.split(",");
                // Lines with fewer than two comma fields are skipped. Only field 1 is compared, so
                // a genre line needs exactly #genre# there.
                if (split.length < 2) continue;
                if ("#genre#".equals(split[1])) {
                    if (writer != null) {
                        writer.close();
                    }
                    String genre = split[0];
                    // An existing genre file is deleted and recreated, so each download replaces
                    // it. If two genre lines share a name, only the later section is kept.
                    file = fileInDir(dir, genre + ".txt");
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    writer = new BufferedWriter(new FileWriter(file));
                    continue;
                }
                // Entries before any genre line open the URL-named file once, and FileWriter
                // truncates any earlier content.
                if (file == null) {
                    file = fileInDir(dir, name + ".txt");
                    writer = new BufferedWriter(new FileWriter(file));
                }
                writer.write(str);
                writer.write("\r\n");
            }
            if (writer != null) {
                writer.close();
            }
            toast("节目列表下载完成，下次启动生效");
            // The URL is stored only after every line was written and the last file closed.
            Storage.putString(storageKey("url"), sourceUrl);
        } catch (IOException e) {
            if (debug) e.printStackTrace();
            toast("节目列表解析失败");
            // The open list file is closed, so the lines already written to it are kept.
            try {
                if (writer != null) writer.close();
            } catch (IOException ignored) {
            }
        }
        // Cleared after success, empty results and I/O failures alike, so the menu can start a new
        // download.
        downloading = false;
    }

    /**
     * Resolves child under dir and throws IOException when its canonical path is outside dir. For
     * example, with dir /data/s a genre of "../x" resolves to /data/x.txt and is rejected. The
     * exception goes to the catch in onResponse, which stops processing the list.
     */
    private static File fileInDir(String dir, String child) throws IOException {
        File file = new File(dir, child);
        String base = new File(dir == null ? "" : dir).getCanonicalPath();
        String path = file.getCanonicalPath();
        // The trailing separator keeps a sibling such as /data/s2 from matching a base of /data/s.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.startsWith(prefix)) {
            throw new IOException("Invalid file name: " + child);
        }
        return file;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == android.R.id.checkbox) {
            CheckBox box = (CheckBox) v;
            Storage.putBoolean(storageKey("auto_download"), box.isChecked());
        }
    }
}
