package com.cyridor.library.yun.net.socket;

import android.text.TextUtils;

import com.cyridor.library.StringUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Builds the plain-text instruction strings sent over the socket. Commands take the form
 * "/cmd?mid=<mid>&key=value...". Sends take the form "/send/P|G/<type>?<to>:<toId>|key=value...".
 * The first key after "?" or "|" has no leading "&", which is why some constants start with "&"
 * and others do not.
 */
public class Instruction {
    /*
     * parameters
     */
    // group instruction param
    private static final String COMMAND_PARAMETER_UID = "&uid=";
    private static final String COMMAND_PARAMETER_GID = "&gid=";
    private static final String COMMAND_PARAMETER_JOIN_TYPE = "&jt=";
    private static final String COMMAND_PARAMETER_CODE = "&code=";
    private static final String COMMAND_PARAMETER_TIME = "&t=";
    /**
     * Add-friend text goes out under the same "&t=" key that COMMAND_PARAMETER_TIME uses for
     * timestamps.
     */
    private static final String COMMAND_PARAMETER_CONTENT = "&t=";
    private static final String COMMAND_PARAMETER_INTRO = "&intro=";
    private static final String COMMAND_PARAMETER_NEW_NAME = "&gName=";
    private static final String COMMAND_PARAMETER_NEW_GROUP_ALIAS = "&qName=";
    private static final String COMMAND_PARAMETER_NEW_GROUP_MANAGER = "&gmid=";

    // add friend param
    private static final String COMMAND_PARAMETER_TYPE = "&a=";

    // call param
    private static final String CALL_PARAMETER_ROOM_ID = "&r=";
    /**
     * No leading "&" because this key comes first after the "|" in videoCall.
     */
    private static final String CALL_PARAMETER_USER_ID = "u=";
    private static final String CALL_PARAMETER_CALL_TYPE = "&ct=";
    private static final String CALL_PARAMETER_PID = "&pid=";

    // feedback param
    private static final String FEEDBACK_PARAMETER_ROOM_ID = "&r=";
    /**
     * No leading "&" because status is the first field after the "|" in videoCallFeedback.
     */
    private static final String FEEDBACK_PARAMETER_STATUS = "st=";
    private static final String FEEDBACK_PARAMETER_PID = "&pid=";

    // new group param
    private static final String JOIN_USER_ID = "uid=";

    // quit param
    private static final String USER_QUIT_ID = "uid=";
    private static final String USER_QUIT_QUIT_TYPE = "&t=";

    // GUPDATE UPDATE param
    private static final String GUPDATE_GROUP_NAME = "gName=";
    private static final String GUPDATE_VERSION = "&ver=";
    private static final String GUPDATE_USER_COUNT = "&users=";
    private static final String GUPDATE_GROUP_MANAGER = "&gm=";

    // GI invite param
    private static final String GROUP_INVITATION_GID = "gid=";
    private static final String GROUP_INVITATION_TITLE = "&title=";
    private static final String GROUP_INVITATION_INTRO = "&intro=";
    private static final String GROUP_INVITATION_IMAGE = "&image=";
    private static final String GROUP_INVITATION_INVITER = "&inviter=";
    private static final String GROUP_INVITATION_CODE = "&code=";

    // image param
    private static final String IMAGE_PARAMETER_URL = "fu=";
    private static final String IMAGE_PARAMETER_SIZE = "&sz=";
    private static final String IMAGE_PARAMETER_WIDTH = "&w=";
    private static final String IMAGE_PARAMETER_HEIGHT = "&h=";

    // location param
    private static final String LOCATION_PARAMETER_LONLAT = "ll=";
    private static final String LOCATION_PARAMETER_ADDRESS = "&s=";

    // persona param
    private static final String PERSONAL_DESC_UID = "uid=";
    private static final String PERSONAL_DESC_NICKNAME = "&nickName=";
    private static final String PERSONAL_DESC_IMAGE = "&image=";
    private static final String PERSONAL_DESC_INVITER = "&inviter=";

