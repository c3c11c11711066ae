/*
 * Holds the client-side state of one chat channel: its descriptive fields, a bounded message list,
 * a map of online users, and two queues of voice clips waiting to play. Server data enters through
 * the constructor and refreshChannel, and socket data through handlers such as userState,
 * groupText, groupVoice and myGps. Each change is stored here and turned into EventItem objects,
 * which are added to Scheduler.getInstance() and committed, usually as one batch per incoming
 * message. The private setters return an event only when the value actually changed. Voice
 * playback state (currVoice and both queues) is guarded by lock, while the message list is a plain
 * ArrayList and the user map is a ConcurrentHashMap.
 */
package com.cyridor.library.yun.channel;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.cyridor.library.StringUtils;
import com.cyridor.library.gps.GpsUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.text.RichTextUtils;
import com.cyridor.library.yun.MtUserInfo;
import com.cyridor.library.yun.channel.bean.ChannelItem;
import com.cyridor.library.yun.channel.bean.ChannelMsgItem;
import com.cyridor.library.yun.channel.bean.VoiceInfo;
import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.cyridor.library.yun.net.http.response.GetChannels;
import com.cyridor.library.yun.net.http.response.GetUserInfo;
import com.cyridor.library.yun.net.socket.data.chat.CCount;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.MtApplication;
import org.cyridor.hello.chat.common.Contents;
import org.cyridor.hello.util.VoiceManager;
import org.cyridor.hello.view.customview.city.Code2Str;

public class Channel {

  /**
   * Per-queue bound while the channel is active. In groupVoice a queue that reaches the bound
   * right after an offer loses its oldest entry, so each queue holds at most 99 clips.
   */
  private static final int MAX_VOICE_COUNT = 100;

  /**
   * addMsg removes index 0 before appending once the list has this many entries, so the list never
   * exceeds 100 items. The dropped entry can be the tip message the constructor put first.
   */
  private static final int MAX_MSG_CAPACITY = 100;

  /**
   * ARGB colour for the first character ("我") of the message shown when the current account sends
   * a voice clip.
   */
  private static final int MYSELF_COLOR = 0xFF9DEAF8;

  /**
   * When isLg() holds and gID has exactly this many characters, gn is shown in place of gID, both
   * in genCBItem and in the GID event.
   */
  private static final int LONG_LENGTH = 9;

  /**
   * Values of UserStateInfo.st checked in userState. SIGN_OUT and LEAVE both remove the user, and
   * any other value changes no user.
   */
  private static final int SIGN_IN = 1;

  private static final int SIGN_OUT = -1;

  private static final int LEAVE = 0;
  /**
   * Set only by setActiveStatus. Read without lock in groupVoice, where it picks the queue bound
   * and whether unread voices are counted, and in genCBItem.
   */
  AtomicBoolean isActive = new AtomicBoolean(false);

  /**
   * Counted into the IDs of items that have no message ID, so that items of one sender in one
   * millisecond keep their own IDs (the list finds an item by its ID).
   */
  private static final AtomicLong itemCount = new AtomicLong();

  String closeText;

  /**
   * The clip now playing or waiting to start, or null. It is taken from vipVoiceQueue first and
   * from normalVoiceQueue only when that is empty. Read and written only while holding lock.
   */
  private VoiceInfo currVoice;

  /**
   * Both queues are filled in groupVoice and drained in groupVoice and playOver, always under
   * lock. New clips are offered at the tail, trimming removes from the head, and playback polls
   * the head.
   */
  private LinkedBlockingDeque<VoiceInfo> normalVoiceQueue;

  private LinkedBlockingDeque<VoiceInfo> vipVoiceQueue;

  /**
   * Changed only through setUnreadMsgCount. groupVoice adds one per queued clip while inactive,
   * and setActiveStatus(true) resets it to 0.
   */
  private int unreadMsgCount = 0;

  String gID; // 分组号

  String gt; // 频道类型

  private String groupTypeName; // 频道类型名称

  String gn; // 频道名

  private String tip;   // 频道作用(小字提示)

  private String onlineCount; // 频道在线人数

  private String groupHost; // 群主id

  String radioUrl;

  private String radioType;  // 电台类型

  private String notice; // 频道通告

  /**
   * Expected as "width|height", for example "20000|5000". Parsed by parseGrid into gridWidth,
   * gridHeight and the two sensitivity fields.
   */
  private String grid; // 用户坐标系

  private String order; // 频道排序位置

  private String sys; // 系统消息

  private List<String> groupMembers;  // 群成员信息

  /**
   * Keyed by account ID. Entries are added by addUser, myGps, addUserList and lottery, often
   * before their profile has been fetched, so an entry may hold only an account ID.
   */
  private ConcurrentHashMap<String, OnlineUser> onlineUserMap;

  /**
   * getMsgs hands out this live list, not a copy, so callers see later adds, removals and the
   * index-0 tip replacement.
   */
  private List<ChannelMsgItem> msgList;

  /**
   * Defaults used until parseGrid reads a valid grid, and restored by parseGrid when the numbers
   * fail to parse.
   */
  private int gridWidth = 10000;   // 频道坐标系宽度

  private int gridHeight = 10000;  // 频道坐标系高度

  /**
   * Each side is one thousandth of its grid side, so the default 10000 gives 10. myGps uses the
   * smaller of the two as the minimum move that triggers a user update.
   */
  private int updateSensitiveWidth = 10;

