package com.elrevik.android.andy.diy.plugin;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A plugin that may supply the host's player.
 */
public interface IMediaPlayerPlugin {
    // null leaves the choice to the host
    IMediaPlayer createPlayer(int decoder);
}
