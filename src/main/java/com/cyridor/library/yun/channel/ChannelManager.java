/*
 * Routes incoming chat socket messages and UI requests to the Channel they belong to, using the
 * shared ChannelContainer singleton as the store. Most handlers look the channel up by the
 * message's groupID and drop the message when no channel matches. Channel-set changes arrive
 * through c2c, which removes a channel, kicks the user from one, or re-fetches one by its gt, and
 * then publishes add, remove, switch or must-select events through Scheduler and Observable. Some
 * state outlives a single event: the last lottery message and winner, a select event kept until
 * hasConsumedChannelChangeEvent, and closed channels kept until hasConsumedCloseChannel. Channel
 * switching and playback completion run on the network executor.
 */
package com.cyridor.library.yun.channel;

import android.text.TextUtils;

import com.cyridor.library.StringUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.channel.bean.VoiceInfo;
import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.cyridor.library.yun.net.http.response.GetChannels;
import com.cyridor.library.yun.net.socket.data.chat.BaseInfo;
import com.cyridor.library.yun.net.socket.data.chat.C2C;
import com.cyridor.library.yun.net.socket.data.chat.CCount;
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
import com.cyridor.library.yun.net.socket.data.chat.UserStateInfo;
import com.cyridor.library.yun.net.socket.data.chat.ZanInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;

public class ChannelManager {

    /**
     * Value of C2C.newgID meaning the user was removed from the channel in slot gt; c2c checks it
     * only after handling an empty newgID.
     */
    private final static String REJECTED = "-2";
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile ChannelManager instance;
    private final ChannelContainer channelWrapper = ChannelContainer.getInstance();
    private BaseInfo<Lottery> lotteryMsg;
    private OnlineUser wUser;
    /**
     * Kick notice that must still reach the UI if no observer was listening when it was scheduled;
     * EventChannel.notifyBeforeData hands it to Scheduler again until
     * hasConsumedChannelChangeEvent clears it.
     */
    private EventItem mustDeliveryChannelChangeEvent = null;
    /**
     * Channels reported closed, keyed by gt, held until hasConsumedCloseChannel removes them.
     */
    private Map<String, Channel> closedChannel = new HashMap<>();

    private ChannelManager() {
    }

    public static ChannelManager getInstance() {
        if (instance == null) {
            synchronized (ChannelManager.class) {
                if (instance == null) {
                    instance = new ChannelManager();
                }
            }
        }
        return instance;
    }

    /**
     * Swaps in a new instance rather than setting null, so later getInstance calls see fresh
     * manager state: no lottery data, no pending select event and an empty closedChannel. The new
     * instance takes channelWrapper from ChannelContainer.getInstance() again.
     */
    public static void destory() {
        if (instance != null) {
            synchronized (ChannelManager.class) {
                if (instance != null) {
                    instance = new ChannelManager();
                }
            }
        }
    }

    public String getCurrGt() {
        return channelWrapper.getCurrGt();
    }

    public String getCurrGid() {
        return channelWrapper.getCurrGid();
    }

    public String getCurrRtmpUrl() {
        Channel channel = channelWrapper.getCurrChannel();
        return channel != null ? channel.radioUrl : null;
    }

    /**
     * Returns null when no channel is current.
     */
    public Map<String, OnlineUser> getUserList() {
        Channel channel = channelWrapper.getCurrChannel();
        return channel != null ? channel.getUserList() : null;
    }

    /**
     * @param groupID groupID
     * @return null or map
     */
    public Map<String, OnlineUser> getUserList(String groupID) {
        if (StringUtils.isEmpty(groupID)) {
            return null;
        }

        Channel channel = channelWrapper.getByGid(groupID);
        return channel != null ? channel.getUserList() : null;
    }

