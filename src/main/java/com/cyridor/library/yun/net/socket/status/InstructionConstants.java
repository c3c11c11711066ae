/*
 * Gathers the int codes and string tokens of the chat socket protocol and its local database as
 * constants in a final class with no methods. Public int codes cover received messages (100 to
 * 114), database callbacks (1001, 1002) and command results (1 to 20, 201 to 206, 210 and 301).
 * The database block defines receiver types 1 and 2, message types 0 to 7, statuses 1 to 8,
 * genders 1, 0 and -1, read flags 0 and 1, and chat and join types from 1 to 33. Values repeat
 * across these groups, such as 11 for both a QR-code group join and a user chat, so each value
 * only has meaning within its own group.
 */
package com.cyridor.library.yun.net.socket.status;

/**
 * 操作指令常量
 */

public final class InstructionConstants {

    // 接受消息
    public static final int CALLBACK_MSG_TEXT = 101;
    /**
     * Receive codes run from 100 to 114, but the first four are declared out of numeric order,
     * TEXT 101 before SOUND 100 and IMAGE 103 before VIDEO 102, so check values rather than
     * positions when picking a new code.
     */
    public static final int CALLBACK_MSG_SOUND = 100;
    public static final int CALLBACK_MSG_IMAGE = 103;
    public static final int CALLBACK_MSG_VIDEO = 102;
    public static final int CALLBACK_MSG_LOCATION = 104;
    public static final int CALLBACK_MSG_UNDO = 105;
    public static final int CALLBACK_MSG_ONLINE_CALL = 106;
    public static final int CALLBACK_MSG_CALL = 107;
    public static final int CALLBACK_MSG_ADD_FRIEND = 108;
    public static final int CALLBACK_MSG_GROUP_UPDATE = 109;
    public static final int CALLBACK_MSG_NEW_GROUP_USER = 110;
    public static final int CALLBACK_MSG_GROUP_USER_QUIT = 111;
    public static final int CALLBACK_MSG_GROUP_INVITATION = 112;
    public static final int CALLBACK_MSG_NEW_GROUP_ALIAS = 113;
    public static final int CALLBACK_MSG_TRANSFORM_GM = 114;
    /**
     * String parameter keys grouped with the receive codes; they are names, not numeric codes.
     */
    public static final String CALLBACK_MSG_PARAM_MSG_ID = "msgID";
    public static final String CALLBACK_MSG_PARAM_GID_OR_UID = "guid";

    // 数据库接受创建群组
    public static final int CALLBACK_DB_CONTACT_ICON = 1001;
    /**
     * Database callbacks start at 1001, above both the receive codes and the command codes, which
     * end at 301, so none of the int code groups above overlap.
     */
    public static final int CALLBACK_DB_MESSAGE_PIC = 1002;
    /**
     * Two more String keys, gid and gName, whose names tie them to the new-group command rather
     * than to the database codes beside them.
     */
    public static final String CALLBACK_CMD_NEW_GROUP_PARAM_GID = "gid";
    public static final String CALLBACK_CMD_NEW_GROUP_PARAM_GROUP_NAME = "gName";

    // 返回指令常量--关于用户、群组登录 好友或群组增加 删除 ｜｜ 消息发送与接收 ｜｜ 定位信息接收
    public static final int CALLBACK_CMD_JOIN_GROUP = 0x1;
    /**
     * Command codes 0x1 to 0x14, that is 1 to 20, follow the order and names of the CMD_ strings
     * below, from JOIN at 1 to TRANS at 20.
     */
    public static final int CALLBACK_CMD_QUIT_GROUP = 0x2;
    public static final int CALLBACK_CMD_LIST_GROUP_USER = 0x3;
    /**
     * 0x12d is 301, outside both the 1 to 20 command codes and the 201 to 210 join results, though
     * it is declared among the command codes.
     */
    public static final int CALLBACK_CMD_LIST_GROUP_USER_EMPTY = 0x12d;
    public static final int CALLBACK_CMD_ONLINE_GROUP_USER = 0x4;
    public static final int CALLBACK_CMD_USER_INFO = 0x5;
    public static final int CALLBACK_CMD_GROUP_INFO = 0x6;
    public static final int CALLBACK_CMD_NEW_GROUP = 0x7;
    public static final int CALLBACK_CMD_ADD_FRIEND = 0x8;
    public static final int CALLBACK_CMD_OFFLINE_MSG = 0x9;
    public static final int CALLBACK_CMD_MODIFY_GROUP_INFO = 0xa;
    public static final int CALLBACK_CMD_LIST_JOINED_GROUP = 0xb;
    public static final int CALLBACK_CMD_SAVE_GROUP_TO_CONTACT = 0xc;
    public static final int CALLBACK_CMD_DELETE_GROUP_FROM_CONTACT = 0xd;
    public static final int CALLBACK_CMD_DELETE_USER = 0xe;
    public static final int CALLBACK_CMD_LIST_ADDED_FRIEND = 0xf;
    public static final int CALLBACK_CMD_SEND_MSG = 0x10;
    /**
     * 0x11 (17) has no CMD_ string of its own below, while its neighbours SEND at 0x10 and INVITE
     * at 0x12 do.
     */
    public static final int CALLBACK_CMD_SEND_MSG_WITH_SYS_CB = 0x11;
    public static final int CALLBACK_CMD_INVITE_TO_GROUP = 0x12;
    public static final int CALLBACK_CMD_MODIFY_GROUP_ALIAS = 0x13;
    public static final int CALLBACK_CMD_TRANSFORM_GM = 0x14;
    /**
     * Join and invite outcomes use 0xc9 to 0xce, that is 201 to 206, declared in the order 201,
     * 204, 205, 202, 203, 206.
     */
    public static final int CALLBACK_CMD_JOIN_GROUP_NOT_EXIST = 0xc9;
    public static final int CALLBACK_CMD_JOIN_GROUP_NEED_GM_AGREE = 0xcc;
    public static final int CALLBACK_CMD_INVITE_TO_GROUP_EXPIRE = 0xcd;
    public static final int CALLBACK_CMD_JOIN_GROUP_IF_FULL = 0xca;
    public static final int CALLBACK_CMD_JOIN_GROUP_NEED_INVITEE_AGREE = 0xcb;
    public static final int CALLBACK_CMD_JOIN_GROUP_ALREADY_IN = 0xce;
    /**
     * 0xd2 is 210, so 207 to 209 are unused in this class.
     */
    public static final int CALLBACK_CMD_IS_GM = 0xd2;

