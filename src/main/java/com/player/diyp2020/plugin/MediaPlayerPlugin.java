/*
 * Adds an "Exo解码" entry to the host's "解码方式" menu. When the saved media-codec setting points at
 * that entry, it builds an IjkExoMediaPlayer for the target view. createMenu records the index
 * where the entry lands, and createPlayer compares the saved setting with it. Until createMenu has
 * seen that menu the index stays -1, so createPlayer returns null.
 */
package com.player.diyp2020.plugin;

import com.elrevik.android.andy.diy.Menu;
import com.elrevik.android.andy.diy.ViewHolder;
import com.elrevik.android.andy.diy.player.IjkExoMediaPlayer;
import com.elrevik.android.andy.diy.plugin.IMediaPlayerPlugin;
import com.elrevik.android.andy.diy.plugin.internal.BaseMenuPlugin;
import com.player.views.media.IjkVideoView;

import java.util.Collections;
import java.util.List;

import setting.MySettings;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Exo解码
 */
public class MediaPlayerPlugin extends BaseMenuPlugin<IjkVideoView> implements IMediaPlayerPlugin {
    public final static String PLUGIN_NAME = "Shw.Player";
    private final List<String> decoderNames;
    private int exoIndex;

    public MediaPlayerPlugin() {
        exoIndex = -1;
        decoderNames = Collections.singletonList("Exo解码");
    }

    @Override
    public boolean createMenu(Menu menu) {
        if ("解码方式".equals(menu.name)) {
            // The entry goes at the end, so a menu with 3 items puts it at index 3.
            exoIndex = menu.getChildSize();
            menu.addItems(decoderNames);
            return true;
        }
        return false;
    }

    @Override
    public IMediaPlayer createPlayer(int decoder) {
        // Only decoder 0 is considered; returning null in every other case lets the host pick its
        // own player.
        if (0 == decoder && MySettings.get().getMediaCodec() == exoIndex) {
            toast("使用Exo解码");
            // The target is the view that DanyProxy.createPlayer passed to init just before this
            // call.
            return new IjkExoMediaPlayer(getTarget().getContext());
        }
        return null;
    }

    @Override
    public void displayChild(ViewHolder holder, Menu menu, int position) {
    }

    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public boolean onChildClicked(Menu menu, int position) {
        // Returns false, so clicks in host menus are left to the host.
        return false;
    }
}
