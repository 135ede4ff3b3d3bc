/*
 * Reloads PlayerActivity when incoming traffic stays too low for too long. A ten-entry menu picks
 * off or one of nine rules, each a minimum rate in KB and a number of one-second checks. A
 * main-looper handler compares the device's total received bytes between checks and counts
 * consecutive slow checks. When the count passes the limit it calls reload. The choice is stored
 * through Storage and restored in init. onStop pauses the loop, and onResume restarts it.
 */
package com.player.diyp2020.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.elrevik.android.andy.diy.Dany;
import com.elrevik.android.andy.diy.Menu;
import com.elrevik.android.andy.diy.Storage;
import com.elrevik.android.andy.diy.ViewHolder;
import com.elrevik.android.andy.diy.plugin.internal.ActivityMenuPlugin;
import com.player.activity.PlayerActivity;
import com.player.shaoer2021.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 断流控制
 */
public class BreakNetPlugin extends ActivityMenuPlugin<PlayerActivity> implements Handler.Callback {
    // 网速检测
    private static final int TRAFFIC = 4131;

    private final List<String> childNames;
    /**
     * Keys 1 to 9 match the menu positions; position 0, "off", has no entry, and x is KB per check
     * while y is the allowed count.
     */
    private final Map<Integer, Point> limits;
    private Handler handler;
    private boolean paused;
    private int selectedIndex;
    private Point limit;
    private long lastRxBytes;
    private int stallCount;

    public BreakNetPlugin() {
        childNames = Arrays.asList(
                "关闭重载",
                "30K 5秒",
                "30K 10秒",
                "30K 15秒",
                "50K 5秒",
                "50K 10秒",
                "50K 15秒",
                "70K 5秒",
                "70K 10秒",
                "70K 15秒"
        );

        limits = new HashMap<>();
        limits.put(1, new Point(30, 5));
        limits.put(2, new Point(30, 10));
        limits.put(3, new Point(30, 15));
        limits.put(4, new Point(50, 5));
        limits.put(5, new Point(50, 10));
        limits.put(6, new Point(50, 15));
        limits.put(7, new Point(70, 5));
        limits.put(8, new Point(70, 10));
        limits.put(9, new Point(70, 15));
    }

    private void applyLimit(int selectedIndex) {
        // Any index without an entry, such as 0, an out-of-range position or a bad stored value,
        // turns checking off and is saved as 0.
        limit = limits.get(selectedIndex);
        // Cancels any pending check so that switching rules never leaves two loops running.
        handler.removeMessages(TRAFFIC);
        if (null == limit) {
            this.selectedIndex = 0;
            toast("无断流检测");
            lastRxBytes = 0;
        } else {
            toast("已开启断流检测");
            // Sets a fresh baseline so the first check measures only traffic from now on.
            lastRxBytes = TrafficStats.getTotalRxBytes();
            handler.sendEmptyMessageDelayed(TRAFFIC, 1024);
            this.selectedIndex = selectedIndex;
        }
        // Saves the normalized index, so a later init restores the same state.
        Storage.putInt(storageKey("index"), this.selectedIndex);
    }

    @Override
    public Menu createMenu() {
        Menu menu = new Menu("断流控制");
        menu.addItems(childNames);
        return menu;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void displayChild(ViewHolder holder, Menu menu, int position) {
        String name = menu.name;
        if (TextUtils.isEmpty(name)) return;

        // Only rows of this plugin's own menu are styled; other menus are left as the host drew
        // them.
        switch (name) {
            case "断流控制":
                Resources resources = Dany.app().getResources();
                int selectedColor = resources.getColor(R.color.color0047);
                int normalColor = resources.getColor(R.color.color004b);
                boolean selected = this.selectedIndex == position;
                TextView tv = (TextView) holder.getItemView();
                if (selected) {
                    // The selected row shows its name in corner brackets, while other rows only
                    // change color and keep the host's text.
                    tv.setText('『' + menu.getChildName(position) + '』');
                    tv.setTextColor(selectedColor);
                } else {
                    tv.setTextColor(normalColor);
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case TRAFFIC: {
                PlayerActivity activity = getTarget();
                // When checking is off, the activity is gone or playback is paused, nothing is
                // rescheduled, which ends the loop until onResume or applyLimit starts it again.
                if (null != limit && null != activity && !paused) {
                    long rxBytes = TrafficStats.getTotalRxBytes();
                    // Integer KB since the last check: with rule (30, 5), 20480 new bytes gives
                    // 20, below 30, so it counts as slow.
                    if ((rxBytes - lastRxBytes) / 1024L < limit.x) {
                        stallCount++;
                    } else {
                        stallCount = 0;
                    }

                    // Strictly greater, so with y = 5 the sixth consecutive slow check triggers
                    // the reload.
                    if (stallCount > limit.y) {
                        toast("触发断流控制");
                        activity.reload();
                        // Resetting means a further reload needs another full run of slow checks.
                        stallCount = 0;
                    }

                    lastRxBytes = rxBytes;
                    handler.sendEmptyMessageDelayed(TRAFFIC, 1000L);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onChildClicked(Menu menu, int position) {
        if (!"断流控制".equals(menu.name)) {
            return false;
        }
        // The position is used directly as the limits key, so position 0 turns checking off.
        applyLimit(position);
        return true;
    }

    @Override
    public void onCreate(Activity activity) {
        // Only PlayerActivity is tracked; each new one becomes the target and gets a fresh handler
        // through init.
        if (activity instanceof PlayerActivity) {
            super.onCreate(activity);
            init((PlayerActivity) activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // Events from activities other than the current target are ignored.
        if (activity != getTarget()) return;
        super.onDestroy(activity);
    }

    @Override
    public void onResume(Activity activity) {
        if (activity != getTarget()) return;
        super.onResume(activity);
        paused = false;
        // A nonzero selectedIndex means a rule is active, because applyLimit stores 0 whenever it
        // finds no rule.
        if (selectedIndex > 0) {
            // A check that init() queued on create is replaced, so only one loop runs.
            handler.removeMessages(TRAFFIC);
            handler.sendEmptyMessageDelayed(TRAFFIC, 1000L);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (activity != getTarget()) return;
        super.onStop(activity);
        // Both the flag and the removal are needed: the flag stops a check that is already running
        // from rescheduling itself.
        paused = true;
        handler.removeMessages(TRAFFIC);
    }

    @Override
    public void init(PlayerActivity target) {
        super.init(target);
        // Must come before applyLimit, which uses the handler.
        handler = new Handler(Looper.getMainLooper(), this);
        // With nothing stored the default 0 starts with checking off.
        applyLimit(Storage.getInt(storageKey("index"), 0));
    }

    @Override
    public boolean createMenu(Menu menu) {
        // Returns false so host menus are left unchanged.
        return false;
    }

    @Override
    public String getPluginName() {
        return "Shw.BreakNet";
    }
}