  private int updateSensitiveHeight = 10;

  /**
   * Guards currVoice, normalVoiceQueue and vipVoiceQueue. The message list and unreadMsgCount are
   * not covered by it.
   */
  private final Object lock = new Object();

  private boolean isLgAndLongGid()
  {
    return MtUserInfo.getInstance().isLg() && StringUtils.length(gID) == LONG_LENGTH;
  }
  /**
   * The collections are created first because addMsg, called below, needs msgList. The first
   * message is the formatted tip with an ID starting with "system", which is the prefix setTp
   * looks for at index 0. parseGrid runs last so that it reads the grid just copied from
   * channelInfo.
   */
  Channel(GetChannels channelInfo) {
    if (groupMembers == null) {
      groupMembers = new ArrayList<>();
    }
    if (onlineUserMap == null) {
      onlineUserMap = new ConcurrentHashMap<>();
    }
    if (msgList == null) {
      msgList = new ArrayList<ChannelMsgItem>();
    }
    if (normalVoiceQueue == null) {
      normalVoiceQueue = new LinkedBlockingDeque<VoiceInfo>();
    }
    if (vipVoiceQueue == null) {
      vipVoiceQueue = new LinkedBlockingDeque<VoiceInfo>();
    }
    this.gID = channelInfo.getgID();
    this.order = channelInfo.getSeq();
    this.gt = channelInfo.getGt();
    this.gn = channelInfo.getGn();
    this.sys = channelInfo.getSys();
    this.groupTypeName = channelInfo.getGtn();
    this.groupHost = channelInfo.getGh();
    this.onlineCount = channelInfo.getOl();
    this.tip = channelInfo.getTp();
    this.grid = channelInfo.getGrid();
    // Replaces the empty list created above with the list from channelInfo, which may be null.
    this.groupMembers = channelInfo.getGm();
    this.notice = channelInfo.getNotice();
    this.radioType = channelInfo.getRadioType();
    this.radioUrl = channelInfo.getRadioUrl();
    addMsg(new ChannelMsgItem.Builder().msg(RichTextUtils.formatTip(this.tip)).msgId("system"+ System.currentTimeMillis()).build());
    parseGrid();

  }

  /**
   * Same pattern for the setters below. Empty or null input is ignored and gives null, an equal
   * value gives null, and only a different value is stored and produces a UI event built by
   * genEvent from the new field value.
   */
  private EventItem setGID(String gid) {
    EventItem ret = null;
    if (StringUtils.isEmpty(gid)) {
      ret = null;
    } else if (!gid.equals(this.gID)) {
      this.gID = gid;
      ret = genEvent(EventChannelContent.TYPE_CHANNEL_GID, true);
    }
    return ret;
  }

  private EventItem setGn(String gn) {
    EventItem ret = null;
    if (StringUtils.isEmpty(gn)) {
      ret = null;
    } else if (!gn.equals(this.gn)) {
      this.gn = gn;
      ret = genEvent(EventChannelContent.TYPE_CHANNEL_GN, true);
    }
    return ret;
  }

  private EventItem setGtn(String gtn) {
    EventItem ret = null;
    if (StringUtils.isEmpty(gtn)) {
      ret = null;
    } else if (!gtn.equals(this.groupTypeName)) {
      this.groupTypeName = gtn;
      ret = genEvent(EventChannelContent.TYPE_CHANNEL_GTN, true);
    }
    return ret;
  }

  private EventItem setOl(String ol) {
    EventItem ret = null;
    if (StringUtils.isEmpty(ol)) {
      ret = null;
    } else if (!ol.equals(this.onlineCount)) {
      this.onlineCount = ol;
      ret = genEvent(EventChannelContent.TYPE_CHANNEL_OL, true);
    }
    return ret;
  }

  private EventItem setNotice(String notice) {
    EventItem ret = null;
    if (StringUtils.isEmpty(notice)) {
      ret = null;
    } else if (!notice.equals(this.notice)) {
      this.notice = notice;
      ret = genEvent(EventChannelContent.TYPE_CHANNEL_NOTICE, true);
    }
    return ret;
  }

  /**
   * Besides storing the tip, keeps the tip message in msgList in step with it. Only an item at
   * index 0 whose ID starts with "system" is replaced; otherwise a non-empty list is left as it
   * is.
   */
  private EventItem setTp(String tp) {
    EventItem ret = null;
    if (StringUtils.isEmpty(tp)) {
      ret = null;
    } else if (!tp.equals(this.tip)) {
      this.tip = tp;
      if(msgList != null)
      {
        if(msgList.size()>=1)
        {
          ChannelMsgItem channelMsgItem = msgList.get(0);
          if(channelMsgItem != null && channelMsgItem.msgId != null && channelMsgItem.msgId.startsWith("system")) {
            // Replaces the tip message at index 0 and keeps its msgId. The constructor and
            // clearMsgAndUser put the tip message there.
            msgList.set(0, new ChannelMsgItem.Builder().msg(RichTextUtils.formatTip(tp)).msgId(channelMsgItem.msgId).build());
          }
        }else{
          // An empty list gets a fresh tip message, so the tip is shown even after everything was
          // cleared.
          msgList.add(new ChannelMsgItem.Builder().msg(RichTextUtils.formatTip(tp)).msgId("system"+ System.currentTimeMillis()).build());
        }
      }

      ret = genEvent(EventChannelContent.TYPE_CHANNEL_TP, true);
    }
    return ret;
  }

