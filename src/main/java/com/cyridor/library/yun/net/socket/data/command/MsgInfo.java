/*
 * Models one chat message as a mutable bean: the outer class carries the routing header
 * (operation, sender, receiver, group, time, id and type) and holds one MsgObject with the
 * payload, sender profile, like data and display settings. Every field is private and reached only
 * through a getter and a setter that store and return values unchecked, so null, zero and negative
 * values pass straight through. MsgObject is a non-static inner class, so each instance needs an
 * enclosing MsgInfo. The two toString methods build one line of text, and the outer one embeds the
 * inner one.
 */
package com.cyridor.library.yun.net.socket.data.command;

public class MsgInfo {
    private String opt; //操作标识符
    private String fromUser; //发送者
    private String toUser; //接受者
    private String groupID; //群组ID
    /**
     * Kept as an int, while CallOut and CallState use long for their call times, so a value above
     * 2147483647 cannot be stored here.
     */
    private int msgTime; //时间戳
    private String msgID; //消息id
    private String msgType; // 消息类型
    /**
     * The field is msgObj but its accessors are getMsgObject and setMsgObject, so tools that map
     * by field see msgObj, while tools that follow bean accessors see a property named msgObject.
     */
    private MsgObject msgObj;// 消息内容

    public String getOpt() {
        return opt;
    }

