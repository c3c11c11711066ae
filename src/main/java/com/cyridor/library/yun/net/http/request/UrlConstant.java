/*
 * Holds the client's web addresses as string constants, most paired by name with an int request
 * code, such as URL_LOGIN with TYPE_LOGIN or MAIN_GETCOMMENT with MAINGETCOMMENT. The class only
 * supplies values and does no sending or checking, so the link between a string and its code rests
 * on names alone. Most fields are compile-time constants, which javac copies into each caller.
 * COMMUNITY_URL and TABLE_SCREEN_URL are instead computed once, when the class is initialized,
 * from the MtNetUtil and MtUserInfo singletons. mp4Path and picturePath are the only non-final
 * fields, so any code can reassign them.
 */
package com.cyridor.library.yun.net.http.request;

import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.MtUserInfo;

/**
 * A final holder of public static fields; it declares no methods and no instance state, and is not
 * meant to be subclassed. Fields are grouped loosely by feature rather than by code order, so the
 * next free code has to be found by searching the whole class, not by reading the last entry.
 */
public final class UrlConstant {

	/**
	 * Login endpoints on the main host, paired with codes 11 and 12 below. Because these are
	 * literal-initialized static final Strings, a caller that reads one gets the value inlined at
	 * compile time, and editing it here has no effect until that caller is recompiled.
	 */
	public static final String URL_LOGIN = "https://car.carlink.example/login";

	public static final String URL_ANONYMOUS = "https://car.carlink.example/login/anonymous";

	/**
	 * Codes are plain ints with no enum or registry behind them, so a new code has to be checked
	 * by hand against every other TYPE_ and MAIN field in this class.
	 */
	public static final int TYPE_LOGIN = 11;

	public static final String URL_SET_STATUS = "https://car.carlink.example/device/setStatus";

	public static final int TYPE_ANONYMOUS = 12;

    public static final int TYPE_SET_STATUS = 13;

	/**
	 * Code 14 pairs with the literal on the next line, and that literal holds the same address as
	 * URL_REFRESH_MSG_TOKEN, which is paired with code 7. The two strings are separate constants,
	 * so editing one leaves the other unchanged.
	 */
	public static final int TYPE_REFRESH_MSG_TOKEN_FOR_MSG = 14;

	public static final String URL_REFRESH_MSG_TOKEN_FOR_MSG = "https://car.carlink.example/refresh/msgToken";

	/**
	 * The three FK setting codes sit in a 10001–10003 block, well apart from the small sequential
	 * codes used by most of the other endpoints.
	 */
	public static final int TYPE_CHECK_FK = 10001;

	public static final int TYPE_GET_FK_SETTING = 10002;

	public static final int TYPE_SAVE_FK_SETTING = 10003;

	public static final String URL_CHECK_FK = "https://car.carlink.example/api/setting/checkFK";

	public static final String URL_GET_FK_SETTING = "https://car.carlink.example/api/setting/getFKSetting";

	public static final String URL_SAVE_FK_SETTING = "https://car.carlink.example/api/setting/saveFKSetting";

	/**
	 * Channel endpoints on the main host: change channel (15), like records (16), the ranking list
	 * (17) and user-info changes (18).
	 */
	public static final int TYPE_INIT_CHANNEL = 15;

	public static final String URL_INIT_CHANNEL = "https://car.carlink.example/channel/changeChannel";

	public static final int TYPE_ZAN_RECORD = 16;

	public static final String URL_ZAN_RECORD = "https://car.carlink.example/zan/zanRecord";

	public static final int TYPE_HOT_PEOPLE = 17;

	public static final String URL_HOT_PEOPLE = "https://car.carlink.example/zan/getZanKing";

	public static final int TYPE_MODIFY_USER_INFO = 18;

	public static final String URL_MODIFY_USER_INFO = "https://car.carlink.example/account/modifyUserInfo";

	/**
	 * Code 10 is declared here, away from the other low codes, which shows that neither
	 * declaration order nor the order of the numbers sorts these fields.
	 */
	public static final int TYPE_GET_USER_INFO = 10;

	public static final String URL_GET_USER_INFO = "https://car.carlink.example/channel/getUserInfo";

	public static final String URL_REFRESH_MSG_TOKEN = "https://car.carlink.example/refresh/msgToken";

	public static final int TYPE_REFRESH_MSG_TOKEN = 7;
	