    // 操作类型
    static final String CMD_JOIN_GROUP = "JOIN";
    /**
     * The operation strings and most message flags have package access, so only classes in this
     * status package can read them, while the int codes are public.
     */
    static final String CMD_QUIT_GROUP = "QUIT";
    static final String CMD_LIST_GROUP_USER = "LIST";
    static final String CMD_ONLINE_GROUP_USER = "ONLINE";
    static final String CMD_USER_INFO = "USER";
    static final String CMD_GROUP_INFO = "INFO";
    static final String CMD_NEW_GROUP = "NEW";
    static final String CMD_ADD_FRIEND = "ADD";
    static final String CMD_OFFLINE_MSG = "OFFMSG";
    static final String CMD_MODIFY_GROUP_INFO = "MODIFY";
    static final String CMD_LIST_JOINED_GROUP = "GLIST";
    static final String CMD_SAVE_GROUP_TO_CONTACT = "SAVE";
    /**
     * RM and DEL are separate tokens, matching by name the codes 0xd for removing a group from
     * contacts and 0xe for deleting a user.
     */
    static final String CMD_DELETE_GROUP_FROM_CONTACT = "RM";
    static final String CMD_DELETE_USER = "DEL";
    static final String CMD_LIST_ADDED_FRIEND = "FRIEND";
    static final String CMD_SEND_MSG = "SEND";
    static final String CMD_INVITE_TO_GROUP = "INVITE";
    static final String CMD_MODIFY_GROUP_ALIAS = "QNAME";
    static final String CMD_TRANSFORM_GM = "TRANS";

    // 消息标识
    public static final String MSG_PARAM_TO_GROUP = "G";
    /**
     * G and P are public here and share their values with the package-private MSG_GROUP_UPDATE and
     * MSG_PERSONAL_DESC below, so the value G or P alone cannot tell which meaning is intended;
     * the context it was read in must decide.
     */
    public static final String MSG_PARAM_TO_PERSONAL = "P";
    /**
     * The one-letter flags match CALLBACK_MSG codes by name, such as T with TEXT 101 and S with
     * SOUND 100; U for links and P for point-to-point have no code of that name, and TRANSFORM_GM
     * 114 has no flag.
     */
    static final String MSG_TEXT = "T";// 文本消息
    static final String MSG_SOUND = "S";// 语音消息
    static final String MSG_IMAGE = "I";// 图片消息
    static final String MSG_VIDEO = "V";// 视频消息
    static final String MSG_LOCATION = "L";// 定位消息
    static final String MSG_LINK_ADDRESS = "U";// 链接消息
    static final String MSG_UNDO = "R";// 发出方撤回消息
    static final String MSG_ONLINE_CALL = "O";// 在线对讲
    static final String MSG_CALL = "C";// 对讲
    static final String MSG_ADD_FRIEND = "F";// 添加好友
    static final String MSG_GROUP_UPDATE = "G";// 群组更新用于新的通讯录
    static final String MSG_PERSONAL_DESC = "P";// 点对点信息
    static final String MSG_NEW_GROUP_USER = "N";// 新入群成员，群内可接受群成员相关信息
    static final String MSG_USER_QUIT_GROUP = "Q";// 群成员退群，群内可接受群成员相关信息
    /**
     * GI is the only two-letter flag and starts with the same letter as G, so reading only the
     * first character of a flag would not tell them apart.
     */
    static final String MSG_GROUP_INVITATION = "GI";// 群组邀请
    static final String MSG_GROUP_ALIAS = "M";// 群昵称
    
    /*
    数据库相关常量
     */
    // 点到点消息接收方类型
    public static final int MESSAGE_DB_ITEM_RECEIVER_TYPE_PERSON = 1;
    // 群消息接收方类型
    public static final int MESSAGE_DB_ITEM_RECEIVER_TYPE_GROUP = 2;

