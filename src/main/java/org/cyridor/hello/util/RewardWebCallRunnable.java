/*
 * Runnable for WebView.post that, when run, calls the page's web_advertCallBack with jsonInfo
 * first and type second, each inside single quotes; showRewardVideo uses it for reward-video
 * status.
 */
package org.cyridor.hello.util;

import com.tencent.smtt.sdk.WebView;

class RewardWebCallRunnable implements Runnable {
    final WebView web_view;
    final String jsonInfo;
    private final String type;

    RewardWebCallRunnable(String type, WebView web_view, String jsonInfo) {
        this.web_view = web_view;
        this.jsonInfo = jsonInfo;
        this.type = type;
    }

    @Override
    public void run() {
        this.web_view.loadUrl("javascript:web_advertCallBack('" + jsonInfo + "', '" + type + "')");
    }
}
