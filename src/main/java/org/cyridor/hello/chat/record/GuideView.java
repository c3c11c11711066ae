/*
 * Adds and removes a full-size guide overlay centred in a host RelativeLayout. guideAdded and
 * guideLayout gate both calls, so a second add inflates nothing and a remove with nothing added
 * does nothing.
 */
package org.cyridor.hello.chat.record;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.cyridor.hello.R;

public class GuideView {
    private boolean guideAdded = false;

    private RelativeLayout guideLayout;

    public void addGuideView(Activity activity, RelativeLayout mRoot) {
        // Inflated with a null parent, so the layout params below decide its size and place.
        if (!guideAdded && guideLayout == null) {
            guideLayout = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.layout_chat_speak_bottom_show,null,false);
            //创建参数
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //设置位置为居中
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            // 关闭布局过渡动画
            mRoot.setLayoutTransition(null);
            //将按到view添加到布局中
            mRoot.addView(guideLayout,lp);
            guideAdded = true;
        }

    }

    public void removeGuideView(Activity activity, RelativeLayout mRoot) {
        if (guideAdded && guideLayout != null) {
            mRoot.setLayoutTransition(null);
            mRoot.removeView(guideLayout);
            // Both fields are reset so a later addGuideView inflates a fresh layout.
            guideLayout = null;
            guideAdded = false;
        }
    }
}
