package org.cyridor.hello.live.model;

import java.util.List;

/**
 * Reply of getAnchorInfo: one entry per requested anchor ID.
 */
public class LiveAnchorInfoModel {

    private List<AnchorInfoListModel> list;

    public List<AnchorInfoListModel> getList() {
        return list;
    }

    public static class AnchorInfoListModel {

        private String anchorID;
        private String nickName;
        private String headUrl;
        private String fansTitle;//粉丝团名称
        private int openLedian;//1 开启乐点抽奖 0 关闭

        public String getAnchorID() {
            return anchorID;
        }

        public String getNickName() {
            return nickName;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public String getFansTitle() {
            return fansTitle;
        }

        public int getOpenLedian() {
            return openLedian;
        }
    }
}
