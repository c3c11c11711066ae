/*
 * Maps the buttons of a Bluetooth remote to app actions, giving each button one action for live
 * mode and one for chat mode, and loads that mapping per device. checkBltSetting first verifies
 * the device address through NetWrapper. It then fills the static map from the local
 * PersistenceProfile cache, the network, or the enum defaults, and configSetting writes the map
 * into the mutable ButtonEnum constants. The key-code lookup methods then read those constants.
 * All of this state is static, so one mapping is shared across the process.
 */
package org.cyridor.hello.util.bluetooth;

import android.text.TextUtils;

import com.cyridor.library.yun.PersistenceProfile;
import com.cyridor.library.yun.net.http.request.NetWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;

public final class JMDeviceFunc {
    /**
     * Map keys are "live" or "chat" followed by a button name, the same form that setLiveAction
     * and setChatAction build; BTN_A's name "A" gives "liveA".
     */
    private static final String LIVE_A = "liveA";
    private static final String LIVE_B = "liveB";
    private static final String LIVE_X = "liveX";
    private static final String LIVE_Y = "liveY";

    private static final String CHAT_A = "chatA";
    private static final String CHAT_B = "chatB";
    private static final String CHAT_X = "chatX";
    private static final String CHAT_Y = "chatY";

    /**
     * Each constant carries its key code plus a mutable live action and chat action. BTN_PLAY has
     * no map keys, so only A, B, X and Y can be reassigned.
     */
    enum ButtonEnum {
        BTN_PLAY(10, "play", ActionEnum.PLAY, ActionEnum.PLAY),
        BTN_A(12, "A", ActionEnum.LIKE, ActionEnum.ROAD_CONDITION),
        BTN_B(9, "B", ActionEnum.ROAD_CONDITION, ActionEnum.VIDEO),
        BTN_X(11, "X", ActionEnum.INFRINGE, ActionEnum.INFRINGE),
        BTN_Y(8, "Y", ActionEnum.CHANGE_CHANNEL, ActionEnum.CHANGE_TYPE);

        private int keyCode;
        private String name;
        private ActionEnum liveAction;
        private ActionEnum chatAction;

        ButtonEnum(int keyCode, String name, ActionEnum liveAction, ActionEnum chatAction) {
            this.keyCode = keyCode;
            this.name = name;
            this.liveAction = liveAction;
            this.chatAction = chatAction;
        }

        public int getKeyCode(){
            return  keyCode;
        }

        public String getName() {
            return name;
        }


        String getChatActionDesc() {
            return chatAction.getDesc();
        }

        String getLiveActionDesc() {
            return liveAction.getDesc();
        }

        /**
         * Compares by action name. An unchanged action returns false and leaves the map alone;
         * otherwise both the field and the map entry, for example "chatB", are updated.
         */
        boolean setChatAction(ActionEnum action) {
            if (chatAction.name.equals(action.name)) {
                return false;
            }
            chatAction = action;
            map.put("chat" + name, action.name);
            return true;
        }

        boolean setLiveAction(ActionEnum action) {
            if (liveAction.name.equals(action.name)) {
                return false;
            }
            liveAction = action;
            map.put("live" + name, action.name);
            return true;
        }

    }


    /**
     * onlyForLive is read only by getList.
     */
    public enum ActionEnum {
        PLAY("play", false,"说话"),
        LONG_PLAY("long_play", false, "长语音"),
        CHANGE_CHANNEL("change", false,"切换频道"),
        INFRINGE("wz", false, "拍违章"),
        ROAD_CONDITION("lk", false, "拍路况"),
        VIDEO("video", false, "分享视频"),
        CHANGE_TYPE("type", false, "切换模式"),
        LIKE("zan", true, "点赞");

        private String name;
        private String desc;
        private boolean onlyForLive;

