/*
 * Keeps process-wide state for multi-party calls, shared screens, notices and SOS alerts behind a
 * lazily created singleton. Socket handlers push data in through methods such as tableScreen,
 * noticeText, qnchat and sos; many store the value and post a UI event to Scheduler, and the UI
 * pulls it back out, some getters clearing it as they read. Call invitations update the room,
 * sponsor and participant data, reply with a call state on a network thread, or open RoomActivity
 * on the main thread. SOS alerts are keyed by account and reported to one SosListener.
 */
package com.cyridor.library.yun.channel;

import android.app.Activity;
import android.text.TextUtils;

import com.cyridor.library.StringUtils;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.net.socket.data.chat.BaseInfo;
import com.cyridor.library.yun.net.socket.data.chat.CallIn;
import com.cyridor.library.yun.net.socket.data.chat.SosInfo;
import com.cyridor.library.yun.net.socket.data.chat.TableScreen;
import com.cyridor.library.yun.net.socket.data.chat.send.CallState;
import com.cyridor.library.yun.net.socket.data.chat.send.NoticeText;
import com.cyridor.library.yun.net.socket.data.chat.send.TwoMoreBaseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.cyridor.commonlibrary.aty.ActivityCollector;
import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.chat.qnchat.RoomActivity;

public class QNManager {

    private String qnAppID;
    private String qnToken;
    private String qnPermission;
    private String qnExpireAt;
    private String roomName;

    private String sponsor;
    private String sponsorPic;
    private String sponsorName;
    private String callReason;

    /**
     * Latest shared screen waiting for the UI; stored only when it has an image URL and cleared by
     * consumeOver.
     */
    private BaseInfo<TableScreen> tableScreen = null;
    private boolean liveSelect = false;
    private String liveJoin;
    /**
     * FIFO of pending notices with capacity Integer.MAX_VALUE; each accepted notice posts one
     * event, and getNoticeText hands them out oldest first, returning null when none remain.
     */
    private final BlockingQueue<BaseInfo<NoticeText>> noticeTextQueue = new LinkedBlockingDeque<>();
    private String baseUrl = null;
    private CallStateListener stateListener;
    private SosListener sosListener;

    /**
     * Participants of the current call keyed by user ID; filled by refreshQnData and emptied only
     * by clearQnData.
     */
    private final Map<String, OnlineUser> participatorMap = new HashMap<>();
    /**
     * Active SOS alerts keyed by the sender's account ID, at most one per account.
     */
    private final Map<String, BaseInfo<SosInfo>> helpMap = new HashMap<>();

    private static volatile QNManager instance;

    /**
     * qnPermission and qnExpireAt get these values only here; after clearQnData they are null
     * until their setters are called.
     */
    private QNManager() {
        qnPermission = "admin";
        qnExpireAt = "3600";
    }

    /**
     * Double-checked locking: the volatile field makes the instance created inside the lock
     * visible to threads that return after the first, unlocked check.
     */
    public static QNManager getInstance() {
        if (instance == null) {
            synchronized (QNManager.class) {
                if (instance == null) {
                    instance = new QNManager();
                }
            }
        }

        return instance;
    }

    public void tableScreen(BaseInfo<TableScreen> info) {
        if (!StringUtils.isEmpty(info.msgObj.imgURL)) {
            this.tableScreen = info;
            Scheduler.getInstance().add(new EventItem.Builder()
                    .eventType(EventStateless.TYPE_TABLE_SCREEN)
                    .gt("")
                    .msg("")
                    .forUi()
                    .build()).commit();
        }
    }

    public BaseInfo<TableScreen> getTableScreen() {
        return tableScreen;
    }

    /**
     * Clears only when the consumed screen is still the one held, so a newer screen stored after
     * the UI read the old one is kept.
     */
    public void consumeOver(BaseInfo<TableScreen> info) {
        if (tableScreen != null && tableScreen.equals(info)) {
            tableScreen = null;
        }
    }

    public void setLiveSelect(boolean liveSelect) {
        this.liveSelect = liveSelect;
        if (liveSelect) {
            Scheduler.getInstance().add(new EventItem.Builder()
                    .eventType(EventStateless.TYPE_LIVE_SELECT)
                    .gt("")
                    .msg("")
                    .forUi()
                    .build()).commit();
        }
    }

    public boolean isLiveSelect() {
        return liveSelect;
    }

    public void setLiveJoin(String user) {
        liveJoin = user;
        if(!TextUtils.isEmpty(liveJoin)) {
            Scheduler.getInstance().add(new EventItem.Builder()
                    .eventType(EventStateless.TYPE_LIVE_JOIN)
                    .gt("")
                    .msg("")
                    .forUi()
                    .build()).commit();
        }
    }

    /**
     * Read-once: returns the pending user and clears it, so isLiveJoin is false afterwards until
     * setLiveJoin is called with a non-empty user.
     */
    public String getLiveJoin() {
        String user = liveJoin;
        liveJoin = null;
        return user;
    }