    // sound param
    private static final String SOUND_PARAMETER_URL = "vu=";
    private static final String SOUND_PARAMETER_DURATION = "&vl=";
    private static final String SOUND_PARAMETER_SIZE = "&sz=";

    // text param
    private static final String TEXT_PARAMETER_CONTENT = "t=";

    // link address param
    private static final String LINK_ADDRESS_URL = "url=";
    private static final String LINK_ADDRESS_TITLE = "&title=";
    private static final String LINK_ADDRESS_INTRO = "&intro=";
    private static final String LINK_ADDRESS_IMAGE = "&image=";

    // video param
    private static final String VIDEO_PARAMETER_URL = "fu=";
    private static final String VIDEO_PARAMETER_SIZE = "&sz=";
    private static final String VIDEO_PARAMETER_DURATION = "&fl=";
    private static final String VIDEO_PARAMETER_WIDTH = "&w=";
    private static final String VIDEO_PARAMETER_HEIGHT = "&h=";
    private static final String VIDEO_PARAMETER_PREVIEW = "&p=";


    // friend param
    private static final String FRIEND_PARAMETER_ = "t=";
    private static final String FRIEND_PARAMETER_ACTION = "&a=";

    // undo param
    private static final String UNDO_PARAMETER_MESSAGE_ID = "rid=";

    // request type
    public static final String COMMAND_PARAMETER_TYPE_VALUE_ASK = "ask";
    public static final String COMMAND_PARAMETER_TYPE_VALUE_AGREE = "agree";
    public static final String COMMAND_PARAMETER_TYPE_VALUE_DISAGREE = "disagree";
    public static final String COMMAND_PARAMETER_TYPE_VALUE_LINK = "link";
    public static final String COMMAND_PARAMETER_TYPE_VALUE_SAO = "sao";
    public static final String COMMAND_PARAMETER_TYPE_VALUE_APPLY = "apply";

    /*
     * instructions
     */
    private static final String COMMAND_NEW = "/new";
    private static final String COMMAND_ADD = "/add";
    private static final String COMMAND_ONLINE = "/online";
    private static final String COMMAND_JOIN = "/join";
    private static final String COMMAND_QUIT = "/quit";
    private static final String COMMAND_MODIFY = "/modify";
    private static final String COMMAND_INVITE = "/invite";
    private static final String COMMAND_INFO = "/info";
    private static final String COMMAND_LIST = "/list";
    private static final String COMMAND_USER = "/user";
    private static final String COMMAND_DELETE_USER = "/del";
    private static final String COMMAND_OFFMSG = "/offmsg";
    private static final String COMMAND_FRIEND_LIST = "/friend";
    private static final String COMMAND_RENAME_GROUP_ALIAS = "/qname";
    private static final String COMMAND_TRANSFORM_GM = "/trans";
    private static final String COMMAND_GLIST = "/glist";
    private static final String COMMAND_SAVE = "/save";
    private static final String COMMAND_REMOVE_GROUP = "/rm";
    /*
     * Symbols
     */
    // send prefix
    private static final String SEND_PREFIX_PERSON = "/send/P";
    private static final String SEND_PREFIX_GROUP = "/send/G";
    // send type
    private static final String SEND_TYPE_FRIEND = "/F";
    private static final String SEND_TYPE_IMAGE = "/I";
    private static final String SEND_TYPE_LINK_ADDRESS = "/U";
    private static final String SEND_TYPE_GROUP_INVITATION = "/GI";
    private static final String SEND_TYPE_PERSONAL_DESC = "/P";
    private static final String SEND_TYPE_TEXT = "/T";
    private static final String SEND_TYPE_SOUND = "/S";
    private static final String SEND_TYPE_VIDEO = "/V";
    private static final String SEND_TYPE_LOCATION = "/L";
    private static final String SEND_TYPE_VIDEO_CALL = "/O";
    private static final String SEND_TYPE_VIDEO_CALL_FEEDBACK = "/C";
    private static final String SEND_TYPE_UNDO = "/R";
    private static final String SEND_TYPE_NEWER_JOIN = "/N";
    private static final String SEND_TYPE_GROUP_UPDATE = "/G";
    private static final String SEND_TYPE_USER_QUIT = "/Q";