    /**
     * Scans every channel in list order and returns the first that holds accountID, so a user
     * present in several channels is found in the earliest one; returns null for an empty id or
     * when nothing matches.
     */
    public OnlineUser getUser(String accountID) {
        if (StringUtils.isEmpty(accountID)) {
            return null;
        }
        OnlineUser onlineUser = null;
        final List<Channel> channels = channelWrapper.getChannelList();
        if (channels != null && !channels.isEmpty()) {
            int size = channels.size();
            for (int i = 0; i < size; i++) {
                Channel channel = channels.get(i);
                onlineUser = channel.getUser(accountID);
                if (onlineUser != null) {
                    break;
                }
            }
        }
        return onlineUser;
    }

    public void clearCurrHistoryVoice() {
        Channel channel = channelWrapper.getCurrChannel();
        if (channel != null) {
            channel.clearVoice();
        }
    }

    /**
     * Fetches the member list for the channel with this gt through NetWrapper and waits for the
     * result on the calling thread. Only response code "0" counts as success, and msg is parsed as
     * a JSON array of account-id strings; any other code or a null parse result leaves the
     * channel's users unchanged.
     */
    private void getHZOnlinePeople(String groupType) {
        final Channel channel = channelWrapper.getByGt(groupType);
        if (channel != null) {
            JsonUtils.Result response = NetWrapper.getChannelUser(channel.gID);
            if ("0".equals(response.code)) {
                List<String> users = GsonUtils.jsonToList(response.msg, String.class);
                if (users != null) {
                    channel.addUserList(users);
                }
            }
        }
    }

    /**
     * Looks the channel up by the gID inside the payload, not by the envelope's groupID as the
     * other handlers do; it still drops the message when no channel matches.
     */
    public void userState(BaseInfo<UserStateInfo> userState) {
        final Channel channel = channelWrapper.getByGid(userState.msgObj.gID);
        if (channel != null) {
            channel.userState(userState.msgObj);
        }
    }

    public void ccount(BaseInfo<CCount> ccount) {
        final Channel channel = channelWrapper.getByGid(ccount.groupID);
        if (channel != null) {
            channel.ccount(ccount.msgObj);
        }
    }

    public void groupVoice(BaseInfo<GroupVoiceInfo> voice) {
        final Channel channel = channelWrapper.getByGid(voice.groupID);
        if (channel != null) {
            channel.groupVoice(voice.msgObj, voice.msgID, voice.fromUser);
        }
    }

    public void groupText(BaseInfo<GroupTextInfo> text) {
        final Channel channel = channelWrapper.getByGid(text.groupID);
        if (channel != null) {
            channel.groupText(text.msgObj, text.msgID, text.fromUser);
        }
    }

    public void giftInfo(BaseInfo<GiftInfo> giftInfo) {
        final Channel channel = channelWrapper.getByGid(giftInfo.groupID);
        if (channel != null) {
            channel.giftInfo(giftInfo.msgObj);
        }
    }

    public void zan(BaseInfo<ZanInfo> info) {
        final Channel channel = channelWrapper.getByGid(info.groupID);
        if (channel != null) {
            channel.zan(info.msgObj);
        }
    }

    public void groupNotice(BaseInfo<GroupNoticeInfo> notice) {
        final Channel channel = channelWrapper.getByGid(notice.groupID);
        if (channel != null) {
            channel.groupNotice(notice.msgObj);
        }
    }

    /**
     * Ignores payloads without an accountID and the current user's own position, compared with
     * MtNetUtil's account id, so only other members' locations reach the channel.
     */
    public void myGps(BaseInfo<MyGps> info) {
        if (StringUtils.isEmpty(info.msgObj.accountID)) {
            return;
        }
        if (!info.msgObj.accountID.equals(MtNetUtil.getInstance().getAccountID())) {
            final Channel channel = channelWrapper.getByGid(info.groupID);
            if (channel != null) {
                channel.myGps(info.msgObj);
            }
        }
    }

    /**
     * A lottery without winAccountID is dropped before anything is stored.
     */
    public void lottery(BaseInfo<Lottery> info) {
        final Channel channel = channelWrapper.getByGid(info.groupID);
        if (StringUtils.isEmpty(info.msgObj.winAccountID)) {
            JMLog.w("### can't confirm w user ###");
            return;
        }

        // Stored even when the channel is unknown; in that case wUser keeps the winner from an
        // earlier lottery, so getLotteryMsg and getWUser can describe different draws.
        lotteryMsg = info;

        if (channel != null) {
            wUser = channel.lottery(info.msgObj);
        }
    }

