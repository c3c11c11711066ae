/*
 * Holds one process-wide object, reached through getInstance, that keeps the signed-in user's
 * session fields, the current channel and four bounded voice queues. Server messages enter through
 * dispatchNewMsg, which first stores them as local records with saveMessage and then passes the
 * raw type and JSON text to the registered listener. If no listener is set, it retries once after
 * five seconds. Voices enter through enqueueVoice, which stamps them with the current channel and
 * routes them to the VIP or normal queue, moving an evicted entry to a backup queue when
 * backupEnabled is set. pollNextVoice drains the four queues under voiceLock in a fixed priority
 * order.
 */
package org.cyridor.hello.service;

import android.text.Spannable;

import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.channel.OnlineUser;
import com.cyridor.library.yun.channel.bean.VoiceInfo;
import com.cyridor.library.yun.gps.TracingGpsInfo;
import com.cyridor.library.yun.gps.TracingRoute;

import com.cyridor.library.StringUtils;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.hello.service.model.ServiceMessage;
import org.cyridor.hello.service.model.ServiceUserInfo;
import org.cyridor.hello.service.model.ServiceProfile;
import org.cyridor.hello.service.db.EntityQuery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云端服务对象
 * 
 */
public class Service {
	/**
	 * Scale between degrees and integer micro-degrees. updateAdjustedLocation multiplies
	 * coordinates by 1E6, matching this value, and because it is a long, offset products computed
	 * with it are done in long arithmetic.
	 */
	public static final long MICROS_PER_UNIT = 1000000;
	// voice
	/** 专用于保存VOIP的发布队列 */
	public BlockingQueue<VoiceInfo> vipQueue;
	/** 专用于保存圈内成员的发布队列 */
	public BlockingQueue<VoiceInfo> normalQueue;
	/** 专用于保存VOIP的发布队列(备用) */
	public BlockingQueue<VoiceInfo> vipBackupQueue;
	/** 专用于保存圈内成员的发布队列(备用) */
	public BlockingQueue<VoiceInfo> normalBackupQueue;
	/** 频道类型 */
	public String channelType;
	/** 用户当前所在onlinechannel,服务封装为"服务类型","服务组ID" */
	public String channel;

	/** 用户姓名 */
	public String userName;
	/** 用户头像 */
	public String userHead;
	/** 用户ID */
	public String userId;
	/** 会话ID */
	public String sessionId;
	/** 终端ID */
	public String deviceId;
	/** 用户公钥 */
	public String token;

	/** 服务组ID */
	public String groupId;
	/** 用户当前所在售卖服务 */
	public String extraInfo;
	/** 是否开启备用队列 */
	public boolean backupEnabled = false;
	/**
	 * Receives callbacks from dispatchNewMsg; while it is null, dispatchNewMsg defers delivery by
	 * five seconds. enqueueVoice only counts pending voices while it is set.
	 */
	public OnServiceContentChangeListener contentListener;
	/** 服务器地址 */
	public String serverAddress;
	/** 服务器端口 */
	public String serverPort;
	/** 我的服务组ID列表，含服务类型与组ID的拼接为一体化的字符串 */
	public List<String> channelIds;
	/** 偏移量设置，格式为 "经度偏移|纬度偏移" */
	public String offsetConfig;
	public ConcurrentHashMap<String, OnlineUser> onlineUserMap;
	public List<Spannable> msgList;
	public OnlineUser currentUser;
	public boolean running = true;
	/** 在排队中的语音 */
	public int pendingCount = 0;
	public static final int MAX_SIZE = 100;
	public static final int TYPE_NEGATIVE_ONE = -1;
	public static final int TYPE_ZERO = 0;
	public static final int TYPE_ONE = 1;

