/*
 * Keeps the signed-in user's profile and the camera and gif capture settings in one shared
 * instance, and turns server account and login results into that state. regByAccount and
 * account2AccountID check an AccountResult and then copy its account id and tokens into MtNetUtil.
 * login checks an MtLoginInfo and saves avatar, nickname, sex and city through
 * PersistenceProfile's chained setters, which also write those values back into this instance.
 * alreadyLogin runs the same check and then parseInfo, which fills the message and chat socket
 * configs in MtNetUtil and this object's profile and camera fields.
 */
package com.cyridor.library.yun;

import android.content.Context;

import com.cyridor.library.StringUtils;
import com.cyridor.library.file.FileUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.net.data.MtBaseInfo;
import com.cyridor.library.yun.net.data.login.MtCameraInfo;
import com.cyridor.library.yun.net.data.login.MtChatInfo;
import com.cyridor.library.yun.net.data.login.MtLoginInfo;
import com.cyridor.library.yun.net.data.login.MtPersonableInfo;
import com.cyridor.library.yun.net.http.response.AccountResult;

import java.util.Arrays;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.cyridor.hello.live.model.AnchorFollowStatusModel;

public class MtUserInfo {

    private String account; // 用户号码
    private String sex; // 用户性别
    private String name; // 用户名称
    private String city; // 用户所在城市代码
    private String imageUrl; // 用户头像图片的下载地址
    private String car; // 用户车牌号
    private String path;
    private int vip; // 是否vip
    private String vipDate; // vip过期时间

    private String recommendChannel; // 推介渠道
    /**
     * Starts at 1000 and keeps its last value whenever setCamDis gets zero or less.
     */
    private int camDis = 1000; // 抓拍距离
    /**
     * Stays null until parseInfo sees a non-empty camera gap string; the list comes from
     * Arrays.asList, so its size is fixed.
     */
    private List<String> camGap = null; // 抓拍间隔

    /**
     * Starts at 10; setGifNum ignores zero or negative counts.
     */
    private int gifNum = 10; // 生成gif使用的图片数量
    private int gifDis = 1000; // 抓拍生成gif的距离
    private List<String> gifGap = null; // 生成gif使用的图片抓拍间隔,以":"分隔

    private AnchorFollowStatusModel.FansModel fansLvModel;

    public int getCamDis() {
        return camDis;
    }

    /**
     * Only positive values are taken, so a 0 from the server leaves the previous distance (1000 if
     * none was set).
     */
    public void setCamDis(int camDis) {
        if (camDis > 0)
            this.camDis = camDis;
    }

    /**
     * Never returns null: when nothing is set, each call builds a new FansModel(0, 0, 0) that is
     * not stored, so changes made to it are lost.
     */
    public AnchorFollowStatusModel.FansModel getFansLvModel() {
        if (fansLvModel == null) {
            return new AnchorFollowStatusModel.FansModel(0, 0, 0);
        }
        return fansLvModel;
    }

    public void setFansLvModel(AnchorFollowStatusModel.FansModel fansLvModel) {
        this.fansLvModel = fansLvModel;
    }

    public List<String> getCamGap() {
        return camGap;
    }

    public void setCamGap(List<String> camGap) {
        this.camGap = camGap;
    }

    public int getGifNum() {
        return gifNum;
    }

    public void setGifNum(int gifNum) {
        if (gifNum > 0)
            this.gifNum = gifNum;
    }

    public int getGifDis() {
        return gifDis;
    }

    /**
     * Takes any value, including 0 or negative ones, unlike setCamDis and setGifNum.
     */
    public void setGifDis(int gifDis) {
        this.gifDis = gifDis;
    }

    public List<String> getGifGap() {
        return gifGap;
    }

    public void setGifGap(List<String> gifGap) {
        this.gifGap = gifGap;
    }

    public String getRecommendChannel() {
        return recommendChannel;
    }

