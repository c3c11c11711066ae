/*
 * Implements SocketCallback for the chat socket. It reports the connection lifecycle to
 * SocketStatusManager under the "chat" key, and on connect it runs two synchronous HTTP requests
 * before sending the start-up instructions over AppProfile. Status lines arrive through onCmd:
 * colon-split command lines go to CmdInstructionHandler, pipe-split message lines go to
 * MsgInstructionHandler, and then RelationshipChange is given the line's message id. Typed JSON
 * payloads arrive through onMsg, which drops some echoes of the user's own messages and sends
 * unknown-group service messages to Service. The rest are parsed into BaseInfo<T> by dataType and
 * passed to ChannelManager, RadioManager, QNManager, WebMessage or MtApplication.
 */
package com.cyridor.library.yun.net.socket;

import com.google.gson.reflect.TypeToken;
import com.cyridor.library.StringUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.MirrtalkIO;
import com.cyridor.library.yun.PersistenceProfile;
import com.cyridor.library.yun.channel.ChannelManager;
import com.cyridor.library.yun.channel.QNManager;
import com.cyridor.library.yun.channel.RadioManager;
import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.cyridor.library.yun.net.http.response.RadioList;
import com.cyridor.library.yun.net.socket.data.chat.BaseInfo;
import com.cyridor.library.yun.net.socket.data.chat.C2C;
import com.cyridor.library.yun.net.socket.data.chat.CCount;
import com.cyridor.library.yun.net.socket.data.chat.CallIn;
import com.cyridor.library.yun.net.socket.data.chat.CloseChannel;
import com.cyridor.library.yun.net.socket.data.chat.GiftInfo;
import com.cyridor.library.yun.net.socket.data.chat.GroupNoticeInfo;
import com.cyridor.library.yun.net.socket.data.chat.GroupTextInfo;
import com.cyridor.library.yun.net.socket.data.chat.GroupVoiceInfo;
import com.cyridor.library.yun.net.socket.data.chat.LiveCheckSignModel;
import com.cyridor.library.yun.net.socket.data.chat.LiveFollowModel;
import com.cyridor.library.yun.net.socket.data.chat.LiveZanModel;
import com.cyridor.library.yun.net.socket.data.chat.Lottery;
import com.cyridor.library.yun.net.socket.data.chat.MyGps;
import com.cyridor.library.yun.net.socket.data.chat.RedCodeInfo;
import com.cyridor.library.yun.net.socket.data.chat.RoadInfo;
import com.cyridor.library.yun.net.socket.data.chat.RoadInfoInvalid;
import com.cyridor.library.yun.net.socket.data.chat.SosInfo;
import com.cyridor.library.yun.net.socket.data.chat.TableScreen;
import com.cyridor.library.yun.net.socket.data.chat.UserStateInfo;
import com.cyridor.library.yun.net.socket.data.chat.ZanInfo;
import com.cyridor.library.yun.net.socket.data.chat.send.CallState;
import com.cyridor.library.yun.net.socket.status.CmdArray;
import com.cyridor.library.yun.net.socket.status.CmdInstructionHandler;
import com.cyridor.library.yun.net.socket.status.MsgArray;
import com.cyridor.library.yun.net.socket.status.MsgInstructionHandler;
import com.cyridor.library.yun.net.socket.status.SocketStatusManager;
import com.cyridor.library.yun.web.WebMessage;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.hello.MtApplication;
import org.cyridor.hello.imchat.database.database.ImManager;
import org.cyridor.hello.service.Service;

public class ChatSocketImpl implements SocketCallback {
    /**
     * String.split takes a regex, so the pipe is escaped; an unescaped "|" is an empty alternation
     * and would split between every character.
     */
    public static final String DELIMITER_VERTICAL = "\\|";
    /**
     * Command lines are split on every colon, so a field that holds a colon of its own is cut into
     * more array slots.
     */
    public static final String DELIMITER_COLON = ":";