    public boolean isLiveJoin() {
        return !TextUtils.isEmpty(liveJoin);
    }

    public void noticeText(BaseInfo<NoticeText> notice) {
        // The UI event is posted only when the queue accepted the notice.
        if (noticeTextQueue.offer(notice)) {
            emitNoticeEvent();
        }
    }

    public void emitNoticeEvent() {
        Scheduler.getInstance().add(new EventItem.Builder()
                .eventType(EventStateless.TYPE_NOTICE_TEXT)
                .gt("")
                .msg("")
                .forUi()
                .build()).commit();
    }

    public boolean hasNoticeText() {
        return !noticeTextQueue.isEmpty();
    }

    public BaseInfo<NoticeText> getNoticeText() {
        return noticeTextQueue.poll();
    }

    public void addBaseUrl(String url) {
        this.baseUrl = url;
        Scheduler.getInstance().add(new EventItem.Builder()
                .eventType(EventStateless.TYPE_COMMUNITY_BASE_URL)
                .gt("")
                .msg("")
                .forUi()
                .build()).commit();
    }

    /**
     * Read-once like getLiveJoin; a second call without a new addBaseUrl returns null.
     */
    public String getBaseUrl() {
        String url = baseUrl;
        baseUrl = null;
        return url;
    }

    public void setStateListener(CallStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * The state is dropped when no listener is set.
     */
    public void callState(BaseInfo<CallState> info) {
        if (stateListener != null) {
            stateListener.state(info.msgObj.st);
        }
    }

    /**
     * With RoomActivity open, an invitation for the current room gets state 1 back and refreshes
     * the call data, while one for another room gets state 4 and leaves the current data
     * untouched. With no room open, an invitation sent by this account only refreshes data; any
     * other one also launches RoomActivity, but only if refreshQnData accepted it.
     */
    public void qnchat(BaseInfo<CallIn> info) {
        if (ActivityCollector.getInstance().findActivity(RoomActivity.class) != null) {
            if (roomName != null && roomName.equals(info.msgObj.roomName)) {
                sendToServer(1, info);
                refreshQnData(info);
            } else {
                sendToServer(4, info);
            }
        } else {
            if(!StringUtils.isEmpty(info.fromUser) && info.fromUser.equals(MtNetUtil.getInstance().getAccountID())) {
                refreshQnData(info);
            } else {
                if (refreshQnData(info)) {
                    // Posted to the main thread; the current activity is looked up when the task
                    // runs, and the launch is skipped if there is none.
                    AppExecutors.getInstance().mainThread().post(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = ActivityCollector.getInstance().currentActivity();
                            if (activity == null) {
                                return;
                            }
                            RoomActivity.start(activity, "type_call", false, false, null);
                        }
                    });

                }
            }
        }
    }

    /**
     * Returns false and changes nothing when the user list is null or empty. Otherwise it
     * overwrites the room and sponsor fields and adds only users not yet in participatorMap, so an
     * existing entry keeps its earlier name and picture.
     */
    private boolean refreshQnData(BaseInfo<CallIn> info) {
        if (info.msgObj.userList == null || info.msgObj.userList.isEmpty()) {
            return false;
        }
        qnAppID = info.msgObj.appId;
        qnToken = info.msgObj.roomToken;
        roomName = info.msgObj.roomName;
        sponsor = info.fromUser;
        sponsorName = info.msgObj.nickName;
        sponsorPic = info.msgObj.head;
        callReason = info.msgObj.reason;
        for (CallIn.User user : info.msgObj.userList) {
            if (participatorMap.containsKey(user.userId)) {
                continue;
            }
            participatorMap.put(user.userId, new OnlineUser.Builder()
                    .accountID(user.userId)
                    .nickName(user.nickName)
                    .headPic(user.head)
                    .build());
        }
        return true;
    }

    public OnlineUser getParticipate(String userID) {
        return participatorMap.get(userID);
    }

    /**
     * Builds and sends the call-state reply on a network thread; callTime is whole epoch seconds,
     * e.g. 5999 ms becomes 5.
     */
    private void sendToServer(int call, BaseInfo<CallIn> msg) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                TwoMoreBaseInfo<CallState> baseInfo = new TwoMoreBaseInfo<>();
                baseInfo.opt = "2more";
                baseInfo.fromUser = MtNetUtil.getInstance().getAccountID();
                baseInfo.toUser = msg.fromUser;
                baseInfo.holdTime = 60;
                baseInfo.msgType = "callstate";
                CallState state = new CallState();
                state.fromUser = MtNetUtil.getInstance().getAccountID();
                state.toUser = msg.fromUser;
                state.callTime = System.currentTimeMillis() / 1000L;
                state.appId = msg.msgObj.appId;
                state.roomName = msg.msgObj.roomName;
                state.st = call;
                baseInfo.msgObj = state;
                AppProfile.getInstance().send(GsonUtils.gsonString(baseInfo));
            }
        });
    }

    /**
     * Resets the call so the next invitation rebuilds the participant map from scratch.
     */
    public void clearQnData() {
        roomName = null;
        qnAppID = null;
        qnToken = null;
        qnPermission = null;
        qnExpireAt = null;
        sponsor = null;
        sponsorName = null;
        sponsorPic = null;

        participatorMap.clear();
    }

    public String getQnAppID() {
        return qnAppID;
    }

    public void setQnAppID(String qnAppID) {
        this.qnAppID = qnAppID;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getQnPermission() {
        return qnPermission;
    }

    public void setQnPermission(String qnPermission) {
        this.qnPermission = qnPermission;
    }

    public String getQnExpireAt() {
        return qnExpireAt;
    }

    public void setQnExpireAt(String qnExpireAt) {
        this.qnExpireAt = qnExpireAt;
    }

    public String getQnToken() {
        return qnToken;
    }

    public void setQnToken(String qnToken) {
        this.qnToken = qnToken;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public String getSponsorName() {
        return sponsorName;
    }

    public void setSponsorName(String sponsorName) {
        this.sponsorName = sponsorName;
    }

    public String getSponsorPic() {
        return sponsorPic;
    }

    public void setSponsorPic(String sponsorPic) {
        this.sponsorPic = sponsorPic;
    }

    public String getCallReason() {
        return callReason;
    }

    public void setSosListener(SosListener listener) {
        this.sosListener = listener;
    }

    /**
     * Only the first alert per account is stored and announced; a repeat from the same account is
     * ignored until invalidateMsg removes the earlier one.
     */
    public void sos(BaseInfo<SosInfo> info) {
        if (!helpMap.containsKey(info.msgObj.accountID)) {
            helpMap.put(info.msgObj.accountID, info);
            if (sosListener != null) {
                sosListener.newSos(info);
            }
        }
    }

    /**
     * Returns the map itself, so changes made by the caller change this manager's alerts.
     */
    public Map<String, BaseInfo<SosInfo>> getSosMap() {
        return helpMap;
    }

    public BaseInfo<SosInfo> getSosUser(String userID) {
        return helpMap.get(userID);
    }

    /**
     * Withdraws one account's alert. The listener is called only when an alert was actually
     * removed, and the user list is empty when ChannelManager does not know the account.
     */
    public void invalidateMsg(String userID) {
        List<BaseInfo<SosInfo>> offsetList = new ArrayList<>();
        List<OnlineUser> offsetUser = new ArrayList<>();
        if (!helpMap.isEmpty()) {
            BaseInfo<SosInfo> info = helpMap.remove(userID);
            if(info != null) {
                offsetList.add(info);
                OnlineUser onlineUser = ChannelManager.getInstance().getUser(userID);
                if (onlineUser != null) {
                    offsetUser.add(onlineUser);
                }
            }
        }

        if (sosListener != null && !offsetList.isEmpty()) {
            sosListener.removeSos(offsetList, offsetUser);
        }
    }

    /**
     * Expires alerts by time: holdTime is compared with the current epoch second, so holdTime 100
     * at second 101 is removed, while a negative holdTime never expires.
     */
    public void invalidateMsg() {
        if (!helpMap.isEmpty()) {
            long curTime = System.currentTimeMillis() / 1000L;
            // Iterates a copy of the values because entries are removed from helpMap inside the
            // loop, which would break an iterator over the map itself.
            List<BaseInfo<SosInfo>> offsetList = new ArrayList<>(helpMap.values());
            List<BaseInfo<SosInfo>> realRemoveList = new ArrayList<>();
            List<OnlineUser> realUserList = new ArrayList<>();
            for (BaseInfo<SosInfo> info : offsetList) {
                if (info.msgObj.holdTime >= 0 && info.msgObj.holdTime < curTime) {
                    BaseInfo<SosInfo> node = helpMap.remove(info.msgObj.accountID);
                    if (node != null) {
                        realRemoveList.add(node);
                        // Users are added only when ChannelManager knows them, so realUserList can
                        // be shorter than realRemoveList and the two are not matched by index.
                        OnlineUser user = ChannelManager.getInstance().getUser(info.msgObj.accountID);
                        if(user != null) {
                            realUserList.add(user);
                        }
                    }
                }
            }

            if (sosListener != null && !realRemoveList.isEmpty()) {
                sosListener.removeSos(realRemoveList, realUserList);
            }
        }
    }

    public interface CallStateListener {
        /**
         * 对方接听状态监听
         */
        void state(int state);
    }

    /**
     * removeSos receives the removed alerts together with whichever matching users ChannelManager
     * could find.
     */
    public interface SosListener {
        void newSos(BaseInfo<SosInfo> info);

        void removeSos(List<BaseInfo<SosInfo>> offsetList,
                       List<OnlineUser> realOffsetList);
    }

}
