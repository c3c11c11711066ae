/*
 * Serializes outgoing group chat messages to JSON: one method builds a group voice message, the
 * other a road-information voice post. Each fills a body with the voice URL, sender name, avatar
 * and the current location from TracingRoute. It then wraps the body in a CommonSendingMsg with
 * opt "group_msg" from the current account and returns GsonUtils' string form.
 */
package org.cyridor.hello.chat.utils;

import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.channel.ChannelManager;
import com.cyridor.library.yun.gps.TracingGpsInfo;
import com.cyridor.library.yun.gps.TracingRoute;
import com.cyridor.library.yun.net.data.Send.CommonSendingMsg;
import com.cyridor.library.yun.net.data.Send.VoiceBody;
import com.cyridor.library.yun.net.socket.data.chat.RoadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.cyridor.commonlibrary.json.GsonUtils;

public class VoiceMsgGen {

	/**
	 * voiceUrl must be non-null because its suffix is read. The message goes to the channel
	 * manager's current group.
	 */
	public static String packageVoiceMsg(String voiceUrl, int voiceLength, String name, String headPic, int lv){
		CommonSendingMsg<VoiceBody> commonSendingMsg = new CommonSendingMsg<>();
		VoiceBody voiceBody = new VoiceBody();
		// VoiceURL is an inner class, so it is created through the voiceBody instance. The single
		// entry gets index 1 and the given length.
		VoiceBody.VoiceURL voiceURL = voiceBody.new VoiceURL();
		TracingGpsInfo tracingLocation = TracingRoute.requestPicLocation();

		voiceURL.setIdx(1);
		voiceURL.setUrl(voiceUrl);
		voiceURL.setVl(voiceLength);
		voiceBody.setId("0");
		// The format follows the URL suffix: ".aac" gives aac, while ".amr" or any other suffix
		// gives amr.
		if(voiceUrl.endsWith(".amr")){
			voiceBody.setVt("amr");
		}else if(voiceUrl.endsWith(".aac")){
			voiceBody.setVt("aac");
		}else {
			voiceBody.setVt("amr");
		}
		List<VoiceBody.VoiceURL> voiceUrls = new ArrayList<>();
		voiceUrls.add(voiceURL);
		voiceBody.setVu(voiceUrls);

		voiceBody.setLa( tracingLocation.getLat());
		voiceBody.setLo( tracingLocation.getLon());

		voiceBody.setSn( name);
		voiceBody.setLv(lv);
		voiceBody.setSh(headPic);
		voiceBody.setbID("");
		voiceBody.setSt(0);
		voiceBody.setMt("msgText");

		commonSendingMsg.setOpt("group_msg");
		commonSendingMsg.setFromUser(MtNetUtil.getInstance().getAccountID());
		commonSendingMsg.setToGroup(ChannelManager.getInstance().getCurrGid());
		commonSendingMsg.setHoldTime(0);
		commonSendingMsg.setMsgType("groupVoice");
		commonSendingMsg.setMsgObj(voiceBody);
		return GsonUtils.gsonString(commonSendingMsg);
	}

	/**
	 * Unlike packageVoiceMsg, the target group comes from gid, and no duration or format is set.
	 */
	public static String packageRadioVoiceMsg(String voiceUrl, String name, String headPic,String gid){
		CommonSendingMsg<RoadInfo> commonSendingMsg = new CommonSendingMsg<>();
		TracingGpsInfo tracingLocation = TracingRoute.requestPicLocation();
		RoadInfo roadInfo = new RoadInfo();
		// A random UUID with its dashes removed gives a 32-character hex id.
		roadInfo.riid = UUID.randomUUID().toString().replace("-","");
		roadInfo.la = tracingLocation.getLat();
		roadInfo.lo = tracingLocation.getLon();
		roadInfo.roadVoice = voiceUrl;
		roadInfo.sn = name;
		roadInfo.sh = headPic;
		// Times are Unix seconds. invalidTime is 24 * 60 * 60 = 86400 s later, so a post made at
		// time 1000 expires at 87400.
		roadInfo.time = (int)(System.currentTimeMillis()/1000);
		roadInfo.invalidTime = (int)(System.currentTimeMillis()/1000)+24 * 60 * 60;
		commonSendingMsg.setOpt("group_msg");
		commonSendingMsg.setFromUser(MtNetUtil.getInstance().getAccountID());
		commonSendingMsg.setToGroup(gid);
		commonSendingMsg.setHoldTime(0);
		commonSendingMsg.setMsgType("roadInfo");
		commonSendingMsg.setMsgObj(roadInfo);
		return GsonUtils.gsonString(commonSendingMsg);
	}
}