	public static final int TYPE_GET_CHANNELS = 5;
	
	/**
	 * Unlike its neighbours, this address uses plain http, a different host and an explicit port
	 * 6603, so it will not follow any change made to the main https host.
	 */
	public static final String URL_GET_CHANNELS = "http://im_msg.carlink.example:6603/channel/getChannels";
	
	public static final String URL_GET_CHANNEL_INFO = "https://car.carlink.example/channel/getChannelInfo";
	
	public static final int TYPE_GET_CHANNEL_INFO = 9;
	
	public static final int TYPE_GET_CHANNEL_USER = 19;
	
	public static final String URL_GET_CHANNEL_USER = "https://car.carlink.example/channel/getChannelUsers";

	public static final String URL_NEAR_COUNT = "https://car.carlink.example/channel/nearCount";

	public static final int TYPE_NEAR_COUNT = 8;

	public static final String URL_HISTORY_CHANNEL = "https://car.carlink.example/channel/getHistoryChannel";

	public static final int TYPE_HISTORY_CHANNEL = 20;

	/**
	 * Code 21 goes to the hot-channel path, while TYPE_GET_RECOMMEND_CHANNEL (101) goes to the
	 * recommend-channel path. The two names read alike, but they point at different endpoints.
	 */
	public static final int TYPE_RECOMMEND_CHANNEL = 21;

	public static final String URL_RECOMMEND_CHANNEL = "https://car.carlink.example/channel/getHotChannel";

	public static final int TYPE_GET_RECOMMEND_CHANNEL = 101;

	public static final String URL_GET_RECOMMEND_CHANNEL = "https://car.carlink.example/channel/getRecommendChannel";
	
	/**
	 * These six account addresses on the oauth host are declared together, but their codes come
	 * much later: 50, 49, 54, 55, 56 and 57, in this field order.
	 */
	public static final String URL_GET_REGISTER_VERIFY_CODE = "https://oauth.carlink.example/api/getRegisterVerifyCode";

	public static final String URL_CHECK_VERIFY_CODE_LOGIN = "https://oauth.carlink.example/api/checkVerifyCodeLogin";

	public static final String URL_UPDATE_USERINFO = "https://oauth.carlink.example/api/updateUserInfo";

	public static final String URL_CHECK_NICKNAME = "https://oauth.carlink.example/api/checkNickName";

	public static final String URL_WX_CHECK_MOBLIE = "https://oauth.carlink.example/api/wxCheckMoblie";

	public static final String URL_WX_BIND_MOBILE_REGISTER = "https://oauth.carlink.example/api/wxBindMobileRegister";

	/**
	 * Account registration sits under the host's oauth path rather than its api path, paired with
	 * code 23.
	 */
	public static final String URL_REG_BY_ACCOUNT = "https://oauth.carlink.example/oauth/regByAccount";

	public static final int TYPE_REG_BY_ACCOUNT = 23;

	/**
	 * Password login is the one address here on a separate partner host, over plain http on port
	 * 6603. Its code, 103, sits next to the 102 and 104 codes used by the upload and app-token
	 * entries.
	 */
	public static final String URL_PW_LOGIN = "http://im.partner-msg.example:6603/account/login";

	public static final int TYPE_PW_LOGIN = 103;

	/**
	 * The service/Recuserinfo paths cover user info, share state and customer-service info. Their
	 * codes run from 27 to 32 but are interleaved out of numeric order, so 27 and 29 sit next to
	 * each other and 28 comes after them.
	 */
	public static final String URL_SET_USER_INFO = "https://car.carlink.example/service/Recuserinfo/setUserInfo";
	
	public static final String URL_CHANGE_SHARE = "https://car.carlink.example/service/Recuserinfo/changeShare";
	
	public static final int TYPE_SET_USER_INFO = 27;
	
	public static final String URL_GET_USER_INFO_CAR = "https://car.carlink.example/service/Recuserinfo/getUserInfo";
	
	public static final int TYPE_GET_USER_INFO_CAR = 29;
	
	public static final String URL_GET_USER_INFOALL = "https://car.carlink.example/service/Recuserinfo/getUserInfoAll";
	
	public static final int TYPE_GET_USER_INFOALL = 28;
	
	public static final String URL_GET_KEFU_INFOALL = "https://car.carlink.example/service/Recuserinfo/getKefuInfoAll";
	