    /**
     * The values below are the dataType strings that onMsg compares exactly and case-sensitively;
     * a type that matches none of them falls through every branch and is ignored.
     */
    private static final String FEEDS = "feeds";
    private static final String ZAN = "zan";
    private static final String ROAD_INFO = "roadInfo";
    private static final String MYGPS = "mygps";
    private static final String USER_STATE = "userState";
    private static final String GROUP_VOICE = "groupVoice";
    private static final String GROUP_MAP = "groupMap";
    private static final String GROUP_PIC = "groupPic";
    private static final String CHAT_STATE = "chatState";
    private static final String GROUP_TEXT = "groupText";
    private static final String C2C = "c2c";
    private static final String CCOUNT = "ccount";
    private static final String CALL_STATE = "callstate";
    private static final String CALL_IN = "callin";
    private static final String GIFT_INFO = "giftinfo";
    private static final String GROUP_NOTICE = "groupNotice";
    /**
     * The server sends road-info invalidation under the type "recall", which is why the constant
     * name and its value differ.
     */
    private static final String ROAD_INFO_INVALID = "recall";
    private static final String GROUP_UPDATE = "groupUpdate";
    private static final String GROUP_VIDEO_INFO = "GroupVideoInfo";
    private static final String LOTTERY = "lottery";
    private static final String TABLE_SCREEN = "tableScreen";
    private static final String CLOSE_CHANNEL = "closeChannel";
    private static final String SOS = "sos";
    // 广场直播：领取红包码消息
    private static final String LIVE_RED_BAG_CODE = "redCode";
    // 广场直播：是否关注
    private static final String LIVE_FOLLOW = "follow";
    // 广场直播：点赞
    private static final String LIVE_ZAN = "livezan";
    // 广场直播：检查签名
    private static final String LIVE_CHECK_SIGN = "checkSign";
    /** The message types of the service channels (org.cyridor.hello.service.Service). */
    private static final List<String> SERVICE_TYPES = Arrays.asList(USER_STATE, GROUP_VOICE, GROUP_MAP, GROUP_TEXT, GROUP_PIC, "groupVideo");
    /**
     * Each lifecycle callback reports to the shared SocketStatusManager under the key "chat";
     * CommandSocketImpl uses "command", so the two sockets keep separate status entries.
     */
    @Override
    public void onConnecting() {
        SocketStatusManager.getInstance().setConnecting("chat");
    }

    @Override
    public void onConnected() {
        SocketStatusManager.getInstance().setConnected("chat");
        // The two requests are synchronous, so this callback blocks until each HTTP call returns,
        // and only then are the socket instructions sent.
        NetWrapper.syncRequest(15);
        // 缓存电台列表
        JsonUtils.Result result = NetWrapper.syncRequest(210);
        // Only code "0" fills RadioManager; "-1" is logged as a network cause and any other code
        // gets a generic log line, with RadioManager left unchanged in both cases. An empty list
        // is also skipped, so init never receives an empty list.
        if ("0".equals(result.code)){
            final List<RadioList> list = GsonUtils.<RadioList>jsonToList(result.msg, RadioList.class);
            if (list != null && !list.isEmpty()){
                RadioManager.getInstance().init(list);
            }
        }else if ("-1".equals(result.code)){
            JMLog.e("init radio err, cause network");
        }else {
            JMLog.e("init radio err");
        }
        // hasItem returns a number, and any non-zero value counts as the user's own contact row
        // existing locally; when the row is missing, the user's own info is requested.
        boolean isExistContact = ImManager.getInstance().getDb().contactDao().hasItem(MtNetUtil.getInstance().getAccountID()) != 0;
        if (!isExistContact){
            AppProfile.getInstance().send(
                    Instruction.userInfo(
                            MtNetUtil.getInstance().getAccountID(),
                            StringUtils.getUUID(),
                            null
                    )
            );
        }
        // The list is cleared before any message id is registered, so stale ids from an earlier
        // connection are dropped and the ids added below survive.
        SocketStatusManager.getInstance().clearList("chat");
        // Friend and group lists are requested only on a first start; later reconnects request
        // offline messages alone.
        if (PersistenceProfile.getInstance().isFirstTimeStart()) {
            String friendListMid = StringUtils.getUUID();
            // Each request's fresh UUID is registered as init-and-receiving under "chat" before
            // the send, so SocketStatusManager already knows the id when the instruction goes out.
            SocketStatusManager.getInstance().setInitAndReceiving("chat", friendListMid);
            AppProfile.getInstance().send(
                    Instruction.friendList(
                            MtNetUtil.getInstance().getAccountID(),
                            friendListMid
                    )
            );
            String groupListMid = StringUtils.getUUID();
            SocketStatusManager.getInstance().setInitAndReceiving("chat", groupListMid);
            AppProfile.getInstance().send(
                    Instruction.listGroup(
                            groupListMid
                    )
            );
        }
        String offMsgMid = StringUtils.getUUID();
        SocketStatusManager.getInstance().setInitAndReceiving("chat", offMsgMid);
        // The offline-message request is sent on every connect, first start or not, with -1.0 as
        // its first argument.
        AppProfile.getInstance().send(
                Instruction.offMsg(
                        -1.0, offMsgMid
                )
        );
    }

