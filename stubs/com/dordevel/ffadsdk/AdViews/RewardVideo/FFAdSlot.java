// Stand-in for the FF ad SDK com.dordevel.ffadsdk (its remaining classes are not in the tree): plain Java in the SDK's packages with only the members the app calls; no ad is ever served.
package com.dordevel.ffadsdk.AdViews.RewardVideo;

/** Reward video request parameters; holds what the Builder sets. */
public class FFAdSlot {
    private boolean supportDeepLink;
    private String userID;
    private String rewardName;
    private int rewardAmount;
    private int imgAcceptedWidth;
    private int imgAcceptedHeight;
    private String mediaExtra;
    private int orientation;

    public boolean isSupportDeepLink() { return supportDeepLink; }
    public String getUserID() { return userID; }
    public String getRewardName() { return rewardName; }
    public int getRewardAmount() { return rewardAmount; }
    public int getImgAcceptedWidth() { return imgAcceptedWidth; }
    public int getImgAcceptedHeight() { return imgAcceptedHeight; }
    public String getMediaExtra() { return mediaExtra; }
    public int getOrientation() { return orientation; }

    public static class Builder {
        private final FFAdSlot slot = new FFAdSlot();

        public Builder setSupportDeepLink(boolean support) { slot.supportDeepLink = support; return this; }
        public Builder setUserID(String userID) { slot.userID = userID; return this; }
        public Builder setRewardName(String name) { slot.rewardName = name; return this; }
        public Builder setRewardAmount(int amount) { slot.rewardAmount = amount; return this; }
        public Builder setImageAcceptedSize(int width, int height) {
            slot.imgAcceptedWidth = width;
            slot.imgAcceptedHeight = height;
            return this;
        }
        public Builder setMediaExtra(String extra) { slot.mediaExtra = extra; return this; }
        /** 1 portrait, 2 landscape. */
        public Builder setOrientation(int orientation) { slot.orientation = orientation; return this; }
        public FFAdSlot build() { return slot; }
    }
}