    private static final String VERTICAL_BAR = "|";
    private static final String AMPERSAND = "&";
    private static final String QUESTION_MARK = "?";
    /**
     * This carries the "?" that opens every command's query, so mid must be the first parameter
     * appended after a command path.
     */
    private static final String PARAMETER_MID = QUESTION_MARK + "mid=";
    private static final String COLON = ":";

    // gidCommon
    private static String gidCommon(String gid, String mid) {
        // Yields "?mid=<mid>&gid=<gid>"; for example, mid "7" and gid "g1" give "?mid=7&gid=g1".
        // Neither value is URL-encoded.
        return PARAMETER_MID + mid + COMMAND_PARAMETER_GID + gid;
    }
    // timeCommon
    private static String timeCommon(String mid) {
        // Whole seconds by integer division, so 1234567 ms becomes 1234. No fraction is sent.
        return PARAMETER_MID + mid + COMMAND_PARAMETER_TIME + System.currentTimeMillis() / 1000;
    }

    /**
     * join a group
     *
     * @param gid user wants to join
     * @param jt  join type
     * @return Instruction to send
     */
    public static String joinGroup(String gid, String mid, String jt, String intro, String code) {
        StringBuilder joinIns = new StringBuilder();

        // intro is URL-encoded and a null result becomes an empty value. jt and code are appended
        // verbatim; a null argument appears as the text "null".
        intro = StringUtils.urlEncode(intro);
        joinIns.append(COMMAND_JOIN)
                .append(gidCommon(gid, mid))
                .append(COMMAND_PARAMETER_JOIN_TYPE)
                .append(jt)
                .append(COMMAND_PARAMETER_INTRO)
                .append(intro == null ? "" : intro)
                .append(COMMAND_PARAMETER_CODE)
                .append(code);
        return joinIns.toString();
    }

    /**
     * quit group
     *
     * @param gid quit group
     * @return Instruction to send
     */
    public static String quitGroup(String gid, String mid) {
        StringBuilder quitIns = new StringBuilder();

        quitIns.append(COMMAND_QUIT).append(gidCommon(gid, mid));
        return quitIns.toString();
    }

    /**
     * invite users to group
     *
     * @param gid  group, you want to invite
     * @param uids users to join
     * @return Instruction to send
     */
    public static String inviteGroup(String gid, String mid, String[] uids) {
        // Returns null, not an empty instruction, when uids is null or empty, so callers must
        // check before sending.
        StringBuilder inviteIns = null;
        StringBuilder sbUid = null;

        if (uids != null && uids.length > 0) {
            inviteIns = new StringBuilder();
            sbUid = new StringBuilder();
            for (String uid : uids) {
                sbUid.append(uid).append(",");
            }
            // Drops the comma after the last uid, so {"a","b"} becomes "a,b".
            sbUid.deleteCharAt(sbUid.length() - 1);
            inviteIns.append(COMMAND_INVITE).append(gidCommon(gid, mid)).append(COMMAND_PARAMETER_UID).append(sbUid.toString());
        }

        return inviteIns == null ? null : inviteIns.toString();
    }

    /**
     * online users in group
     *
     * @param gid group
     * @return Instruction to send
     */
    public static String onlineUser(String gid, String mid) {
        StringBuilder onlineIns = new StringBuilder();

        onlineIns.append(COMMAND_ONLINE).append(gidCommon(gid, mid));
        return onlineIns.toString();
    }

    /**
     * info about group
     *
     * @param gid group want to get information
     * @return Instruction to send
     */
    public static String groupInfo(String gid, String mid) {
        StringBuilder groupIns = new StringBuilder();

        groupIns.append(COMMAND_INFO).append(gidCommon(gid, mid));
        return groupIns.toString();
    }

    /**
     * all users in a group
     *
     * @param gid group
     * @return Instruction to send
     */
    public static String listGroupUser(String gid, String mid) {
        StringBuilder listIns = new StringBuilder();

        listIns.append(COMMAND_LIST).append(gidCommon(gid, mid));
        return listIns.toString();
    }