    @Override
    public void onReconnecting() {
        SocketStatusManager.getInstance().setReconnecting("chat");
    }

    @Override
    public void onDisconnect() {
        SocketStatusManager.getInstance().setDisconnected("chat");
    }

    @Override
    public void onErr(int biz, String msg) {
        // Six account and session codes go to MirrtalkIO.error. TYPE_GENERAL_RESP is parsed
        // locally, and any other code is silently ignored because there is no default branch.
        switch (biz){
            case AliveSocket.TYPE_RELOGIN:
            case AliveSocket.TYPE_ACCOUNT_EXCEPTION:
            case AliveSocket.CB_NO_THIS_USER:
            case AliveSocket.CB_ERR_MSG_TOKEN:
            case AliveSocket.CB_USER_IS_OFFLINE:
            case AliveSocket.CB_NO_USER_IN_THIS_CHANNEL:
                MirrtalkIO.error(biz, msg);
                break;
            case AliveSocket.TYPE_GENERAL_RESP:
                final JsonUtils.Result result = JsonUtils.getResult(msg);
                // Only a "0" result is handed on to RadioManager.interruptCount, and the payload
                // given to it is result.msg, not the whole msg string.
                if (result.code.equals("0")) {
                    RadioManager.getInstance().interruptCount(result.msg);
                }
                break;
        }

    }

    @Override
    public void onCmd(String msg, boolean isCmd) {
        if (isCmd) {
            // For example "a:b:c" becomes {"a","b","c"}. The whole array goes to CmdArray, and the
            // handler receives it before RelationshipChange checks the same message id.
            final String[] data = msg.split(DELIMITER_COLON);

            final CmdArray cmdArray = new CmdArray.Build()
                    .array(data)
                    .build();

            CmdInstructionHandler.getInstance().parse(cmdArray);

            RelationshipChange.getInstance().checkIfContinue(cmdArray.getMsgId());

        } else {
            // Only the first two pipe fields are used as header and body. For example "h|b|x"
            // gives header "h" and body "b", with "x" dropped, while a line with no pipe at all is
            // ignored.
            String[] data = msg.split(DELIMITER_VERTICAL);

            if (data.length >= 2) {
                final MsgArray msgArray = new MsgArray.Build()
                        .header(data[0])
                        .body(data[1])
                        .build();
                MsgInstructionHandler.getInstance().parse(msgArray);

                RelationshipChange.getInstance().checkIfContinue(msgArray.getMsgId());
            }
        }
    }

