// Stand-in for DKVideoPlayer 3.x (com.dueeeke packages, not served by any registry): plain Java in the library's package with only the members the app calls.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.util.AttributeSet;

/** The app's control bar variant (progress line on the main feed); a plain VodControlView here. */
public class MainTipVodControlView extends VodControlView {

    public MainTipVodControlView(Context context) {
        super(context);
    }

    public MainTipVodControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