    public BaseInfo<Lottery> getLotteryMsg() {
        return lotteryMsg;
    }

    public OnlineUser getWUser() {
        return wUser;
    }

    public void hasConsumedChannelChangeEvent() {
        mustDeliveryChannelChangeEvent = null;
    }

    public EventItem getMustDeliveryChannelChangeEvent() {
        return mustDeliveryChannelChangeEvent;
    }


    /**
     * Applies a channel-set change for slot gt, chosen by newgID: empty removes the channel,
     * REJECTED removes it and tells the user to pick another, and any other value binds gt to
     * channel newgID. Example: gt "A" is on gID "1" and newgID is "2", so they differ;
     * refreshChannel("2") re-keys and reloads the channel, then its members are fetched. With
     * newgID "1", only the members are fetched. Network calls here run on the calling thread.
     */
    public void c2c(BaseInfo<C2C> c2c) {
        C2C msg = c2c.msgObj;
        if (StringUtils.isEmpty(msg.gt)) {
            JMLog.e("c2c err: null gt");
            return;
        }

        // 删除频道
        if (StringUtils.isEmpty(msg.newgID)) {
            JMLog.i("deinit : " + msg.gt);
            Channel channel = channelWrapper.removeByGt(msg.gt);
            if (channel != null) {
                // Read after the removal, so it is the container's current gt once the removed one
                // is gone; when there is one, the UI sees a successful switch from the removed gt
                // to it.
                String next = channelWrapper.getCurrGt();
                if (next != null) {
                    Observable.getInstance().handleEvent(EventChannel.TYPE_CHANNEL_SWITCH_SUCC, next, msg.gt);
                }
                // The remove event is queued only when a channel was actually removed.
                EventItem eventItem = new EventItem.Builder()
                        .eventType(EventChannel.TYPE_CHANNEL_REMOVE)
                        .gt(msg.gt)
                        .msg(msg.gt)
                        .forUi()
                        .build();
                Scheduler.getInstance().add(eventItem).commit();
            }
            return;
        }

        // 踢出频道集
        if (REJECTED.equals(msg.newgID)) {
            Channel channel = channelWrapper.removeByGt(msg.gt);
            // When the gt is no longer held, the channel is fetched by the message's gID only to
            // read its name; it is not added to the container.
            if (channel == null) {
                channel = assignUnhandledChannel(msg.gID);
            }

            // 通知ui
            String kickNotice = channel != null ? "尊敬的云途用户您好！\n您已被移除\"" + channel.gn + "\"频道\n立即选择下方频道进行聊天" : "尊敬的云途用户您好！\n您已被移除\"" + "" + "\"频道\n立即选择下方频道进行聊天";
            // Kept in a field as well as scheduled, so a UI that attaches later still receives it
            // through notifyBeforeData.
            mustDeliveryChannelChangeEvent = new EventItem.Builder()
                    .eventType(EventChannel.TYPE_CHANNEL_SHOULD_SELECT)
                    .gt(msg.gt)
                    .msg(kickNotice)
                    .forUi()
                    .build();
            Scheduler.getInstance().add(mustDeliveryChannelChangeEvent).commit();
            return;
        }

        // 改频道数据
        Channel channel = channelWrapper.getByGt(msg.gt);
        if (channel != null) {
            // An unchanged gID skips the reload, so existing messages and users stay; the member
            // list is still fetched again below.
            if (!msg.newgID.equals(channel.gID)) {
                refreshChannel(msg.newgID);
            }
        } else {
            refreshChannel(msg.newgID);
        }
        // 在线成员
        getHZOnlinePeople(msg.gt);
    }