    /**
     * Setters here only assign; none validates its input or derives another field, so the order in
     * which they are called does not matter.
     */
    public void setOpt(String opt) {
        this.opt = opt;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public int getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(int msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    /**
     * Returns null until setMsgObject has been called, because nothing in this class creates a
     * MsgObject.
     */
    public MsgObject getMsgObject() {
        return msgObj;
    }

    /**
     * Stores the reference as given, and no check is made that the MsgObject was created through
     * this MsgInfo rather than another one.
     */
    public void setMsgObject(MsgObject msgObj) {
        this.msgObj = msgObj;
    }

    @Override
    public String toString() {
        // msgObj is appended through its own toString, or as the text null when unset, so a
        // missing payload does not throw here.
        return "MsgInfo [opt=" + opt + ", fromUser=" + fromUser + ", toUser="
                + toUser + ", groupID=" + groupID + ", msgTime=" + msgTime
                + ", msgID=" + msgID + ", msgType=" + msgType + ", msgObj="
                + msgObj + "]";
    }

    /**
     * Can only be created through an existing MsgInfo, as in info.new MsgObject(); none of its
     * methods read the outer fields.
     */
    public class MsgObject {
        private String fromUserHeader; //发消息者头像
        private String fromUserName; //发消息者名字
        private String fromUserCity; //发消息者城市
        /**
         * Plain int that reads 0 until set; no range of allowed values is enforced here.
         */
        private int fromUserSex; //发消息者的性别
        /**
         * Latitude and longitude are held as text, so any conversion to numbers is left to the
         * code that reads them.
         */
        private String fromUserLat; //发消息者的纬度
        private String fromUserLon; //发消息者的经度
        private String voiceURL; //语音消息
        private String imgURL; //图片
        private String imgType; //图片类型
        private int mediaType; //视频类型
        private String actionType; //点赞的类型
        /**
         * The count is a String, so it must be parsed before any arithmetic and may hold
         * non-numeric text.
         */
        private String actionNum; //点赞的数量
        private String actionID; //返回给服务器存储所关联的点赞消息
        private String answerURL; //带有像服务器登记返回点赞的地址
        /**
         * Width and height read 0 until set, and negative values are accepted unchanged.
         */
        private int width; //消息框的宽
        private int height; //消息框的高
        /**
         * This boolean, like allowClose and takeArgs, reads false until it is set.
         */
        private boolean singleLine; //是否是单行对齐
        private String position; //消息显示位置
        private int holdTime; //保存的时间
        private String voiceType; //语音的类型
        private String msgText;
        private String msgURL;
        private boolean allowClose;
        private String htmlURL;
        private String fileType;
        private String actionRules; //点赞的规则
        private String mediaDirPath; //模板文件下载文件夹名称
        private boolean takeArgs; //打开网页是否携带参数
        private String bgColor;//背景颜色
        private String clickURL; //默认跳转的地址
        private String p; //公司消息所有人权限
        private String textLogo; //图文模式缩略图地址

        //控制显示的字段
        private boolean isOpen;

        /**
         * 获取文件模板类型
         */
        public String getFileType() {
            return fileType;
        }


        public void setFileType(String fileType) {
            this.fileType = fileType;
        }


        /**
         * Unlike the other type fields, which are Strings, mediaType is an int and reads 0 until
         * set.
         */
        public int getMediaType() {
            return mediaType;
        }

        public void setMediaType(int mediaType) {
            this.mediaType = mediaType;
        }

        public String getActionRules() {
            return actionRules;
        }

        public void setActionRules(String actionRules) {
            this.actionRules = actionRules;
        }

        public String getMediaDirPath() {
            return mediaDirPath;
        }

        public void setMediaDirPath(String mediaDirPath) {
            this.mediaDirPath = mediaDirPath;
        }

        public String getFromUserHeader() {
            return fromUserHeader;
        }

        public void setFromUserHeader(String fromUserHeader) {
            this.fromUserHeader = fromUserHeader;
        }

        public String getFromUserName() {
            return fromUserName;
        }

        public void setFromUserName(String fromUserName) {
            this.fromUserName = fromUserName;
        }

        public String getFromUserCity() {
            return fromUserCity;
        }

        public void setFromUserCity(String fromUserCity) {
            this.fromUserCity = fromUserCity;
        }

        public int getFromUserSex() {
            return fromUserSex;
        }

        public void setFromUserSex(int fromUserSex) {
            this.fromUserSex = fromUserSex;
        }

        public String getFromUserLat() {
            return fromUserLat;
        }

        public void setFromUserLat(String fromUserLat) {
            this.fromUserLat = fromUserLat;
        }

        public String getFromUserLon() {
            return fromUserLon;
        }

        public void setFromUserLon(String fromUserLon) {
            this.fromUserLon = fromUserLon;
        }

        public String getVoiceURL() {
            return voiceURL;
        }

        public void setVoiceURL(String voiceURL) {
            this.voiceURL = voiceURL;
        }

        public String getImgURL() {
            return imgURL;
        }

        public void setImgURL(String imgURL) {
            this.imgURL = imgURL;
        }

        public String getImgType() {
            return imgType;
        }

        public void setImgType(String imgType) {
            this.imgType = imgType;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        /**
         * Boolean getters use the is prefix, as isAllowClose, isTakeArgs and isOpen also do.
         */
        public boolean isSingleLine() {
            return singleLine;
        }

        public void setSingleLine(boolean singleLine) {
            this.singleLine = singleLine;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public int getHoldTime() {
            return holdTime;
        }

        public void setHoldTime(int holdTime) {
            this.holdTime = holdTime;
        }

        public String getVoiceType() {
            return voiceType;
        }

        public void setVoiceType(String voiceType) {
            this.voiceType = voiceType;
        }

        public String getMsgText() {
            return msgText;
        }

        public void setMsgText(String msgText) {
            this.msgText = msgText;
        }

        public String getMsgURL() {
            return msgURL;
        }

        public void setMsgURL(String msgURL) {
            this.msgURL = msgURL;
        }

        public boolean isAllowClose() {
            return allowClose;
        }

        public void setAllowClose(boolean allowClose) {
            this.allowClose = allowClose;
        }

        public String getHtmlURL() {
            return htmlURL;
        }

        public void setHtmlURL(String htmlURL) {
            this.htmlURL = htmlURL;
        }

        public boolean isTakeArgs() {
            return takeArgs;
        }

        public void setTakeArgs(boolean takeArgs) {
            this.takeArgs = takeArgs;
        }

        public String getActionType() {
            return actionType;
        }

        public void setActionType(String actionType) {
            this.actionType = actionType;
        }

        public String getActionNum() {
            return actionNum;
        }

        public void setActionNum(String actionNum) {
            this.actionNum = actionNum;
        }

        public String getActionID() {
            return actionID;
        }

        public void setActionID(String actionID) {
            this.actionID = actionID;
        }

        public String getAnswerURL() {
            return answerURL;
        }

        public void setAnswerURL(String answerURL) {
            this.answerURL = answerURL;
        }

        /**
         * The colour is kept as whatever String was set; nothing here parses or checks its format.
         */
        public String getBgColor() {
            return bgColor;
        }

        public void setBgColor(String bgColor) {
            this.bgColor = bgColor;
        }

        public String getClickURL() {
            return clickURL;
        }

        public void setClickURL(String clickURL) {
            this.clickURL = clickURL;
        }

        public String getP() {
            return p;
        }

        public void setP(String p) {
            this.p = p;
        }

        public String getTextLogo() {
            return textLogo;
        }

        public void setTextLogo(String textLogo) {
            this.textLogo = textLogo;
        }

        /**
         * The field itself is named isOpen, so with the accessors isOpen and setOpen a bean-based
         * tool sees a property named open.
         */
        public boolean isOpen() {
            return isOpen;
        }

        /**
         * The parameter open differs from the field name isOpen, which lets the assignment omit
         * this.
         */
        public void setOpen(boolean open) {
            isOpen = open;
        }

        @Override
        public String toString() {
            // Prints the fields in declaration order except mediaType, fileType, actionRules and
            // mediaDirPath, which do not appear in the output.
            return "MsgObject [fromUserHeader=" + fromUserHeader + ", fromUserName=" + fromUserName
                    + ", fromUserCity=" + fromUserCity + ", fromUserSex=" + fromUserSex
                    + ", fromUserLat=" + fromUserLat
                    + ", fromUserLon=" + fromUserLon
                    + ", voiceURL=" + voiceURL
                    + ", imgURL=" + imgURL
                    + ", imgType=" + imgType
                    + ", actionType=" + actionType
                    + ", actionNum=" + actionNum
                    + ", actionID=" + actionID
                    + ", answerURL=" + answerURL
                    + ", width=" + width
                    + ", height=" + height
                    + ", singleLine=" + singleLine
                    + ", position=" + position
                    + ", holdTime=" + holdTime
                    + ", voiceType=" + voiceType
                    + ", msgText=" + msgText
                    + ", msgURL=" + msgURL
                    + ", allowClose=" + allowClose
                    + ", htmlURL=" + htmlURL
                    + ", takeArgs=" + takeArgs
                    + ", bgColor=" + bgColor
                    + ", clickURL=" + clickURL
                    + ", p=" + p
                    + ", textLogo=" + textLogo
                    + ", isOpen=" + isOpen
                    + "]";
        }

    }
}