    public void setRecommendChannel(String recommendChannel) {
        this.recommendChannel = recommendChannel;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getVipDate() {
        return vipDate;
    }

    public void setVipDate(String vipDate) {
        this.vipDate = vipDate;
    }

    private boolean chat; // 私信权限

    public boolean isChat() {
        return chat;
    }

    public void setChat(boolean chat) {
        this.chat = chat;
    }

    private boolean report;

    public boolean isReport() {
        return report;
    }

    public void setReport(boolean report) {
        this.report = report;
    }

    private boolean openYun;

    public boolean isOpenYun() {
        return openYun;
    }

    public void setOpenYun(boolean openYun) {
        this.openYun = openYun;
    }

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    private boolean isRecord; // 长时间录像
    private boolean isAutorun; // 开机自启动
    private boolean isSOS; // 快速呼救
    private boolean isNeedHelp; // 接收他人求救信息
    private boolean comment; // 录像是能否点赞

    /**
     * Private, so new objects come only from getInstance and clear.
     */
    private MtUserInfo() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCar() {
        return car;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public boolean isRecord() {
        return isRecord;
    }

    public void setRecord(boolean isRecord) {
        this.isRecord = isRecord;
    }

    public boolean isAutorun() {
        return isAutorun;
    }

    public void setAutorun(boolean isAutorun) {
        this.isAutorun = isAutorun;
    }

    public boolean isSOS() {
        return isSOS;
    }

    public void setSOS(boolean isSOS) {
        this.isSOS = isSOS;
    }

    public boolean isNeedHelp() {
        return isNeedHelp;
    }

    public void setNeedHelp(boolean isNeedHelp) {
        this.isNeedHelp = isNeedHelp;
    }

    public boolean isComment() {
        return comment;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }

    /**
     * volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * built object.
     */
    private static volatile MtUserInfo instance;

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet, and the second
     * check stops two racing threads from each creating one.
     */
    public static MtUserInfo getInstance() {
        if (instance == null) {
            synchronized (MtUserInfo.class) {
                if (instance == null) {
                    instance = new MtUserInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing if no instance was ever made; otherwise it swaps in a fresh object with default
     * values, and references taken earlier from getInstance still see the old data.
     */
    public static void clear() {
        if (instance != null) {
            synchronized (MtUserInfo.class) {
                if (instance != null) {
                    instance = new MtUserInfo();
                }
            }
        }
    }

    public boolean regByAccount(AccountResult accountResult) {
        if (!account2AccountID(accountResult))
            return false;
        return true;
    }

    /**
     * MtNetUtil is changed only after validate passes; the expiration time is copied but is not
     * part of that check.
     */
    public boolean account2AccountID(AccountResult accountResult) {
        if (!validate(accountResult))
            return false;
        MtNetUtil.getInstance().setAccountID(accountResult.getAccountID()); // 帐号id
        MtNetUtil.getInstance().setAccessToken(
                accountResult.getAccessToken()); // 登录凭证
        MtNetUtil.getInstance().setRefreshToken(
                accountResult.getRefreshToken()); // 凭证过期刷新token
        MtNetUtil.getInstance().setAccessTokenExpiration(
                accountResult.getAccessTokenExpiration()); // 凭证过期时间
        return true;
    }

    /**
     * Needs a non-null result; true only when account id, access token and refresh token are all
     * non-empty.
     */
    private boolean validate(AccountResult accountResult) {
        boolean ret = false;
        if (!StringUtils.isEmpty(accountResult.getAccountID())
                && !StringUtils.isEmpty(accountResult.getAccessToken())
                && !StringUtils.isEmpty(accountResult.getRefreshToken()))
            ret = true;
        return ret;
    }

    /**
     * Returns false for null info, an empty account id or token code, or a failed validate. It
     * does not call parseInfo, so MtNetUtil is not touched. getUserInfo must be non-null. The
     * integer sex is stored as text, e.g. 1 becomes "1", while parseInfo stores "男" or "女" in the
     * same field.
     */
    public boolean login(Context ctx, MtLoginInfo info) {
        if (info == null)
            return false;
        if (StringUtils.isEmpty(info.getAccountID())
                || StringUtils.isEmpty(info.getTokenCode()) || !validate(info))
            return false;
        // The chained setters only queue values; commit(ctx) writes them all in one batch.
        PersistenceProfile
                .getInstance()
                .setHeadPic(info.getUserInfo().getHeadPic())
                .setNickName(info.getUserInfo().getNickName())
                .setSex(info.getUserInfo().getSex() + "")
                .setCityCode(info.getUserInfo().getCityCode()).commit(ctx);
        return true;
    }

    /**
     * Reads through getBase and getChat, so both must be non-null. All eight conditions must hold:
     * the message token, both servers and the chat token non-empty, and both ports and both
     * heartbeats positive.
     */
    private boolean validate(MtLoginInfo info) {
        boolean ret = false;
        if (!StringUtils.isEmpty(info.getMsgToken())
                && !StringUtils.isEmpty(info.getBase().getMsgServer())
                && info.getBase().getMsgPort() > 0
                && info.getBase().getHeart() > 0
                && !StringUtils.isEmpty(info.getChat().getMsgServer())
                && !StringUtils.isEmpty(info.getChat().getChatMsgToken())
                && info.getChat().getMsgPort() > 0
                && info.getChat().getHeart() > 0)
            ret = true;
        return ret;
    }

    /**
     * info must be non-null, since it is read with no null check; parseInfo runs only after the
     * token code and the full validate pass.
     */
    public boolean alreadyLogin(MtLoginInfo info) {
        if (StringUtils.isEmpty(info.getTokenCode())) {
            return false;
        }
        if (!validate(info))
            return false;
        parseInfo(info);
        return true;
    }

    public String getAccountType() {
        return "1";
    }

    public boolean isLg() {
        return "LG".equals(MtNetUtil.getInstance().getKey())
                && "18".equals(getAccountType());
    }

    public boolean isSdk() {
        return "17".equals(getAccountType());
    }

    /**
     * Writes to the current shared instance, not to this, so after clear() the values land on the
     * new object even when called through an old reference.
     */
    public void parseInfo(MtLoginInfo info) {
        MtUserInfo mtUserInfo = MtUserInfo.getInstance();
        MtBaseInfo baseinfo = info.getBase();
        MtPersonableInfo personableinfo = info.getUserInfo();
        MtCameraInfo cameraInfo = info.getCameraInfo();
        MtChatInfo chatInfo = info.getChat();

        // Token code and account id are set even when every section below is null.
        MtNetUtil.getInstance().setTokenCode(info.getTokenCode());
        MtNetUtil.getInstance().setAccountID(info.getAccountID());
        if (baseinfo != null) {
            String msgServer = baseinfo.getMsgServer();
            int port = baseinfo.getMsgPort();

            // getSocket is looked up by server and port, and the returned config is then filled in
            // place with heartbeat, token and the message-service tag.
            MtNetUtil.SocketConfig config = MtNetUtil.getInstance().getSocket(
                    msgServer, port);
            config.setYunSDK(baseinfo.getYunSDK());
            config.setHeart(baseinfo.getHeart());
            config.setServer(msgServer);
            config.setPort(port);
            config.setMsgToken(info.getMsgToken());
            config.setTag(MtNetUtil.TAG_MSG); // 消息服务
        }
        if (personableinfo != null) {
            mtUserInfo.setName(personableinfo.getNickName()); // 昵称
            mtUserInfo.setImageUrl(personableinfo.getHeadPic()); // 头像
            // A sex of 1 maps to "男"; any other value, including 0 or 2, maps to "女".
            mtUserInfo.setSex(personableinfo.getSex() == 1 ? "男" : "女");
            mtUserInfo.setVip(personableinfo.getIsVIP()); // vip
            mtUserInfo.setVipDate(personableinfo.getVipDate()); // vip过期时间
            mtUserInfo.setCity(personableinfo.getCityCode()); // 城市
        }

        if (cameraInfo != null) {
            mtUserInfo.setStatus(cameraInfo.getStatus());

            // A camDis of zero or less from the server keeps the previous distance, because
            // setCamDis ignores it.
            mtUserInfo.setCamDis(cameraInfo.getCamDis());
            try {
                // The gap string is split on ":", e.g. "500:1000:1500" becomes ["500", "1000",
                // "1500"]; an empty or null string leaves the previous list unchanged.
                String gap = cameraInfo.getCamGap();
                if (!StringUtils.isEmpty(gap)) {
                    mtUserInfo.setCamGap(Arrays
                            .asList(gap.split(":")));
                }
            } catch (PatternSyntaxException e) {
                e.printStackTrace();
            }

            // A gifNum of zero or less is ignored by setGifNum, but gifDis is copied as sent.
            mtUserInfo.setGifNum(cameraInfo.getGifNum());
            mtUserInfo.setGifDis(cameraInfo.getGifDis());
            try {
                // Same ":" split as the camera gap; for example "200:400" gives two entries.
                String gap = cameraInfo.getGifGap();
                if (!StringUtils.isEmpty(gap)) {
                    mtUserInfo.setGifGap(Arrays
                            .asList(gap.split(":")));
                }
            } catch (PatternSyntaxException e) {
                e.printStackTrace();
            }
        }
        if (chatInfo != null) {
            MtNetUtil.getInstance().setChatAskTime(chatInfo.getAskTime());
            // A second socket config, keyed by the chat server and port, is filled the same way
            // but tagged for the chat service.
            MtNetUtil.SocketConfig config = MtNetUtil.getInstance().getSocket(
                    chatInfo.getMsgServer(), chatInfo.getMsgPort());
            config.setServer(chatInfo.getMsgServer());
            config.setPort(chatInfo.getMsgPort());
            config.setMsgToken(chatInfo.getChatMsgToken());
            config.setHeart(chatInfo.getHeart());
            config.setTag(MtNetUtil.TAG_CHAT); // 聊天服务
            config.setYunSDK(chatInfo.getYunSDK());
        }
        JMLog.i("l ok i f");
        FileUtils.init();
    }
}
