package org.cyridor.hello.chat.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A PopupWindow set up through PopupWindowBuilder:
 * new PopupWindowBuilder(ctx).setView(v).size(w, h).create().showAtLocation(parent, gravity, x, y).
 */
public class PopWindowUtils {

    private final PopupWindow mPopupWindow;

    private PopWindowUtils(PopupWindow popupWindow) {
        this.mPopupWindow = popupWindow;
    }

    public PopWindowUtils showAtLocation(View parent, int gravity, int x, int y) {
        mPopupWindow.showAtLocation(parent, gravity, x, y);
        return this;
    }

    public void dissmiss() {
        mPopupWindow.dismiss();
    }

    public static class PopupWindowBuilder {
        private View mContentView;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean mOutsideTouchableDismiss = true;
        private int mAnimationStyle = -1;

        /**
         * The context is the screen the window belongs to; the content view carries it.
         */
        public PopupWindowBuilder(Context context) {
        }

        public PopupWindowBuilder setView(View view) {
            this.mContentView = view;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            this.mWidth = width;
            this.mHeight = height;
            return this;
        }

        /**
         * With true a touch outside the window (or back) closes it; with false it stays until
         * dissmiss().
         */
        public PopupWindowBuilder enableOutsideTouchableDissmiss(boolean dismiss) {
            this.mOutsideTouchableDismiss = dismiss;
            return this;
        }

        public PopupWindowBuilder setAnimationStyle(int animationStyle) {
            this.mAnimationStyle = animationStyle;
            return this;
        }

        public PopWindowUtils create() {
            PopupWindow popupWindow = new PopupWindow(mContentView, mWidth, mHeight);
            if (mAnimationStyle != -1) {
                popupWindow.setAnimationStyle(mAnimationStyle);
            }
            if (mOutsideTouchableDismiss) {
                // A background is what lets a PopupWindow see touches outside it.
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
            } else {
                popupWindow.setOutsideTouchable(false);
                popupWindow.setFocusable(false);
            }
            return new PopWindowUtils(popupWindow);
        }
    }
}
