// Stand-in for the host app's video view (the host is not part of this project): a plain View.
package com.player.views.media;

import android.content.Context;
import android.view.View;

public class IjkVideoView extends View {
    public IjkVideoView(Context context) {
        super(context);
    }
}