    /**
     * query user info
     *
     * @param uid user, you wanna query
     * @return Instruction to send
     */
    public static String userInfo(String uid, String mid, String gid) {
        StringBuilder userIns = new StringBuilder();

        // The "&gid=" key is always present; an empty or null gid leaves its value empty.
        userIns.append(COMMAND_USER)
                .append(PARAMETER_MID)
                .append(mid)
                .append(COMMAND_PARAMETER_UID)
                .append(uid)
                .append(COMMAND_PARAMETER_GID)
                .append(TextUtils.isEmpty(gid) ? "" : gid);
        return userIns.toString();
    }

    /**
     * create chat
     *
     * @param uid other user，you want to have a chat
     * @return Instruction to send
     */
    public static String createChat(String mid, String uid) {
        StringBuilder newIns = null;

        // Returns null when uid is empty, so no /new instruction is built.
        if (!StringUtils.isEmpty(uid)) {
            newIns = new StringBuilder();

            newIns.append(COMMAND_NEW).append(PARAMETER_MID).append(mid).append(COMMAND_PARAMETER_UID).append(uid);
        }
        return newIns == null ? null : newIns.toString();
    }

    /**
     * add friend
     *
     * @param uid  user
     * @param mid  you want to add
     * @param text text, to send
     * @param type request type,ask/agree/disagree/link and scan apply
     * @return Instruction to send
     */
    public static String addUser(String uid, String type, String text, String mid) {
        StringBuilder addIns = new StringBuilder();

        // Only text is URL-encoded. If encoding yields null, the check below sends an empty value.
        text = StringUtils.urlEncode(text);
        addIns.append(COMMAND_ADD)
                .append(PARAMETER_MID)
                .append(mid)
                .append(COMMAND_PARAMETER_UID)
                .append(uid)
                .append(COMMAND_PARAMETER_CONTENT)
                .append(text == null ? "" : text)
                .append(COMMAND_PARAMETER_TYPE)
                .append(type);
        return addIns.toString();
    }

    /**
     * schronize message when offline
     *
     * @param time time，synchronized time
     * @return Instruction to send
     */
    public static String offMsg(double time, String mid) {
        StringBuilder offmsgIns = new StringBuilder();

        // A negative time sends "&t=" with no value. Otherwise the value has exactly six decimals,
        // so 12.5 becomes "12.500000"; DecimalFormat rounds half-even past the sixth digit.
        offmsgIns.append(COMMAND_OFFMSG)
                .append(PARAMETER_MID)
                .append(mid)
                .append(COMMAND_PARAMETER_TIME)
                .append(time >= 0 ? new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(time) : "");
        return offmsgIns.toString();
    }

    /**
     * modify group information
     *
     * @param gid   group
     * @param title group name, to change
     * @return Instruction to send
     */
    public static String modifyGroupInfo(String gid, String title, String mid) {
        StringBuilder modifyIns = new StringBuilder();

        // Encoding keeps a title containing "&" or "=" from splitting into extra parameters. A
        // null result becomes an empty name.
        title = StringUtils.urlEncode(title);
        modifyIns.append(COMMAND_MODIFY)
                .append(gidCommon(gid, mid))
                .append(COMMAND_PARAMETER_NEW_NAME)
                .append(title == null ? "" : title);
        return modifyIns.toString();
    }

    /**
     * modify group alias by user
     *
     * @param gid   group
     * @param title group name, by user
     * @return Instruction to send
     */
    public static String modifyGroupAlias(String gid, String title, String mid) {
        StringBuilder modifyIns = new StringBuilder();

        // Same encoding as modifyGroupInfo, but the value goes under "&qName=" with /qname.
        title = StringUtils.urlEncode(title);
        modifyIns.append(COMMAND_RENAME_GROUP_ALIAS)
                .append(gidCommon(gid, mid))
                .append(COMMAND_PARAMETER_NEW_GROUP_ALIAS)
                .append(title == null ? "" : title);
        return modifyIns.toString();
    }

