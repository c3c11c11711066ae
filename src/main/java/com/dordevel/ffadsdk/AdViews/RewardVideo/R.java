package com.dordevel.ffadsdk.AdViews.RewardVideo;

public final class R {
    private R(){}

    public static final class drawable {

        public static final int reward_close = 2131231471;

        private drawable(){}
    }

    public static final class id {

        public static final int ff_ad_g_c_btn = 2131296857;
        public static final int ff_ad_g_webview = 2131296858;
        public static final int ff_ad_g_webview_contaier = 2131296859;
        private id(){}
    }

    public static final class layout {

        public static final int activity_reward_ffweb = 2131492985;

        private layout(){}
    }

}
