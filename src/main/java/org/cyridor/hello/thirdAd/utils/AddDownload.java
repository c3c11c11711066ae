package org.cyridor.hello.thirdAd.utils;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import org.cyridor.hello.thirdAd.JMADLog;

/**
 * 为下载类广告添加下载状态监听
 */
public class AddDownload {
    private static AddDownload INSTANCE;

    public static synchronized AddDownload getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AddDownload();
        }
        return INSTANCE;
    }

    private AddDownload() {
    }

    public void addDownload(TTSplashAd ad) {
        // 4: download-type ad
        if (ad.getInteractionType() != 4) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                JMADLog.d("点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                JMADLog.d("下载中");
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                JMADLog.d("下载暂停");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                JMADLog.d("下载失败");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                JMADLog.d("下载完成");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                JMADLog.d("安装完成");
            }
        });
    }
}