  private EventItem setOrder(String ord) {
    EventItem ret = null;
    if (StringUtils.isEmpty(ord)) {
      ret = null;
    } else if (!ord.equals(this.order)) {
      this.order = ord;
      ret = genEvent(EventChannelContent.TYPE_CHANNEL_ORDER, true);
    }
    return ret;
  }

  private EventItem setSys(String sys) {
    EventItem ret = null;
    if (StringUtils.isEmpty(sys)) {
      ret = null;
    } else if (!sys.equals(this.sys)) {
      this.sys = sys;
      ret = genEvent(EventChannelContent.TYPE_CHANNEL_SYS, true);
    }
    return ret;
  }

  private EventItem setGh(String gh) {
    EventItem ret = null;
    if (StringUtils.isEmpty(gh)) {
      ret = null;
    } else if (!gh.equals(this.groupHost)) {
      this.groupHost = gh;
      ret = genEvent(EventChannelContent.TYPE_CHANNEL_GH, true);
    }
    return ret;
  }

  /**
   * List.equals compares element by element in order, so the same members in a different order
   * count as a change.
   */
  private EventItem setGm(List<String> gm) {
    EventItem ret = null;
    if (gm == null) {
      ret = null;
    } else if (!gm.equals(this.groupMembers)) {
      this.groupMembers = gm;
      ret = genEvent(EventChannelContent.TYPE_CHANNEL_GM, true);
    }
    return ret;
  }

  private EventItem setRadioType(String rt) {
    EventItem ret = null;
    if (StringUtils.isEmpty(rt)) {
      ret = null;
    } else if (!rt.equals(this.radioType)) {
      this.radioType = rt;
      ret = genEvent(EventChannelContent.TYPE_CHANNEL_RADIO_TYPE, true);
    }
    return ret;
  }

  private EventItem setRadioUrl(String rtUrl) {
    EventItem ret = null;
    if (StringUtils.isEmpty(rtUrl)) {
      ret = null;
    } else if (!rtUrl.equals(this.radioUrl)) {
      this.radioUrl = rtUrl;
      ret = genEvent(EventChannelContent.TYPE_CHANNEL_RADIO_URL, true);
    }
    return ret;
  }

  /**
   * Returns null when the count is unchanged, so a call with the same value sends no event.
   */
  private EventItem setUnreadMsgCount(int count) {
    EventItem ret;
    if (this.unreadMsgCount != count) {
      this.unreadMsgCount = count;
      ret = genEvent(EventChannelContent.TYPE_CHANNEL_UNREAD_MSG_COUNT, true);
    } else {
      ret = null;
    }
    return ret;
  }

  /**
   * Always returns an ADD_MSG UI event carrying the item's msgId, which the receiver can pass to
   * getMsgItem. Callers that ignore the return value add the item silently.
   */
  private EventItem addMsg(ChannelMsgItem msgItem) {

    if (msgList.size() >= MAX_MSG_CAPACITY) msgList.remove(0);
    msgList.add(msgItem);
    return genEvent(EventChannelMsg.TYPE_CHANNEL_ADD_MSG, msgItem.msgId, true);
  }

  private EventItem setGrid(String grid) {
    EventItem ret = null;
    if (StringUtils.isEmpty(grid)) {
      ret = null;
    } else if (!grid.equals(this.grid)) {
      this.grid = grid;
      parseGrid();
      ret = genEvent(EventChannelContent.TYPE_CHANNEL_GRID, true);
    }
    return ret;
  }

  /**
   * For example, "20000|5000" gives width 20000, height 5000 and sensitivities 20 and 5. A grid
   * that does not split into exactly two parts leaves all four values unchanged. A non-numeric
   * part resets all four to 10000, 10000, 10 and 10, even if the first part had already been
   * assigned.
   */
  private void parseGrid() {
    String[] splited = null;
    try {
      if (!StringUtils.isEmpty(this.grid)) {
        splited = this.grid.split("\\|");
      }

      if (splited != null && splited.length == 2) {
        this.gridWidth = Integer.valueOf(splited[0]);
        this.gridHeight = Integer.valueOf(splited[1]);
        this.updateSensitiveWidth = gridWidth / 1000;
        this.updateSensitiveHeight = gridHeight / 1000;
      }
    } catch (NumberFormatException e) {
      this.gridWidth = 10000;
      this.gridHeight = 10000;
      this.updateSensitiveWidth = 10;
      this.updateSensitiveHeight = 10;
      e.printStackTrace();
    }
  }

  /**
   * The first batch holds only the events of fields that changed (null for the rest). The second
   * batch is committed every time, so the message list and user list are re-sent after each
   * refresh. That matters because setTp may have rewritten msgList. gt is not refreshed here, so
   * every event keeps the existing gt.
   */
  void refreshChannel(GetChannels channelInfo) {
    Scheduler.getInstance()
        .add(setGID(channelInfo.getgID()))
        .add(setGn(channelInfo.getGn()))
        .add(setGtn(channelInfo.getGtn()))
        .add(setOrder(channelInfo.getSeq()))
        .add(setSys(channelInfo.getSys()))
        .add(setGh(channelInfo.getGh()))
        .add(setOl(channelInfo.getOl()))
        .add(setTp(channelInfo.getTp()))
        .add(setGrid(channelInfo.getGrid()))
        .add(setGm(channelInfo.getGm()))
        .add(setNotice(channelInfo.getNotice()))
        .add(setRadioType(channelInfo.getRadioType()))
        .add(setRadioUrl(channelInfo.getRadioUrl()))
        .commit();
    Scheduler.getInstance()
            .add(genEvent(EventChannelMsg.TYPE_CHANNEL_REPLACE_MSG, true))
            .add(genEvent(EventChannelUser.TYPE_CHANNEL_USER_REPLACE,true))
            .commit();
  }

