// Stand-in for DKVideoPlayer 3.x (com.dueeeke packages, not served by any registry): plain Java in the library's package with only the members the app calls.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Controller component shown when playback completes; a plain container here. */
public class CompleteView extends FrameLayout {

    public CompleteView(Context context) {
        super(context);
    }

    public CompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