    /**
     * transform group manager
     *
     * @param gid  group, you want to transform
     * @param gmid group manager, you want to set
     * @return Instruction to send
     */
    public static String transformGm(String gid, String gmid, String mid) {
        StringBuilder transIns = new StringBuilder();

        // gmid is appended verbatim.
        transIns.append(COMMAND_TRANSFORM_GM)
                .append(gidCommon(gid, mid))
                .append(COMMAND_PARAMETER_NEW_GROUP_MANAGER)
                .append(gmid);
        return transIns.toString();
    }

    /**
     * group list
     *
     * @return Instruction to send
     */
    public static String listGroup(String mid) {
        StringBuilder listIns = new StringBuilder();

        // This command sends the current time in seconds instead of a gid.
        listIns.append(COMMAND_GLIST).append(timeCommon(mid));
        return listIns.toString();
    }

    /**
     * save group name on contact
     *
     * @param gid   group, you want to save
     * @return Instruction to send
     */
    public static String saveToContact(String gid, String mid) {
        StringBuilder saveIns = new StringBuilder();

        saveIns.append(COMMAND_SAVE).append(gidCommon(gid, mid));
        return saveIns.toString();
    }

    /**
     * remove group
     *
     * @param gid group, you want to remove
     * @return Instruction to send
     */
    public static String removeGroup(String gid, String mid) {
        StringBuilder rmIns = new StringBuilder();

        rmIns.append(COMMAND_REMOVE_GROUP).append(gidCommon(gid, mid));
        return rmIns.toString();
    }

    /**
     * delete user
     *
     * @param uid user, you want to delete
     * @param mid
     * @return Instruction to send
     */
    public static String deleteUser(String uid, String mid) {
        StringBuilder delIns = new StringBuilder();

        // uid is appended without URL encoding.
        delIns.append(COMMAND_DELETE_USER)
                .append(PARAMETER_MID)
                .append(mid)
                .append(COMMAND_PARAMETER_UID)
                .append(uid);
        return delIns.toString();
    }

    /*
     *  bind with friend
     */

    /**
     * query friends
     *
     * @param uid
     * @param mid
     * @return Instruction to send
     */
    public static String friendList(String uid, String mid) {
        StringBuilder friendIns = new StringBuilder();

        friendIns.append(COMMAND_FRIEND_LIST).append(PARAMETER_MID).append(mid).append(COMMAND_PARAMETER_UID).append(uid);
        return friendIns.toString();
    }

    /**
     * send  web address
     *
     * @param url    address
     * @param title  title
     * @param intro  description
     * @param image  picture url
     * @param to     to[gid]:to[mid]|
     * @param isGroup true:gid push to，false：mid
     * @return Instruction to send
     */
    public static String sendLinkAddress(String url, String title, String intro, String image,
                                         String to, String toId, boolean isGroup) {
        StringBuilder addressIns = new StringBuilder();

        // All four fields are URL-encoded. to and toId are not, and they form the "<to>:<toId>|"
        // address placed before the fields.
        url = StringUtils.urlEncode(url);
        title = StringUtils.urlEncode(title);
        intro = StringUtils.urlEncode(intro);
        image = StringUtils.urlEncode(image);

        addressIns.append(isGroup ? SEND_PREFIX_GROUP : SEND_PREFIX_PERSON)
                .append(SEND_TYPE_LINK_ADDRESS)
                .append(QUESTION_MARK)
                .append(to).append(COLON).append(toId)
                .append(VERTICAL_BAR)
                .append(LINK_ADDRESS_URL)
                .append(url == null ? "" : url)
                .append(LINK_ADDRESS_TITLE)
                .append(title == null ? "" : title)
                .append(LINK_ADDRESS_INTRO)
                .append(intro == null ? "" : intro)
                .append(LINK_ADDRESS_IMAGE)
                .append(image == null ? "" : image);
        return addressIns.toString();
    }