        ActionEnum(String name, boolean onlyForLive, String desc) {
            this.name = name;
            this.desc = desc;
            this.onlyForLive = onlyForLive;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * Holds up to four buttons times two modes, and checkBltSetting treats exactly eight entries
     * as a complete setting.
     */
    private static Map<String, String> map = new HashMap<>();
    /**
     * Address that last passed the network check, and whether a check has passed. isConnected and
     * isChecked read both fields.
     */
    private static String currCheckAddress = null;
    private static boolean checked = false;
    /**
     * Unknown key codes give null. For example, key code 12 matches BTN_A, so with isForLive true
     * this returns the name of BTN_A's live action, "zan" until it is reconfigured.
     */
    public static String getActionByKeyCode(int keyCode, boolean isForLive) {
        if(keyCode == ButtonEnum.BTN_PLAY.getKeyCode()) {
            return (isForLive ? ButtonEnum.BTN_PLAY.liveAction : ButtonEnum.BTN_PLAY.chatAction).getName();
        }else if(keyCode == ButtonEnum.BTN_A.getKeyCode()) {
            return (isForLive ? ButtonEnum.BTN_A.liveAction : ButtonEnum.BTN_A.chatAction).getName();
        }else if(keyCode == ButtonEnum.BTN_B.getKeyCode()) {
            return (isForLive ? ButtonEnum.BTN_B.liveAction : ButtonEnum.BTN_B.chatAction).getName();
        }else if(keyCode == ButtonEnum.BTN_X.getKeyCode()) {
            return (isForLive ? ButtonEnum.BTN_X.liveAction : ButtonEnum.BTN_X.chatAction).getName();
        }else if(keyCode == ButtonEnum.BTN_Y.getKeyCode()) {
            return (isForLive ? ButtonEnum.BTN_Y.liveAction : ButtonEnum.BTN_Y.chatAction).getName();
        }
        return null;
    }

    /**
     * Returns a fixed display label, which for BTN_PLAY differs from its ButtonEnum name; unknown
     * codes give null.
     */
    public static String getKeyNameByKeyCode(int keyCode) {
        if(keyCode == ButtonEnum.BTN_PLAY.getKeyCode()) {
            return "播放";
        }else if(keyCode == ButtonEnum.BTN_A.getKeyCode()) {
            return "A";
        }else if(keyCode == ButtonEnum.BTN_B.getKeyCode()) {
            return "B";
        }else if(keyCode == ButtonEnum.BTN_X.getKeyCode()) {
            return "X";
        }else if(keyCode == ButtonEnum.BTN_Y.getKeyCode()) {
            return "Y";
        }
        return null;
    }

    /**
     * Same lookup as getActionByKeyCode but returns the action's description. The mode comes first
     * in the argument list, then the key code.
     */
    public static String getKeyDescByKeyCode(boolean isForLive,int keyCode) {
        if (keyCode == ButtonEnum.BTN_PLAY.getKeyCode()) {
            return (isForLive ? ButtonEnum.BTN_PLAY.liveAction : ButtonEnum.BTN_PLAY.chatAction).getDesc();
        } else if (keyCode == ButtonEnum.BTN_A.getKeyCode()) {
            return (isForLive ? ButtonEnum.BTN_A.liveAction : ButtonEnum.BTN_A.chatAction).getDesc();
        } else if (keyCode == ButtonEnum.BTN_B.getKeyCode()) {
            return (isForLive ? ButtonEnum.BTN_B.liveAction : ButtonEnum.BTN_B.chatAction).getDesc();
        } else if (keyCode == ButtonEnum.BTN_X.getKeyCode()) {
            return (isForLive ? ButtonEnum.BTN_X.liveAction : ButtonEnum.BTN_X.chatAction).getDesc();
        } else if (keyCode == ButtonEnum.BTN_Y.getKeyCode()) {
            return (isForLive ? ButtonEnum.BTN_Y.liveAction : ButtonEnum.BTN_Y.chatAction).getDesc();
        }
        return null;
    }

    /**
     * PLAY is always skipped, and with isForLive true each action flagged onlyForLive is skipped
     * too. With the shown constants that gives seven actions for false and six, without LIKE, for
     * true, in declaration order.
     */
    public static List<ActionEnum> getList(boolean isForLive) {
        List<ActionEnum> list = new ArrayList<>();
        for (ActionEnum actionEnum : ActionEnum.values()) {
            if (ActionEnum.PLAY == actionEnum) {
                continue;
            }
            if (isForLive && actionEnum.onlyForLive) {
                continue;
            }
            list.add(actionEnum);
        }
        return list;
    }

    public static boolean isConnected() {
        return checked && (null != currCheckAddress);
    }

    /**
     * False when ad is null or no check has passed, so any address other than the checked one is
     * reported as unchecked.
     */
    public static boolean isChecked(String ad) {
        return (checked && ((null != ad)) && ad.equals(currCheckAddress));
    }

    public static String checkedAddress() {
        return currCheckAddress;
    }
    /**
     * ClassicBtControlImpl runs this on a network executor because the NetWrapper calls below
     * block.
     */
    public static void checkBltSetting(String address) {
        //先从网络检测设备是否是我们精灵
        if(! checked || ((null == currCheckAddress) || (! currCheckAddress.equals(address)))) {
            JsonUtils.Result result =  NetWrapper.checkFk(address);
            if("0".equals(result.code)) {
                Map<String, Object> resultMap = GsonUtils.gsonToMaps(result.msg, Object.class);
                Boolean checkResult = (Boolean) resultMap.get("checkResult");
                if((null != checkResult) && checkResult) {
                    checked = true;
                    currCheckAddress = address;
                }
            }
        }

        if (! checked) {
            return;
        }
        //本地缓存
        if(!map.isEmpty()) {
            return;
        }
        String bltSetting = PersistenceProfile.getInstance().getBltSetting(address);
        if( !TextUtils.isEmpty(bltSetting)){
            Map<String, String> localSetting = GsonUtils.gsonToMaps(bltSetting, String.class);
            if(!localSetting.isEmpty()) {
                map.putAll(localSetting);
                // Only a complete eight-entry setting stops here. A partial one stays in the map,
                // and the network entries below are merged over it, replacing any matching keys.
                if (map.size() == 8) {
                    configSetting();
                    return;
                }
            }
        }
        //网络配置
        JsonUtils.Result setting = NetWrapper.getFkSetting(address);
        if("0".equals(setting.code)){
            Map<String, String> netSetting = GsonUtils.gsonToMaps(setting.msg, String.class);
            if(!netSetting.isEmpty()) {
                map.putAll(netSetting);
                if(map.size() == 8){
                    configSetting();
                    return;
                }
            }
        }

        //默认
        configSetting();
        getConfig();
    }

    private static void configSetting(){
        if(map.isEmpty()) {
            return;
        }

        // Iterates over a copy because setButtonByString writes back into map through
        // setLiveAction and setChatAction, which would break iteration over the live map.
        for (Map.Entry<String, String> entry : new HashMap<>(map).entrySet() ) {
            String key   = entry.getKey();
            String value = entry.getValue();
            // Skipping empty or null keys and values keeps setButtonByString from getting an empty
            // key, which has no last character to take, or a null action string to switch on.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)){
                continue;
            }
            setButtonByString(key, value);
        }
    }
    /**
     * Returns a copy, so callers cannot change the stored mapping through the result.
     */
    public static Map<String, String> getConfig() {
        if(map.isEmpty()) {
            map.put(LIVE_A, ButtonEnum.BTN_A.liveAction.getName());
            map.put(LIVE_B, ButtonEnum.BTN_B.liveAction.getName());
            map.put(LIVE_X, ButtonEnum.BTN_X.liveAction.getName());
            map.put(LIVE_Y, ButtonEnum.BTN_Y.liveAction.getName());

            map.put(CHAT_A, ButtonEnum.BTN_A.chatAction.getName());
            map.put(CHAT_B, ButtonEnum.BTN_B.chatAction.getName());
            map.put(CHAT_X, ButtonEnum.BTN_X.chatAction.getName());
            map.put(CHAT_Y, ButtonEnum.BTN_Y.chatAction.getName());
        }
        return new HashMap<>(map);
    }

