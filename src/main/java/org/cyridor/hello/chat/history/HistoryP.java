/*
 * Loads history for the current group page by page on the network executor and forwards live voice
 * messages to the view. getChatHistory holds isFreshing for the whole request so only one fetch
 * runs at a time, and each return inside the loop reports to the view, when present, and releases
 * the flag. nextPage is kept across calls, so each refresh continues from the page after the last
 * one reached. Between resume and pause the presenter is registered for channel voice events, and
 * update turns each one into an insertNew call.
 */
package org.cyridor.hello.chat.history;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.cyridor.library.StringUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.yun.channel.ChannelManager;
import com.cyridor.library.yun.channel.EventChannelContent;
import com.cyridor.library.yun.channel.Observable;
import com.cyridor.library.yun.channel.ObserverChannelContent;
import com.cyridor.library.yun.channel.bean.VoiceInfo;
import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.cyridor.library.yun.net.socket.data.chat.BaseInfo;
import com.cyridor.library.yun.net.socket.data.chat.GroupVoiceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryP implements IHistoryContract.Presenter, ObserverChannelContent {
    private EventChannelContent event = null;
    private final IHistoryContract.View view;
    /**
     * Page to request next; it starts at 1 and only moves forward, by one for each response
     * carrying a positive zcount.
     */
    private int nextPage = 1;
    /**
     * True while a fetch runs; the compareAndSet in getChatHistory makes a second call during that
     * time return at once without fetching.
     */
    private final AtomicBoolean isFreshing = new AtomicBoolean(false);
    HistoryP(IHistoryContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        // start and stop both clear ChannelManager's current history voice.
        ChannelManager.getInstance().clearCurrHistoryVoice();
    }

    @Override
    public void resume() {
        // A new event is built on each resume and kept so pause unregisters that same instance.
        event = new EventChannelContent.Builder()
                .observerCurr(this)
                .type(EventChannelContent.TYPE_CHANNEL_VOICE)
                .notifyOnUi()
                .build();
        Observable.getInstance().register(event);
    }

    @Override
    public void pause() {
        Observable.getInstance().unregister(event);
    }

    @Override
    public void stop() {
        ChannelManager.getInstance().clearCurrHistoryVoice();
    }

    @Override
    public void getChatHistory() {
        //拿到历史消息返回的
        if (isFreshing.compareAndSet(false,true)) {
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    // When a page parses but holds no groupVoice entry, the loop asks again with
                    // the advanced page number, and ends if the page number did not advance.
                    while (true) {
                        // Page number before the request, compared at the end to see whether this
                        // response advanced nextPage.
                        final int page = nextPage;
                        JsonUtils.Result result = NetWrapper
                            .getChatHistory(ChannelManager.getInstance().getCurrGid(),
                                    nextPage,true);
                        // Any code but "0" ends the fetch: "-1" gets a retry prompt, every other
                        // code a network-error message.
                        if (!"0".equals(result.code)) {
                            if ("-1".equals(result.code)) {
                                if (view != null) {
                                    view.showMsg("获取历史记录失败，请重试");
                                }
                                isFreshing.set(false);
                            } else {
                                if (view != null) {
                                    view.showMsg("网络异常");
                                }
                                isFreshing.set(false);
                            }
                            return;
                        }
                        String historyJson = null;
                        try {
                            JSONObject obj = new JSONObject(result.msg);
                            if (obj.has("zcount")) {
                                int zcount = obj.getInt(
                                    "zcount");
                                // A zcount of zero or less ends the fetch with a no-more-history
                                // message; a positive value moves nextPage on even if this page
                                // later yields no usable entries.
                                if (zcount <= 0) {
                                    if (view != null) {
                                        view.showMsg("没有历史记录了");
                                    }
                                    isFreshing.set(false);
                                    return;
                                }
                                nextPage++;
                            }
                            if (obj.has("list")) {
                                // The list arrives as a JSON string and is parsed again with Gson
                                // below.
                                historyJson = obj.getString("list");
                            }
                        } catch (JSONException e) {
                            // A parse failure leaves historyJson null, which the check below
                            // reports as a failed fetch.
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (StringUtils.isEmpty(historyJson)) {
                            if (view != null) {
                                view.showMsg("获取历史记录失败");
                            }
                            isFreshing.set(false);
                            return;
                        }

                        List<BaseInfo<GroupVoiceInfo>> histories = new ArrayList<>();
                        // Each array element must be a JSON object; only entries whose msgType is
                        // exactly groupVoice are converted to BaseInfo of GroupVoiceInfo, the rest
                        // are logged and skipped.
                        JsonElement listElement = new JsonParser().parse(historyJson);
                        JsonArray array = listElement.getAsJsonArray();
                        for (JsonElement element : array) {
                            JsonObject obj = element.getAsJsonObject();
                            //有msgType
                            if (obj.has("msgType")) {
                                //拿到msgType
                                JsonElement msgTypeElement = obj.get("msgType");
                                if (msgTypeElement == null) {
                                    JMLog.d("can't get type");
                                } else {
                                    //判断type是否为"groupVoice"
                                    String type = msgTypeElement.getAsString();
                                    if (type != null && type.equals("groupVoice"))
                                    {
                                        histories.add(
                                            GsonUtils.getGson().fromJson(element,
                                                    new TypeToken<BaseInfo<GroupVoiceInfo>>() {

                                                    }.getType())
                                        );
                                    } else {
                                        JMLog.d("skip type");
                                    }
                                }
                            } else {
                                JMLog.d("no type");
                            }
                        }
                        // A page with at least one voice entry ends the fetch; the view merges it
                        // into its list in time order.
                        if (view != null && !histories.isEmpty()) {
                            view.insertHistory(histories);
                            isFreshing.set(false);
                            return;
                        }
                        // Example: with nextPage 1, a response with zcount 5 but only other
                        // message types leaves nextPage at 2, so the loop requests page 2. A
                        // response without zcount leaves nextPage at 1, equal to page, and the
                        // fetch ends with the no-more-history message.
                        if (nextPage == page) {
                            if (view != null) {
                                view.showMsg("没有历史记录了");
                            }
                            isFreshing.set(false);
                            return;
                        }
                    }
                }
            });

        }
    }

    @Override
    public void update(int type, String action, String actionCont) {
        // Events with no content, or arriving with no view, are ignored.
        if (view == null || StringUtils.isEmpty(actionCont)) {
            return;
        }

        if (type == EventChannelContent.TYPE_CHANNEL_VOICE) {
            // The event text is not parsed; the voice comes from ChannelManager, is marked as
            // played over and shown through insertNew, and playOver is called even when there was
            // no current voice.
            VoiceInfo voice = ChannelManager.getInstance().getCurrVoice();
            if (voice != null) {
                voice.playStatus = VoiceInfo.PLAY_STATUS_OVER;
                view.insertNew(voice);
            }
            ChannelManager.getInstance().playOver();
        }
    }

}
