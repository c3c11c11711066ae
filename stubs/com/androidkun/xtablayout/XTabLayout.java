// Stand-in for the XTabLayout library (not served by any registry): hands on to material's TabLayout,
// adding only the nested Tab and OnTabSelectedListener types the app names.
package com.androidkun.xtablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class XTabLayout extends TabLayout {

    public XTabLayout(Context context) {
        super(context);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Every tab of this layout is an XTabLayout.Tab, so listeners typed on it receive the right class.
    @Override
    protected TabLayout.Tab createTabFromPool() {
        return new Tab();
    }

    // Keep these tabs out of TabLayout's shared pool.
    @Override
    protected boolean releaseFromTabPool(TabLayout.Tab tab) {
        return false;
    }

    public static class Tab extends TabLayout.Tab {
    }

    // Added through TabLayout's addOnTabSelectedListener(BaseOnTabSelectedListener).
    public interface OnTabSelectedListener extends BaseOnTabSelectedListener<Tab> {
    }
}
