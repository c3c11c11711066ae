/*
 * Wraps the app's HTTP calls as static methods, each tied to a numeric request code that is passed
 * both to HeaderGen.gen to get the request headers and to CommonClient with the request. start
 * sends a request in the background and reports through a listener wrapped in CommonCallbackImpl,
 * syncRequest and most other methods block and return a Result, and a few return the raw response
 * text. The class keeps no state of its own: each call builds a fresh header map and body, and
 * reads the current account, profile, location and login secret from the MtNetUtil, MtUserInfo,
 * TracingRoute, SeleteTypeInfo and JMLogin singletons at the moment it runs.
 */
package com.cyridor.library.yun.net.http.request;

import android.util.Log;

import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.MtUserInfo;
import com.cyridor.library.yun.gps.TracingGpsInfo;
import com.cyridor.library.yun.gps.TracingRoute;
import com.cyridor.library.yun.net.http.response.GetUserInfo;

import java.util.HashMap;
import java.util.Map;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils.Result;
import org.cyridor.commonlibrary.net.CommonClient;
import org.cyridor.commonlibrary.net.CommonDataListener;
import org.cyridor.hello.JMLogin;
import org.cyridor.hello.chat.UserInfoEntity;
import org.cyridor.hello.chat.utils.EncryptionUtils;
import org.cyridor.hello.postmessage.SeleteTypeInfo;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 此处对网络请求进行封装，
 * 通过传递不同的请求标识（code）来分发请求
 */
public final class NetWrapper {
    /**
     * Sends one request in the background, chosen by code, and hands the outcome to the listener
     * through a CommonCallbackImpl wrapper. Headers and body come from HeaderGen.gen and
     * BodyGen.gen for the same code, so those builders decide the payload and this method only
     * picks the endpoint. A code with no case here, for example 15 or 16, leaves the switch
     * untouched: no request is sent and the listener is never called, so callers must only pass
     * the codes listed below.
     */
    public static <T> void start(int code, CommonDataListener<T> listener){
        Map<String, String> header = HeaderGen.gen(code);
        String body = BodyGen.gen(code);
        switch (code){
            case 5:
                // Each branch creates its own CommonCallbackImpl around the same listener, so one
                // start call produces at most one callback wrapper and one request.
                CommonClient.postRequest("http://msg.carchat.example:6603/channel/getChannels", header, body, code, new CommonCallbackImpl(listener));
                break;
            case 101:    //获取推荐频道
                CommonClient.postRequest("https://api.carchat.example/channel/getRecommendChannel", header, body, code, new CommonCallbackImpl(listener));
                break;
            case 7:   //请求MsgToken
                CommonClient.postRequest("https://api.carchat.example/refresh/msgToken", header, body, code, new CommonCallbackImpl(listener));
                break;
            case 8:  //周围人数
                CommonClient.postRequest("https://api.carchat.example/channel/nearCount", header, body, code, new CommonCallbackImpl(listener));
                break;
            case 9: //获取频道信息
                CommonClient.postRequest("https://api.carchat.example/channel/getChannelInfo", header, body, code, new CommonCallbackImpl(listener));
                break;
            case 10:    //获取用户信息
                CommonClient.postRequest("https://api.carchat.example/channel/getUserInfo", header, body, code, new CommonCallbackImpl(listener));
                break;
            case 11:  //登陆
                // Both login variants skip the per-code header and body and use the dedicated
                // login builders, and they pass the secret from JMLogin.getInstance() as an extra
                // argument, so the login secret must be available from that singleton when code 11
                // or 12 is started.
                CommonClient.postRequest("https://api.carchat.example/login",HeaderGen.getLoginHeader(), BodyGen.getLoginBody(), code, JMLogin.getInstance().getSecret(), new CommonCallbackImpl(listener));
                break;
            case 12://匿名登陆
                // Anonymous login follows the same shape as code 11 but uses its own header and
                // body builders while keeping the same secret.
                CommonClient.postRequest("https://api.carchat.example/login/anonymous",HeaderGen.getAnonymousLoginHeader(), BodyGen.getAnonymousLoginBody(), code, JMLogin.getInstance().getSecret(), new CommonCallbackImpl(listener));
                break;
            case 13:  //设置设备状态
                CommonClient.postRequest("https://api.carchat.example/device/setStatus", header, body, code, new CommonCallbackImpl(listener));
                break;
            case 22:  //获取accountID
                // Codes 22 and 23 are also handled by syncRequest with the same endpoints, so a
                // caller can choose between the listener form here and the blocking form there.
                CommonClient.postRequest("https://oauth.carchat.example/oauth/account2AccountID", header, body, code, new CommonCallbackImpl(listener));
                break;
            case 23://注册或登陆
                CommonClient.postRequest("https://oauth.carchat.example/oauth/regByAccount", header, body, code, new CommonCallbackImpl(listener));
                break;
            case 103://登陆
                CommonClient.postRequest("http://im.partner.example:6603/account/login", header, body, code, new CommonCallbackImpl(listener));
                break;
        }
    }

    /*同步请求,直接返回结果*/
    public static Result syncRequest(int code){
        // Blocking counterpart of start: the caller waits for the Result instead of getting a
        // callback. The set of codes differs from start, since 15, 16, 104, 105, 109 and 210 to
        // 213 exist only here, while 8, 9, 10, 12, 13 and 103 exist only in start, so moving a
        // call between the two needs a case added on the other side.
        Map<String,String> header = HeaderGen.gen(code);
        String body = BodyGen.gen(code);
        switch (code){
            case 5:
                return CommonClient.postRequest("http://msg.carchat.example:6603/channel/getChannels", header, body, code);
            case 7:
                return CommonClient.postRequest("https://api.carchat.example/refresh/msgToken", header, body, code);
            case 11://登陆
                // Login mirrors start's code 11: dedicated header and body builders plus the
                // JMLogin secret, not the per-code values computed above.
                return CommonClient.postRequest("https://api.carchat.example/login", HeaderGen.getLoginHeader(), BodyGen.getLoginBody(), code, JMLogin.getInstance().getSecret());
            case 101:
                return CommonClient.postRequest("https://api.carchat.example/channel/getRecommendChannel", header, body, code);
            case 15:  //请求切换频道
                return CommonClient.postRequest("https://api.carchat.example/channel/changeChannel", header, body, code);
            case 16:  //点赞
                return CommonClient.postRequest("https://api.carchat.example/zan/zanRecord", header, body, code);
            case 22:   //获取accountID
                return CommonClient.postRequest("https://oauth.carchat.example/oauth/account2AccountID", header, body, code);
            case 23:  //请求用内部账号注册或登陆一个外部平台用户
                return CommonClient.postRequest("https://oauth.carchat.example/oauth/regByAccount", header, body, code);
            case 104:  //请求appToken
                return CommonClient.postRequest("https://api.carchat.example/api/pop/rtn/appToken", header, body, code);
            case 109:   //初始化PK房间
                return CommonClient.postRequest("https://api.carchat.example/api/pop/rtn/initRoom", header, body, code);
            case 105:    //pk房间人员列表
                return CommonClient.postRequest("https://api.carchat.example/api/pop/rtn/listUser", header, body, code);
            case 211:   //加入频道
                return CommonClient.postRequest("https://api.carchat.example/api/channel/joinRIChannel", header, body, code);
            case 212:   //退出频道
                return CommonClient.postRequest("https://api.carchat.example/api/channel/quitRIChannel", header, body, code);
            case 210://查询电台列表
                // Code 210 uses the null-body variant, so the body built by BodyGen.gen at the top
                // is not sent for this request.
                return CommonClient.postRequestWithNullBody("https://api.carchat.example/api/radio/getRadioList", header, code);
            case 213:
                return CommonClient.postRequest("https://api.carchat.example/api/JM/radio/getLKData", header, body, code);
            default:
                // Unknown codes are only logged; no request is sent and execution falls through to
                // the empty Result below.
                JMLog.i("unknown : "+code);
        }
        // Reached only through the default branch, since every case returns; callers get a new
        // Result object instead of null, so they can read it without a null check but must treat
        // it as a request that never went out.
        return new Result();
    }

    /** 弹幕发消息 */
    public static Result sendTalkMsg(String... args){
        // The variable arguments are forwarded as given to BodyGen.sendTalkMsg, which fixes their
        // order and meaning; code 107 is used both for the headers and for the request itself.
        return CommonClient.postRequest("https://api.carchat.example/api/pop/rtn/sendTalkMsg", HeaderGen.gen(107), BodyGen.sendTalkMsg(args), 107);
    }