    // 系统提示消息
    public static final int MESSAGE_DB_ITEM_MESSAGE_TYPE_SYSTEM = 0;
    // 文本消息
    public static final int MESSAGE_DB_ITEM_MESSAGE_TYPE_TEXT = 1;
    // 图片消息
    public static final int MESSAGE_DB_ITEM_MESSAGE_TYPE_IMAGE = 2;
    // 音频消息
    public static final int MESSAGE_DB_ITEM_MESSAGE_TYPE_AUDIO = 3;
    // 视频消息
    public static final int MESSAGE_DB_ITEM_MESSAGE_TYPE_VIDEO = 4;
    // 文件消息
    public static final int MESSAGE_DB_ITEM_MESSAGE_TYPE_FILE = 5;
    // 定位消息
    public static final int MESSAGE_DB_ITEM_MESSAGE_TYPE_LOCATION = 6;
    // 群组邀请消息
    public static final int MESSAGE_DB_ITEM_MESSAGE_TYPE_GROUP_INVITATION = 7;

    // 消息状态有效
    public static final int MESSAGE_DB_ITEM_MESSAGE_STATUS_VALID = 1;
    // 消息状态被撤回
    public static final int MESSAGE_DB_ITEM_MESSAGE_STATUS_UNDO = 2;
    // 消息状态被删除
    public static final int MESSAGE_DB_ITEM_MESSAGE_STATUS_DELETE = 3;
    // 消息状态正在发送
    public static final int MESSAGE_DB_ITEM_MESSAGE_STATUS_SENDING = 4;
    // 消息状态发送成功
    public static final int MESSAGE_DB_ITEM_MESSAGE_STATUS_SUCC = 5;
    // 消息状态发送失败
    public static final int MESSAGE_DB_ITEM_MESSAGE_STATUS_FAIL = 6;
    // 群组(好友)邀请接受
    public static final int MESSAGE_DB_ITEM_MESSAGE_STATUS_INVITATION_AGREE = 7;
    // 群组(好友)邀请拒绝
    public static final int MESSAGE_DB_ITEM_MESSAGE_STATUS_INVITATION_DISAGREE = 8;

    // 男性
    public static final int CONTACT_DB_ITEM_GENDER_MAN = 1;
    // 女性
    public static final int CONTACT_DB_ITEM_GENDER_FEMALE = 0;
    // 未知性别
    public static final int CONTACT_DB_ITEM_GENDER_UNKNOWN = -1;

    // 未读验证
    public static final int VERIFY_DB_ITEM_UNREAD = 0;
    // 已读验证
    public static final int VERIFY_DB_ITEM_READED = 1;

    /**
     * ChatterInfoModel ChatDB type
     **/ // 聊天类型
    /**
     * 通过扫二维码加入群组
     **/
    public static final int CHAT_DB_ITEM_GROUP_JOIN_TYPE_QR_CODE = 11;
    /**
     * 通过分享的链接加入群组
     **/
    public static final int CHAT_DB_ITEM_GROUP_JOIN_TYPE_LINK = 12;
    /**
     * 通过群邀请或别人同意加入群组
     **/
    public static final int CHAT_DB_ITEM_GROUP_JOIN_TYPE_INVITE = 13;
    /**
     * 扫一扫添加用户（执行加入单聊操作）
     **/
    public static final int CHAT_DB_ITEM_USER_JOIN_TYPE_QR_CODE = 1;
    /**
     * 输入手机号加入单聊操作
     **/
    public static final int CHAT_DB_ITEM_USER_JOIN_TYPE_PHONE_NUMBER = 2;
    /**
     * 输入ID号加入单聊
     **/
    public static final int CHAT_DB_ITEM_USER_JOIN_TYPE_ID_SEARCH = 3;
    /**
     * 通过群成员界面加入单聊
     **/
    public static final int CHAT_DB_ITEM_USER_JOIN_TYPE_BY_GROUP = 4;
    /**
     * 聊天列表添加联系人
     **/
    public static final int CHAT_DB_ITEM_CHAT_TYPE_USER = 11;
    /**
     * 普通群组
     **/
    public static final int CHAT_DB_ITEM_CHAT_TYPE_GROUP = 21;

    /**
     * 联盟独有群组
     **/
    public static final int CHAT_DB_ITEM_CHAT_TYPE_LEAGUE_EXCLUSIVE_GROUP = 22;
    /**
     * 联盟群组
     **/
    public static final int CHAT_DB_ITEM_CHAT_TYPE_LEAGUE_GROUP = 23;
    /**
     * 附近群组
     **/
    public static final int CHAT_DB_ITEM_CHAT_TYPE_NEARBY_GROUP = 31;
    /**
     * 家乡群组
     **/
    public static final int CHAT_DB_ITEM_CHAT_TYPE_HOMETOWN_GROUP = 32;
    /**
     * 高速群组
     **/
    public static final int CHAT_DB_ITEM_CHAT_TYPE_HIGHWAY_GROUP = 33;

}
