// Stand-in for the Exo-backed player (the Exo player is not served): a plain IMediaPlayer that
// only keeps its Context; it plays nothing.
package com.elrevik.android.andy.diy.player;

import android.content.Context;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkExoMediaPlayer implements IMediaPlayer {
    private final Context context;

    public IjkExoMediaPlayer(Context context) {
        this.context = context;
    }
}
