package org.cyridor.hello.live.model;

import java.util.List;

/**
 * Reply of getLiveUserList: the users in a live room.
 */
public class LiveUserModel {

    private List<UserList> list;

    public List<UserList> getList() {
        return list;
    }

    public static class UserList {

        private String accountID;
        private String nickName;
        private String headUrl;
        /**
         * Fans status: the first digit is the type, the rest the level (see
         * AnchorFollowStatusModel.formatFansStatus).
         */
        private int userType;

        public String getAccountID() {
            return accountID;
        }

        public String getNickName() {
            return nickName;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public int getUserType() {
            return userType;
        }
    }
}
