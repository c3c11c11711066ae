package org.cyridor.hello.thirdAd;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 全屏广告回调给 {@link JMADConfiguration.OnAdStatus#onAdStatus(String)} 的状态码
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({"RewardVideoAdLoad", "AdShow", "RewardVerify", "AdVideoBarClick", "VideoComplete", "SkippedVideo", "Error"})
public @interface JMADStatus {
}