    /**
     * Builds the body here instead of through BodyGen, so it can ask about any account rather than
     * only the current one. With org.json, putting a null value removes the key, so a null
     * accountID produces the body {} and the server receives no accountID at all.
     */
    public static Result getUserInfo(String accountID){
        Map<String,String> header = HeaderGen.gen(10);
        JSONObject object = new JSONObject();
        try {
            object.put("accountID",accountID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return CommonClient.postRequest("https://api.carchat.example/channel/getUserInfo", header, object.toString(), 10);
    }

    /**
     * Sends the current account from MtNetUtil plus the target channel, e.g. channelID "c1" gives
     * a body with both accountID and channelID "c1"; it hits the same endpoint as syncRequest code
     * 15 but with a body built here instead of by BodyGen.
     */
    public static Result chaneChannel(String channelID) {
        Map<String, String> header = HeaderGen.gen(15);
        JSONObject object = new JSONObject();
        try {
            object.put("accountID", MtNetUtil.getInstance().getAccountID());
            object.put("channelID", channelID);//频道id
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return CommonClient.postRequest("https://api.carchat.example/channel/changeChannel", header, object.toString(), 15);
    }

    public static Result getOneRecommendChannel(){
        return CommonClient.postRequestWithNullBody("https://api.carchat.example/api/channel/getOneRecommendChannel", HeaderGen.gen(58), 58);
    }

    public static Result checkAccessTokenLogin(){
        return CommonClient.postRequestWithNullBody("https://oauth.carchat.example/api/accessTokenLogin", HeaderGen.gen(4), 4);
    }

    /**
     * The search text goes out as the single field content; a null content is dropped by org.json,
     * leaving an empty object.
     */
    public static Result searchUser(String content){
        Map<String,String> header = HeaderGen.gen(15);
        JSONObject object = new JSONObject();
        try {
            object.put("content",content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return CommonClient.postRequest("https://api.carchat.example/api/JM/social/searchUserInfoForAndroid",header, object.toString(), 300);
    }

    /**
     * Body carries only the account whose community info is wanted, which may be any account, not
     * necessarily the current user's.
     */
    public static Result getUserCommunityInfo(String accountID){
        JSONObject object = new JSONObject();
        try {
            object.put("accountID",accountID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body=object.toString();
        String url = "https://api.carchat.example/api/account/getUserCommunityInfo";
        Map<String,String> header = HeaderGen.gen(59);
        return CommonClient.postRequest(url,header,body,59);
    }

    /**
     * Sends only the target app key; toAuth below sends the same key plus a scope to a
     * neighbouring endpoint, so the two are normally used as a lookup followed by an authorisation
     * step.
     */
    public static Result getAppInfo(String toAppKey) {
        JSONObject object = new JSONObject();
        try {
            object.put("toAppKey", toAppKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body=object.toString();
        String url = "https://oauth.carchat.example/api/getAppInfo";
        Map<String,String> header = HeaderGen.gen(410);
        return CommonClient.postRequest(url,header,body,410);
    }

    /**
     * Both fields come straight from the caller; nothing here validates the scope string.
     */
    public static Result toAuth(String toAppKey, String scope) {
        JSONObject object = new JSONObject();
        try {
            object.put("toAppKey", toAppKey);
            object.put("scope", scope);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body=object.toString();
        String url = "https://oauth.carchat.example/api/toAuthorize";
        Map<String,String> header = HeaderGen.gen(411);
        return CommonClient.postRequest(url,header,body,411);
    }

    //获取频道聊天记录
    public static Result getChatHistory(String channelID,int page,boolean isUp){
        // Page size is fixed at 20 through the step field, and isUp is passed straight through to
        // choose the paging direction on the server, e.g. page 2 with isUp true asks for the
        // second block of 20 messages in that direction.
        Map<String,String> header = HeaderGen.gen(209);
        JSONObject object = new JSONObject();
        try {
            object.put("channelID",channelID);
            object.put("page",page);
            object.put("step",20);
            object.put("isUp",isUp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return CommonClient.postRequest("https://api.carchat.example/api/channel/getChatList", header, object.toString(), 209);
    }

    public static Result star(String channelType, String channel, String toID, String msgID, String style){
        // Takes one location snapshot and reads all five GPS values from it, so position, speed,
        // altitude and bearing in the body describe the same moment. Unlike most methods here
        // there is no zero-latitude check, so whatever the snapshot holds is sent, zeros included.
        TracingGpsInfo gpsInfo = TracingRoute.requestPicLocation();
        Map<String,Object> body = new HashMap<>();
        body.put("channelType",channelType);//频道类型
        body.put("channel",channel);//频道id
        body.put("toID",toID);//目标id
        body.put("style",style);
        // Milliseconds are turned into whole seconds by integer division before being turned into
        // a string, e.g. 12345678 ms becomes "12345"; the fraction is dropped, not rounded.
        body.put("gpsTime",String.valueOf(System.currentTimeMillis()/1000));
        body.put("lng",gpsInfo.getLon());
        body.put("lat",gpsInfo.getLat());
        body.put("speed",gpsInfo.getSpeed());
        body.put("alt",gpsInfo.getAltitude());
        body.put("dir",gpsInfo.getBearing());
        // Unlike the other entries, this is the message being liked, while toID names the user the
        // like is aimed at.
        body.put("msgID",msgID);//点赞的留言消息id
        String url = "https://api.carchat.example/zan/zanRecord";
        Map<String,String> header = HeaderGen.gen(16);
        return CommonClient.postRequest(url,header, GsonUtils.gsonString(body),16);
    }

    /**
     * Only the tip-off type and target are chosen by the caller; targetStyle is always "2" and the
     * detail text is always empty.
     */
    public static Result report(String tipOffStyle, String targetID){
        Map<String,String> body = new HashMap<>();
        body.put("targetID",targetID);
        body.put("targetStyle","2");
        body.put("tipOffStyle",tipOffStyle);
        body.put("tipOffDetail","");
        String url = "https://api.carchat.example/api/social/submitTipOffForm";
        Map<String,String> header = HeaderGen.gen(64);
        return CommonClient.postRequest(url,header, GsonUtils.gsonString(body),64);
    }

    /**
     * Sends the channel type and channel to look up the ranking; both are String values and go out
     * unchanged.
     */
    public static Result hotPeople(String channelType, String channel){
        Map<String,String> body = new HashMap<>();
        body.put("channelType",channelType);
        body.put("channel",channel);
        String url = "https://api.carchat.example/zan/getZanKing";
        Map<String,String> header = HeaderGen.gen(17);
        return CommonClient.postRequest(url,header, GsonUtils.gsonString(body),17);
    }

    /**
     * 调用修改用户信息
     * */
    public static Result modifyUserInfo(String accountID, String cityCode){
        // Convenience form of the map overload below: same endpoint and code 18, but limited to
        // the account and city code fields.
        String url = "https://api.carchat.example/account/modifyUserInfo";
        Map<String,String> header = HeaderGen.gen(18);
        Map<String,String> body = new HashMap<>();
        body.put("accountID",accountID);
        body.put("cityCode",cityCode);
        return CommonClient.postRequest(url,header,GsonUtils.gsonString(body),18);
    }

    /**
     * Whatever keys the caller puts in the map are serialised as they are, so this overload can
     * change any field the server accepts for code 18.
     */
    public static Result modifyUserInfo(Map<String,String> body){
        String url = "https://api.carchat.example/account/modifyUserInfo";
        Map<String,String> header = HeaderGen.gen(18);
        return CommonClient.postRequest(url,header,GsonUtils.gsonString(body),18);
    }

    /**
     * 获取帖子类型列表
     * 车友圈*/
    public static Result getPostingTypeList(){
        String url = "https://api.carchat.example/api/JM/posting/getPostingTypeList";
        Map<String,String> header = HeaderGen.gen(65);
        // Sends an empty map serialised as the body instead of using a null-body call, so the
        // request still carries a JSON body.
        return CommonClient.postRequest(url,header,GsonUtils.gsonString(new HashMap<>()),65);
    }

    /**
     * 调用createPosting
     * 车友圈*/
    public static String createPosting(String title,String content,String type,int typeStyle,String topic,String file,String address,String leagueID){
        // Returns the raw response text from rawPostRequest instead of a parsed Result, so the
        // caller must parse it.
        String url = "https://api.carchat.example/api/JM/posting/createPosting";
        Map<String,String> header = HeaderGen.gen(66);
        Map<String,String> body = new HashMap<>();
        body.put("title",title);
        body.put("content",content);
        body.put("type",type);
        // Concatenation turns the int into text because the body map only holds strings, e.g.
        // typeStyle 3 becomes "3".
        body.put("typeStyle",typeStyle+"");
        body.put("topic",topic);
        body.put("file",file);
        // Every post created here is tagged with source "1"; callers cannot change it.
        body.put("source","1");
        // The address must be non-null because equals is called on it. When it equals the fixed
        // do-not-show label, latitude, longitude and address are all left out; otherwise the
        // coordinates come from the SeleteTypeInfo singleton, not from TracingRoute, so they
        // reflect whatever position that object last stored.
        if (!address.equals("不显示位置")){
            body.put("lat",SeleteTypeInfo.getInstance().getLa()+"");
            body.put("lon",SeleteTypeInfo.getInstance().getLo()+"");
            body.put("address",address);
        }
        // leagueID is added on both paths, after the optional location fields.
        body.put("leagueID",leagueID);
        return CommonClient.rawPostRequest(url,header,GsonUtils.gsonString(body),66);
    }

    /**
     * 调用上传base64图片接口，后台返回上传后的网络地址
     */
    public static Result uploadPicBase64(String base64Pic){
        // Only the endpoint prefix is stored, and the operation name is appended when the request
        // is made below.
        final String reqStrHead = "https://api.carchat.example/utils/";
        Map<String,String> header = HeaderGen.gen(102);
        JSONObject object = new JSONObject(header);
        Map<String,String> reqMap = new HashMap<>();

        // The caller passes bare base64 text and the data-URI prefix is added here, e.g. "AAAA"
        // becomes "data:image/jpeg;base64,AAAA"; the image is always labelled JPEG, whatever its
        // real format.
        reqMap.put("picBase64","data:image/jpeg;base64,"+base64Pic);

        return CommonClient.postRequest(reqStrHead + "uploadPicBase64", header, GsonUtils.gsonString(reqMap), 102);
    }

    /**
     * 注册
     */
    public static Result regByAccount(Map<String,String> map){
        // Passes the caller's map through unchanged to the same endpoint as code 23 in start and
        // syncRequest, so the caller supplies every registration field.
        return CommonClient.postRequest("https://oauth.carchat.example/oauth/regByAccount", HeaderGen.gen(23), GsonUtils.gsonString(map), 23);
    }

    /**
     * 调用getChannelInfo
     */
    public static Result getChannelInfo(String gID){
        // The channel is identified by the key gID here, while most other channel calls use
        // channelID.
        String url = "https://api.carchat.example/channel/getChannelInfo";
        Map<String,String> header = HeaderGen.gen(9);
        Map<String,String> body = new HashMap<>();
        body.put("gID",gID);
        return CommonClient.postRequest(url,header, GsonUtils.gsonString(body),9);
    }

    /**
     * 调用getChannelUsers
     */
    public static Result getChannelUser(String channelID){
        // Sends the channel whose member list is wanted.
        String url = "https://api.carchat.example/channel/getChannelUsers";
        Map<String,String> header = HeaderGen.gen(19);
        Map<String,String> body = new HashMap<>();
        body.put("channelID",channelID);
        return CommonClient.postRequest(url,header, GsonUtils.gsonString(body),19);
    }

    /**
     *  历史记录
     * */
    public static Result getHistoryChannel(){
        // Always asks for the first 20 entries; limit and offset are fixed strings, so there is no
        // way to page further through this method.
        String url = "https://api.carchat.example/channel/getHistoryChannel";
        Map<String,String> header = HeaderGen.gen(20);
        Map<String,String> body = new HashMap<>();
        body.put("limit","20");
        body.put("offset","0");
        return CommonClient.postRequest(url,header, GsonUtils.gsonString(body),20);
    }

    /**
     * 获取推荐频道
     *
     */
    public static Result getRecommendChannel(String cityCode){
        // Asks for the first 20 entries, adding location and city only when they are available.
        Map<String,String> header = HeaderGen.gen(21);
        Map<String,String> reqMap = new HashMap<>();

        reqMap.put("limit","20");
        reqMap.put("offset","0");

        TracingGpsInfo gpsInfo = TracingRoute.requestPicLocation();
        // A latitude of exactly 0 is taken to mean no fix, so both coordinates are left out
        // together, e.g. lat 0.0 with lon 116.4 sends neither; when present they go out as strings
        // such as "39.9".
        if (gpsInfo.getLat() !=0){
            reqMap.put("lat",String.valueOf(gpsInfo.getLat()));
            reqMap.put("lon",String.valueOf(gpsInfo.getLon()));
        }

        // A null city code is left out instead of being sent as null, so the server falls back to
        // location or its own default.
        if (cityCode!=null){
            reqMap.put("cityCode",cityCode);
        }

        return CommonClient.postRequest("https://api.carchat.example/channel/getHotChannel", header, GsonUtils.gsonString(reqMap), 21);
    }


    /*****************************************************************************************************************/
    //保险服务
    //获取车品牌
    public static Result getCarBrand(){
        // Sends an empty JSON object as the body; the insurance-service calls in this block all
        // use the same pattern of a per-code header plus a small map body.
        Map<String,String> header = HeaderGen.gen(24);
        Map<String,String> reqMap = new HashMap<>();
        String body = GsonUtils.gsonString(reqMap);
        Log.d("header","getCarBrand: " + header.toString());
        return CommonClient.postRequest("https://api.carchat.example/service/car/getCarBrand",header,body,24);
    }

    /**
     * The id goes into an Object map so it is serialised as a number rather than a string, e.g. 7
     * gives "id":7, unlike the String maps used elsewhere.
     */
    public static Result getCarType(int id){
        Map<String,String> header = HeaderGen.gen(25);
        Map<String,Object> reqMap = new HashMap<>();
        reqMap.put("id",id);
        String body = GsonUtils.gsonString(reqMap);
        Log.d("headerheaderheader","getCarType: " + header.toString());
        return CommonClient.postRequest("https://api.carchat.example/service/car/getCarType",header,body,25);
    }

    //获取保险
    public static Result getCarIns(){
        // Like getCarBrand, sends an empty body and relies on the headers alone.
        Map<String,String> header = HeaderGen.gen(26);
        Map<String,String> reqMap = new HashMap<>();
        String body = GsonUtils.gsonString(reqMap);
        Log.d("header","getCarBrand: " + header.toString());
        return CommonClient.postRequest("https://api.carchat.example/service/car/getCarIns",header,body,26);
    }

    //初始化客服频道
    public static Result setUserInfoInit(){
        // Makes two blocking requests in order: first fetches the current user's profile, then
        // registers the account ID, nickname and avatar with the service using that profile. The
        // second request cannot start until the first returns.
        String accountID = MtNetUtil.getInstance().getAccountID();
        Result result = getUserInfo(accountID);
        // A non-"0" result code is only logged; the method still goes on to send the second
        // request.
        if(!"0".equals(result.code)){
            JMLog.e("err: get user info初始化客服频道错误");
        }
        // The response message is parsed into GetUserInfo; if parsing yields null, nickname and
        // avatar stay as empty strings and are sent that way.
        GetUserInfo receivedData = GsonUtils.gsonToBean(result.msg, GetUserInfo.class);
        String name = "";
        String pic = "";
        if(receivedData!=null){
            name = receivedData.nickName;
            pic = receivedData.headPic;
        }
        Map<String,String> header = HeaderGen.gen(27);
        Map<String,String> resultMap = new HashMap<>();
        // The service uses its own key names, so the account ID, nickname and avatar are mapped
        // onto customer_id, customer_name and avatar here.
        resultMap.put("customer_id", accountID);
        resultMap.put("customer_name", name);
        resultMap.put("avatar",pic);
        String body = GsonUtils.gsonString(resultMap);
        return CommonClient.postRequest("https://api.carchat.example/service/Recuserinfo/setUserInfo",header,body,27);
    }

    /**
     * The car_type parameter is sent under the key c_type, while car_brand keeps its own name;
     * both go out as numbers.
     */
    public static Result setUserCarInfo(int car_brand,int car_type){
        Map<String,String> header = HeaderGen.gen(39);
        Map<String,Object> resultMap = new HashMap<>();
        resultMap.put("accountID",MtNetUtil.getInstance().getAccountID());
        resultMap.put("car_brand",car_brand);
        resultMap.put("c_type",car_type);
        String body = GsonUtils.gsonString(resultMap);
        return CommonClient.postRequest("https://api.carchat.example/service/Recuserinfo/setUserCarInfo",header,body,39);
    }

    /**
     * Sends the current account plus the selected insurance as a number.
     */
    public static Result setUserInsInfo(int car_ins){
        Map<String,String> header = HeaderGen.gen(40);
        Map<String,Object> resultMap = new HashMap<>();
        resultMap.put("accountID",MtNetUtil.getInstance().getAccountID());
        resultMap.put("car_ins",car_ins);
        String body = GsonUtils.gsonString(resultMap);
        return CommonClient.postRequest("https://api.carchat.example/service/Recuserinfo/setUserInsInfo",header,body,40);
    }

    //获取频道列表
    public static Result getServiceChannelList(){
        // Only the current account ID is sent, read from MtNetUtil at call time.
        Map<String,String> header = HeaderGen.gen(41);
        Map<String,String> resultMap = new HashMap<>();
        resultMap.put("accountID",MtNetUtil.getInstance().getAccountID());
        String body = GsonUtils.gsonString(resultMap);
        return CommonClient.postRequest("https://services.carchat.example/api/uc/getUserServiceList",header,body,41);
    }

    /**
     * Empty body: the list is the same for every caller as far as this request is concerned.
     */
    public static Result getAddServeList(){
        Map<String,String> header = HeaderGen.gen(60);
        Map<String,String> resultMap = new HashMap<>();
        String body = GsonUtils.gsonString(resultMap);
        return CommonClient.postRequest("https://api.carchat.example/service/Service_Provide/getAddServeList",header,body,60);
    }

    /**
     * Sends the provider id together with the current account so the server can answer for this
     * user.
     */
    public static Result getServiceType(String sp_id){
        Map<String,String> header = HeaderGen.gen(61);
        Map<String,String> resultMap = new HashMap<>();
        resultMap.put("sp_id", sp_id);
        resultMap.put("accountID", MtNetUtil.getInstance().getAccountID());
        String body = GsonUtils.gsonString(resultMap);
        return CommonClient.postRequest("https://api.carchat.example/service/Service_Provide/getServiceType",header,body,61);
    }

    //添加服务
    public static Result addUserServeList(String sp_id){
        // Adds the provider identified by sp_id to the current account's services.
        Map<String,String> header = HeaderGen.gen(62);
        Map<String,String> resultMap = new HashMap<>();
        resultMap.put("accountID",MtNetUtil.getInstance().getAccountID());
        resultMap.put("sp_id", sp_id);
        String body = GsonUtils.gsonString(resultMap);
        return CommonClient.postRequest("https://api.carchat.example/service/Service_Provide/addUserServeList",header,body,62);
    }

    public static Result delUserServeList(String service_id){
        // Removal is by service_id, not by the sp_id used when adding, so callers need the id
        // returned for the added service.
        Map<String,String> header = HeaderGen.gen(63);
        Map<String,String> resultMap = new HashMap<>();
        resultMap.put("accountID", MtNetUtil.getInstance().getAccountID());
        resultMap.put("service_id", service_id);
        String body = GsonUtils.gsonString(resultMap);
        return CommonClient.postRequest("https://api.carchat.example/service/Service_Provide/delUserServeList",header,body,63);
    }

    /**
     * Maps the numeric option onto one of two names: 1 selects share_pos and any other value, such
     * as 0 or 2, selects share_way; state is sent as a number under status.
     */
    public static Result changeShare(int optionType,int state){
        Map<String,String> header = HeaderGen.gen(32);
        Map<String,Object> resultMap = new HashMap<>();
        resultMap.put("accountID",MtNetUtil.getInstance().getAccountID());
        if(optionType==1){
            resultMap.put("opt","share_pos");
        }else{
            resultMap.put("opt","share_way");
        }
        resultMap.put("status",state);
        String body = GsonUtils.gsonString(resultMap);
        return CommonClient.postRequest("https://api.carchat.example/service/Recuserinfo/changeShare",header,body,32);
    }

    /**
     * The parameter goes out under the key const, next to the current account.
     */
    public static Result getChatLog(int chat_const){
        Map<String,String> header = HeaderGen.gen(33);
        Map<String,Object> resultMap = new HashMap<>();
        resultMap.put("accountID",MtNetUtil.getInstance().getAccountID());
        resultMap.put("const",chat_const);
        String body = GsonUtils.gsonString(resultMap);
        return CommonClient.postRequest("https://api.carchat.example/service/Chat/getChatLog",header,body,33);
    }

    /**
     * Paging is fully caller-controlled, e.g. page 1 and limit 20 send both as numbers with the
     * current account.
     */
    public static Result getChatLogS(int page,int limit){
        Map<String,String> header = HeaderGen.gen(34);
        Map<String,Object> resultMap = new HashMap<>();
        resultMap.put("accountID",MtNetUtil.getInstance().getAccountID());
        resultMap.put("page",page);
        resultMap.put("limit",limit);
        String body = GsonUtils.gsonString(resultMap);
        return CommonClient.postRequest("https://api.carchat.example/service/Chat/getChatLogS",header,body,34);
    }
    public static Result getUserInfoAll(){
        // GET with no body; only the headers for code 28 identify the caller.
        return CommonClient.getRequestWithNullBody("https://api.carchat.example/service/Recuserinfo/getUserInfoAll",HeaderGen.gen(28),28);
    }
    public static Result getUserInfo(){
        Map<String,String> header = HeaderGen.gen(29);
        // The current account ID is appended directly to the query string as customer_id instead
        // of being sent in a body.
        return CommonClient.getRequestWithNullBody("https://api.carchat.example/service/Recuserinfo/getUserInfo?customer_id="+MtNetUtil.getInstance().getAccountID(),header,29);
    }
    public static Result getKefuInfoAll(){
        return CommonClient.getRequestWithNullBody("https://api.carchat.example/service/Recuserinfo/getKefuInfoAll",HeaderGen.gen(30),30);
    }
    //获取参数接口
    public static Result getParameterValue(String key){
        // Looks up one server-side parameter by key; the returned Result holds the value in the
        // server's format.
        Map<String,String> header = HeaderGen.gen(67);
        Map<String,String> resultMap = new HashMap<>();
        resultMap.put("key",key);
        String body = GsonUtils.gsonString(resultMap);
        return CommonClient.postRequest("https://api.carchat.example/api/p/system/getParameterValue",header,body,67);
    }
    //智能意图
    public static Result getUserKfStatus(){
        // Sends the current account, the location when latitude is non-zero, and two fixed values:
        // a channel label and accountType "6", neither of which the caller can change.
        Map<String,String> header = HeaderGen.gen(37);
        Map<String,String> resultMap = new HashMap<>();
        resultMap.put("accountID",MtNetUtil.getInstance().getAccountID());
        TracingGpsInfo gpsInfo = TracingRoute.requestPicLocation();
        if (gpsInfo.getLat() !=0){
            resultMap.put("lon",String.valueOf(gpsInfo.getLon()));
            resultMap.put("lat",String.valueOf(gpsInfo.getLat()));
        }
        resultMap.put("channel","huawei");
        resultMap.put("accountType","6");
        String body = GsonUtils.gsonString(resultMap);
        return CommonClient.postRequest("https://api.carchat.example/kf/channel/getUserKfStatus",header,body,37);
    }
    //获取频道客服 ID
    public static Result getConsult(String channel_id){
        // Uses the key channel_id with an underscore, unlike the channelID key used by the
        // messaging calls.
        Map<String,String> header = HeaderGen.gen(42);
        Map<String,String> resultMap = new HashMap<>();
        resultMap.put("channel_id",channel_id);
        String body = GsonUtils.gsonString(resultMap);
        return CommonClient.postRequest("https://api.carchat.example/service/Channel/getConsultKF",header,body,42);
    }
    //获取是否可以分享当前位置
    public static Result getShareStatus(){
        // Sends the current account so the server can report its location-sharing setting.
        Map<String,String> header = HeaderGen.gen(43);
        Map<String,String> resultMap = new HashMap<>();
        resultMap.put("accountID",MtNetUtil.getInstance().getAccountID());
        String body = GsonUtils.gsonString(resultMap);
        return CommonClient.postRequest("https://api.carchat.example/service/Recuserinfo/getShareStatus",header,body,43);
    }
    //设置智能意图
    public static Result setKfChannel(String group_id){
        // Same payload shape as getUserKfAccountID below, current account, optional location and
        // group_id, but sent with code 36 to a different endpoint.
        Map<String,String> header = HeaderGen.gen(36);
        Map<String,String> resultMap = new HashMap<>();
        resultMap.put("accountID",MtNetUtil.getInstance().getAccountID());
        TracingGpsInfo gpsInfo = TracingRoute.requestPicLocation();
        if (gpsInfo.getLat() !=0){
            resultMap.put("lon",String.valueOf(gpsInfo.getLon()));
            resultMap.put("lat",String.valueOf(gpsInfo.getLat()));
        }
        resultMap.put("group_id",group_id);
        String body = GsonUtils.gsonString(resultMap);
        return CommonClient.postRequest("https://api.carchat.example/kf/channel/setKfChannel",header,body,36);
    }
    public static Result getUserKfAccountID(String group_id){
        // Location is included only when latitude is non-zero, in which case both lon and lat go
        // out as strings.
        Map<String,String> header = HeaderGen.gen(38);
        Map<String,String> resultMap = new HashMap<>();
        resultMap.put("accountID",MtNetUtil.getInstance().getAccountID());
        TracingGpsInfo gpsInfo = TracingRoute.requestPicLocation();
        if (gpsInfo.getLat() !=0){
            resultMap.put("lon",String.valueOf(gpsInfo.getLon()));
            resultMap.put("lat",String.valueOf(gpsInfo.getLat()));
        }
        resultMap.put("group_id",group_id);
        String body = GsonUtils.gsonString(resultMap);
        return CommonClient.postRequest("https://api.carchat.example/kf/channel/getUserKfAccountID",header,body,38);
    }
    public static Result setKfToGroup(String accountID,String channelID){
        // Unlike most methods here, the account comes from the caller rather than MtNetUtil, so it
        // can attach any account to the channel.
        Map<String,String> header = HeaderGen.gen(35);
        Map<String,String> resultMap = new HashMap<>();
        resultMap.put("accountID",accountID);
        resultMap.put("channelID",channelID);

        String body = GsonUtils.gsonString(resultMap);
        return CommonClient.postRequest("https://api.carchat.example/kf/channel/setKfToGroup",header,body,35);
    }



    /****************************************************************************************************************/

    public static String getWeixinUserInfo(String stringURL){
        // Performs a plain GET on whatever full URL the caller builds, with no headers from
        // HeaderGen, and returns the raw response text.
        return CommonClient.rawGetRequest(stringURL);
    }

    /**
     * The password is passed through EncryptionUtils.password before sending, and ciphertext "1"
     * accompanies it; every method here that sends a password does the same, so the two must stay
     * together.
     */
    public static Result checkLogin(String username, String password) {
        String url = "https://oauth.carchat.example/api/checkLogin";
        Map<String,String> header = HeaderGen.gen(44);
        Map<String,String> body = new HashMap<>();
        body.put("username",username);
        body.put("password",EncryptionUtils.password(password));
        body.put("ciphertext","1");
        return CommonClient.postRequest(url,header, GsonUtils.gsonString(body),44);
    }

    /**
     * Sends only the mobile number so the server can issue a one-time password.
     */
    public static Result getDynamicPwd(String mobile) {
        String url = "https://oauth.carchat.example/api/getDynamicPwd";
        Map<String,String> header = HeaderGen.gen(45);
        Map<String,String> body = new HashMap<>();
        body.put("mobile",mobile);
        return CommonClient.postRequest(url,header, GsonUtils.gsonString(body),45);
    }

    /**
     * Sends the mobile number for a reset code, which updateUserPwd later returns as verifyCode.
     */
    public static Result resetPwdVerifyCode(String mobile) {
        String url = "https://oauth.carchat.example/api/resetPwdVerifyCode";
        Map<String,String> header = HeaderGen.gen(46);
        Map<String,String> body = new HashMap<>();
        body.put("mobile",mobile);
        return CommonClient.postRequest(url,header, GsonUtils.gsonString(body),46);
    }

    /**
     * Both password fields are encoded separately; nothing here checks that they match, so any
     * comparison happens on the server.
     */
    public static Result updateUserPwd(String mobile, String password, String rePassword,String verifyCode) {
        String url = "https://oauth.carchat.example/api/updateUserPwd";
        Map<String,String> header = HeaderGen.gen(47);
        Map<String,String> body = new HashMap<>();
        body.put("mobile",mobile);
        body.put("password",EncryptionUtils.password(password));
        body.put("rePassword", EncryptionUtils.password(rePassword));
        body.put("verifyCode",verifyCode);
        body.put("ciphertext","1");
        return CommonClient.postRequest(url,header, GsonUtils.gsonString(body),47);
    }

    /**
     * All three passwords are encoded; the mobile number identifies the account instead of the
     * current account ID.
     */
    public static Result changePwd(String mobile, String oldPassword, String newPassword, String rePassword) {
        String url = "https://oauth.carchat.example/api/changePwd";
        Map<String,String> header = HeaderGen.gen(48);
        Map<String,String> body = new HashMap<>();
        body.put("mobile",mobile);
        body.put("oldPassword", EncryptionUtils.password(oldPassword));
        body.put("newPassword",EncryptionUtils.password(newPassword));
        body.put("rePassword",EncryptionUtils.password(rePassword));
        body.put("ciphertext","1");
        return CommonClient.postRequest(url,header, GsonUtils.gsonString(body),48);
    }

    /**
     * The username parameter is sent under the key mobile, and source is the key from MtNetUtil,
     * so the login is tied to this client's key.
     */
    public static Result checkVerifyCodeLogin(String username, String verifyCode) {
        String url = "https://oauth.carchat.example/api/checkVerifyCodeLogin";
        Map<String,String> header = HeaderGen.gen(49);
        Map<String,String> body = new HashMap<>();
        body.put("mobile",username);
        body.put("verifyCode",verifyCode);
        body.put("source", MtNetUtil.getInstance().getKey());
        return CommonClient.postRequest(url,header, GsonUtils.gsonString(body),49);
    }

    /**
     * As with checkVerifyCodeLogin, the username goes out as mobile.
     */
    public static Result getRegisterVerifyCode(String username) {
        String url = "https://oauth.carchat.example/api/getRegisterVerifyCode";
        Map<String,String> header = HeaderGen.gen(50);
        Map<String,String> body = new HashMap<>();
        body.put("mobile",username);
        return CommonClient.postRequest(url,header, GsonUtils.gsonString(body),50);
    }

    /**
     * Unlike the code-login call, the username keeps its own key here, while the password is
     * encoded and source is taken from MtNetUtil.
     */
    public static Result registerUser(String username, String password,String verifyCode) {
        String url = "https://oauth.carchat.example/api/registerUser";
        Map<String,String> header = HeaderGen.gen(51);
        Map<String,String> body = new HashMap<>();
        body.put("username",username);
        body.put("password",EncryptionUtils.password(password));
        body.put("verifyCode",verifyCode);
        body.put("ciphertext","1");
        body.put("source",MtNetUtil.getInstance().getKey());
        return CommonClient.postRequest(url,header, GsonUtils.gsonString(body),51);
    }


    /*
    * 获取视频频道数据
    * @param accountID mtype startID limit
    * */
    public static String getMediaIndex(String accountID, String limit , String startID, String mType){
        // All arguments are strings and the type goes out under the lowercase key mtype; the raw
        // response text is returned instead of a Result. Note the parameter order accountID,
        // limit, startID, mType when calling.
        Map<String,String> header =HeaderGen.gen(402);
        Map<String,String> map = new HashMap<>();
        map.put("accountID",accountID);
        map.put("limit",limit);
        map.put("startID",startID);
        map.put("mtype",mType);
        return CommonClient.rawPostRequest("https://api.carchat.example/api/video/getMediaIndex", header, GsonUtils.gsonString(map), 402);
    }
    /*
    * 获取视频评论数据
    * @param mid limit page
     */
    public static Result getVideoComments(Long mid, Integer limit, Integer page){
        // Takes boxed numbers, so callers may pass null values; they are put into the map as they
        // are.
        Map<String,String> header =HeaderGen.gen(403);
        Map<String,Object> map = new HashMap<>();
        map.put("mid",mid);
        map.put("limit",limit);
        map.put("page",page);
        return CommonClient.postRequest("https://api.carchat.example/api/video/getMediaComment", header, GsonUtils.gsonString(map), 403);
    }
    /*
     * 获取视频点赞个数
     * @param mid
     */
    public static Result getVideoZanCount(Long mid){
        // isMy is always 1, so the request always includes the current user's like state alongside
        // the count.
        Map<String,String> header =HeaderGen.gen(405);
        Map<String,Object> map = new HashMap<>();
        map.put("mid",mid);
        map.put("isMy", 1);
        return CommonClient.postRequest("https://api.carchat.example/api/video/getMediaZan", header, GsonUtils.gsonString(map), 405);
    }

    /*
     * 给视频点赞
     * @param mid accountID status
     */
    public static Result likeVedio(Long mid, String accountID, Integer status){
        // status selects the like action and is sent as a number together with the account and
        // media id.
        Map<String,String> header =HeaderGen.gen(404);
        Map<String,Object> map = new HashMap<>();
        map.put("accountID",accountID);
        map.put("mid",mid);
        map.put("status",status);
        return CommonClient.postRequest("https://api.carchat.example/api/video/zanMedia", header, GsonUtils.gsonString(map), 404);
    }

    /*
     * 评论视频
     * @param mid
     */
    public static Result commentVedio(Long mid, Long ctime, Integer cVideoTime, String comment){
        // ctime and cVideoTime travel with the comment text so the server can place it in time and
        // within the video.
        Map<String,String> header =HeaderGen.gen(406);
        Map<String,Object> map = new HashMap<>();
        map.put("mid",mid);
        map.put("ctime",ctime);
        map.put("cVideoTime",cVideoTime);
        map.put("comment",comment);
        return CommonClient.postRequest("https://api.carchat.example/api/video/commentMedia", header, GsonUtils.gsonString(map), 406);
    }


    /**
     * 获取拥堵
     */
    public static Result getTrafficJamMedia(String accountID,double lat1, double lng1,double lat2, double lng2,int mType,int limit){
        // The two coordinate pairs are the corners of the area to search, sent as numbers; mType
        // goes out as mtype and limit caps the number of results.
        Map<String,String> header =HeaderGen.gen(408);
        Map<String,Object> map = new HashMap<>();
        map.put("accountID",accountID);
        map.put("lat1",lat1);
        map.put("lng1",lng1);

        map.put("lat2",lat2);
        map.put("lng2",lng2);

        map.put("mtype",mType);
        map.put("limit",limit);

        return CommonClient.postRequest("https://api.carchat.example/api/traffic/getJamMedia", header, GsonUtils.gsonString(map), 408);
    }

    /**
     * 获取单条路拥堵
     */
    public static Result getTrafficJamMediaByRoad(String accountID,String roadName,long startID,double lat,double lng,int mType,int count){
        // Searches one road near the given point; startID and count page through results, e.g.
        // startID 0 and count 10 ask for the first ten.
        Map<String,String> header =HeaderGen.gen(409);
        Map<String,Object> map = new HashMap<>();
        map.put("accountID",accountID);

        map.put("lat",lat);
        map.put("lng",lng);

        map.put("roadName",roadName);
        map.put("startID", startID);

        map.put("mtype",mType);
        map.put("count",count);

        return CommonClient.postRequest("https://api.carchat.example/api/traffic/getJamByRoad", header, GsonUtils.gsonString(map), 409);
    }

    /**
     * 获取弹幕列表
     */
    public static Result getMediaBarrage(Long mid){
        // Sends only the media id whose barrage list is wanted.
        Map<String,String> header =HeaderGen.gen(407);
        Map<String,Object> map = new HashMap<>();
        map.put("mid",mid);

        return CommonClient.postRequest("https://api.carchat.example/api/video/getMediaBarrage", header, GsonUtils.gsonString(map), 407);
    }

    /**
     * 修改手机号
     */
    public static Result changeMobile(String accountID, String mobile, String verifyCode){
        // Sends the caller's account ID, new mobile and verification code; the account is not
        // taken from MtNetUtil here.
        Map<String,String> header =HeaderGen.gen(52);
        Map<String,Object> map = new HashMap<>();
        map.put("accountID",accountID);
        map.put("mobile",mobile);
        map.put("verifyCode",verifyCode);
        return CommonClient.postRequest("https://oauth.carchat.example/api/changeMobile", header, GsonUtils.gsonString(map),52);
    }

    /**
     * Asks about the current account only; there is no parameter.
     */
    public static Result isFull(){
        Map<String,String> header =HeaderGen.gen(53);
        Map<String,Object> map = new HashMap<>();
        map.put("accountID", MtNetUtil.getInstance().getAccountID());
        return CommonClient.postRequest("https://oauth.carchat.example/api/isFull", header, GsonUtils.gsonString(map),53);
    }

    /**
     * Sends all four profile fields together, each as given, including null values, for the
     * current account.
     */
    public static Result updateUserInfo(String cityCode,String headPic, String nickName, String sex) {
        Map<String,String> header =HeaderGen.gen(54);
        Map<String,Object> map = new HashMap<>();
        map.put("accountID", MtNetUtil.getInstance().getAccountID());
        map.put("cityCode",cityCode);
        map.put("headPic",headPic);
        map.put("nickName", nickName);
        map.put("sex", sex);
        return CommonClient.postRequest("https://oauth.carchat.example/api/updateUserInfo", header, GsonUtils.gsonString(map), 54);
    }

    /**
     * Pairs the candidate nickname with the current account, so the server can treat the user's
     * own current name differently.
     */
    public static Result checkNickName(String nickname) {
        Map<String,String> header =HeaderGen.gen(55);
        Map<String,Object> map = new HashMap<>();
        map.put("accountID", MtNetUtil.getInstance().getAccountID());
        map.put("nickName", nickname);
        return CommonClient.postRequest("https://oauth.carchat.example/api/checkNickName", header, GsonUtils.gsonString(map), 55);
    }


    /**
     * 微信检查手机号
     */
    public static Result wxCheckMoblie(String account) {
        // accountType is fixed to "5" here and in wxBindMobileRegister, so both calls describe the
        // same kind of external account.
        Map<String,String> header =HeaderGen.gen(56);
        Map<String,Object> map = new HashMap<>();
        map.put("account", account);
        map.put("accountType","5");//wechat
        return CommonClient.postRequest("https://oauth.carchat.example/api/wxCheckMoblie", header, GsonUtils.gsonString(map), 56);
    }
    public static Result wxBindMobileRegister(String account, String mobile, String verifyCode, String nickname,
                                              String sex, String headPic, String unionId,String accessToken,
                                              String refreshToken,String accessTokenExpiration) {
        // Several keys differ from the parameter names: unionId goes out as unionid and nickname
        // stays lowercase, unlike the nickName key used by the other profile calls; source again
        // comes from MtNetUtil.
        Map<String,String> header =HeaderGen.gen(57);
        Map<String,Object> map = new HashMap<>();
        map.put("account", account);
        map.put("accountType","5");//wechat
        map.put("mobile", mobile); //手机号
        map.put("verifyCode", verifyCode);
        map.put("nickname", nickname);
        map.put("sex",sex);
        map.put("headPic",headPic);
        map.put("unionid",unionId); //微信特征值
        map.put("accessToken",accessToken);
        map.put("refreshToken",refreshToken);
        map.put("accessTokenExpiration",accessTokenExpiration);
        map.put("source", MtNetUtil.getInstance().getKey());
        return CommonClient.postRequest("https://oauth.carchat.example/api/wxBindMobileRegister", header, GsonUtils.gsonString(map), 57);
    }

    /**
     * 加入频道
     *
     */
    public static Result joinChannel(String channelID, int userType) {
        // The user is sent as a UserInfoEntity object nested under userInfo, so its own field
        // names decide the JSON keys. Account, name and avatar come from the singletons;
        // coordinates are set only when latitude is non-zero.
        Map<String,String> header =HeaderGen.gen(68);
        Map<String,Object> map = new HashMap<>();

        TracingGpsInfo gpsInfo = TracingRoute.requestPicLocation();
        UserInfoEntity user = new UserInfoEntity();
        user.setAccountID(MtNetUtil.getInstance().getAccountID());
        user.setNickName(MtUserInfo.getInstance().getName());
        user.setHeadPic(MtUserInfo.getInstance().getImageUrl());
        if (gpsInfo.getLat() !=0){
            user.setLat(gpsInfo.getLat());
            user.setLng(gpsInfo.getLon());
        }
        // userType is the caller's value here, while the other entity-building methods fix it to
        // 1.
        user.setUserType(userType);

        map.put("userInfo", user);
        map.put("channelID", channelID);
        return CommonClient.postRequest("https://services.carchat.example/api/UMsg/joinChannel", header, GsonUtils.gsonString(map), 68);
    }

    /**
     * 发送订单消息
     *
     */
    public static Result sendOrderMsg() {
        Map<String,String> header =HeaderGen.gen(69);
        Map<String,Object> map = new HashMap<>();

        // Sends an empty JSON object; the headers for code 69 are the only per-call data.
        return CommonClient.postRequest("https://services.carchat.example/api/UMsg/sendOrderMsg", header, GsonUtils.gsonString(map), 69);
    }

    /**
     * 获取咨询客服
     *
     */
    public static Result getConsultService(String spID) {
        // Same user entity as joinChannel with userType fixed to 1, paired with the service
        // provider id instead of a channel.
        Map<String,String> header =HeaderGen.gen(70);
        Map<String,Object> map = new HashMap<>();
        TracingGpsInfo gpsInfo = TracingRoute.requestPicLocation();
        UserInfoEntity user = new UserInfoEntity();
        user.setAccountID(MtNetUtil.getInstance().getAccountID());
        user.setNickName(MtUserInfo.getInstance().getName());
        user.setHeadPic(MtUserInfo.getInstance().getImageUrl());
        if (gpsInfo.getLat() !=0){
            user.setLat(gpsInfo.getLat());
            user.setLng(gpsInfo.getLon());
        }
        user.setUserType(1);

        map.put("userInfo", user);
        map.put("spID", spID);
        return CommonClient.postRequest("https://services.carchat.example/api/umsg/getConsult", header, GsonUtils.gsonString(map), 70);
    }

    /**
     * 向频道附近的人发送求助消息
     *
     */
    public static Result sendHelpMsgToNear(String channelID) {
        // The current account appears twice, as fromUser and inside userInfo, and msgType is fixed
        // to kfNotice.
        Map<String,String> header =HeaderGen.gen(71);
        Map<String,Object> map = new HashMap<>();
        TracingGpsInfo gpsInfo = TracingRoute.requestPicLocation();
        UserInfoEntity user = new UserInfoEntity();
        user.setAccountID(MtNetUtil.getInstance().getAccountID());
        user.setNickName(MtUserInfo.getInstance().getName());
        user.setHeadPic(MtUserInfo.getInstance().getImageUrl());
        if (gpsInfo.getLat() !=0){
            user.setLat(gpsInfo.getLat());
            user.setLng(gpsInfo.getLon());
        }
        user.setUserType(1);
        map.put("fromUser",MtNetUtil.getInstance().getAccountID());
        map.put("msgType","kfNotice");
        map.put("userInfo", user);
        map.put("channelID", channelID);
        return CommonClient.postRequest("https://services.carchat.example/api/umsg/sendHelpMsgToNear", header, GsonUtils.gsonString(map), 71);
    }

    /**
     * 发送频道通知
     *
     */
    public static Result sendChannelMsg(String orderID, String userType, String channelID) {
        // Builds the user as a plain map under msgObj instead of a UserInfoEntity, adding orderID;
        // coordinates are stored as strings, and the map is sent with fromUser, the target group
        // and msgType kfNotice.
        Map<String,String> header =HeaderGen.gen(72);
        Map<String,Object> map = new HashMap<>();

        Map<String,Object> user = new HashMap<>();
        user.put("accountID",MtNetUtil.getInstance().getAccountID());
        user.put("nickName",MtUserInfo.getInstance().getName());
        user.put("headPic",MtUserInfo.getInstance().getImageUrl());
        user.put("orderID", orderID);

        TracingGpsInfo gpsInfo = TracingRoute.requestPicLocation();
        if (gpsInfo.getLat() !=0){
            user.put("lng",String.valueOf(gpsInfo.getLon()));
            user.put("lat",String.valueOf(gpsInfo.getLat()));
        }
        user.put("userType", userType);

        map.put("fromUser",MtNetUtil.getInstance().getAccountID());
        map.put("toGroup",channelID);
        map.put("msgType","kfNotice");
        map.put("msgObj", user);
        return CommonClient.postRequest("https://services.carchat.example/api/UMsg/sendChannelMsg", header, GsonUtils.gsonString(map), 72);
    }

    /**
     * 解散频道
     *
     */
    public static Result dissolveChannel(String channelID) {
        // Sends the channel together with the current account that asks to dissolve it.
        Map<String,String> header =HeaderGen.gen(73);
        Map<String,Object> map = new HashMap<>();

        map.put("channelID", channelID);
        map.put("accountID", MtNetUtil.getInstance().getAccountID());
        return CommonClient.postRequest("https://services.carchat.example/api/UMsg/unChannel", header, GsonUtils.gsonString(map), 73);
    }

    /**
     * 获取等待时间
     *
     */
    public static Result getIntervalTime() {
        Map<String,String> header =HeaderGen.gen(74);
        Map<String,Object> map = new HashMap<>();

        // Empty body; nothing identifies the request except the headers for code 74.
        return CommonClient.postRequest("https://services.carchat.example/api/uc/getIntervalTime", header, GsonUtils.gsonString(map), 74);
    }

    /**
     * 删除频道
     *
     */
    public static Result deleteChannel(String channelID,String userType) {
        // Takes channelID first and userType second, the reverse of outChannel, so check the order
        // when calling either. The user is a plain map, so lat and lng are strings.
        Map<String,String> header =HeaderGen.gen(75);

        Map<String,Object> user = new HashMap<>();
        user.put("accountID",MtNetUtil.getInstance().getAccountID());
        user.put("nickName",MtUserInfo.getInstance().getName());
        user.put("headPic",MtUserInfo.getInstance().getImageUrl());

        TracingGpsInfo gpsInfo = TracingRoute.requestPicLocation();
        if (gpsInfo.getLat() !=0){
            user.put("lng",String.valueOf(gpsInfo.getLon()));
            user.put("lat",String.valueOf(gpsInfo.getLat()));
        }
        user.put("userType", userType);

        Map<String,Object> map = new HashMap<>();
        map.put("userInfo", user);
        map.put("channelID", channelID);
        return CommonClient.postRequest("https://services.carchat.example/api/umsg/delChannel", header, GsonUtils.gsonString(map), 75);
    }

    /**
     * 退出频道
     *
     */
    public static Result outChannel(String userType,String channelID) {
        // Same payload as deleteChannel but with arguments ordered userType then channelID.
        Map<String,String> header =HeaderGen.gen(76);
        Map<String,Object> user = new HashMap<>();
        user.put("accountID",MtNetUtil.getInstance().getAccountID());
        user.put("nickName",MtUserInfo.getInstance().getName());
        user.put("headPic",MtUserInfo.getInstance().getImageUrl());

        TracingGpsInfo gpsInfo = TracingRoute.requestPicLocation();
        if (gpsInfo.getLat() !=0){
            user.put("lng",String.valueOf(gpsInfo.getLon()));
            user.put("lat",String.valueOf(gpsInfo.getLat()));
        }
        user.put("userType", userType);

        Map<String,Object> map = new HashMap<>();
        map.put("userInfo", user);
        map.put("channelID", channelID);
        return CommonClient.postRequest("https://services.carchat.example/api/umsg/outChannel", header, GsonUtils.gsonString(map), 76);
    }

    /**
     * 添加鉴权审核材料
     *
     */
    public static String addUserAuthenticationRecord(String idCardFrontUrl, String idCardBackUrl, String drivingLicenseUrl, String drivingLicenseCopyUrl, String vehicleLicenseUrl, String vehicleLicenseCopyUrl) {
        // Each argument must be non-null because equals is called on it; empty strings are left
        // out, e.g. only the two ID card URLs filled gives a body with just those two keys.
        // Returns raw response text.
        Map<String,String> header =HeaderGen.gen(77);
        Map<String,Object> map = new HashMap<>();
        if(!idCardFrontUrl.equals("")){
            map.put("idCardFrontUrl",idCardFrontUrl);
        }
        if(!idCardBackUrl.equals("")){
            map.put("idCardBackUrl",idCardBackUrl);
        }
        if(!drivingLicenseUrl.equals("")){
            map.put("drivingLicenseUrl",drivingLicenseUrl);
        }
        if(!drivingLicenseCopyUrl.equals("")){
            map.put("drivingLicenseCopyUrl",drivingLicenseCopyUrl);
        }
        if(!vehicleLicenseUrl.equals("")){
            map.put("vehicleLicenseUrl",vehicleLicenseUrl);
        }
        if(!vehicleLicenseCopyUrl.equals("")){
            map.put("vehicleLicenseCopyUrl",vehicleLicenseCopyUrl);
        }
        String body = GsonUtils.gsonString(map);
        Log.d("body","addUserAuthenticationRecord: " + body);
        return CommonClient.rawPostRequest("https://api.carchat.example/api/JM/account/addUserAuthenticationRecord", header, body, 77);
    }

    /**
     * 是否授权客服
     *
     */
    public static Result isAuthorize(String channelID) {
        // Sends only the channel whose authorisation state is wanted.
        Map<String,String> header =HeaderGen.gen(77);
        Map<String,Object> map = new HashMap<>();
        map.put("channelID",channelID);
        String body = GsonUtils.gsonString(map);
        return CommonClient.postRequest("https://oauth.carchat.example/api/isAuthorize", header, body, 77);
    }

    /**
     * 获取订单状态
     *
     */
    public static Result getUserOrderList(String orderStatus) {
        // Same user entity as getConsultService, with userType 1; userStatus and showList are
        // always "1", and only orderStatus comes from the caller.
        Map<String,String> header =HeaderGen.gen(78);
        Map<String,Object> map = new HashMap<>();

        TracingGpsInfo gpsInfo = TracingRoute.requestPicLocation();
        UserInfoEntity user = new UserInfoEntity();
        user.setAccountID(MtNetUtil.getInstance().getAccountID());
        user.setNickName(MtUserInfo.getInstance().getName());
        user.setHeadPic(MtUserInfo.getInstance().getImageUrl());
        if (gpsInfo.getLat() !=0){
            user.setLat(gpsInfo.getLat());
            user.setLng(gpsInfo.getLon());
        }
        user.setUserType(1);

        map.put("userInfo", user);
        map.put("userStatus", "1");
        map.put("orderStatus", orderStatus);
        map.put("showList","1");
        return CommonClient.postRequest("https://services.carchat.example/api/uorder/getUserOrderList", header, GsonUtils.gsonString(map), 78);
    }


    /**
     * 开启视频直播
     * @param title 主题
     * @param liveType 视频直播类型
     * @param myPlace 位置信息
     */
    public static Result getLiveStream(String title, int liveType, String liveCover, String topic, boolean showLocation, String myPlace){
        // showLocation and locInfo are sent independently, so the place text goes out even when
        // showLocation is false; liveType is a number.
        Map<String,String> header =HeaderGen.gen(412);
        Map<String,Object> map = new HashMap<>();
        map.put("title",title);
        map.put("liveType",liveType);
        map.put("liveCover",liveCover);
        map.put("topic",topic);
        map.put("showLocation",showLocation);
        map.put("locInfo",myPlace);
        return CommonClient.postRequest("https://api.carchat.example/api/live/startLive", header, GsonUtils.gsonString(map), 412);
    }
    /**
     * 获取直播列表
     * @param getType 获取类型
     * @param startTime 开始时间
     * @param limit 单页容量
     */
    public static Result getLiveList(String getType, long startTime, int limit){
        // Pages by time rather than by page number: startTime marks where the previous page
        // stopped and limit caps the count.
        Map<String,String> header =HeaderGen.gen(413);
        Map<String,Object> map = new HashMap<>();
        map.put("getType",getType);
        map.put("startTime",startTime);
        map.put("limit",limit);
        return CommonClient.postRequest("https://api.carchat.example/api/live/getLiveList", header, GsonUtils.gsonString(map), 413);
    }
    /**
     * 关闭视频直播
     * @param liveID
     */
    public static Result closeLive(String liveID){
        // Sends only the live session id to close.
        Map<String,String> header =HeaderGen.gen(418);
        Map<String,Object> map = new HashMap<>();
        map.put("liveID",liveID);
        return CommonClient.postRequest("https://api.carchat.example/api/live/closeLive", header, GsonUtils.gsonString(map), 418);
    }
    /**
     * 实名认证
     * @param uname
     * @param cardid
     * @param idfront
     * @param idback
     */
    public static Result certification(String uname, String cardid, String idfront, String idback){
        // All four fields are sent as given; the image fields are whatever the caller passes,
        // typically references produced by an earlier upload.
        Map<String,String> header =HeaderGen.gen(419);
        Map<String,Object> map = new HashMap<>();
        map.put("uname",uname);
        map.put("cardid",cardid);
        map.put("idfront",idfront);
        map.put("idback",idback);
        return CommonClient.postRequest("https://api.carchat.example/api/live/certitication", header, GsonUtils.gsonString(map), 419);
    }
    /**
     * 获取主播信息
     * @param anchorID
     */
    public static Result getAnchorInfo(String[] anchorID){
        // The whole array is put into the map as a single value, so several anchors are queried in
        // one request.
        Map<String,String> header =HeaderGen.gen(414);
        Map<String,Object> map = new HashMap<>();
        map.put("anchorID",anchorID);
        return CommonClient.postRequest("https://api.carchat.example/api/live/getAnchorInfo", header, GsonUtils.gsonString(map), 414);
    }
    /**
     *  * 获取频道内用户列表
     * @param liveID  直播ID
     * @param userType  用户类型
     * @param startTime 用户进入房间时间
     * @param limit  单页容量
     */
    public static Result getLiveUserList(String liveID, int userType, long startTime, int limit){
        // startTime is the entry time that paging continues from, combined with limit for the page
        // size.
        Map<String,String> header =HeaderGen.gen(420);
        Map<String,Object> map = new HashMap<>();
        map.put("liveID",liveID);
        map.put("userType",userType);
        map.put("startTime",startTime);
        map.put("limit",limit);
        return CommonClient.postRequest("https://api.carchat.example/api/live/getLiveUserList", header, GsonUtils.gsonString(map), 420);
    }
    /**
     * 关注主播
     * @param anchorID
     * @param liveID
     */
    public static Result anchorFollow(String anchorID, String liveID){
        // Sends the anchor to follow together with the live session it was followed from.
        Map<String,String> header =HeaderGen.gen(421);
        Map<String,Object> map = new HashMap<>();
        map.put("anchorID",anchorID);
        map.put("liveID",liveID);
        return CommonClient.postRequest("https://api.carchat.example/api/live/follow", header, GsonUtils.gsonString(map), 421);
    }
    /**
     * 获取直播数据
     * @param liveID
     */
    public static Result getLiveData(String liveID, String channelID, int returnUserCount){
        // returnUserCount is passed through as a number and controls how many users the server
        // includes in the reply.
        Map<String,String> header =HeaderGen.gen(417);
        Map<String,Object> map = new HashMap<>();
        map.put("liveID",liveID);
        map.put("channelID",channelID);
        map.put("returnUserCount",returnUserCount);
        return CommonClient.postRequest("https://api.carchat.example/api/live/getLiveData", header, GsonUtils.gsonString(map), 417);
    }
    /**
     * 进入直播间
     * @param liveID
     * @param channelID
     */
    public static Result liveJoinRoom(String liveID, String channelID){
        // Entering and leaving a room use separate codes, 422 here and 415 in liveExitRoom, with
        // the same two-field body.
        Map<String,String> header =HeaderGen.gen(422);
        Map<String,Object> map = new HashMap<>();
        map.put("liveID",liveID);
        map.put("channelID",channelID);
        return CommonClient.postRequest("https://api.carchat.example/api/live/enterLiving", header, GsonUtils.gsonString(map), 422);
    }
    /**
     * 退出直播间
     * @param liveID
     * @param channelID
     */
    public static Result liveExitRoom(String liveID, String channelID){
        // Mirrors liveJoinRoom with the same two ids.
        Map<String,String> header =HeaderGen.gen(415);
        Map<String,Object> map = new HashMap<>();
        map.put("liveID",liveID);
        map.put("channelID",channelID);
        return CommonClient.postRequest("https://api.carchat.example/api/live/exitLiving", header, GsonUtils.gsonString(map), 415);
    }
    /**
     * 校验主播身份
     * @param accountID
     */
    public static Result getAnchorAuth(String accountID){
        // Takes any account ID rather than the current one.
        Map<String,String> header =HeaderGen.gen(424);
        Map<String,Object> map = new HashMap<>();
        map.put("accountID",accountID);
        return CommonClient.postRequest("https://api.carchat.example/api/live/checkAnchor", header, GsonUtils.gsonString(map), 424);
    }
    /**
     * 查询是否已关注主播
     * @param anchorID
     */
    public static Result getAnchorFollowStatus(String anchorID){
        // Sends only the anchor; the current user is identified through the headers.
        Map<String,String> header =HeaderGen.gen(425);
        Map<String,Object> map = new HashMap<>();
        map.put("anchorID",anchorID);
        return CommonClient.postRequest("https://api.carchat.example/api/live/isFollow", header, GsonUtils.gsonString(map), 425);
    }
    /**
     * 点赞
     * @param anchorID  主播账户ID
     * @param liveID  直播ID
     * @param zanText 点赞内容
     * @param zanCount  赞点个数
     */
    public static Result liveAnchorPraise(String liveID, String anchorID, String zanText, int zanCount){
        // Parameter order is liveID then anchorID, the opposite of the map insertion order below;
        // zanCount is a number and zanText free text.
        Map<String,String> header =HeaderGen.gen(423);
        Map<String,Object> map = new HashMap<>();
        map.put("anchorID",anchorID);
        map.put("liveID",liveID);
        map.put("zanCount",zanCount);
        map.put("zanText",zanText);
        return CommonClient.postRequest("https://api.carchat.example/api/live/zan", header, GsonUtils.gsonString(map), 423);
    }
    /**
     * 获取直播信息
     * @param liveID  直播ID
     */
    public static Result getLiveDetail(String liveID){
        // Sends only the live session id.
        Map<String,String> header =HeaderGen.gen(426);
        Map<String,Object> map = new HashMap<>();
        map.put("liveID",liveID);
        return CommonClient.postRequest("https://api.carchat.example/api/live/getLiveInfo", header, GsonUtils.gsonString(map), 426);
    }
    /**
     * 校验用户是否正在直播
     * @param accountID
     */
    public static Result getLiving(String accountID){
        // Checks any account passed in for an ongoing live session.
        Map<String,String> header =HeaderGen.gen(427);
        Map<String,Object> map = new HashMap<>();
        map.put("accountID",accountID);
        return CommonClient.postRequest("https://api.carchat.example/api/live/isExistLiving", header, GsonUtils.gsonString(map), 427);
    }
    /**
     * 异常直播重新关联上
     * @param liveID  直播ID
     */
    public static Result reStartLive(String liveID){
        // Sends the id of the session to attach to again.
        Map<String,String> header =HeaderGen.gen(416);
        Map<String,Object> map = new HashMap<>();
        map.put("liveID",liveID);
        return CommonClient.postRequest("https://api.carchat.example/api/live/restartLive", header, GsonUtils.gsonString(map), 416);
    }
    /**
     * 获取定位信息
     * @param accountID 用户ID
     */
    public static Result getUserGPSInfo(String accountID){
        // Fetches the latest stored location of any account passed in, not a fresh device
        // position.
        Map<String,String> header =HeaderGen.gen(428);
        Map<String,Object> map = new HashMap<>();
        map.put("accountID",accountID);
        return CommonClient.postRequest("https://api.carchat.example/api/account/getLatestLocation", header, GsonUtils.gsonString(map), 428);
    }

    /**
     *  获取红包编码更新
     * @param liveID  直播ID
     */
    public static Result updateRedBagCode(String liveID){
        // Sends the live session whose code should be refreshed.
        Map<String,String> header =HeaderGen.gen(429);
        Map<String,Object> map = new HashMap<>();
        map.put("liveID",liveID);
        return CommonClient.postRequest("https://api.carchat.example/api/live/updateRedBagCode", header, GsonUtils.gsonString(map), 429);
    }

    /**
     * 校验设备设置权限
     * @param mac 设备ID
     */
    public static Result checkFk(String mac){
        // The three setting calls use consecutive codes 10001 to 10003 and all identify the device
        // by the mac value the caller passes.
        Map<String,String> header =HeaderGen.gen(10001);
        Map<String,Object> map = new HashMap<>();
        map.put("mac",mac);
        return CommonClient.postRequest("https://api.carchat.example/api/setting/checkFK", header, GsonUtils.gsonString(map), 10001);
    }

    /**
     * 查询基础设置
     * @param mac 设备ID
     */
    public static Result getFkSetting(String mac){
        // Reads the settings stored for the given device.
        Map<String,String> header =HeaderGen.gen(10002);
        Map<String,Object> map = new HashMap<>();
        map.put("mac",mac);
        return CommonClient.postRequest("https://api.carchat.example/api/setting/getFKSetting", header, GsonUtils.gsonString(map), 10002);
    }

    /**
     * 保存基础设置
     * @param mac 设备ID
     */
    public static Result saveFkSetting(String mac, Map<String, String> setting){
        // The setting map is nested whole under setting, so its keys reach the server unchanged
        // alongside mac.
        Map<String,String> header =HeaderGen.gen(10003);
        Map<String,Object> map = new HashMap<>();
        map.put("mac",mac);
        map.put("setting",setting);
        return CommonClient.postRequest("https://api.carchat.example/api/setting/saveFKSetting", header, GsonUtils.gsonString(map), 10003);
    }



    /**
     * 发送安全验证信息
     * @param liveID  直播ID
     * @param accountID 用户ID
     * @param holdTime 求答时长
     */
    public static Result sendSafeCheck(String liveID, String accountID, int holdTime){
        // holdTime is sent as a number in whatever unit the server expects; the target account is
        // chosen by the caller.
        Map<String,String> header =HeaderGen.gen(430);
        Map<String,Object> map = new HashMap<>();
        map.put("liveID",liveID);
        map.put("accountID",accountID);
        map.put("holdTime",holdTime);
        return CommonClient.postRequest("https://api.carchat.example/api/live/safeCheck", header, GsonUtils.gsonString(map), 430);
    }
    /**
     * 获取安全验证信息
     * @param liveID
     */
    public static Result getSafeChecks(String liveID){
        // Lists checks for one live session.
        Map<String,String> header =HeaderGen.gen(431);
        Map<String,Object> map = new HashMap<>();
        map.put("liveID",liveID);
        return CommonClient.postRequest("https://api.carchat.example/api/live/getCheckSafeList", header, GsonUtils.gsonString(map), 431);
    }
    /**
     * 上报安全验证结果
     * @param liveID  直播ID
     * @param checkSafeID 校验信息ID
     * @param checkSafe 校验结果
     * @param lat 纬度
     * @param lon 经度
     * @param speed 速度
     * @param dir 方向
     * @param alt 海平面高度
     * @param address 地址
     */
    public static Result reportLiveSafeCheck(String liveID, String checkSafeID, int checkSafe, double lat, double lon, double speed, double dir, double alt, String address){
        // The caller supplies the location fields instead of this method reading TracingRoute, so
        // they describe whatever position the caller captured; all numeric values go out as
        // numbers.
        Map<String,String> header =HeaderGen.gen(432);
        Map<String,Object> map = new HashMap<>();
        map.put("liveID",liveID);
        map.put("checkSafeID",checkSafeID);
        map.put("checkSafe",checkSafe);

        map.put("lat",lat);
        map.put("lon",lon);
        map.put("speed",speed);
        map.put("dir", dir);
        map.put("alt",alt);
        map.put("address",address);
        return CommonClient.postRequest("https://api.carchat.example/api/live/checkSafe", header, GsonUtils.gsonString(map), 432);
    }
    /**
     * 获取安全验证详情
     * @param liveID  直播ID
     * @param checkSafeID 校验信息ID
     */
    public static Result getSafeCheckDetail(String liveID, String checkSafeID){
        // Identifies one check by both the session and the check id.
        Map<String,String> header =HeaderGen.gen(433);
        Map<String,Object> map = new HashMap<>(2);
        map.put("liveID",liveID);
        map.put("checkSafeID",checkSafeID);
        return CommonClient.postRequest("https://api.carchat.example/api/live/getCheckSafeInfo", header, GsonUtils.gsonString(map), 433);
    }


    /**
     * 获取粉丝费用
     * @param liveID 直播ID
     * @param anchorID 主播ID
     * @param ftype 费用类型
     */
    public static Result getFansFee(String liveID, String anchorID, String ftype){
        // ftype is a string chosen by the caller and selects which fee is returned.
        Map<String,String> header =HeaderGen.gen(434);
        Map<String,Object> map = new HashMap<>(3);
        map.put("liveID",liveID);
        map.put("anchorID",anchorID);
        map.put("ftype",ftype);
        return CommonClient.postRequest("https://api.carchat.example/api/live/getFansFee", header, GsonUtils.gsonString(map), 434);
    }

    /**
     * 开通粉丝
     * @param liveID 直播ID
     * @param anchorID 主播账号ID
     * @param autoRenewal 是否自动续订
     */
    public static Result liveFans( String liveID,String anchorID, boolean autoRenewal){
        // autoRenewal is sent as a JSON boolean rather than a string.
        Map<String,String> header =HeaderGen.gen(435);
        Map<String,Object> map = new HashMap<>(2);
        map.put("liveID",liveID);
        map.put("anchorID",anchorID);
        map.put("autoRenewal",autoRenewal);
        return CommonClient.postRequest("https://api.carchat.example/api/live/fans", header, GsonUtils.gsonString(map), 435);
    }

    /**
     * 用户充值
     * @param  goodsID  商品ID
     * @param  goods    商品名称
     * @param  recharge  充值金额
     * @param  payPlatform  支付平台
     */
    public static Result userRecharge(int goodsID, String goods, Integer recharge, String payPlatform){
        // goodsID is a primitive int while recharge is a boxed Integer, so only recharge can be
        // null when passed in.
        Map<String,String> header =HeaderGen.gen(436);
        Map<String,Object> map = new HashMap<>(3);
        map.put("goodsID",goodsID);
        map.put("goods",goods);
        map.put("recharge",recharge);
        map.put("payPlatform",payPlatform);
        return CommonClient.postRequest("https://api.carchat.example/api/userAccount/recharge", header, GsonUtils.gsonString(map), 436);
    }

    /**
     * 获取用户余额
     */
    public static Result getUserBalance(){
        // Empty body; the balance belongs to the caller identified through the headers.
        Map<String,String> header =HeaderGen.gen(437);
        Map<String,Object> map = new HashMap<>(0);
        return CommonClient.postRequest("https://api.carchat.example/api/userAccount/getBalance", header, GsonUtils.gsonString(map), 437);
    }

    /**
     * 获取充值信息列表
     */
    public static Result getRechargeInfoList(int platform){
        // Sends the platform as a number to pick which recharge options are listed.
        Map<String,String> header =HeaderGen.gen(438);
        Map<String,Object> map = new HashMap<>(1);
        map.put("platform",platform);
        return CommonClient.postRequest("https://api.carchat.example/api/userAccount/getRechargeInfoList", header, GsonUtils.gsonString(map), 438);
    }

    /**
     * 设置粉丝昵称
     *
     */
    public static Result setFansTitle(String liveID,String anchorID,String fansTitle){
        // Sets the fan title for one anchor within one live session.
        Map<String,String> header =HeaderGen.gen(439);
        Map<String,Object> map = new HashMap<>(3);
        map.put("liveID",liveID);
        map.put("anchorID",anchorID);
        map.put("fansTitle",fansTitle);
        return CommonClient.postRequest("https://api.carchat.example/api/live/setFansTitle", header, GsonUtils.gsonString(map), 439);
    }

    /**
     * 设置直播openLedian
     *
     */
    public static Result setLiveCoinLottery(String liveID,String anchorID,int openLedian){
        // openLedian is sent as a number under its own name with the session and anchor ids.
        Map<String,String> header =HeaderGen.gen(440);
        Map<String,Object> map = new HashMap<>(3);
        map.put("liveID",liveID);
        map.put("anchorID",anchorID);
        map.put("openLedian",openLedian);
        return CommonClient.postRequest("https://api.carchat.example/api/live/setOpenLedian", header, GsonUtils.gsonString(map), 440);
    }

    /**
     * 获取商城登录token
     *
     */
    public static Result getShopLoginToken(String phone) {
        // Sends only the phone number to get a login token for the store service.
        Map<String,String> header =HeaderGen.gen(441);
        Map<String,Object> map = new HashMap<>(3);
        map.put("phone", phone);
        return CommonClient.postRequest("https://api.carchat.example/api/store/getLoginToken", header, GsonUtils.gsonString(map), 441);
    }
}