	public static final int TYPE_GET_KEFU_INFOALL = 30;
	
	public static final String URL_GET_KEFU_INFO = "https://car.carlink.example/service/Recuserinfo/getKefuInfo";
	
	public static final int TYPE_GET_KEFU_INFO = 31;

	public static final int TYPE_CHANGE_SHARE = 32;

	/**
	 * Two chat-log endpoints whose paths differ only by a trailing capital S, paired with codes 33
	 * and 34.
	 */
	public static final int TYPE_GET_CHAT_LOG = 33;

	public static final String URL_GET_CHAT_LOG = "https://car.carlink.example/service/Chat/getChatLog";

	public static final int TYPE_GET_CHAT_LOGS = 34;

	public static final String URL_GET_CHAT_LOGS = "https://car.carlink.example/service/Chat/getChatLogS";

	/**
	 * Customer-service channel endpoints under kf/channel, with codes 35 to 38. The names use KEFU
	 * and USERKF for the same path segment.
	 */
	public static final int TYPE_GET_KEFUTOGROUP = 35;

	public static final String URL_GET_KEFUTOGROUP = "https://car.carlink.example/kf/channel/setKfToGroup";

	public static final int TYPE_KEFU_CHANNEL = 36;

	public static final String URL_KEFU_CHANNEL = "https://car.carlink.example/kf/channel/setKfChannel";

	public static final int TYPE_GET_USERKF_STATUS= 37;

	public static final String URL_GET_USERKF_STATUS = "https://car.carlink.example/kf/channel/getUserKfStatus";

	public static final int TYPE_GET_USERKF_ACCOUNT = 38;

	public static final String URL_GET_USERKF_ACCOUNT = "https://car.carlink.example/kf/channel/getUserKfAccountID";

	public static final int TYPE_SET_USER_CARINFO = 39;
	
	public static final String URL_SET_USER_CARINFO = "https://car.carlink.example/service/Recuserinfo/setUserCarInfo";
	
	public static final int TYPE_SET_USER_INSINFO = 40;
	
	public static final String URL_SET_USER_INSINFO = "https://car.carlink.example/service/Recuserinfo/setUserInsInfo";

	/**
	 * The first address on the services host. The later UMsg, umsg, uc and uorder paths also live
	 * there, so moving that host means changing each of those literals one by one.
	 */
	public static final int TYPE_GET_SERVICE_CHANNELLIST = 41;
	
	public static final String URL_GET_SERVICE_CHANNELLIST = "https://services.carlink.example/api/uc/getUserServiceList";

	public static final int TYPE_GET_CONSULT = 42;

	public static final String URL_GET_CONSULT = "https://car.carlink.example/service/Channel/getConsultKF";

	public static final int TYPE_GET_SHARE_STATUS = 43;

	public static final String URL_GET_SHARE_STATUS = "https://car.carlink.example/service/Recuserinfo/getShareStatus";

	/**
	 * Login, password and mobile-number endpoints on the oauth host, with codes 44 to 53 in steady
	 * order, plus URL_IS_FULL at 53.
	 */
	public static final String URL_CHECK_LOGIN = "https://oauth.carlink.example/api/checkLogin";

	public static final int TYPE_CHECK_LOGIN = 44;

	public static final String URL_GET_DYNAMIC_PWD = "https://oauth.carlink.example/api/getDynamicPwd";

	public static final int TYPE_GET_DYNAMIC_PWD = 45;

	public static final String URL_RESET_PWD_VERIFY_CODE = "https://oauth.carlink.example/api/resetPwdVerifyCode";

	public static final int TYPE_RESET_PWD_VERIFY_CODE = 46;

	public static final String URL_UPDATE_USER_PWD = "https://oauth.carlink.example/api/updateUserPwd";

	public static final int TYPE_UPDATE_USER_PWD = 47;

	public static final String URL_CHANGE_PWD = "https://oauth.carlink.example/api/changePwd";

	public static final int TYPE_CHANGE_PWD = 48;

	public static final int TYPE_CHECK_VERIFY_CODE_LOGIN = 49;

	public static final int TYPE_GET_REGISTER_VERIFY_CODE = 50;

	public static final String URL_REGISTER_USER = "https://oauth.carlink.example/api/registerUser";

	public static final int TYPE_REGISTER_USER = 51;

	public static final String URL_CHANGE_MOBILE = "https://oauth.carlink.example/api/changeMobile";