   /**
    * The mode depends on whether the key contains "chat", and any other key is treated as live.
    * The button is the key's last character. For example, "chatB" with "video" calls
    * BTN_B.setChatAction(VIDEO). Unknown actions or buttons change nothing.
    */
   static void setButtonByString(String key, String value){
        boolean isForChat = key.contains("chat");
        key = key.substring(key.length()-1);
        ActionEnum enu = getFuncByString(value);
        if(null == enu)
            return;

        switch (key) {
            case "A":
            case "a":
                if (isForChat) {
                    ButtonEnum.BTN_A.setChatAction(enu);
                } else {
                    ButtonEnum.BTN_A.setLiveAction(enu);
                }
                break;
            case "B":
            case "b":
                if (isForChat) {
                    ButtonEnum.BTN_B.setChatAction(enu);
                } else {
                    ButtonEnum.BTN_B.setLiveAction(enu);
                }
                break;
            case "X":
            case "x":
                if (isForChat) {
                    ButtonEnum.BTN_X.setChatAction(enu);
                } else {
                    ButtonEnum.BTN_X.setLiveAction(enu);
                }
                break;
            case "Y":
            case "y":
                if (isForChat) {
                    ButtonEnum.BTN_Y.setChatAction(enu);
                } else {
                    ButtonEnum.BTN_Y.setLiveAction(enu);
                }
                break;
            default:
                break;
        }
    }

    /**
     * "play" has no case, so PLAY is never assigned from a setting; every other unmatched string
     * gives null.
     */
    static ActionEnum getFuncByString(String action) {
        switch (action) {
            case "zan":
                return ActionEnum.LIKE;
            case "change":
                return ActionEnum.CHANGE_CHANNEL;
            case "long_play":
                return ActionEnum.LONG_PLAY;
            case "lk":
                return ActionEnum.ROAD_CONDITION;
            case "wz":
                return ActionEnum.INFRINGE;
            case "video":
                return ActionEnum.VIDEO;
            case "type":
                return ActionEnum.CHANGE_TYPE;
            default:
                break;
        }
        return null;
    }
}