  /**
   * Sends no events itself, and the ADD_MSG event from addMsg is discarded. The new tip message
   * gets a new "system" ID, which keeps it at index 0 for setTp.
   */
  void clearMsgAndUser() {
    onlineUserMap.clear();
    msgList.clear();
    if(!StringUtils.isEmpty(tip)){
      addMsg(new ChannelMsgItem.Builder().msg(RichTextUtils.formatTip(tip)).msgId("system"+System.currentTimeMillis()).build());
    }
  }

  /**
   * Each ID goes through genEvent(int, boolean), so IDs with no case there yield null items.
   * Nothing is committed for a null or empty list.
   */
  void positiveNotify(ArrayList<Integer> msg) {
    if (msg != null && !msg.isEmpty()) {
      for (int eventId : msg) {
        Scheduler.getInstance().add(genEvent(eventId, true));
      }
      Scheduler.getInstance().commit();
    }
  }

  /**
   * Returns the live map, so callers see, and can make, concurrent changes.
   */
  Map<String, OnlineUser> getUserList() {
    return onlineUserMap;
  }

  OnlineUser getUser(String userId) {
    return StringUtils.isEmpty(userId) ? null : onlineUserMap.get(userId);
  }

  /**
   * The fourth argument is gn instead of gID under the same rule as the GID event.
   */
  ChannelItem genCBItem() {
    return new ChannelItem(this.gt, this.groupTypeName, this.gn
        , isLgAndLongGid() ? this.gn : this.gID, this.onlineCount, this.order,this.notice, isActive.get());
  }

  /**
   * Scans from the newest item backwards, since recent IDs are the usual targets. If the list
   * shrank during the scan, i is pulled back to the new last index, and the size is checked again
   * before the final get.
   */
  ChannelMsgItem getMsgItem(String msgId){
    int index = -1;
    for (int i=msgList.size()-1;i>=0;--i){
      if(i>=msgList.size()){
        i=msgList.size()-1;
      }
      if(msgId.equals(msgList.get(i).msgId)){
        index = i;
        break;
      }
    }
    if(index>=msgList.size()){
      return null;
    }
    return index<0?null:msgList.get(index);
  }

  List<ChannelMsgItem> getMsgs() {
    return msgList;
  }

  /**
   * A clip whose status is at or beyond PLAY_STATUS_OVER is finished. playOver then advances to
   * the next queued clip, so the value returned is that next clip or null, not the finished one.
   */
  VoiceInfo getCurrVoice() {
    synchronized (lock) {
      if(currVoice!=null && currVoice.playStatus>= VoiceInfo.PLAY_STATUS_OVER)
      {
        playOver();
      }
      return currVoice;
    }
  }

  /**
   * Drops every queued clip and the current one without sending an event. playOver will start
   * again only from clips queued later.
   */
  void clearVoice()
  {
    synchronized (lock) {
      if (normalVoiceQueue != null) {
        normalVoiceQueue.clear();
      }
      if(vipVoiceQueue != null){
        vipVoiceQueue.clear();
      }
      currVoice = null;
    }
  }

  /**
   * The ID is userID, the current milliseconds, "-" and the shared counter. For example, user "42"
   * at time t with counter 7 gives "42t-7", so two notices from one user in one millisecond still
   * differ. The batch order is online count, message, user-list change, then the VIP tip. Items
   * that are null because nothing changed are passed through as null.
   */
  void userState(UserStateInfo userStateInfo) {
    EventItem ui = addMsg(new ChannelMsgItem.Builder()
        .msg(userStateInfo.formatMsg())
        .ownerAccountID(userStateInfo.userID)
        .ownerName(userStateInfo.un)
        .ownerPic(userStateInfo.uh)
        .msgId(userStateInfo.userID+System.currentTimeMillis()+"-"+itemCount.incrementAndGet())
        .fansLv(userStateInfo.getLv())
        .build());

    EventItem uListItem = null;
    EventItem onlineItem;
    EventItem vipItem = null;

    if (userStateInfo.st == SIGN_IN) {
      uListItem = addUser(userStateInfo);
      // The VIP tip is a background event, made only when the user was actually added, not when
      // they were already in the map.
      if(uListItem != null && userStateInfo.vip > 0){ // 新增vip
        vipItem = genEvent(EventChannelContent.TYPE_CHANNEL_VOICE_TIP, "20", false);
      }
    } else if (userStateInfo.st == SIGN_OUT) {
      uListItem = removeUser(userStateInfo);
    } else if(userStateInfo.st == LEAVE){
      uListItem = removeUser(userStateInfo);
    }else {
      uListItem = null;
    }

    // ct is turned into a string, and setOl returns null when the count is unchanged.
    onlineItem = setOl(userStateInfo.ct + "");
    Scheduler.getInstance()
            .add(onlineItem)
            .add(ui)
            .add(uListItem)
            .add(vipItem)
            .commit();
  }