	public static final int TYPE_CHANGE_MOBILE = 52;

	public static final String URL_IS_FULL = "https://oauth.carlink.example/api/isFull";

	public static final int TYPE_IS_FULL = 53;

	public static final int TYPE_UPDATE_USERINFO = 54;

	public static final int TYPE_CHECK_NICKNAME = 55;

	public static final int TYPE_WX_CHECK_MOBLIE = 56;

	public static final int TYPE_WX_BIND_MOBILE_REGISTER = 57;

	/**
	 * Code 59 is declared before 58, and the two are paired by name only with the community-info
	 * and single-recommend-channel paths.
	 */
	public static final String URL_GET_USER_COMMUNITY_INFO = "https://car.carlink.example/api/account/getUserCommunityInfo";

	public static final int TYPE_GET_USER_COMMUNITY_INFO = 59;

	public static final String URL_GET_ONE_RECOMMEND_CHANNEL = "https://car.carlink.example/api/channel/getOneRecommendChannel";

	public static final int TYPE_GET_ONE_RECOMMEND_CHANNEL = 58;

	/**
	 * Service-provider list endpoints: list (60), types (61), add (62) and delete (63).
	 */
	public static final int TYPE_GET_ADD_SERVELIST = 60;

	public static final String URL_GET_ADD_SERVELIST = "https://car.carlink.example/service/Service_Provide/getAddServeList";

	public static final int TYPE_GET_SERVICETYPE = 61;

	public static final String URL_GET_SERVICETYPE = "https://car.carlink.example/service/Service_Provide/getServiceType";

	public static final int TYPE_ADD_USER_SERVELIST = 62;

	public static final String URL_ADD_USER_SERVELIST = "https://car.carlink.example/service/Service_Provide/addUserServeList";

	public static final int TYPE_DEL_USER_SERVELIST = 63;

	public static final String URL_DEL_USER_SERVELIST = "https://car.carlink.example/service/Service_Provide/delUserServeList";

	public static final int TYPE_SUBMIT_TIP_OFF_FORM = 64;

	public static final String URL_SUBMIT_TIP_OFF_FORM = "https://car.carlink.example/api/social/submitTipOffForm";

	/**
	 * The tip-off form uses code 64 just above, and the user search jumps to 300, a value that no
	 * other field in this class uses.
	 */
	public static final int TYPE_SEARCH_USER_INFO_FOR_ANDROID = 300;

	public static final String URL_SEARCH_USER_INFO_FOR_ANDROID = "https://car.carlink.example/api/JM/social/searchUserInfoForAndroid";

	public static final int TYPE_GET_POSTING_TYPELIST = 65;

	public static final int TYPE_CREATE_POSTING = 66;

	public static final String URL_CREATE_POSTING = "https://car.carlink.example/api/JM/posting/createPosting";

	public static final String URL_GET_POSTING_TYPELIST = "https://car.carlink.example/api/JM/posting/getPostingTypeList";

	/**
	 * System parameter lookup on the main host under the api/p path, with code 67.
	 */
	public static final String URL_GET_PARAMETER_VALUE = "https://car.carlink.example/api/p/system/getParameterValue";

	public static final int TYPE_GET_PARAMETER_VALUE = 67;

	/**
	 * Messaging actions on the services host with codes 68 to 76. The path segment is written as
	 * UMsg in some literals and umsg in others, and each string is sent exactly as written here.
	 */
	public static final int TYPE_JOIN_CHANNEL = 68;

	public static final String URL_JOIN_CHANNEL = "https://services.carlink.example/api/UMsg/joinChannel";

	public static final int TYPE_SEND_ORDER_MSG = 69;

	public static final String URL_SEND_ORDER_MSG = "https://services.carlink.example/api/UMsg/sendOrderMsg";

	public static final String URL_GET_CONSULT_SERVICE = "https://services.carlink.example/api/umsg/getConsult";

	public static final int TYPE_GET_CONSULT_SERVICE = 70;

	public static final String URL_SEND_HELP_MSG_TO_NEAR = "https://services.carlink.example/api/umsg/sendHelpMsgToNear";

	public static final int TYPE_SEND_HELP_MSG_TO_NEAR = 71;

	public static final int TYPE_SEND_CHANNEL_MSG = 72;

	public static final String URL_SEND_CHANNEL_MSG = "https://services.carlink.example/api/UMsg/sendChannelMsg";

