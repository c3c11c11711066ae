// Stand-in for DKVideoPlayer 3.x (com.dueeeke packages, not served by any registry): plain Java in the library's package with only the members the app calls.
// (A DKPlayer sample class that keeps portrait in full screen; the stand-in adds nothing to StandardVideoController.)
package com.dueeeke.videocontroller;

import android.content.Context;
import android.util.AttributeSet;

public class PortraitWhenFullScreenController extends StandardVideoController {

    public PortraitWhenFullScreenController(Context context) {
        super(context);
    }

    public PortraitWhenFullScreenController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