  /**
   * Returns null for an empty ID or an ID already in the map, so a repeated sign-in neither
   * overwrites the stored user nor sends a second ADD event. New users start with zero position
   * and coordinates.
   */
  private EventItem addUser(UserStateInfo userStateInfo) {
    EventItem ret = null;
    if (StringUtils.isEmpty(userStateInfo.userID) ||
        onlineUserMap.containsKey(userStateInfo.userID)) {
      JMLog.w("a null user id or already");
    } else {
      OnlineUser onlineUser = new OnlineUser();
      onlineUser.headPic = userStateInfo.uh;
      onlineUser.accountID = userStateInfo.userID;
      onlineUser.nickName = userStateInfo.un;
      onlineUser.x = 0;
      onlineUser.y = 0;
      onlineUser.vip = userStateInfo.vip;
      onlineUser.lat = 0.0D;
      onlineUser.lon = 0.0D;
      onlineUserMap.put(userStateInfo.userID, onlineUser);
      ret = genEvent(EventChannelUser.TYPE_CHANNEL_USER_ADD, userStateInfo.userID, true);
    }
    return ret;
  }

  /**
   * An event is produced only if the user was in the map, so removing an unknown user sends
   * nothing.
   */
  private EventItem removeUser(UserStateInfo userStateInfo) {
    EventItem ret = null;
    if (StringUtils.isEmpty(userStateInfo.userID)) {
      JMLog.w("a null user id **");
    } else {
      if (onlineUserMap.containsKey(userStateInfo.userID)) {
        onlineUserMap.remove(userStateInfo.userID);
        ret = genEvent(EventChannelUser.TYPE_CHANNEL_USER_REMOVE, userStateInfo.userID, true);
      }
    }
    return ret;
  }

  /**
   * Commits only when the online count changed.
   */
  void ccount(CCount ccount) {
    EventItem item = setOl(ccount.ol + "");
    if (item != null) {
      Scheduler.getInstance().add(item).commit();
    }
  }

  /**
   * For a known user, the distance from the old to the new coordinates is compared with the
   * smaller sensitivity. With the default grid that is 10, so a smaller move updates the stored
   * coordinates without an event. A user created by addUser starts at 0,0, so their first fix is
   * measured from there. An unknown user is put in the map before the profile fetch. If the fetch
   * fails, they stay there with coordinates only and no ADD event is sent.
   */
  void myGps(MyGps myGps) {
    if (StringUtils.isEmpty(myGps.accountID)) {
      JMLog.w("### a null user id ###");
      return;
    }
    if (onlineUserMap.containsKey(myGps.accountID)) {
      OnlineUser user = onlineUserMap.get(myGps.accountID);
      double oldLon = user.lon;
      double oldLat = user.lat;
      user.lon = myGps.E;
      user.lat = myGps.N;
      double move = GpsUtils.calcDistance(oldLat,oldLon,user.lat,user.lon);

      int threshold = Math.min(updateSensitiveWidth, updateSensitiveHeight);

      if (move >= threshold) {
        Scheduler.getInstance().add(genEvent(EventChannelUser.TYPE_CHANNEL_USER_UPDATE, user.accountID, true)).commit();
      }

    } else {
      OnlineUser user = new OnlineUser();
      // this is a new online user
      onlineUserMap.put(myGps.accountID, user);

      user.accountID = myGps.accountID;
      user.lon = myGps.E;
      user.lat = myGps.N;

      if (this.getUserInfo(user)) {
        JMLog.d("MyGps : new user");
        Scheduler.getInstance().add(genEvent(EventChannelUser.TYPE_CHANNEL_USER_ADD, user.accountID, true)).commit();
      }

    }
  }

  /**
   * Skips empty IDs, users already present and the current account. cnt stops the loop after 20
   * new users have been added, and each of them costs one getUserInfo request, made on the calling
   * thread. USER_REPLACE is committed even when nothing was added.
   */
  void addUserList(List<String> userList) {
    if (userList == null || userList.isEmpty()) {
      return;
    }

    String myAccountId = MtNetUtil.getInstance().getAccountID();
    int cnt = 20;
    for (String accountId : userList) {
      if (!StringUtils.isEmpty(accountId)
          && !onlineUserMap.containsKey(accountId)
          && ! accountId.equals(myAccountId)) {
        OnlineUser user = new OnlineUser();
        user.accountID = accountId;
        onlineUserMap.put(accountId, user);
        getUserInfo(user);
        if (--cnt <= 0) break;
      }
    }
    Scheduler.getInstance().add(genEvent(EventChannelUser.TYPE_CHANNEL_USER_REPLACE, true)).commit();
  }

  /**
   * Returns false only when the response code is not "0". A body that parses to null still returns
   * true and leaves the profile fields as they were. cityStr is derived from cityCode, with "-"
   * passed to code2Name.
   */
  private boolean getUserInfo(OnlineUser user) {
    JsonUtils.Result ret = NetWrapper.getUserInfo(user.accountID);
    if (!"0".equals(ret.code)) {
      JMLog.i("err: get user info");
      return false;
    }

    GetUserInfo getUserInfo = GsonUtils.gsonToBean(ret.msg, GetUserInfo.class);
    if (getUserInfo != null) {
      user.nickName = getUserInfo.nickName;
      user.headPic = getUserInfo.headPic;
      user.cityCode = getUserInfo.cityCode;
      user.cityStr = Code2Str.code2Name(MtApplication.getInstance(), getUserInfo.cityCode, "-");
      user.sex = getUserInfo.sex;
      user.vip = getUserInfo.isVIP;
    }

    return true;
  }