	public static final int TYPE_DISSOLVE_CHANNEL = 73;

	public static final String URL_DISSOLVE_CHANNEL = "https://services.carlink.example/api/UMsg/unChannel";

	public static final int TYPE_GET_INTERVAL_TIME = 74;

	public static final String URL_GET_INTERVAL_TIME = "https://services.carlink.example/api/uc/getIntervalTime";

	public static final int TYPE_DELETE_CHANNEL = 75;

	public static final String URL_DELETE_CHANNEL = "https://services.carlink.example/api/umsg/delChannel";

	public static final int TYPE_OUT_CHANNEL = 76;

	public static final String URL_OUT_CHANNEL = "https://services.carlink.example/api/umsg/outChannel";

	public static final int TYPE_IS_AUTHORIZE = 77;

	public static final String URL_IS_AUTHORIZE = "https://oauth.carlink.example/api/isAuthorize";

	public static final String URL_ADD_USER_AUTHENTICATION_RECORD = "https://car.carlink.example/api/JM/account/addUserAuthenticationRecord";

	public static final int TYPE_ADD_USER_AUTHENTICATION_RECORD = 77;

	/**
	 * Code 78 for the user order list. URL_INIT_ORDER below holds the identical address under code
	 * 79, so the two codes reach the same path.
	 */
	public static final int TYPE_GET_USER_ORDER_LIST = 78;

	public static final String URL_GET_USER_ORDER_LIST = "https://services.carlink.example/api/uorder/getUserOrderList";

	/**
	 * Car brand, type and insurance lookups use codes 24 to 26. They fill the gap between 23 and
	 * 27 even though they are declared this far down.
	 */
	public static final String URL_CAR_BRAND = "https://car.carlink.example/service/car/getCarBrand";

	public static final int TYPE_CAR_BRAND = 24;

	public static final String URL_CAR_TYPE = "https://car.carlink.example/service/car/getCarType";

	public static final int TYPE_CAR_TYPE = 25;

	public static final String URL_CAR_INS = "https://car.carlink.example/service/car/getCarIns";

	public static final int TYPE_CAR_INS = 26;

	public static final int TYPE_INIT_ORDER = 79;

	public static final String URL_INIT_ORDER = "https://services.carlink.example/api/uorder/getUserOrderList";

	/**
	 * Two chat-list addresses with the same final path segment on different hosts: the main-host
	 * one pairs with 209 and the services-host one with 80.
	 */
	public static final String URL_CHAT_LIST = "https://car.carlink.example/api/channel/getChatList";

	public static final int TYPE_CHAT_LIST = 209;

	public static final int TYPE_GET_CHAT_LIST = 80;

	public static final String URL_GET_CHAT_LIST = "https://services.carlink.example/api/umsg/getChatList";

	/**
	 * Radio endpoints use codes 210 to 213, and the join and quit channel calls sit inside that
	 * block at 211 and 212.
	 */
	public static final int TYPE_GET_RADIO_LIST = 210;

	public static final String URL_GET_RADIO_LIST = "https://car.carlink.example/api/radio/getRadioList";

	public static final int TYPE_GET_LK_DATA = 213;

	public static final String URL_GET_LK_DATA = "https://car.carlink.example/api/JM/radio/getLKData";

	public static final int TYPE_JOIN_RI_CHANNEL = 211;

	public static final String URL_JOIN_RI_CHANNEL = "https://car.carlink.example/api/channel/joinRIChannel";

	public static final int TYPE_QUIT_RI_CHANNEL= 212;

	public static final String URL_QUIT_RI_CHANNEL = "https://car.carlink.example/api/channel/quitRIChannel";

	/**
	 * Base64 picture upload on the utils path, with code 102.
	 */
	public static final String URL_UPLOAD_PIC_BASE64 = "https://car.carlink.example/utils/uploadPicBase64";

	public static final int TYPE_UPLOAD_PIC_BASE64 = 102;

	/**
	 * Endpoints under the pop/rtn path use codes 104, 105, 107 and 109. None of the four is
	 * declared with 106 or 108.
	 */
	public static final String URL_APP_TOKEN = "https://car.carlink.example/api/pop/rtn/appToken";

	public static final int TYPE_APP_TOKEN = 104;

	/**
	 * A feed address with no paired TYPE_ code in this class.
	 */
	public static final String LOAD_URL = "https://feeds.carlink.example/api/oauth";