    /**
     * @param uid
     * @param nickName
     * @param image
     * @param inviter
     * @param to       to[gid]:to[mid]|
     * @param isGroup  true:gid push to，false：mid
     * @return Instruction to send
     */
    public static String sendPersonalDesc(String uid, String nickName, String image,
                                          String inviter,
                                          String to, String toId, boolean isGroup) {
        StringBuilder descIns = new StringBuilder();

        // uid is URL-encoded here, unlike in the command methods, where uid is appended as is.
        uid = StringUtils.urlEncode(uid);
        nickName = StringUtils.urlEncode(nickName);
        image = StringUtils.urlEncode(image);
        inviter = StringUtils.urlEncode(inviter);

        descIns.append(isGroup ? SEND_PREFIX_GROUP : SEND_PREFIX_PERSON)
                .append(SEND_TYPE_PERSONAL_DESC)
                .append(QUESTION_MARK)
                .append(to).append(COLON).append(toId)
                .append(VERTICAL_BAR)
                .append(PERSONAL_DESC_UID)
                .append(uid == null ? "" : uid)
                .append(PERSONAL_DESC_NICKNAME)
                .append(nickName == null ? "" : nickName)
                .append(PERSONAL_DESC_IMAGE)
                .append(image == null ? "" : image)
                .append(PERSONAL_DESC_INVITER)
                .append(inviter == null ? "" : inviter);
        return descIns.toString();
    }

    /**
     * invitation
     *
     * @param groupId
     * @param title
     * @param intro
     * @param image
     * @param inviter
     * @param code       code invite
     * @param to         to[gid]:to[mid]|
     * @param toId
     * @param isGroup    true:gid push to，false：mid
     * @return Instruction to send
     */
    public static String sendGroupInvitation(String groupId, String title, String intro,
                                             String image,
                                             String inviter, String code, String to, String toId,
                                             boolean isGroup) {
        StringBuilder invitationIns = new StringBuilder();

        // Every field after "|" is encoded, and each null result becomes an empty value. The order
        // is gid, title, intro, image, inviter, code.
        groupId = StringUtils.urlEncode(groupId);
        title = StringUtils.urlEncode(title);
        intro = StringUtils.urlEncode(intro);
        image = StringUtils.urlEncode(image);
        inviter = StringUtils.urlEncode(inviter);
        code = StringUtils.urlEncode(code);
        invitationIns.append(isGroup ? SEND_PREFIX_GROUP : SEND_PREFIX_PERSON)
                .append(SEND_TYPE_GROUP_INVITATION)
                .append(QUESTION_MARK)
                .append(to).append(COLON).append(toId)
                .append(VERTICAL_BAR)
                .append(GROUP_INVITATION_GID)
                .append(groupId == null ? "" : groupId)
                .append(GROUP_INVITATION_TITLE)
                .append(title == null ? "" : title)
                .append(GROUP_INVITATION_INTRO)
                .append(intro == null ? "" : intro)
                .append(GROUP_INVITATION_IMAGE)
                .append(image == null ? "" : image)
                .append(GROUP_INVITATION_INVITER)
                .append(inviter == null ? "" : inviter)
                .append(GROUP_INVITATION_CODE)
                .append(code == null ? "" : code);

        return invitationIns.toString();
    }

    /**
     * voice
     *
     * @param vu       voice url
     * @param vl       seconds，s
     * @param sz       size，byte
     * @param to       to[gid]:to[mid]|
     * @param toId
     * @param isGroup  true:gid push to，false：mid
     * @return Instruction to send
     */
    public static String sendSound(String vu, long vl, long sz, String to, String toId,
                                   boolean isGroup) {
        StringBuilder soundIns = new StringBuilder();

        // vl is seconds and sz is bytes, both appended as plain numbers. Only vu is encoded.
        vu = StringUtils.urlEncode(vu);
        soundIns.append(isGroup ? SEND_PREFIX_GROUP : SEND_PREFIX_PERSON)
                .append(SEND_TYPE_SOUND)
                .append(QUESTION_MARK)
                .append(to).append(COLON).append(toId).append(VERTICAL_BAR)
                .append(SOUND_PARAMETER_URL)
                .append(vu == null ? "" : vu)
                .append(SOUND_PARAMETER_DURATION)
                .append(vl)
                .append(SOUND_PARAMETER_SIZE)
                .append(sz);
        return soundIns.toString();
    }