    @Override
    public void onMsg(String dataType, String fromUser, String msg) {
        // Types outside this list are dropped when the transport-level fromUser is the user's own
        // account. The listed types, such as group voice and text, road info and the live types,
        // are processed even when they echo the user's own send. An empty fromUser never matches,
        // so it passes.
        if (!ROAD_INFO.equals(dataType)
                && !ROAD_INFO_INVALID.equals(dataType)
                && !ZAN.equals(dataType)
                && !GROUP_VOICE.equals(dataType)
                && !LOTTERY.equals(dataType)
                && !GROUP_TEXT.equals(dataType)
                && !TABLE_SCREEN.equals(dataType)
                && !CLOSE_CHANNEL.equals(dataType)
                && !LIVE_RED_BAG_CODE.equals(dataType)
                && !LIVE_FOLLOW.equals(dataType)
                && !LIVE_ZAN.equals(dataType)
                && !LIVE_CHECK_SIGN.equals(dataType)
                ){
            if (!StringUtils.isEmpty(fromUser) && fromUser.equals(MtNetUtil.getInstance().getAccountID())) {
                JMLog.d("myself msg");
                return;
            }
        }
        // userState is pre-checked here and then handled again in the chain below
        if (USER_STATE.equals(dataType)) {
            // An anonymous TypeToken subclass keeps the generic argument that erasure would lose,
            // so Gson builds msgObj as the named class instead of a generic map; every branch
            // below uses the same pattern.
            Type type = new TypeToken<BaseInfo<GroupVoiceInfo>>() {
            }.getType();
            BaseInfo<GroupVoiceInfo> info = GsonUtils.getGson().fromJson(msg, type);
            if (!StringUtils.isEmpty(info.fromUser) && info.fromUser.equals(MtNetUtil.getInstance().getAccountID())){
                JMLog.d("ignore voice");
                return;
            }
        }
        // A service channel's messages (a consult opened on the service screens) go to Service,
        // which keeps its members and messages for those screens; ChannelManager holds the others.
        if (SERVICE_TYPES.contains(dataType)
                && ChannelManager.getInstance().getUserList(GsonUtils.getGson().fromJson(msg, BaseInfo.class).groupID) == null) {
            Service.getInstance().dispatchNewMsg(dataType, msg);
            return;
        }
        // groupPic, groupMap and chatState are parsed only to read the body's fromUser, and the
        // message is returned early when that sender is the user.
        if (GROUP_PIC.equals(dataType)) {
            Type type = new TypeToken<BaseInfo<GroupVoiceInfo>>() {
            }.getType();
            BaseInfo<GroupVoiceInfo> info = GsonUtils.getGson().fromJson(msg, type);
            if (!StringUtils.isEmpty(info.fromUser) && info.fromUser.equals(MtNetUtil.getInstance().getAccountID())){
                JMLog.d("ignore voice");
                return;
            }
        } else if (GROUP_MAP.equals(dataType)) {
            Type type = new TypeToken<BaseInfo<GroupVoiceInfo>>() {
            }.getType();
            BaseInfo<GroupVoiceInfo> info = GsonUtils.getGson().fromJson(msg, type);
            if (!StringUtils.isEmpty(info.fromUser) && info.fromUser.equals(MtNetUtil.getInstance().getAccountID())){
                JMLog.d("ignore voice");
                return;
            }
        } else if (CHAT_STATE.equals(dataType)) {
            Type type = new TypeToken<BaseInfo<GroupVoiceInfo>>() {
            }.getType();
            BaseInfo<GroupVoiceInfo> info = GsonUtils.getGson().fromJson(msg, type);
            if (!StringUtils.isEmpty(info.fromUser) && info.fromUser.equals(MtNetUtil.getInstance().getAccountID())){
                JMLog.d("ignore voice");
                return;
            }
        } else if (MYGPS.equals(dataType)) {
            // 上报实时GPS
            JMLog.d("T: " + MYGPS);

            Type type = new TypeToken<BaseInfo<MyGps>>() {
            }.getType();
            BaseInfo<MyGps> info = GsonUtils.getGson().fromJson(msg, type);
            // checkParam rejects a null parse, a null msgObj or an empty groupID, so
            // ChannelManager only receives payloads that carry a group id.
            if(checkParam(info, MYGPS)){
                ChannelManager.getInstance().myGps(info);
            }

        } else if (USER_STATE.equals(dataType)) {
            // 用户在线状态
            JMLog.d("T: " + USER_STATE);

            Type type = new TypeToken<BaseInfo<UserStateInfo>>() {
            }.getType();
            BaseInfo<UserStateInfo> info = GsonUtils.getGson().fromJson(msg, type);
            if(checkParam(info, USER_STATE)){
                ChannelManager.getInstance().userState(info);
            }

        } else if (GROUP_VOICE.equals(dataType)) {
            // 频道对讲
            JMLog.d("T: " + GROUP_VOICE);

            Type type = new TypeToken<BaseInfo<GroupVoiceInfo>>() {
            }.getType();
            BaseInfo<GroupVoiceInfo> info = GsonUtils.getGson().fromJson(msg, type);
            if(checkParam(info, GROUP_VOICE)){
                ChannelManager.getInstance().groupVoice(info);
            }

        } else if (GROUP_TEXT.equals(dataType)) {
            // 频道文本对讲
            JMLog.d("T: " + GROUP_TEXT);

            Type type = new TypeToken<BaseInfo<GroupTextInfo>>() {
            }.getType();
            BaseInfo<GroupTextInfo> info = GsonUtils.getGson().fromJson(msg, type);
            if(checkParam(info, GROUP_TEXT)){
                ChannelManager.getInstance().groupText(info);
            }

        } else if (C2C.equals(dataType)) {
            // 对讲消息
            JMLog.d("T: " + C2C);

            // c2c does not go through checkParam, so no groupID or msgObj is required before
            // ChannelManager.c2c is called.
            Type type = new TypeToken<BaseInfo<C2C>>() {
            }.getType();
            BaseInfo<C2C> info = GsonUtils.getGson().fromJson(msg, type);
            ChannelManager.getInstance().c2c(info);

        } else if (CCOUNT.equals(dataType)) {
            // 频道成员变化通知
            JMLog.d("T: " + CCOUNT);

            Type type = new TypeToken<BaseInfo<CCount>>() {
            }.getType();
            BaseInfo<CCount> info = GsonUtils.getGson().fromJson(msg, type);
            if(checkParam(info, CCOUNT)){
                ChannelManager.getInstance().ccount(info);
            }

        } else if (ROAD_INFO.equals(dataType)) {
            // 上传路况信息
            JMLog.d("T: " + ROAD_INFO);

            Type type = new TypeToken<BaseInfo<RoadInfo>>() {
            }.getType();
            BaseInfo<RoadInfo> info = GsonUtils.getGson().fromJson(msg, type);
            // Road info is logged in full at info level, on top of the debug tag logged for every
            // type.
            JMLog.i("T: " + msg);
            if(checkParam(info, ROAD_INFO)){
                RadioManager.getInstance().roadInfo(info);
            }

        } else if (ROAD_INFO_INVALID.equals(dataType)) {
            // 上传路况信息-无效
            JMLog.d("T: " + ROAD_INFO_INVALID);

            Type type = new TypeToken<BaseInfo<RoadInfoInvalid>>() {
            }.getType();
            BaseInfo<RoadInfoInvalid> info = GsonUtils.getGson().fromJson(msg, type);
            if(checkParam(info, ROAD_INFO_INVALID)){
                RadioManager.getInstance().roadInfoInvalid(info);
            }

        } else if (FEEDS.equals(dataType)) {
            // 圈子消息推送
            JMLog.d("T: " + FEEDS);

            WebMessage.getInstance().getAroundMessage(msg);

        } else if (ZAN.equals(dataType)) {
            // 点赞通知
            Type type = new TypeToken<BaseInfo<ZanInfo>>() {
            }.getType();
            BaseInfo<ZanInfo> info = GsonUtils.getGson().fromJson(msg, type);
            // RadioManager gets the first chance at a like: when interruptZan returns true the
            // like is consumed there, and ChannelManager.zan runs only when it returns false.
            if(checkParam(info, ZAN)){
                if(!RadioManager.getInstance().interruptZan(info)){
                    ChannelManager.getInstance().zan(info);
                }
            }

        } else if (GROUP_NOTICE.equals(dataType)) {
            // 频道公告变化
            JMLog.d("T: " + GROUP_NOTICE);

            Type type = new TypeToken<BaseInfo<GroupNoticeInfo>>() {
            }.getType();
            BaseInfo<GroupNoticeInfo> info = GsonUtils.getGson().fromJson(msg, type);
            if(checkParam(info, GROUP_NOTICE)){
                ChannelManager.getInstance().groupNotice(info);
            }

        } else if (GIFT_INFO.equals(dataType)) {
            // 礼物通知
            JMLog.d("T: " + GIFT_INFO);

            Type type = new TypeToken<BaseInfo<GiftInfo>>() {
            }.getType();
            BaseInfo<GiftInfo> info = GsonUtils.getGson().fromJson(msg, type);
            if(checkParam(info, GIFT_INFO)){
                ChannelManager.getInstance().giftInfo(info);
            }

        } else if (CALL_STATE.equals(dataType)) {
            // 视频对讲-状态通知
            JMLog.d("T: " + CALL_STATE);

            Type type = new TypeToken<BaseInfo<CallState>>() {
            }.getType();
            BaseInfo<CallState> info = GsonUtils.getGson().fromJson(msg, type);
            // The call types check only that the parse and msgObj are non-null, without a group
            // id, because QNManager receives them directly instead of through checkParam.
            if (info == null || info.msgObj == null) {
                JMLog.w(CALL_STATE + " : null msg");
                return;
            }
            QNManager.getInstance().callState(info);

        } else if (CALL_IN.equals(dataType)) {
            // 视频对讲-被呼叫
            JMLog.d("T: " + CALL_IN);

            Type type = new TypeToken<BaseInfo<CallIn>>() {
            }.getType();
            BaseInfo<CallIn> info = GsonUtils.getGson().fromJson(msg, type);
            if (info == null || info.msgObj == null) {
                JMLog.w(CALL_IN + " : null msg");
                return;
            }
            QNManager.getInstance().qnchat(info);

        } else if (LOTTERY.equals(dataType)) {
            // 抽奖信息
            JMLog.d("T: " + LOTTERY);

            Type type = new TypeToken<BaseInfo<Lottery>>() {
            }.getType();
            BaseInfo<Lottery> info = GsonUtils.getGson().fromJson(msg, type);
            // Lottery payloads go through checkParam like the group types, so a lottery message
            // with an empty groupID is logged and dropped.
            if(checkParam(info, LOTTERY)){
                ChannelManager.getInstance().lottery(info);
            }

        } else if (GROUP_UPDATE.equals(dataType)) {
            // 频道-资料变化
            JMLog.d("T: " + GROUP_UPDATE);
        } else if (GROUP_VIDEO_INFO.equals(dataType)) {
            // 频道 - 视频
            JMLog.d("T: " + GROUP_VIDEO_INFO);
        } else if (TABLE_SCREEN.equals(dataType)) {
            // 视频对讲 - 屏幕共享
            JMLog.d("T: " + TABLE_SCREEN);

            Type type = new TypeToken<BaseInfo<TableScreen>>() {
            }.getType();
            BaseInfo<TableScreen> info = GsonUtils.getGson().fromJson(msg, type);
            // Unlike the call branches, a missing screen-share payload returns without any log
            // line.
            if (info == null || info.msgObj == null) {
                return;
            }
            QNManager.getInstance().tableScreen(info);

        } else if (CLOSE_CHANNEL.equals(dataType)) {
            // 频道 - 强制关闭频道
            JMLog.d("T: " + CLOSE_CHANNEL);

            Type type = new TypeToken<BaseInfo<CloseChannel>>() {
            }.getType();
            BaseInfo<CloseChannel> info = GsonUtils.getGson().fromJson(msg, type);
            // Only a null parse is rejected here, so closeChannel can receive a BaseInfo whose
            // msgObj is null.
            if (info == null) {
                return;
            }
            ChannelManager.getInstance().closeChannel(info);

        } else if (SOS.equals(dataType)) {
            JMLog.d("T: " + SOS);
            Type type = new TypeToken<BaseInfo<SosInfo>>() {
            }.getType();
            BaseInfo<SosInfo> info = GsonUtils.getGson().fromJson(msg, type);
            if (info == null || info.msgObj == null) {
                return;
            }
            QNManager.getInstance().sos(info);

        } else if (LIVE_RED_BAG_CODE.equals(dataType)) {
            // 领取红包码消息
            JMLog.d("T: " + LIVE_RED_BAG_CODE);
            Type type = new TypeToken<BaseInfo<RedCodeInfo>>() {
            }.getType();
            BaseInfo<RedCodeInfo> info = GsonUtils.getGson().fromJson(msg, type);
            if (info == null || info.msgObj == null) {
                return;
            }
            // The key combines the user's own account with the live id. For example, account
            // "1001" and liveID "7" give "red_code_1001_7", so each account keeps one red code per
            // live session.
            String redCodeKey = String.format("red_code_%s_%s", MtNetUtil.getInstance().getAccountID(), info.msgObj.getLiveID());
            MtApplication.set(redCodeKey, info.msgObj.getRedCodeID());


        } else if (LIVE_FOLLOW.equals(dataType)) {
            // 关注
            JMLog.d("T: " + LIVE_FOLLOW);
            Type type = new TypeToken<BaseInfo<LiveFollowModel>>() {
            }.getType();
            BaseInfo<LiveFollowModel> info = GsonUtils.getGson().fromJson(msg, type);
            // Follow, like and sign-check messages are not self-filtered, so the user's own
            // actions also arrive here, and only a missing msgObj stops them.
            if (info == null || info.msgObj == null) {
                return;
            }
            ChannelManager.getInstance().liveFollow(info);

        } else if (LIVE_ZAN.equals(dataType)) {
            // 点赞
            JMLog.d("T: " + LIVE_ZAN);
            Type type = new TypeToken<BaseInfo<LiveZanModel>>() {
            }.getType();
            BaseInfo<LiveZanModel> info = GsonUtils.getGson().fromJson(msg, type);
            if (info == null || info.msgObj == null) {
                return;
            }
            ChannelManager.getInstance().liveZan(info);

        } else if (LIVE_CHECK_SIGN.equals(dataType)) {
            // 检查签名
            JMLog.d("T: " + LIVE_CHECK_SIGN);
            Type type = new TypeToken<BaseInfo<LiveCheckSignModel>>() {
            }.getType();
            BaseInfo<LiveCheckSignModel> info = GsonUtils.getGson().fromJson(msg, type);
            if (info == null || info.msgObj == null) {
                return;
            }
            ChannelManager.getInstance().liveSafeCheck(info);

        }
    }

    /**
     * Shared gate for the group-scoped types. It returns false and logs a warning when the parse
     * or msgObj is null, and logs an error when groupID is empty. For example, a payload with a
     * body but groupID "" yields false.
     */
    private boolean checkParam(BaseInfo<?> info, String dataType){
        if(info == null || info.msgObj == null){
            JMLog.w(dataType + " : null msg");
            return false;
        }else if(StringUtils.isEmpty(info.groupID)){
            JMLog.e(dataType + " : unknown gid");
            return false;
        }

        return true;
    }
}