	public static final String URL_INIT_ROOM = "https://car.carlink.example/api/pop/rtn/initRoom";

	public static final int TYPE_INIT_ROOM = 109;

	public static final String URL_LIST_USER = "https://car.carlink.example/api/pop/rtn/listUser";

	public static final int TYPE_LIST_USER = 105;

	public static final String URL_SEND_TALK_MSG = "https://car.carlink.example/api/pop/rtn/sendTalkMsg";

	public static final int TYPE_SEND_TALK_MSG = 107;

	/**
	 * Live-streaming endpoints under api/live use codes from 412 to 440. They are declared out of
	 * numeric order, with 419 first and 435 in the middle, so check the full range before adding
	 * one. Names ending in _TEXT have no special meaning in this class.
	 */
	public static final int TYPE_CERTITICATION_TEXT = 419;

	public static final String URL_CERTITICATION_TEXT = "https://car.carlink.example/api/live/certitication";

	public static final int TYPE_GENERATE_STREAM_TEXT = 412;

	public static final String URL_GENERATE_STREAM_TEXT = "https://car.carlink.example/api/live/startLive";

	public static final int TYPE_CLOSE_LIVE_TEXT = 418;

	public static final String URL_CLOSE_LIVE_TEXT = "https://car.carlink.example/api/live/closeLive";

	public static final int TYPE_GET_LIVE_ANCHOR_INFO_TEXT = 414;

	public static final String URL_GET_LIVE_ANCHOR_INFO = "https://car.carlink.example/api/live/getAnchorInfo";

	public static final int TYPE_GET_LIVE_LIST_TEXT = 413;

	public static final String URL_GET_LIVE_LIST = "https://car.carlink.example/api/live/getLiveList";

	public static final int TYPE_LIVE_RESTART_TEXT = 416;

	public static final String URL_LIVE_RESTART_TEXT = "https://car.carlink.example/api/live/restartLive";

	public static final int TYPE_LIVE_QUIT_TEXT = 415;

	public static final String URL_LIVE_QUIT_TEXT = "https://car.carlink.example/api/live/exitLiving";

	public static final int TYPE_GET_LIVE_DATA_TEXT = 417;

	public static final String URL_GET_LIVE_DATA = "https://car.carlink.example/api/live/getLiveData";

	public static final int TYPE_LIVE_FOLLOW_TEXT = 421;

	public static final String URL_LIVE_FOLLOW_TEXT = "https://car.carlink.example/api/live/follow";

	public static final int TYPE_LIVE_GET_USER_LIST_TEXT = 420;

	public static final String URL_LIVE_GET_USER_LIST_TEXT = "https://car.carlink.example/api/live/getLiveUserList";

	public static final int TYPE_LIVE_JOIN_ROOM_TEXT = 422;

	public static final String URL_LIVE_JOIN_ROOM_TEXT = "https://car.carlink.example/api/live/enterLiving";

	public static final int TYPE_LIVE_FANS_TEXT = 435;

	public static final String URL_LIVE_FANS_TEXT = "https://car.carlink.example/api/live/fans";

	public static final int TYPE_LIVE_PRAISE_TEXT = 423;

	public static final String URL_LIVE_PRAISE_TEXT = "https://car.carlink.example/api/live/zan";

	public static final int TYPE_LIVE_ANCHOR_CHECK_AUTH_TEXT = 424;

	public static final String URL_LIVE_ANCHOR_CHECK_AUTH_TEXT = "https://car.carlink.example/api/live/checkAnchor";

	public static final int TYPE_LIVE_ANCHOR_IS_FOLLOW_TEXT = 425;

	public static final String URL_LIVE_ANCHOR_IS_FOLLOW_TEXT = "https://car.carlink.example/api/live/isFollow";

	/**
	 * Account balance and recharge endpoints under api/userAccount, with codes 436 to 438, placed
	 * between the live-streaming fan codes.
	 */
	public static final int TYPE_USER_RECHARGE_TEXT = 436;

	public static final String URL_USER_RECHARGE_TEXT = "https://car.carlink.example/api/userAccount/recharge";

	public static final int TYPE_USER_BALANCE_TEXT = 437;

	public static final String URL_USER_BALANCE_TEXT = "https://car.carlink.example/api/userAccount/getBalance";