    /**
     * Builds a detached Channel from the server's record for groupID. Returns null for an empty
     * id, a code other than "0", or a record missing gt or gID.
     */
    private Channel assignUnhandledChannel(String groupID) {
        if (!StringUtils.isEmpty(groupID)) {
            JsonUtils.Result response = NetWrapper.getChannelInfo(groupID);
            if (!"0".equals(response.code)) {
                JMLog.w("err: req channel");
                return null;
            }

            final GetChannels getChannels = GsonUtils.gsonToBean(response.msg, GetChannels.class);
            if (getChannels == null || StringUtils.isEmpty(getChannels.getGt()) || StringUtils.isEmpty(getChannels.getgID())) {
                return null;
            }

            return new Channel(getChannels);
        }
        return null;
    }

    /**
     * Loads groupID from the server and binds it to the gt in the response. A new gt is added,
     * announced with an add event, and then filled. An existing gt is re-keyed from its old gID to
     * groupID, and its messages and users are cleared before it is filled again.
     */
    private void refreshChannel(String groupID) {
        JsonUtils.Result response = NetWrapper.getChannelInfo(groupID);
        if (!"0".equals(response.code)) {
            JMLog.w("err: req channel");
            return;
        }

        final GetChannels getChannels = GsonUtils.gsonToBean(response.msg, GetChannels.class);
        if (getChannels == null || StringUtils.isEmpty(getChannels.getGt()) || StringUtils.isEmpty(getChannels.getgID())) {
            JMLog.e("a err resp channel");
            return;
        }

        if (channelWrapper.getByGt(getChannels.getGt()) == null) {
            Channel channel = new Channel(getChannels);
            channelWrapper.add(channel);
            EventItem eventItem = new EventItem.Builder()
                    .eventType(EventChannel.TYPE_CHANNEL_ADD)
                    .gt(channel.gt)
                    .msg(channel.gt)
                    .forUi()
                    .build();
            Scheduler.getInstance().add(eventItem).commit();
            // The constructor already received getChannels; this applies the same record again
            // after the add event has been committed.
            channel.refreshChannel(getChannels);

        } else {
            final Channel channel = channelWrapper.getByGt(getChannels.getGt());
            // The key changes from the stored gID to the requested groupID, not to the gID in the
            // response.
            channelWrapper.changeKey(channel.gID, groupID);
            channel.clearMsgAndUser();
            channel.refreshChannel(getChannels);
        }
    }

    /**
     * Same add-or-rebind logic as the private refreshChannel, but built from caller-supplied
     * fields instead of a server lookup. groupId, gn and gt must all be non-empty; otherwise it
     * only logs and returns.
     */
    public void refreshChannel(String groupId, String gt, String gn, String gtn, String tp, String radioUrl) {

        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(gn)) {
            JMLog.w("err: req channel");
            return;
        }
        GetChannels getChannels = new GetChannels();
        getChannels.setgID(groupId);
        getChannels.setGn(gn);
        getChannels.setGtn(gtn);
        getChannels.setGt(gt);
        getChannels.setRadioUrl(radioUrl);
        getChannels.setTp(tp);


        if (StringUtils.isEmpty(getChannels.getGt()) || StringUtils.isEmpty(getChannels.getgID())) {
            JMLog.e("a err resp channel");
            return;
        }

