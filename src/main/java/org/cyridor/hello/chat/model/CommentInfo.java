package org.cyridor.hello.chat.model;

import java.util.List;

/**
 * One page of comments on a video: the total count and the rows of this page. The barrage
 * request returns a plain list of {@link RowsBean}.
 */
public class CommentInfo {
    private int count;
    private List<RowsBean> rows;

    public int getCount() {
        return count;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    /**
     * One comment; cVideoTime is the second of the video it was made at.
     */
    public static class RowsBean {
        private String nickname;
        private String avatar;
        private String comment;
        private long createdTime;
        private int cVideoTime;

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getComment() {
            return comment;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        public int getCVideoTime() {
            return cVideoTime;
        }
    }
}