	public static final int TYPE_RECHARGE_INFO_LIST_TEXT = 438;

	public static final String URL_RECHARGE_INFO_LIST_TEXT = "https://car.carlink.example/api/userAccount/getRechargeInfoList";

	public static final int TYPE_LIVE_GET_FANS_FEE_TEXT = 434;

	public static final String URL_LIVE_GET_FANS_FEE_TEXT = "https://car.carlink.example/api/live/getFansFee";

	/**
	 * App info (410) and authorization (411) on the oauth host. Their codes sit just below the
	 * live block that begins at 412.
	 */
	public static final String URL_GET_APP_INFO = "https://oauth.carlink.example/api/getAppInfo";

	public static final int TYPE_GET_APP_INFO = 410;

	public static final int TYPE_TO_AUTHORIZE = 411;

	public static final String URL_TO_AUTHORIZE = "https://oauth.carlink.example/api/toAuthorize";

	/**
	 * These two traffic-jam address fields lack the URL_ prefix that most address fields use.
	 * Their codes are 408 and 409.
	 */
	public static final String GET_TRAFFIC_JAM_MEDIA = "https://car.carlink.example/api/traffic/getJamMedia";

	public static final int TYPE_GET_TRAFFIC_JAM_MEDIA = 408;

	public static final String GET_TRAFFIC_JAM_MEDIA_BY_ROAD = "https://car.carlink.example/api/traffic/getJamByRoad";

	public static final int TYPE_GET_TRAFFIC_JAM_MEDIA_BY_ROAD = 409;

	/**
	 * Code 4, the smallest request code declared here, pairs with access-token login on the oauth
	 * host.
	 */
	public static final int TYPE_ACCESSTOKENLOGIN = 4;

	public static final String URL_ACCESSTOKENLOGIN = "https://oauth.carlink.example/api/accessTokenLogin";

	/**
	 * The account-to-account-ID lookup is the second address under the oauth host's oauth path,
	 * paired with code 22.
	 */
	public static final int TYPE_ACCOUNT_TO_ACCOUNT_ID = 22;

	public static final String URL_ACCOUNT_TO_ACCOUNT_ID = "https://oauth.carlink.example/oauth/account2AccountID";

	/**
	 * Six image addresses numbered 1 to 6 in the file name, with no request codes. They are
	 * fetched over plain http from an image host.
	 */
	public static final String SHARE_PIC_1 = "http://img.carlink.example/img/share/1.jpg";

	public static final String SHARE_PIC_2 = "http://img.carlink.example/img/share/2.jpg";

	public static final String SHARE_PIC_3 = "http://img.carlink.example/img/share/3.jpg";

	public static final String SHARE_PIC_4 = "http://img.carlink.example/img/share/4.jpg";

	public static final String SHARE_PIC_5 = "http://img.carlink.example/img/share/5.jpg";

	public static final String SHARE_PIC_6 = "http://img.carlink.example/img/share/6.jpg";

	/**
	 * Fan title (439) and coin-lottery switch (440) continue the live-streaming numbering.
	 */
	public static final String URL_SET_FANS_TITLE_TEXT = "https://car.carlink.example/api/live/setFansTitle";

	public static final int TYPE_SET_FANS_TITLE_TEXT = 439;

	public static final String URL_SET_LIVE_COIN_LOTTERY_TEXT = "https://car.carlink.example/api/live/setOpenLedian";

	public static final int TYPE_SET_LIVE_COIN_LOTTERY_TEXT = 440;

	/**
	 * The safety-check group uses codes 430 to 433 around the living-status (427), detail (426),
	 * location (428) and red-packet code (429) entries.
	 */
	public static final String URL_LIVE_SAFE_CHECK_TEXT = "https://car.carlink.example/api/live/safeCheck";

	public static final int TYPE_LIVE_SAFE_CHECK_TEXT = 430;

	public static final String URL_LIVE_GET_LIVING_TEXT  = "https://car.carlink.example/api/live/isExistLiving";

	public static final int TYPE_LIVE_GET_LIVING_TEXT = 427;

	public static final String URL_LIVE_DETAIL_TEXT = "https://car.carlink.example/api/live/getLiveInfo";

	public static final int TYPE_LIVE_DETAIL_TEXT = 426;

	public static final String URL_GET_USER_COORDINATE_TEXT = "https://car.carlink.example/api/account/getLatestLocation";