    /**
     * send message
     *
     * @param content text
     * @param to      to[gid]:to[mid]|
     * @param toId
     * @param isGroup true:gid push to，false：mid
     * @return Instruction to send
     */
    public static String sendText(String content, String to, String toId, boolean isGroup) {
        StringBuilder textIns = new StringBuilder();

        content = StringUtils.urlEncode(content);
        // The whole message body is the single "t=" field, encoded so that "&" or "|" in user text
        // stays inside it.
        textIns.append(isGroup ? SEND_PREFIX_GROUP : SEND_PREFIX_PERSON)
                .append(SEND_TYPE_TEXT)
                .append(QUESTION_MARK)
                .append(to).append(COLON).append(toId)
                .append(VERTICAL_BAR)
                .append(TEXT_PARAMETER_CONTENT)
                .append(content == null ? "" : content);
        return textIns.toString();
    }

    /**
     * send image
     *
     * @param fu
     * @param sz
     * @param w
     * @param h
     * @param to       to[gid]:to[mid]|
     * @param toId
     * @param isGroup  true:gid push to，false：mid
     * @return Instruction to send
     */
    public static String sendImage(String fu, long sz, int w, int h, String to, String toId,
                                   boolean isGroup) {
        StringBuilder imageIns = new StringBuilder();

        // Only fu is encoded. sz, w and h are appended as plain numbers.
        fu = StringUtils.urlEncode(fu);
        imageIns.append(isGroup ? SEND_PREFIX_GROUP : SEND_PREFIX_PERSON)
                .append(SEND_TYPE_IMAGE)
                .append(QUESTION_MARK)
                .append(to).append(COLON).append(toId)
                .append(VERTICAL_BAR)
                .append(IMAGE_PARAMETER_URL)
                .append(fu == null ? "" : fu)
                .append(IMAGE_PARAMETER_SIZE)
                .append(sz)
                .append(IMAGE_PARAMETER_WIDTH)
                .append(w)
                .append(IMAGE_PARAMETER_HEIGHT)
                .append(h);

        return imageIns.toString();
    }

    /**
     * send vodeo
     *
     * @param fu       video url
     * @param sz       size，byte
     * @param fl       length,s
     * @param w
     * @param h
     * @param p        preview
     * @param to       to[gid]:to[mid]|
     * @param toId
     * @param isGroup  true:gid push to，false：mid
     * @return Instruction to send
     */
    public static String sendVideo(String fu, long sz, long fl, int w, int h, String p, String to,
                                   String toId, boolean isGroup) {
        StringBuilder videoIns = new StringBuilder();

        // fu and p are encoded, and a null result becomes an empty value. sz and fl are
        // plain numbers.
        fu = StringUtils.urlEncode(fu);
        p = StringUtils.urlEncode(p);
        videoIns.append(isGroup ? SEND_PREFIX_GROUP : SEND_PREFIX_PERSON)
                .append(SEND_TYPE_VIDEO)
                .append(QUESTION_MARK)
                .append(to).append(COLON).append(toId)
                .append(VERTICAL_BAR)
                .append(VIDEO_PARAMETER_URL)
                .append(fu == null ? "" : fu)
                .append(VIDEO_PARAMETER_SIZE)
                .append(sz)
                .append(VIDEO_PARAMETER_DURATION)
                .append(fl)
                .append(VIDEO_PARAMETER_WIDTH)
                .append(w)
                .append(VIDEO_PARAMETER_HEIGHT)
                .append(h)
                .append(VIDEO_PARAMETER_PREVIEW)
                .append(p == null ? "" : p);
        return videoIns.toString();
    }