        if (channelWrapper.getByGt(getChannels.getGt()) == null) {
            Channel channel = new Channel(getChannels);
            channelWrapper.add(channel);
            EventItem eventItem = new EventItem.Builder()
                    .eventType(EventChannel.TYPE_CHANNEL_ADD)
                    .gt(channel.gt)
                    .msg(channel.gt)
                    .forUi()
                    .build();
            Scheduler.getInstance().add(eventItem).commit();
            channel.refreshChannel(getChannels);

        } else {
            final Channel channel = channelWrapper.getByGt(getChannels.getGt());
            channelWrapper.changeKey(channel.gID, groupId);
            channel.clearMsgAndUser();
            channel.refreshChannel(getChannels);
        }
    }

    public Channel removeByGt(String gt) {
        return channelWrapper.removeByGt(gt);
    }

    /**
     * Package-private; it returns the live map itself, so callers see and can change the stored
     * set.
     */
    Map<String, Channel> getClosedChannel() {
        return closedChannel;
    }

    /**
     * Acknowledges a close by dropping the gt from closedChannel and removing the channel from the
     * container.
     */
    public void hasConsumedCloseChannel(String gt) {
        closedChannel.remove(gt);
        removeByGt(gt);
    }

    /**
     * Acts only on a channel present in the container; the channel stays there, marked with its
     * close text, until hasConsumedCloseChannel.
     */
    public void closeChannel(BaseInfo<CloseChannel> closeChannel) {
        if (StringUtils.isEmpty(closeChannel.groupID)) {
            JMLog.w("### can't confirm gid ###");
            return;
        }
        final Channel channel = channelWrapper.getByGid(closeChannel.groupID);
        if (channel != null) {
            channel.closeText = closeChannel.msgObj != null ? closeChannel.msgObj.closeText : null;
            // TYPE_CHANNEL_CLOSE is not among the types EventChannel registers. Note that the gt slot here
            // carries the gID, not the gt.
            closedChannel.put(channel.gt, channel);
            // 频道关闭事件
            Scheduler.getInstance()
                    .add(new EventItem.Builder()
                        .eventType(EventChannelMsg.TYPE_CHANNEL_CLOSE)
                        .gt(channel.gID)
                        .msg(channel.closeText)
                        .forUi()
                        .build())
                    .commit();
        }
    }

    /**
     * An empty tag fails at once on the calling thread; otherwise the switch runs on the network
     * executor and its outcome is reported from there.
     */
    public void positiveSwitchChannel(String channelTag, String oldChannelTag) {
        if (StringUtils.isEmpty(channelTag)) {
            JMLog.i("a null channel tag:\n\tnew : " + channelTag + "\n\told : " + oldChannelTag);
            Observable.getInstance().handleEvent(EventChannel.TYPE_CHANNEL_SWITCH_FAIL, channelTag, oldChannelTag);
            return;
        }
        AppExecutors.getInstance().networkIO().execute(new SwitchChannelRunnable(channelTag, oldChannelTag));
    }

    private class SwitchChannelRunnable implements Runnable {

        private final String newChannelTag;
        private final String oldchannelTag;

        private SwitchChannelRunnable(String channelTag, String oldChannelTag) {
            this.newChannelTag = channelTag;
            this.oldchannelTag = oldChannelTag;
        }

        @Override
        public void run() {
            // changeCurrByGt decides success or failure; both events carry the new tag and the
            // previous one.
            if (channelWrapper.changeCurrByGt(newChannelTag)) {
                Observable.getInstance().handleEvent(EventChannel.TYPE_CHANNEL_SWITCH_SUCC, newChannelTag, oldchannelTag);
            } else {
                Observable.getInstance().handleEvent(EventChannel.TYPE_CHANNEL_SWITCH_FAIL, newChannelTag, oldchannelTag);
            }
        }
    }

    public VoiceInfo getCurrVoice() {
        Channel channel = channelWrapper.getCurrChannel();
        return channel != null ? channel.getCurrVoice() : null;
    }

    /**
     * Reads the current channel when the task runs on the network executor, not when playOver is
     * called, so a switch in between changes which channel is told.
     */
    public void playOver() {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                Channel channel = channelWrapper.getCurrChannel();
                if (channel != null) {
                    channel.playOver();
                }
            }
        });
    }

    /**
     * The live-room handlers follow the same pattern: route by groupID and drop the message when
     * no channel matches.
     */
    public void liveZan(BaseInfo<LiveZanModel> liveZan) {
        final Channel channel = channelWrapper.getByGid(liveZan.groupID);
        if (channel != null) {
            channel.liveZan(liveZan.msgObj);
        }
    }

    public void liveFollow(BaseInfo<LiveFollowModel> liveFollow) {
        final Channel channel = channelWrapper.getByGid(liveFollow.groupID);
        if (channel != null) {
            channel.liveFollow(liveFollow.msgObj);
        }
    }

    public void liveSafeCheck(BaseInfo<LiveCheckSignModel> liveCheckSign) {
        final Channel channel = channelWrapper.getByGid(liveCheckSign.groupID);
        if (channel != null) {
            channel.liveSafeCheck(liveCheckSign.msgObj);
        }
    }
}