	/**
	 * Lazily filled by getInstance; until the first call it is null.
	 */
	public static Service instance;
	public VoiceInfo currentVoice;
	/** 当前语音播放锁 */
	public final Object voiceLock = new Object();
	/**
	 * saveMessage compares the incoming type against these strings to pick a parsing branch. A
	 * type matching none of them is not stored, but dispatchNewMsg still passes it to the
	 * listener.
	 */
	public String userStateType = "userState";
	public String groupMapType = "groupMap";
	public String groupTextType = "groupText";
	public String groupPicType = "groupPic";
	public String groupVideoType = "groupVideo";
	public String groupVoiceType = "groupVoice";
	/**
	 * 经度偏移量
	 */
	public int lngOffset = 10000;
	/**
	 * 纬度偏移量
	 */
	public int latOffset = 10000;
	/**
	 * Shifted coordinates in micro-degrees written by updateAdjustedLocation. They stay 0 until a
	 * location with a positive longitude or latitude has been read.
	 */
	public long adjustedLng = 0;
	public long adjustedLat = 0;

	public AtomicBoolean loadingFlag = new AtomicBoolean(false);
	public AtomicBoolean pollingFlag = new AtomicBoolean(false);

	/**
	 * Converts the picture location from degrees to micro-degrees, then moves longitude down and
	 * latitude up by offset * 1000000 / 200000, which is offset * 5 micro-degrees. With the
	 * default offset 10000 and longitude 116.0: lng = 116000000, and adjustedLng = 116000000 -
	 * 50000 = 115950000. It returns false and leaves the stored values untouched when neither
	 * coordinate is positive.
	 */
	private boolean updateAdjustedLocation() {
		TracingGpsInfo picLocation = TracingRoute.requestPicLocation();
		long lng = (long) (picLocation.getLon() * 1E6);
		long lat = (long) (picLocation.getLat() * 1E6);

		if (lng > 0 || lat > 0) {
			// Multiplying by the long constant before dividing keeps the exact result: the int
			// offset is promoted to long, so 10000 * 1000000 does not overflow int.
			adjustedLng = (lng - this.lngOffset * MICROS_PER_UNIT / (100 * 2000));
			adjustedLat = (lat + this.latOffset * MICROS_PER_UNIT / (100 * 2000));
			return true;
		}
		return false;
	}

	/**
	 * 单例获取
	 */
	public synchronized static Service getInstance() {
		// The method is synchronized on the class, so concurrent first calls still create just one
		// instance.
		if (instance == null) {
			instance = new Service();
		}
		return instance;
	}

	/**
	 * Splits offsetConfig on a literal '|', escaped because split takes a regex, and applies the
	 * parts only when there are exactly two. For example, "200|300" sets lngOffset 200 and
	 * latOffset 300, while "200" keeps the current values. If either part is not an integer, both
	 * revert to 10000, including a first part that was already applied.
	 */
	private void parseOffsets() {
		String[] split = null;
		if (!StringUtils.isEmpty(offsetConfig)) {
			split = offsetConfig.split("\\|");
		}
		try {
			if (split != null && split.length == 2) {
				lngOffset = Integer.valueOf(split[0]);
				latOffset = Integer.valueOf(split[1]);
			}
		} catch (NumberFormatException e) {
			lngOffset = 10000;
			latOffset = 10000;
			e.printStackTrace();
		}

	}

	/**
	 * Empty input and a value equal to the current one are ignored, so offsets are reparsed only
	 * on a real change, and an empty string cannot clear the configuration.
	 */
	public void setOffsetConfig(String configs) {
		if (!StringUtils.isEmpty(configs)
				&& (offsetConfig == null || !configs.equals(offsetConfig))) {
			offsetConfig = configs;
			parseOffsets();
		}
	}

	public void setOnServiceContentChangeListener(OnServiceContentChangeListener listener) {
		contentListener = listener;
	}

	public void setUserHead(String url) {
		userHead = url;
	}

	/**
	 * 创建当前用户的档案对象
	 */
	public ServiceProfile createProfile() {
		// Builds the profile from the field values at call time; fields not yet assigned are
		// passed as null.
		return new ServiceProfile(channelType, userName,
				userHead, channel, groupId, userId, token, backupEnabled);
	}

	/**
	 * 接收到服务器一个新的消息时的监听器回调函数
	 */
	public interface OnServiceContentChangeListener {
		/**
		 * 当消息有变动时触发
		 */
		void onMsgChanged(String channelId, List<Spannable> list);

		void onNewVoice(String channelId, VoiceInfo voiceInfo);

		/**
		 * 接收到一个新消息时的回调函数
		 */
		void onNewMsg(String type, String message);
	}