    /**
     * send location
     *
     * @param ll       coordinate
     * @param s        地址
     * @param to       to[gid]:to[mid]|
     * @param toId
     * @param isGroup  true:gid push to，false：mid
     * @return Instruction to send
     */
    public static String sendLocation(String ll, String s, String to, String toId, boolean isGroup) {
        StringBuilder locationIns = new StringBuilder();

        // ll is appended verbatim while s is encoded.
        s = StringUtils.urlEncode(s);
        locationIns.append(isGroup ? SEND_PREFIX_GROUP : SEND_PREFIX_PERSON)
                .append(SEND_TYPE_LOCATION)
                .append(QUESTION_MARK)
                .append(to).append(COLON).append(toId)
                .append(VERTICAL_BAR)
                .append(LOCATION_PARAMETER_LONLAT)
                .append(ll)
                .append(LOCATION_PARAMETER_ADDRESS)
                .append(s == null ? "" : s);
        return locationIns.toString();
    }

    /**
     * 视频请求
     *
     * @param pid      pid
     * @param roomId   视频房号
     * @param type     呼叫类型
     * @param u        呼出用户
     * @param to       to[gid]:to[mid]|
     * @param isGroup  to是否为群，取值范围：true,false
     * @return 要发送的指令
     */
    public static String videoCall(String pid, String roomId, String type, String u, String to,
                                   boolean isGroup) {
        StringBuilder callIns = new StringBuilder();

        // The address before "|" is "<u>:<to>" rather than to and toId, and u is repeated as the
        // "u=" field. pid, roomId and type are not encoded.
        callIns.append(isGroup ? SEND_PREFIX_GROUP : SEND_PREFIX_PERSON)
                .append(SEND_TYPE_VIDEO_CALL)
                .append(QUESTION_MARK)
                .append(u).append(COLON).append(to)
                .append(VERTICAL_BAR)
                .append(CALL_PARAMETER_USER_ID)
                .append(u)
                .append(CALL_PARAMETER_PID)
                .append(pid)
                .append(CALL_PARAMETER_ROOM_ID)
                .append(roomId)
                .append(CALL_PARAMETER_CALL_TYPE)
                .append(type);
        return callIns.toString();
    }

    /**
     * video call feedback
     *
     * @param pid    pid
     * @param roomId 视频房间号
     * @param status 视频状态
     * @param u      to[gid]:to[mid]|
     * @param to     to[gid]:to[mid]|
     * @param isGroup  to是否为群，取值范围：true,false
     * @return 要发送的指令
     */
    public static String videoCallFeedback(String pid, String roomId, String status, String u,
                                           String to, boolean isGroup) {
        StringBuilder feedbackIns = new StringBuilder();

        // Fields follow the order st, pid, r, all unencoded. The address is "<u>:<to>", as in
        // videoCall.
        feedbackIns.append(isGroup ? SEND_PREFIX_GROUP : SEND_PREFIX_PERSON)
                .append(SEND_TYPE_VIDEO_CALL_FEEDBACK)
                .append(QUESTION_MARK)
                .append(u).append(COLON).append(to)
                .append(VERTICAL_BAR)
                .append(FEEDBACK_PARAMETER_STATUS)
                .append(status)
                .append(FEEDBACK_PARAMETER_PID)
                .append(pid)
                .append(FEEDBACK_PARAMETER_ROOM_ID)
                .append(roomId);
        return feedbackIns.toString();
    }

    /**
     * undo a sent message
     *
     * @param rid itself message mid
     * @param u to[gid]:to[mid]|
     * @param to to[gid]:to[mid]|
     * @param isGroup to是否为群，取值范围：true,false
     * @return 要发送的指令
     */
    public static String undoMessage(String rid, String u, String to, boolean isGroup) {
        // Builds a /R instruction whose only field is "rid=" with the id of the message to
        // withdraw.
        StringBuilder undoIns = new StringBuilder();

        undoIns.append(isGroup ? SEND_PREFIX_GROUP : SEND_PREFIX_PERSON)
                .append(SEND_TYPE_UNDO)
                .append(QUESTION_MARK)
                .append(u).append(COLON).append(to)
                .append(VERTICAL_BAR)
                .append(UNDO_PARAMETER_MESSAGE_ID)
                .append(rid);
        return undoIns.toString();
    }
}