  void liveZan(LiveZanModel liveZanModel){
    // 表情点赞
    if(!StringUtils.isEmpty(liveZanModel.getZanText()) && Contents.emojis.contains(liveZanModel.getZanText()))
    {
      Scheduler.getInstance().add(genEvent(EventLive.TYPE_LIVE_VIP_ZAN, GsonUtils.gsonString(liveZanModel), true)).commit();
      return;
    }
    ChannelMsgItem msgItem = new ChannelMsgItem.Builder().msg(liveZanModel.formatMsg()).ownerAccountID(liveZanModel.getAccountID()).ownerName(liveZanModel.getSn()).ownerPic(liveZanModel.getSh())
            .msgId(liveZanModel.getAccountID()+System.currentTimeMillis()+"-"+itemCount.incrementAndGet())
            .fansLv(liveZanModel.getLv())
            .build();
    Scheduler.getInstance().add(addMsg(msgItem)).commit();
    // Tip 17 is played only when the anchor ID equals the current account ID. liveFollow and zan
    // use the same rule.
    if(liveZanModel.getAnchorID() != null && liveZanModel.getAnchorID().equals(MtNetUtil.getInstance().getAccountID()))
    {// 是主播本人
      VoiceManager.getInstance().playTipAnyway(17);
    }
  }

  void liveFollow(LiveFollowModel liveFollowModel)
  {
    ChannelMsgItem msgItem = new ChannelMsgItem.Builder().msg(liveFollowModel.formatMsg()).ownerAccountID(liveFollowModel.getAccountID()).ownerName(liveFollowModel.getSn()).ownerPic(liveFollowModel.getSh())
            .msgId(liveFollowModel.getAccountID()+System.currentTimeMillis()+"-"+itemCount.incrementAndGet())
            .fansLv(liveFollowModel.getLv())
            .build();
    Scheduler.getInstance().add(addMsg(msgItem)).commit();
    if(liveFollowModel.getAnchorID() != null && liveFollowModel.getAnchorID().equals(MtNetUtil.getInstance().getAccountID()))
    {// 是主播本人
      VoiceManager.getInstance().playTipAnyway(17);
    }
  }

  /**
   * Adds no message. The whole model is forwarded as JSON in a UI event.
   */
  void liveSafeCheck(LiveCheckSignModel liveCheckSignModel)
  {
    Scheduler.getInstance().add(genEvent(EventLive.TYPE_LIVE_SAFE_CHECK, GsonUtils.gsonString(liveCheckSignModel), true)).commit();
  }

  /**
   * Unlike liveZan and liveFollow, no fansLv is set on this message.
   */
  void zan(ZanInfo zanInfo) {
    ChannelMsgItem msgItem = new ChannelMsgItem.Builder().msg(zanInfo.formatMsg()).ownerAccountID(zanInfo.fromAccountID).ownerName(zanInfo.un).ownerPic(zanInfo.uh)
        .msgId(zanInfo.fromAccountID+System.currentTimeMillis()+"-"+itemCount.incrementAndGet())
        .build();
    Scheduler.getInstance().add(addMsg(msgItem)).commit();
    if(zanInfo.toAccountID != null && zanInfo.toAccountID.equals(MtNetUtil.getInstance().getAccountID()))
    {// 是主播本人
      VoiceManager.getInstance().playTipAnyway(17);
    }
  }
  void giftInfo(GiftInfo giftInfo)
  {
    ChannelMsgItem msgItem = new ChannelMsgItem.Builder().msg(giftInfo.formatMsg()).ownerAccountID(giftInfo.userID).ownerName(giftInfo.un).ownerPic(giftInfo.uh)
        .msgId(giftInfo.userID+System.currentTimeMillis()+"-"+itemCount.incrementAndGet())
        .build();
    Scheduler.getInstance().add(addMsg(msgItem)).commit();
  }
  void groupNotice(GroupNoticeInfo groupNoticeInfo){
  }

  /**
   * Returns the winner's OnlineUser and schedules a LOTTERY UI event carrying gt 1500 ms later. An
   * unknown winner is put in the map and fetched first. If that fetch fails, the method returns
   * null, schedules no event, and leaves the bare entry in the map.
   */
  OnlineUser lottery(Lottery lotteryInfo) {
    if (!onlineUserMap.containsKey(lotteryInfo.winAccountID)) {
      OnlineUser onlineUser = new OnlineUser();
      onlineUserMap.put(lotteryInfo.winAccountID, onlineUser);
      onlineUser.accountID = lotteryInfo.winAccountID;
      if (getUserInfo(onlineUser)) {
        AppExecutors.getInstance().scheduler().schedule(new Runnable() {
              @Override
              public void run() {
                Scheduler.getInstance().add(genEvent(EventChannelContent.TYPE_LOTTERY, gt, true)).commit();
              }
            }
            , 1500, TimeUnit.MILLISECONDS);
        return onlineUser;
      } else {
        return null;
      }
    } else {
      AppExecutors.getInstance().scheduler().schedule(new Runnable() {
            @Override
            public void run() {
              Scheduler.getInstance().add(genEvent(EventChannelContent.TYPE_LOTTERY, gt, true)).commit();
            }
          }
          , 1500, TimeUnit.MILLISECONDS);
      return onlineUserMap.get(lotteryInfo.winAccountID);
    }
  }