	public static final int TYPE_GET_USER_COORDINATE_TEXT = 428;

	public static final String URL_LIVE_UPDATE_REDBAG_CODE_TEXT = "https://car.carlink.example/api/live/updateRedBagCode";

	public static final int TYPE_LIVE_UPDATE_REDBAG_CODE_TEXT = 429;

	public static final String URL_LIVE_GET_SAFE_CHECK_HIS_TEXT = "https://car.carlink.example/api/live/getCheckSafeList";

	public static final int TYPE_LIVE_GET_SAFE_CHECK_HIS_TEXT = 431;

	public static final String URL_LIVE_REPORT_SAFE_CHECK_TEXT = "https://car.carlink.example/api/live/checkSafe";

	public static final int TYPE_LIVE_REPORT_SAFE_CHECK_TEXT = 432;

	public static final String URL_LIVE_GET_SAFE_CHECK_DETAIL_TEXT = "https://car.carlink.example/api/live/getCheckSafeInfo";

	public static final int TYPE_LIVE_GET_SAFE_CHECK_DETAIL_TEXT = 433;

	/**
	 * The shop login token uses code 441, one above the last live-streaming code.
	 */
	public static final int TYPE_GET_SHOP_LOGIN_TOKEN = 441;

	public static final String URL_GET_SHOP_LOGIN_TOKEN = "https://car.carlink.example/api/store/getLoginToken";

	/**
	 * This value is not a compile-time constant, so it is built while the class is initialized, on
	 * the first read of a field like this one, and is never rebuilt. For example, if getKey()
	 * returns abc and getAccountType() returns 2, the string ends with channel=abc&accountType=2.
	 * A null reference is appended as the text null, and the values are joined with no URL
	 * encoding. If either getInstance call throws, class initialization fails with
	 * ExceptionInInitializerError.
	 */
	public static final String COMMUNITY_URL = "https://car.carlink.example/account/goCommunity?browsertype=jmphone&env=soc&channel=" + MtNetUtil.getInstance().getKey() + "&accountType=" + MtUserInfo.getInstance().getAccountType();

	/**
	 * Built in the same single pass as COMMUNITY_URL, from the same two values, but with the short
	 * query keys cn and at. A change to the key or the account type after the class is initialized
	 * is not reflected here.
	 */
	public static final String TABLE_SCREEN_URL = "https://car.carlink.example/api/utils/openWebView?bt=jmphone&cn=" + MtNetUtil.getInstance().getKey() + "&at=" + MtUserInfo.getInstance().getAccountType();

	/**
	 * Not final, so any code can reassign this path and picturePath at run time. Since each is a
	 * static field read on every access, readers see whatever was assigned last, with no
	 * synchronization.
	 */
	public static String mp4Path = "http://video.carlink.example/app_video/newbie640.m4v";

	public static String picturePath = "http://update.carlink.example/app_video/video.jpg";

	/**
	 * Video codes 402 to 407 follow a different naming scheme. Each MAIN constant here matches a
	 * MAIN_ address below by its suffix, such as MAINGETCOMMENT with MAIN_GETCOMMENT, rather than
	 * by TYPE_ and URL_ prefixes.
	 */
	public static final int MAINGETMEDIAINDEX = 402;

	public static final int MAINGETCOMMENT = 403;

	public static final int MAINZANVEDIO = 404;

	public static final int MAINZANCOUNTVEDIO = 405;

	public static final int MAINCOMMENTVEDIO = 406;

	public static final int MAINMEDIABARRAGE = 407;

	/**
	 * The six video addresses under api/video. They appear in a different order from their codes
	 * above, and the code names spell the word as VEDIO while the paths use commentMedia, zanMedia
	 * and getMediaZan.
	 */
	public static final String MAIN_COMMENTVEDIO = "https://car.carlink.example/api/video/commentMedia";

	public static final String MAIN_GETCOMMENT = "https://car.carlink.example/api/video/getMediaComment";

	public static final String MAIN_GETMEDIAINDEX = "https://car.carlink.example/api/video/getMediaIndex";

	public static final String MAIN_MEDIABARRAGE = "https://car.carlink.example/api/video/getMediaBarrage";

	public static final String MAIN_ZANCOUNT_VEDIO = "https://car.carlink.example/api/video/getMediaZan";

	public static final String MAIN_ZANVEDIO = "https://car.carlink.example/api/video/zanMedia";
}
