// Stand-in for DKVideoPlayer 3.x (com.dueeeke packages, not served by any registry): plain Java in the library's package with only the members the app calls.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Controller component with the title bar; keeps the title it is given. */
public class TitleView extends FrameLayout {

    private String title;

    public TitleView(Context context) {
        super(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