  /**
   * The message ID is the sender followed by the server msgID, so a repeated server message gets
   * the same ID.
   */
  void groupText(GroupTextInfo ginfo, String msgID, String fromUser) {
    ChannelMsgItem msgItem = new ChannelMsgItem.Builder().msg(ginfo.formatMsg()).ownerAccountID(fromUser).ownerName(ginfo.sn).ownerPic(ginfo.sh)
        .msgId(fromUser+msgID)
        .build();
    Scheduler.getInstance().add(addMsg(msgItem)).commit();
  }

  /**
   * Voice from the current account becomes a local coloured message and is never queued for
   * playback. For other senders, nothing at all is added when formatVoice yields no clips.
   * Otherwise each clip is tagged with gt, gID and the sender's city (if the sender is in the
   * map), queued by VIP flag and trimmed. Playback then starts if idle, and the chat message, the
   * unread count and a background VOICE event are committed together.
   */
  void groupVoice(GroupVoiceInfo ginfo, String msgID, String fromUser) {
    if(!StringUtils.isEmpty(fromUser) && fromUser.equals(MtNetUtil.getInstance().getAccountID())){ // 是自己
      SpannableString ss = new SpannableString("我 发送了一条语音");
      ss.setSpan(new ForegroundColorSpan(MYSELF_COLOR),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ChannelMsgItem msgItem = new ChannelMsgItem.Builder().msg(ss).ownerAccountID(fromUser)
          .msgId(fromUser+msgID)
          .build();
      Scheduler.getInstance().add(addMsg(msgItem)).commit();
      return;
    }

    ChannelMsgItem.Builder builder = new ChannelMsgItem.Builder().msg(ginfo.formatMsg()).ownerAccountID(fromUser).ownerName(ginfo.sn).ownerPic(ginfo.sh)
        .msgId(fromUser+msgID)
        .voicePlaceholder(1)
        .fansLv(ginfo.getLv());
    List<VoiceInfo> datas = ginfo.formatVoice(msgID, fromUser);
    if(datas == null || datas.isEmpty())
    {
      return;
    }
    // Counted on a copy so that setUnreadMsgCount can compare it with the stored value. Clips
    // skipped by the gt check below add nothing to it.
    int tempCount = unreadMsgCount;
    // The chat item shows only the first vu entry's URL, with its length followed by a double
    // quote, for example 12 becomes 12".
    builder.setVoiceUrl(ginfo.vu.get(0).url).voiceDuration(ginfo.vu.get(0).vl+"\"");
    // 电台频道不排队播放语音
    if ("rt".equals(gt) == false) {
      synchronized (lock) {
        for (VoiceInfo data : datas) {
          data.channelType = gt;
          data.channel = gID;
          OnlineUser sender = onlineUserMap.get(fromUser);
          if(sender != null) {
            data.city = sender.cityStr;
          }
          if (data.isVip) {
            vipVoiceQueue.offer(data);
          } else {
            normalVoiceQueue.offer(data);
          }

          // While inactive the bound is 5. After each offer a queue that has reached 5 drops its
          // oldest clip, so each queue keeps at most four.
          int thres;
          if (!isActive.get()) {
            tempCount++;
            thres = 5;
          } else {
            thres = MAX_VOICE_COUNT;
          }
          if(vipVoiceQueue.size() >= thres){
            vipVoiceQueue.pollFirst();
          }
          if(normalVoiceQueue.size() >= thres){
            normalVoiceQueue.pollFirst();
          }

        }
        // vip优先
        if(currVoice==null)
        {
          if((currVoice = vipVoiceQueue.poll())==null){
            currVoice = normalVoiceQueue.poll();
          }
        }
      }
    }
    EventItem item = addMsg(builder.build());
    Scheduler.getInstance()
        .add(item)
        .add(setUnreadMsgCount(tempCount))
        .add(genEvent(EventChannelContent.TYPE_CHANNEL_VOICE, false))
        .commit();
  }

  /**
   * PLAY_STATUS_DEFAULT means the current clip has not finished, so the VOICE event is sent again.
   * OVER, FAIL and INTERRUPTED advance to the next clip, VIP first, and send the event only if one
   * was found. Other statuses change nothing. With no current clip, the next one is taken in the
   * same way.
   */
  void playOver() {
    synchronized (lock) {
      if (currVoice != null) {
        switch (currVoice.playStatus) {
          case VoiceInfo.PLAY_STATUS_DEFAULT:
            Scheduler.getInstance()
                .add(genEvent(EventChannelContent.TYPE_CHANNEL_VOICE, false))
                .commit();
            break;
          case VoiceInfo.PLAY_STATUS_OVER:
          case VoiceInfo.PLAY_STATUS_FAIL:
          case VoiceInfo.PLAY_STATUS_INTERRUPTED:
            currVoice = null;
            if((currVoice = vipVoiceQueue.poll())==null){
              currVoice = normalVoiceQueue.poll();
            }
            if(currVoice!=null)
            {
              Scheduler.getInstance()
                  .add(genEvent(EventChannelContent.TYPE_CHANNEL_VOICE, false))
                  .commit();
            }
            break;
        }
      } else {
        if((currVoice = vipVoiceQueue.poll())==null){
          currVoice = normalVoiceQueue.poll();
        }
        if(currVoice!=null) {
          Scheduler.getInstance().add(genEvent(EventChannelContent.TYPE_CHANNEL_VOICE, false)).commit();
        }
      }
    }
  }

  /**
   * Activation resets the unread count and re-sends the voice, tip, message list, radio URL and
   * user list events, so a UI that was showing another channel can rebuild. Deactivation only
   * trims the voice queues, under lock.
   */
  void setActiveStatus(boolean activeStatus) {
    isActive.set(activeStatus);
    if (activeStatus) {
      Scheduler.getInstance()
          .add(setUnreadMsgCount(0))
          .add(genEvent(EventChannelContent.TYPE_CHANNEL_VOICE, true))
          .add(genEvent(EventChannelContent.TYPE_CHANNEL_TP, true))
          .add(genEvent(EventChannelMsg.TYPE_CHANNEL_REPLACE_MSG, true))
          .add(genEvent(EventChannelContent.TYPE_CHANNEL_RADIO_URL, true))
          .add(genEvent(EventChannelUser.TYPE_CHANNEL_USER_REPLACE,true))
          .commit();
    } else {
      // 后台时只保留最近的几条语音
      synchronized (lock) {
        // Reused for both queues and cleared after each, so VIP clips never mix with normal ones.
        List<VoiceInfo> tmpList = new ArrayList<>(5);
        // normal voice
        if (normalVoiceQueue.size() > 5) {
          // With more than five queued, this loop runs for i = 0..5 and so keeps up to six
          // entries, taken from the newest end. They are re-added in their original order. For
          // example, queue 1..8 becomes 3,4,5,6,7,8.
          for (int i = 0; i <= 5; i++) {
            VoiceInfo voiceInfo = normalVoiceQueue.pollLast();
            if (voiceInfo == null) {
              break;
            }
            tmpList.add(0, voiceInfo);
          }
          normalVoiceQueue.clear();
          normalVoiceQueue.addAll(tmpList);
        }
        tmpList.clear();
        // vip voice
        if(vipVoiceQueue.size()>5)
        {
          for (int i = 0; i <= 5; i++) {
            VoiceInfo voiceInfo = vipVoiceQueue.pollLast();
            if (voiceInfo == null) {
              break;
            }
            tmpList.add(0, voiceInfo);
          }
          vipVoiceQueue.clear();
          vipVoiceQueue.addAll(tmpList);
        }
        tmpList.clear();
      }
    }
  }

  /**
   * Unlike the overload below, the message is given by the caller instead of read from a field,
   * and the result is never null.
   */
  private EventItem genEvent(int eventType, String msg, boolean isForUI) {
    return isForUI ?
        new EventItem.Builder().eventType(eventType).gt(gt).msg(msg).forUi().build()
        :
        new EventItem.Builder().eventType(eventType).gt(gt).msg(msg).forBackground().build();
  }

  // the event message is the channel field belonging to the event type; unknown types give null
  private EventItem genEvent(int eventType, boolean isForUI) {
    EventItem ret = null;

    EventItem.Builder builder = new EventItem.Builder()
        .eventType(eventType).gt(gt);

    switch (eventType) {
      case EventChannelContent.TYPE_CHANNEL_GTN:
        builder.msg(groupTypeName);
        break;

      case EventChannelContent.TYPE_CHANNEL_OL:
        builder.msg(onlineCount);
        break;

      case EventChannelContent.TYPE_CHANNEL_NOTICE:
        builder.msg(notice);
        break;

      case EventChannelContent.TYPE_CHANNEL_GID:
        builder.msg(isLgAndLongGid() ? gn : gID);
        break;

      case EventChannelContent.TYPE_CHANNEL_GN:
        builder.msg(gn);
        break;

      case EventChannelContent.TYPE_CHANNEL_TP:
        builder.msg(tip);
        break;

      case EventChannelContent.TYPE_CHANNEL_ORDER:
        builder.msg(order);
        break;

      case EventChannelContent.TYPE_CHANNEL_SYS:
        builder.msg(sys);
        break;

      case EventChannelContent.TYPE_CHANNEL_GH:
        builder.msg(groupHost);
        break;

      case EventChannelContent.TYPE_CHANNEL_GRID:
        builder.msg(grid);
        break;


      // GM, REPLACE_MSG, VOICE and USER_REPLACE events carry gt, not the field data.
      case EventChannelContent.TYPE_CHANNEL_GM:
        builder.msg(gt);
        break;

      case EventChannelMsg.TYPE_CHANNEL_REPLACE_MSG:
        builder.msg(gt);
        break;

      case EventChannelContent.TYPE_CHANNEL_UNREAD_MSG_COUNT:
        builder.msg(unreadMsgCount + "");
        break;
      case EventChannelContent.TYPE_CHANNEL_VOICE:
        builder.msg(gt);
        break;
      case EventChannelUser.TYPE_CHANNEL_USER_REPLACE:
          builder.msg(gt);
          break;
      case EventChannelContent.TYPE_CHANNEL_RADIO_TYPE:
        builder.msg(radioType);
        break;
      case EventChannelContent.TYPE_CHANNEL_RADIO_URL:
        builder.msg(radioUrl);
        break;
      default:

        builder = null;
        break;
    }

    // An unsupported type leaves builder null, and the caller gets null.
    if (builder != null) {
      ret = isForUI ? builder.forUi().build() : builder.forBackground().build();
    }
    return ret;
  }
}
