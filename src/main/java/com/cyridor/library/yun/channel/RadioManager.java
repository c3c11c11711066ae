/*
 * Keeps the state of one road-info radio channel: the channel description, a rank and counter
 * object, and a playlist of voice messages built from live socket messages and paged chat history.
 * Live messages from roadInfo wait in priorList, and increaseAndGetVoice moves them into voiceList
 * and plays them ahead of history. getChatHistory pages the server on a network thread and merges
 * results through insertHistory, which sorts them newest first. The two lists, currPlayingIndex
 * and expiredVoices are guarded by one lock, and changes are pushed to a single optional
 * RadioListChangeListener. init must succeed first, since most handlers ignore input while no
 * channel is set; quitRadio resets playlist state but keeps the channel.
 */
package com.cyridor.library.yun.channel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.cyridor.library.StringUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.channel.bean.VoiceInfo;
import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.cyridor.library.yun.net.http.response.LKData;
import com.cyridor.library.yun.net.http.response.RadioList;
import com.cyridor.library.yun.net.socket.data.chat.BaseInfo;
import com.cyridor.library.yun.net.socket.data.chat.RoadInfo;
import com.cyridor.library.yun.net.socket.data.chat.RoadInfoInvalid;
import com.cyridor.library.yun.net.socket.data.chat.ZanInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioManager {

    public static final String PLAY_TYPE_CHANNEL = "channel";
    public static final String PLAY_TYPE_STREAM = "stream";
    public static final String PLAY_TYPE_LIST = "list";
    public static final String RADIO_TYPE_RADIO = "radio";
    public static final String RADIO_TYPE_MUSIC = "list";
    public static final String RADIO_TYPE_LK = "lk";
    /**
     * Upper bound on voiceList; roadInfo and insertHistory drop entries from index 0 when it is
     * reached.
     */
    private static final int MAX_VOICE_LIST = 200;
    /**
     * insertHistory reports enough history once voiceList holds at least this many entries, and
     * that stops getChatHistory from fetching further pages.
     */
    private static final int MIN_LOOP_COUNT = 10;
    private volatile static RadioManager instance;
    /**
     * Set by init only after validation; null means no channel, and most handlers then ignore
     * incoming messages.
     */
    private RadioList radioList;
    private LKData lkData;
    /**
     * Next history page to request; advanced on the network thread by getChatHistory and reset to
     * 1 by quitRadio.
     */
    private int page = 1;
    /**
     * True while a history fetch is running, so at most one fetch loop runs at a time.
     */
    private final AtomicBoolean isFreshing = new AtomicBoolean(false);
    /**
     * Set once the server reports a zcount of zero or less; this stops increaseAndGetVoice from
     * prefetching more history until quitRadio clears it.
     */
    private final AtomicBoolean isAllTracked = new AtomicBoolean(false);
    /**
     * The playlist walked by currPlayingIndex; insertHistory sorts it by receiveTimeStamp, newest
     * first, and increaseAndGetVoice appends live items at its end.
     */
    private final List<VoiceInfo> voiceList = new ArrayList<>();
    /**
     * Live messages from roadInfo waiting to be played; increaseAndGetVoice drains it in arrival
     * order before it resumes the playlist.
     */
    private final List<VoiceInfo> priorList = new ArrayList<>();
    /**
     * Guards voiceList, priorList, currPlayingIndex and expiredVoices; listener callbacks made
     * inside these blocks run while it is held.
     */
    private final Object lock = new Object();
    /**
     * Receives playlist changes and counter updates; changeCurr(null) means nothing could be
     * played.
     */
    public interface RadioListChangeListener {
        void init(List<VoiceInfo> voiceInfoList);
        void add(List<VoiceInfo> voiceInfos);
        void add(VoiceInfo voiceInfo);
        void remove(VoiceInfo voiceInfo);
        void removeAll(List<VoiceInfo> voiceInfos);
        void changeCurr(VoiceInfo voiceInfo);
        void freshOver();
        void rank(LKData lkData);
        void likeNum(int likeNum);
        void helpNum(int helpNum);
        void newRoadInfo(int newRoadInfo);
        void upload(int upload);

        void dayRank(int rank);

        void monthRank(int rank);
    }
    /**
     * Single listener; setting a new one replaces the old.
     */
    private RadioListChangeListener listChangeListener;

    public static RadioManager getInstance() {
        if (instance == null) {
            synchronized (RadioManager.class) {
                if (instance == null) instance = new RadioManager();
            }
        }
        return instance;
    }

    private RadioManager() {
    }

    /**
     * Immediately replays the current playlist and, if known, the rank data, so a listener
     * attached late starts in sync. It is handed voiceList itself, not a copy.
     */
    public void setRadioListener(RadioListChangeListener listener) {
        listChangeListener = listener;
        if (listChangeListener != null) {
            listChangeListener.init(voiceList);
            if (lkData != null) {
                listChangeListener.rank(lkData);
            }
        }
    }

    /**
     * The first call keeps the given object, and later calls merge into it via refresh, so the
     * instance already given to the listener stays the one in use.
     */
    public void initRank(LKData lkData) {
        if (this.lkData == null) {
            this.lkData = lkData;
        } else {
            this.lkData.refresh(lkData);
        }
        if (listChangeListener != null) {
            listChangeListener.rank(this.lkData);
        }
    }

    /**
     * Only the first element is used. It is rejected when the radio or play type is empty, when a
     * channel play type has no channelID, or when a stream play type has no URL; other play types
     * need only the two types. On success the channel id, name, logo and description are queued as
     * UI events and dispatched.
     */
    public void init(List<RadioList> radioLists) {
        RadioList list = radioLists.get(0);
        if (list == null) {
            return;
        }
        if (StringUtils.isEmpty(list.radioType) || StringUtils.isEmpty(list.playType)) return;
        if (PLAY_TYPE_CHANNEL.equalsIgnoreCase(list.playType)) {
            if (StringUtils.isEmpty(list.channelID)) return;
        } else if (PLAY_TYPE_STREAM.equalsIgnoreCase(list.playType)) {
            if (StringUtils.isEmpty(list.surl)) return;
        }
        this.radioList = list;
        Scheduler.getInstance()
                .add(genEvent(EventRadio.TYPE_RADIO_ID, true))
                .add(genEvent(EventRadio.TYPE_RADIO_NAME, true))
                .add(genEvent(EventRadio.TYPE_RADIO_LOGO, true))
                .add(genEvent(EventRadio.TYPE_RADIO_DESC, true))
                .commit();
    }

    /**
     * Clears all playlist and paging state under the lock so the next getChatHistory starts again
     * from page 1; radioList, lkData and the listener are kept.
     */
    public void quitRadio(String currGroup) {
        synchronized (lock) {
            voiceList.clear();
            priorList.clear();
            currPlayingIndex = -1;
            expiredVoices.clear();
            page = 1;
            isFreshing.set(false);
            isAllTracked.set(false);
        }
    }

    public boolean hasRadioList() {
        return radioList != null;
    }

    /**
     * Falls back to lk when no channel is set or its radio type is empty.
     */
    public String getRadioType() {
        if (radioList != null && !StringUtils.isEmpty(radioList.radioType)) {
            return radioList.radioType;
        }
        return RADIO_TYPE_LK;
    }

    public String getPlayType() {
        if (radioList != null && !StringUtils.isEmpty(radioList.playType)) {
            return radioList.playType;
        }
        return null;
    }

    public String getChannelId() {
        return radioList != null ? radioList.channelID : null;
    }

    public String getStreamUrl() {
        return radioList != null ? radioList.surl : null;
    }

    public boolean isLoop() {
        return radioList != null && radioList.loop;
    }

    /**
     * Counts a like only when it belongs to the current channel and is addressed to the logged-in
     * account; the like count is then incremented and pushed. Returns false when any check fails,
     * including when no rank data has arrived yet.
     */
    public boolean interruptZan(BaseInfo<ZanInfo> info) {
        if (lkData != null
                && radioList != null
                && info.groupID.equals(radioList.channelID)
                && !StringUtils.isEmpty(info.msgObj.toAccountID)
                && info.msgObj.toAccountID.equals(MtNetUtil.getInstance().getAccountID())) {
            lkData.getZan++;
            if (listChangeListener != null) {
                listChangeListener.likeNum(lkData.getZan);
            }
            return true;
        }
        return false;
    }

    /**
     * Expects a JSON object with gID and count; for the current channel, count is added to
     * helpNum, so helpNum 3 with count 2 gives 5. Parse errors are printed and otherwise ignored.
     */
    public void interruptCount(String info) {
        try {
            JSONObject jsonObject = new JSONObject(info);
            if (jsonObject.has("gID")) {
                String group = jsonObject.getString("gID");
                if (lkData != null && radioList != null && !StringUtils.isEmpty(group) && group.equals(radioList.channelID)) {
                    if (jsonObject.has("count")) {
                        int count = jsonObject.getInt("count");
                        lkData.helpNum += count;
                        if (listChangeListener != null) {
                            listChangeListener.helpNum(lkData.helpNum);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a live road message for the current channel into a VoiceInfo and queues it in
     * priorList; it only enters voiceList when increaseAndGetVoice plays it. A message sent by the
     * logged-in account also bumps myUpload and newInfo.
     */
    public void roadInfo(BaseInfo<RoadInfo> info) {
        if (radioList != null &&
                info.groupID.equals(radioList.channelID)) {
            synchronized (lock) {
                VoiceInfo voiceInfo = info.msgObj.formatVoice(info.fromUser, info.msgTime, info.msgID);
                if (voiceInfo != null) {
                    voiceInfo.channel = info.groupID;
                    if (lkData != null
                            && !StringUtils.isEmpty(info.fromUser)
                            && info.fromUser.equals(MtNetUtil.getInstance().getAccountID())) {
                        lkData.myUpload++;
                        lkData.newInfo++;
                    }
                    // Keeps voiceList within MAX_VOICE_LIST by dropping index 0; the new item goes
                    // to priorList, so this makes room for when it is moved over.
                    if (voiceList.size() >= MAX_VOICE_LIST) {
                        voiceList.remove(0);
                    }
                    // Clamps the timestamp so it is never older than the last playlist entry: a
                    // message received at 100 with a last entry at 150 gets 150.
                    int timeStamp = voiceInfo.receiveTimeStamp;
                    if (!voiceList.isEmpty()) {
                        timeStamp = Math.max(timeStamp, voiceList.get(voiceList.size() - 1).receiveTimeStamp);
                    }
                    voiceInfo.receiveTimeStamp = timeStamp;
                    priorList.add(voiceInfo);
                    if (listChangeListener != null) {
                        listChangeListener.add(voiceInfo);
                        if (lkData != null) {
                            listChangeListener.upload(lkData.myUpload);
                            listChangeListener.newRoadInfo(lkData.newInfo);
                        }
                    }
                }
            }
        } else {
            JMLog.e("not curr road channel msg");
        }
    }

    /**
     * Removes a recalled message by msgID, searching the playlist first and then the pending list.
     * Each loop returns right after its removal, so the for-each iterator is never advanced after
     * the list changes.
     */
    public void roadInfoInvalid(BaseInfo<RoadInfoInvalid> info) {
        if (radioList != null &&
                info.groupID.equals(radioList.channelID) &&
                !StringUtils.isEmpty(info.msgObj.msgID)) {
            JMLog.i("start recall");
            synchronized (lock) {
                if (!voiceList.isEmpty()) {
                    for (VoiceInfo voiceInfo : voiceList) {
                        JMLog.i("up : " + voiceInfo.msgID);
                        if (info.msgObj.msgID.equals(voiceInfo.msgID)) {
                            voiceList.remove(voiceInfo);
                            JMLog.i("true 1");
                            if (listChangeListener != null) {
                                listChangeListener.remove(voiceInfo);
                            }
                            return;
                        }
                    }
                }
                if (!priorList.isEmpty()) {
                    for (VoiceInfo voiceInfo : priorList) {
                        JMLog.i("down : " + voiceInfo.msgID);
                        if (info.msgObj.msgID.equals(voiceInfo.msgID)) {
                            priorList.remove(voiceInfo);
                            JMLog.i("true 0");
                            if (listChangeListener != null) {
                                listChangeListener.remove(voiceInfo);
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-sends the chosen radio events; genEvent yields null for types other than id, name, logo
     * and description, and Scheduler.add drops nulls.
     */
    public void positiveNotify(ArrayList<Integer> posivtiveTypes) {
        if (posivtiveTypes == null || posivtiveTypes.isEmpty()) return;
        for (int type : posivtiveTypes) Scheduler.getInstance().add(genEvent(type, true));
        Scheduler.getInstance().commit();
    }

    /**
     * Builds an event tagged with the channel id whose message is the matching radioList field;
     * returns null when no channel is set or the type is not one of the four handled.
     */
    private EventItem genEvent(int eventType, boolean isUiTask) {
        if (radioList == null) return null;
        EventItem.Builder builder = new EventItem.Builder().eventType(eventType).gt(radioList.channelID);
        switch (eventType) {
            case EventRadio.TYPE_RADIO_ID:
                builder.msg(radioList.channelID);
                break;
            case EventRadio.TYPE_RADIO_NAME:
                builder.msg(radioList.radioName);
                break;
            case EventRadio.TYPE_RADIO_LOGO:
                builder.msg(radioList.radioLogo);
                break;
            case EventRadio.TYPE_RADIO_DESC:
                builder.msg(radioList.radioDesc);
                break;
            default:
                builder = null;
                break;
        }
        if (builder != null) {
            // isUiTask picks the UI or the background queue in Scheduler.
            return (isUiTask ? builder.forUi() : builder.forBackground()).build();
        }
        return null;
    }

    /**
     * Loads history pages on the network executor until enough voices are held or no pages remain.
     * If a fetch is already running it only calls freshOver, so callers get freshOver in that case
     * as well.
     */
    public void getChatHistory(final String channelId) {
        if (isFreshing.compareAndSet(false, true)) {
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        final JsonUtils.Result result = NetWrapper.getChatHistory(channelId, page, true);
                        // Code 0 means success, and result.msg then holds a JSON object with
                        // zcount and list, where list is itself a JSON string.
                        if ("0".equals(result.code)) {
                            String listJson = null;
                            boolean hasNext = false;
                            try {
                                JSONObject jsonObject = new JSONObject(result.msg);
                                // A zcount of zero or less marks history as exhausted, while a
                                // positive value advances page and allows one more iteration. When
                                // zcount is absent, hasNext stays false and this page is the last
                                // one fetched.
                                if (jsonObject.has("zcount")) {
                                    int zcount = jsonObject.getInt("zcount");
                                    if (zcount <= 0) {
                                        isAllTracked.set(true);
                                        isFreshing.set(false);
                                        JMLog.i("no more data");
                                        if (listChangeListener != null) {
                                            listChangeListener.freshOver();
                                        }
                                        break;
                                    } else {
                                        page++;
                                        hasNext = true;
                                    }
                                }
                                if (jsonObject.has("list")) {
                                    listJson = jsonObject.getString("list");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (StringUtils.isEmpty(listJson)) {
                                isFreshing.set(false);
                                if (listChangeListener != null) {
                                    listChangeListener.freshOver();
                                }
                                break;
                            } else {
                                final List<BaseInfo<RoadInfo>> baseInfoList = new ArrayList<>();
                                // Only entries whose msgType is roadInfo are kept; other types are
                                // logged and skipped.
                                JsonArray jsonArray = new JsonParser().parse(listJson).getAsJsonArray();
                                for (JsonElement element : jsonArray) {
                                    JsonObject jsonObject = element.getAsJsonObject();
                                    if (jsonObject.has("msgType")) {
                                        JsonElement jsonElement = jsonObject.get("msgType");
                                        if (jsonElement != null) {
                                            final String type = jsonElement.getAsString();
                                            if (type != null && type.equals("roadInfo")) {
                                                final BaseInfo<RoadInfo> baseInfo = GsonUtils.getGson().fromJson(element, new TypeToken<BaseInfo<RoadInfo>>() {
                                                }.getType());
                                                baseInfoList.add(baseInfo);
                                            } else {
                                                JMLog.d("skip type");
                                            }
                                        } else {
                                            JMLog.d("can't get type");
                                        }
                                    } else {
                                        JMLog.d("no type");
                                    }
                                }
                                // not enough voices yet, load the next page
                                if ((baseInfoList.isEmpty() || !insertHistory(baseInfoList)) && hasNext) continue;
                                // Reached when insertHistory reported at least MIN_LOOP_COUNT
                                // voices, or when there is no next page.
                                isFreshing.set(false);
                                if (listChangeListener != null) {
                                    listChangeListener.freshOver();
                                }
                            }
                        } else if ("-1".equals(result.code)) {
                            isFreshing.set(false);
                            if (listChangeListener != null) {
                                listChangeListener.freshOver();
                            }
                        } else {
                            isFreshing.set(false);
                            if (listChangeListener != null) {
                                listChangeListener.freshOver();
                            }
                        }
                        break;
                    }
                }
            });

        } else {
            if (listChangeListener != null) {
                listChangeListener.freshOver();
            }
        }
    }

    /**
     * Converts history messages for the current channel into VoiceInfo objects, merges them into
     * voiceList and reports them to the listener. Returns true when voiceList then holds at least
     * MIN_LOOP_COUNT entries.
     */
    private boolean insertHistory(List<BaseInfo<RoadInfo>> baseInfoList) {
        boolean isEnough = false;
        List<VoiceInfo> voiceInfoList = new ArrayList<>();
        for (BaseInfo<RoadInfo> info : baseInfoList) {
            if (radioList != null &&
                    !StringUtils.isEmpty(info.groupID) &&
                    info.groupID.equals(radioList.channelID) &&
                    !StringUtils.isEmpty(info.msgID)) {
                VoiceInfo voiceInfo = info.msgObj.formatVoice(info.fromUser, info.msgTime, info.msgID);
                if (voiceInfo != null) {
                    voiceInfo.channel = info.groupID;
                    voiceInfoList.add(voiceInfo);
                }
            } else {
                JMLog.e("not curr road channel msg");
            }
        }
        synchronized (lock) {
            // Trims before merging: with 195 held and 10 new, the loop runs for rem from 5 down to
            // 0 and removes 6 from index 0, leaving 189 plus the 10 new.
            if (voiceList.size() + voiceInfoList.size() >= MAX_VOICE_LIST) {
                for (int rem = voiceList.size() + voiceInfoList.size() - MAX_VOICE_LIST; rem >= 0; rem--) {
                    voiceList.remove(0);
                }
            }
            // The playing item is looked up again after the sort so currPlayingIndex follows it to
            // its new position; if it is no longer found, playback moves to index 0.
            VoiceInfo currPlay = null;
            if (!voiceList.isEmpty() && currPlayingIndex < voiceList.size() && currPlayingIndex >= 0) {
                currPlay = voiceList.get(currPlayingIndex);
            }
            voiceList.addAll(voiceInfoList);
            // Sorts by receiveTimeStamp descending, so index 0 holds the newest. Collections.sort
            // is stable, so items with equal timestamps keep their order.
            Collections.sort(voiceList, new Comparator<VoiceInfo>() {
                @Override
                public int compare(VoiceInfo o1, VoiceInfo o2) {
                    if (o1.receiveTimeStamp == o2.receiveTimeStamp) return 0;
                    return o1.receiveTimeStamp > o2.receiveTimeStamp ? -1 : 1;
                }
            });
            if (currPlay != null) {
                currPlayingIndex = voiceList.indexOf(currPlay);
                if (currPlayingIndex < 0) currPlayingIndex = 0;
            }
            if (listChangeListener != null) {
                listChangeListener.add(voiceInfoList);
            }
            if (voiceList.size() >= MIN_LOOP_COUNT) isEnough = true;
        }
        return isEnough;
    }

    /**
     * Index into voiceList of the item last returned by increaseAndGetVoice, or -1 before the
     * first call. It is decremented after a removal so the next increment lands on the item that
     * moved into the slot.
     */
    private int currPlayingIndex = -1;
    /**
     * Expired items collected during one increaseAndGetVoice call, reported to the listener as a
     * batch.
     */
    private final List<VoiceInfo> expiredVoices = new ArrayList<>();

    /**
     * Returns the voice string of the next playable item, or null. Pending live items come first:
     * each is moved from priorList to voiceList, and the first one with a voice is played.
     * Otherwise the playlist is walked forward from currPlayingIndex, wrapping to 0, removing
     * expired items and skipping items without a voice, for at most one pass.
     */
    public String increaseAndGetVoice() {
        synchronized (lock) {
            // Clears currUsing on both the last entry and the current one, because a live item
            // played earlier is appended at the end without moving currPlayingIndex.
            if (!voiceList.isEmpty()) {
                VoiceInfo currPlay = voiceList.get(voiceList.size() - 1);
                if (currPlay != null) currPlay.currUsing = false;
                if (currPlayingIndex < voiceList.size() && currPlayingIndex >= 0) {
                    currPlay = voiceList.get(currPlayingIndex);
                    if (currPlay != null) currPlay.currUsing = false;
                }
            }
            while (!priorList.isEmpty()) {
                VoiceInfo priorVoice = priorList.remove(0);
                if (!StringUtils.isEmpty(priorVoice.voice)) {
                    priorVoice.currUsing = true;
                    if (listChangeListener != null) {
                        listChangeListener.changeCurr(priorVoice);
                    }
                    voiceList.add(priorVoice);
                    return priorVoice.voice;
                } else {
                    voiceList.add(priorVoice);
                    // no play
                }
            }
            expiredVoices.clear();
            int skipped = 0;
            // skipped counts only the items kept without a voice, while removals shrink the list,
            // so the loop ends once each remaining item has been checked or the list is empty.
            while (!voiceList.isEmpty() && skipped < voiceList.size()) {
                currPlayingIndex++;
                if (currPlayingIndex >= voiceList.size() || currPlayingIndex < 0) currPlayingIndex = 0;
                // compareAndSet(false, false) acts here as a test that the flag is false. When the
                // index comes within five of the end, as with size 20 and index 15, the next
                // history page is requested early.
                if ((isAllTracked.compareAndSet(false, false)
                        && isFreshing.compareAndSet(false, false)
                        && (voiceList.size() - currPlayingIndex <= 5))
                        && radioList != null && !StringUtils.isEmpty(radioList.channelID))
                    getChatHistory(radioList.channelID);
                VoiceInfo voiceInfo = voiceList.get(currPlayingIndex);
                // invalidTime is compared in seconds; zero or a negative value means the item
                // never expires.
                if (voiceInfo.invalidTime > 0 && voiceInfo.invalidTime <= System.currentTimeMillis() / 1000) {
                    voiceInfo = voiceList.remove(currPlayingIndex);
                    currPlayingIndex--; // --removed
                    if (listChangeListener != null && voiceInfo != null) {
                        expiredVoices.add(voiceInfo);
                    }
                } else {
                    if (!StringUtils.isEmpty(voiceInfo.voice)) {
                        voiceInfo.currUsing = true;
                        if (listChangeListener != null) {
                            if (!expiredVoices.isEmpty()) {
                                listChangeListener.removeAll(new ArrayList<>(expiredVoices));
                            }
                            listChangeListener.changeCurr(voiceInfo);
                        }
                        return voiceInfo.voice;
                    }
                    skipped++;
                }
            }
            // When nothing is playable, expired items are reported to the listener together, 2
            // seconds later.
            final List<VoiceInfo> removed = new ArrayList<>(expiredVoices);
            // Expired items are copied because expiredVoices is cleared on the next call; the
            // delayed task runs on the scheduler outside the lock.
            AppExecutors.getInstance().scheduler().schedule(new Runnable() {
                @Override
                public void run() {
                    if (listChangeListener != null) {
                        listChangeListener.removeAll(removed);
                    }
                }
            }, 2000, TimeUnit.MILLISECONDS);
        }
        // Runs after the lock is released and is reached only when nothing could be played.
        if (listChangeListener != null) {
            listChangeListener.changeCurr(null);
        }
        return null;
    }

    /**
     * Removes the item at currPlayingIndex and steps the index back so the next
     * increaseAndGetVoice plays the item that moved into its place. Does nothing when the index is
     * out of range, such as -1 before any play.
     */
    public void deleteCurrVoice() {
        synchronized (lock) {
            if (!voiceList.isEmpty() && currPlayingIndex < voiceList.size() && currPlayingIndex >= 0) {
                VoiceInfo voiceInfo = voiceList.remove(currPlayingIndex);
                currPlayingIndex--; // --removed
                if (listChangeListener != null && voiceInfo != null) {
                    listChangeListener.remove(voiceInfo);
                }
            }
        }
    }

}