	/**
	 * Each branch reads msgTime, fromUser and groupID from the outer object and the payload from
	 * msgObj, a JSON string that is parsed a second time. Missing keys fall back to empty strings.
	 * A JSONException is logged and not rethrown, so nothing from the failing point onward is
	 * saved.
	 */
	private void saveMessage(String type, String content) {
		if (type.equals(userStateType)) {
			String msgTime = "";
			String fromUser = "";
			String groupId = "";
			ServiceUserInfo serviceUserInfo = new ServiceUserInfo();
			JSONObject userState;
			try {
				userState = new JSONObject(content);
				if (userState.has("msgTime")) {
					msgTime = userState.getString("msgTime");
				}
				if (userState.has("fromUser")) {
					fromUser = userState.getString("fromUser");
				}
				if (userState.has("groupID")) {
					groupId = userState.getString("groupID");
				}
				if (userState.has("msgObj")) {
					String msgObj = userState.getString("msgObj");
					JSONObject userInfo = new JSONObject(msgObj);
					// st defaults to 2 when the key is absent, so a userState without st takes the
					// delete branch below.
					int st = 2;
					String userID = "";
					String un = "";
					String uh = "";
					String lng = "";
					String lat = "";
					String userType = "";
					String gID = "";
					if (userInfo.has("st")) {
						st = userInfo.getInt("st");
					}
					if (userInfo.has("userID")) {
						userID = userInfo.getString("userID");
					}
					if (userInfo.has("un")) {
						un = userInfo.getString("un");
					}
					if (userInfo.has("uh")) {
						uh = userInfo.getString("uh");
					}
					if (userInfo.has("lng")) {
						lng = userInfo.getString("lng");
					}
					if (userInfo.has("lat")) {
						lat = userInfo.getString("lat");
					}
					if (userInfo.has("userType")) {
						userType = userInfo.getString("userType");
					}
					if (userInfo.has("gID")) {
						gID = userInfo.getString("gID");
					}
					// st == 1 adds the member to the local user table; any other value deletes the
					// row that matches both userID and gID.
					if (st == 1) {
						List list = EntityQuery.query(
								ServiceUserInfo.class);
						// Insertion starts allowed only for accounts other than the current one.
						// The scan then cancels it if a row with the same account and channel
						// already exists, so each pair is stored once.
						boolean isInsert = !userID.equals(MtNetUtil.getInstance()
								.getAccountID());
						Iterator iterator = list.iterator();
						while (iterator.hasNext()) {
							ServiceUserInfo user = (ServiceUserInfo) iterator.next();
							if (user.getAccountId().equals(userID)
									&& user.getChannelId().equals(gID)) {
								isInsert = false;
							}
							if (userID
									.equals(MtNetUtil.getInstance()
											.getAccountID())) {
								isInsert = false;
							}
						}
						if (isInsert) {
							serviceUserInfo.setAccountId(userID);
							serviceUserInfo.setUserName(un);
							serviceUserInfo.setUserHead(uh);
							serviceUserInfo.setLng(lng);
							serviceUserInfo.setLat(lat);
							serviceUserInfo.setUserType(userType);
							serviceUserInfo.setChannelId(gID);
							serviceUserInfo.save();
						}
					} else {
						// The where clause has two placeholders, filled in order by userID and
						// gID.
						EntityQuery
								.delete(ServiceUserInfo.class,
										new String[] {
												"account_id = ? and channel_id = ?",
												userID, gID });
					}

					// A history record is saved for every userState that has msgObj, whether the
					// member was added, removed or skipped. Its msg holds st as text, e.g. "1".
					ServiceMessage item = new ServiceMessage();
					item.setType(userStateType);// type
					item.setName(un);// name
					item.setHead(uh);// cover
					item.setMsg(st + "");// msg
					item.setTime(msgTime);// time
					if (!fromUser.equals(MtNetUtil.getInstance().getAccountID())) {// 非自身发送
						item.setFromOther(1);
					} else {
						item.setFromOther(0);
					}
					item.setGroupId(groupId);// groupId
					item.save();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (type.equals(groupVoiceType)) {
			String msgTime = "";
			String fromUser = "";
			String groupId = "";
			String voiceUrl = "";
			String sn = "";
			String sh = "";
			try {
				JSONObject message = new JSONObject(content);
				if (message.has("msgTime")) {
					msgTime = message.getString("msgTime");
				}
				if (message.has("fromUser")) {
					fromUser = message.getString("fromUser");
				}
				if (message.has("groupID")) {
					groupId = message.getString("groupID");
				}
				if (message.has("msgObj")) {
					String msgObj = message.getString("msgObj");
					JSONObject groupVoiceObj = new JSONObject(msgObj);
					if (groupVoiceObj.has("vu")) {
						voiceUrl = groupVoiceObj.getString("vu");
					}
					if (groupVoiceObj.has("sn")) {
						sn = groupVoiceObj.getString("sn");
					}
					if (groupVoiceObj.has("sh")) {
						sh = groupVoiceObj.getString("sh");
					}
					// vu holds a JSON array in string form. Each element with an idx key becomes
					// one saved record, so three such entries store three rows. If vu is missing,
					// the array parse fails and the catch below drops the message.
					JSONArray jsonArray = new JSONArray(voiceUrl);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject voiceInfo = jsonArray.getJSONObject(i);
						if (voiceInfo.has("idx")) {
							ServiceMessage item = new ServiceMessage();
							item.setType(userStateType);// type
							item.setName(sn);// name
							item.setHead(sh);// cover
							item.setMsg(voiceInfo.getString("idx"));// msg
							item.setTime(msgTime);// time
							if (!fromUser.equals(MtNetUtil
									.getInstance().getAccountID())) {// 非自身发送
								item.setFromOther(1);
							} else {
								item.setFromOther(0);
							}
							item.setGroupId(groupId);// groupId
							item.save();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (type.equals(groupMapType)) {
			String msgTime = "";
			String fromUser = "";
			String groupId = "";
			String map = "";
			String sn = "";
			String sh = "";
			try {
				JSONObject message = new JSONObject(content);
				if (message.has("msgTime")) {
					msgTime = message.getString("msgTime");
				}
				if (message.has("fromUser")) {
					fromUser = message.getString("fromUser");
				}
				if (message.has("groupID")) {
					groupId = message.getString("groupID");
				}
				if (message.has("msgObj")) {
					String msgObj = message.getString("msgObj");
					JSONObject groupMapObj = new JSONObject(msgObj);
					if (groupMapObj.has("map")) {
						map = groupMapObj.getString("map");
					}
					if (groupMapObj.has("sn")) {
						sn = groupMapObj.getString("sn");
					}
					if (groupMapObj.has("sh")) {
						sh = groupMapObj.getString("sh");
					}
					ServiceMessage item = new ServiceMessage();
					item.setType(userStateType);// type
					item.setName(sn);// name
					item.setHead(sh);// cover
					item.setMsg(map);// msg
					item.setTime(msgTime);// time
					if (!fromUser.equals(MtNetUtil
							.getInstance().getAccountID())) {// 非自身发送
						item.setFromOther(1);
					} else {
						item.setFromOther(0);
					}
					item.setGroupId(groupId);// groupId
					item.save();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (type.equals(groupTextType)) {
			String msgTime = "";
			String fromUser = "";
			String groupId = "";
			String text = "";
			String sn = "";
			String sh = "";
			try {
				JSONObject message = new JSONObject(content);
				if (message.has("msgTime")) {
					msgTime = message.getString("msgTime");
				}
				if (message.has("fromUser")) {
					fromUser = message.getString("fromUser");
				}
				if (message.has("groupID")) {
					groupId = message.getString("groupID");
				}
				if (message.has("msgObj")) {
					String msgObj = message.getString("msgObj");
					JSONObject groupTextObj = new JSONObject(msgObj);
					if (groupTextObj.has("text")) {
						text = groupTextObj.getString("text");
					}
					if (groupTextObj.has("sn")) {
						sn = groupTextObj.getString("sn");
					}
					if (groupTextObj.has("sh")) {
						sh = groupTextObj.getString("sh");
					}
					ServiceMessage item = new ServiceMessage();
					item.setType(userStateType);// type
					item.setName(sn);// name
					item.setHead(sh);// cover
					item.setMsg(text);// msg
					item.setTime(msgTime);// time
					if (!fromUser.equals(MtNetUtil
							.getInstance().getAccountID())) {// 非自身发送
						item.setFromOther(1);
					} else {
						item.setFromOther(0);
					}
					item.setGroupId(groupId);// groupId
					item.save();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (type.equals(groupPicType)) {
			String msgTime = "";
			String fromUser = "";
			String groupId = "";
			String pic = "";
			String sn = "";
			String sh = "";
			try {
				JSONObject message = new JSONObject(content);
				if (message.has("msgTime")) {
					msgTime = message.getString("msgTime");
				}
				if (message.has("fromUser")) {
					fromUser = message.getString("fromUser");
				}
				if (message.has("groupID")) {
					groupId = message.getString("groupID");
				}
				if (message.has("msgObj")) {
					String msgObj = message.getString("msgObj");
					JSONObject groupPicObj = new JSONObject(msgObj);
					// The picture address is read from the text key, as in the groupPic format
					// shown on dispatchNewMsg.
					if (groupPicObj.has("text")) {
						pic = groupPicObj.getString("text");
					}
					if (groupPicObj.has("sn")) {
						sn = groupPicObj.getString("sn");
					}
					if (groupPicObj.has("sh")) {
						sh = groupPicObj.getString("sh");
					}
					ServiceMessage item = new ServiceMessage();
					item.setType(userStateType);// type
					item.setName(sn);// name
					item.setHead(sh);// cover
					item.setMsg(pic);// msg
					item.setTime(msgTime);// time
					if (!fromUser.equals(MtNetUtil
							.getInstance().getAccountID())) {// 非自身发送
						item.setFromOther(1);
					} else {
						item.setFromOther(0);
					}
					item.setGroupId(groupId);// groupId
					item.save();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (type.equals(groupVideoType)) {
			String msgTime = "";
			String fromUser = "";
			String groupId = "";
			String video = "";
			String sn = "";
			String sh = "";
			try {
				JSONObject message = new JSONObject(content);
				if (message.has("msgTime")) {
					msgTime = message.getString("msgTime");
				}
				if (message.has("fromUser")) {
					fromUser = message.getString("fromUser");
				}
				if (message.has("groupID")) {
					groupId = message.getString("groupID");
				}
				if (message.has("msgObj")) {
					String msgObj = message.getString("msgObj");
					JSONObject groupVideoObj = new JSONObject(msgObj);
					if (groupVideoObj.has("url")) {
						video = groupVideoObj.getString("url");
					}
					if (groupVideoObj.has("sn")) {
						sn = groupVideoObj.getString("sn");
					}
					if (groupVideoObj.has("sh")) {
						sh = groupVideoObj.getString("sh");
					}
					ServiceMessage item = new ServiceMessage();
					item.setType(userStateType);// type
					item.setName(sn);// name
					item.setHead(sh);// cover
					item.setMsg(video);// msg
					item.setTime(msgTime);// time
					if (!fromUser.equals(MtNetUtil
							.getInstance().getAccountID())) {// 非自身发送
						item.setFromOther(1);
					} else {
						item.setFromOther(0);
					}
					item.setGroupId(groupId);// groupId
					item.save();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 接收到服务器的新消息：先保存到本地，再通知监听器；监听器未设置时延迟5秒通知
	 * 
	 * type : userState====================================================
	 * item:{"groupID": "", "msgObj": {"un": "", "uh": "", "userID": "",//用户id
	 * "userType": "", "gID": ""//群id "lng": "", "lat": "","st":1}//增删
	 * "fromUser": "", "msgTime": ""}
	 * 
	 * type : groupMap====================================================
	 * item:{"groupID": "" // 群id ,"msgObj": {"map": "map_url" // 图片 url
	 * ,"sn":"xxxx" //发送者名字 ,"sh":"xxxx" // 发送者头像},"fromUser":"" // 逻辑标识
	 * ,"msgTime":"" // 时间}
	 * 
	 * type : groupVoice====================================================
	 * item:{"groupID": "" // 群id ,"msgObj": {"vu": [{ // 语音 url
	 * "idx": "voice_url" // url }] ,"sn":"xxxx" //发送者名字
	 * ,"sh":"xxxx" // 发送者头像},"fromUser":"" // 逻辑标识 ,"msgTime":"" // 时间}
	 * 
	 * type : groupText====================================================
	 * item:{"groupID": "" , // 群id "msgObj": {"text": "这是文本内容" ,"sn":"xxxx" //
	 * 发送者名字 ,"sh":"xxxx" // 发送者头像},"fromUser":"" // 逻辑标识 ,"msgTime":"" // 时间}
	 * 
	 * type : groupPic====================================================
	 * item:{"groupID": "" , // 群id "msgObj": {"text": "url" ,"sn":
	 * "xxxx"//发送者名字 ,"sh":"xxxx" // 发送者头像},"fromUser":"" // 逻辑标识
	 * ,"msgTime":"" // 时间}
	 * 
	 * type : groupVideo====================================================
	 * item:{"groupID": "" ,// 群id "msgObj": {"url": "video_url" // 视频 url
	 * ,"sn":"xxxx" // 发送者名字 ,"sh": "xxxx" // 发送者头像},"fromUser":"" // 逻辑标识
	 * ,"msgTime":"" // 时间}
	 * 
	 * @param type
	 *            消息类别
	 * @param content
	 *            原始数据
	 */
	public void dispatchNewMsg(String type, String content) {
		// Storage happens before notification, so a listener that reads the local tables already
		// finds the new record.
		saveMessage(type, content);
		if (contentListener != null) {
			contentListener.onNewMsg(type, content);
		} else {
			// A one-shot thread waits 5000 ms and reads the field once more. If it is still null,
			// the notification is dropped, though the message is already stored. When delivered
			// this way, the callback runs on that background thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(5000);
						OnServiceContentChangeListener listener = getContentListener(Service.this);
						if (listener != null) {
							listener.onNewMsg(type, content);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

	}

	/**
	 * Lets the delayed thread read whatever listener was set on the instance during its wait,
	 * rather than the null it saw at dispatch time.
	 */
	public static OnServiceContentChangeListener getContentListener(
			Service instance) {
		return instance.contentListener;
	}

	/**
	 * 将一个语音放入语音队列
	 * 
	 * @param info
	 */
	public void enqueueVoice(final VoiceInfo info) {
		// The voice is stamped with the channel active at enqueue time, so later changes to these
		// fields do not affect voices already queued. isVip selects the queue pair.
		info.channelType = this.channelType;
		info.channel = this.channel;
		BlockingQueue<VoiceInfo> que = info.isVip ? vipQueue : normalQueue;
		BlockingQueue<VoiceInfo> backupQue = info.isVip ? vipBackupQueue
				: normalBackupQueue;
		offerWithFallback(que, backupQue, info);
		if (contentListener != null && !backupEnabled) {
			pendingCount++;
		}

	}

	/**
	 * When the primary queue is full, its head is evicted; the loop keeps evicting and sleeping
	 * 100 ms until the new voice fits. With backupEnabled, the first evicted voice goes to the
	 * backup queue, which drops its own oldest entries to make room. Without backup, evicted
	 * voices are discarded. An interrupt ends the retry, possibly before the voice has been
	 * queued.
	 */
	private void offerWithFallback(BlockingQueue<VoiceInfo> que,
			BlockingQueue<VoiceInfo> backupQue, VoiceInfo info) {
		if (!que.offer(info)) {
			VoiceInfo removed = que.poll();
			try {
				while (!que.offer(info)) {
					que.poll();
					Thread.sleep(100);
				}
				if (backupEnabled) {
					while (!backupQue.offer(removed)) {
						backupQue.poll();
						Thread.sleep(100);
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 按优先级取出下一条语音：VIP备用、VIP、普通备用、普通
	 */
	private void pollNextVoice() {
		// Holding voiceLock makes clearing and refilling currentVoice one step for any code that
		// locks on it. Backup queues are read before their primaries, so displaced voices play
		// before newer ones of the same class, and VIP voices come before all normal ones.
		// currentVoice stays null when all four queues are empty.
		synchronized (voiceLock) {
			this.currentVoice = null;
			currentVoice = vipBackupQueue.poll();
			if (currentVoice == null) {
				currentVoice = vipQueue.poll();
				if (currentVoice == null) {
					currentVoice = normalBackupQueue.poll();
					if (currentVoice == null) {
						currentVoice = normalQueue.poll();
					}
				}
			}
		}
	}
}
