/*
 * Shows a bottom popup asking the user to grant a requesting app access to scopes, with the
 * requester's logo and name and the current user's avatar and name. Confirm hides the popup and
 * sends the grant on a network worker through NetWrapper.toAuth. A result code of "0" passes
 * result.msg to AuthCallback.authAccept, and any other code calls nothing. Cancel hides the popup
 * and calls authDeny. The static SCOPES table maps scope keys to a display name and a category,
 * and parseScope and parseScopeType use it to build readable text.
 */
package org.cyridor.hello.imchat;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.yun.MtUserInfo;
import com.cyridor.library.yun.net.http.request.NetWrapper;

import java.util.HashMap;
import java.util.Map;

import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;

/**
 * @description: 联合登陆与权限提醒弹窗
 */
public class H5PermissionPop {
    private ImageView ivRequesterIcon;//请求方头像
    private TextView tvRequesterName;//请求方名称
    private TextView tvRequestContent;//请求的内容
    private TextView tvRequestContentDetail;//请求的内容
    private ImageView ivReceiverIcon;//接收方头像
    private TextView tvReceiverNameAndDesc;//接收方名称
    private TextView btConfirm;//确认
    private TextView btCancel;//取消
    private PopupWindow mPopWindow;
    /**
     * True only between showPopupWindow and hidePopupWindow; hidePopupWindow acts only while it is
     * set.
     */
    private boolean hasShow = false;
    /**
     * Replaced on each show. It is read by the button handlers and by the worker started on
     * confirm.
     */
    private AuthCallback authCb;

    /**
     * Maps a scope key to its display info. It is filled once in the static block and only read
     * afterwards.
     */
    private static final Map<String, ScopeInfo> SCOPES = new HashMap<>();

    /**
     * authAccept is called on the network worker that ran the request, not on the main thread.
     * authDeny runs on the main thread from the cancel click.
     */
    public interface AuthCallback {
        void authAccept(String authCode);

        void authDeny();
    }

    /**
     * Display info for one scope key: name is the specific permission, type is its category, and
     * typeId is a number per category (1 to 5 in SCOPES).
     */
    protected static class ScopeInfo {
        public ScopeInfo() {
            this.type = type;
        }

        public ScopeInfo(String name, String type, int typeId) {
            this.name = name;
            this.type = type;
            this.typeId = typeId;
        }

        private int typeId;
        private String name;
        private String type;

        public int getTypeId() {
            return typeId;
        }

        public void setTypeId(int typeId) {
            this.typeId = typeId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    static {
        // Keys in the same category share both type and typeId; for example, all four keys with
        // typeId 1 have type "个人资料".
        SCOPES.put("userInfo", new ScopeInfo("基本资料", "个人资料", 1));
        SCOPES.put("weibo", new ScopeInfo("用户微博操作:按键,频道,记事本,发送微博", "个人资料", 1));
        SCOPES.put("reward", new ScopeInfo("捐赠信息", "个人资料", 1));
        SCOPES.put("bindmirrtalk", new ScopeInfo("用户设备操作(绑定与解绑)", "个人资料", 1));
        SCOPES.put("realTimeInfo", new ScopeInfo("实时信息", "位置", 2));
        SCOPES.put("collectInfo", new ScopeInfo("GPS及GSENSOR的历史信息", "位置", 2));
        SCOPES.put("loc", new ScopeInfo("位置轨迹", "位置", 2));
        SCOPES.put("drivingInfo", new ScopeInfo("驾驶里程及时长信息", "驾驶", 3));
        SCOPES.put("msg", new ScopeInfo("消息类", "消息", 4));
        SCOPES.put("evidence", new ScopeInfo("备证", "备证", 5));
    }

    /**
     * Builds a new popup on every call, replacing the reference to any earlier one. requesterMap
     * supplies "appLogo" and "appName", and the logo loads only when present. scopeDesc appears
     * inside the formatted request line and again on its own.
     */
    public void showPopupWindow(Context context, RelativeLayout view, final String toAppKey, final String scope, String scopeDesc, Map<String, String> requesterMap, AuthCallback authCb) {
        this.authCb = authCb;
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_h5_permission, null);
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        mPopWindow.setAnimationStyle(R.style.contextMenuAnimButtom);
        ivRequesterIcon = contentView.findViewById(R.id.item_h5_permission_requester_icon);
        tvRequesterName = contentView.findViewById(R.id.item_h5_permission_requester_name);
        tvRequestContent = contentView.findViewById(R.id.item_h5_permission_request_content);
        tvRequestContentDetail = contentView.findViewById(R.id.item_h5_permission_receiver_description);
        ivReceiverIcon = contentView.findViewById(R.id.item_h5_permission_receiver_icon);
        tvReceiverNameAndDesc = contentView.findViewById(R.id.item_h5_permission_receiver_name_and_description);
        btConfirm = contentView.findViewById(R.id.item_h5_permission_confirm);
        btCancel = contentView.findViewById(R.id.item_h5_permission_cancel);
        String requesterIcon = requesterMap.get("appLogo");
        String requesterName = requesterMap.get("appName");
        String requesterWebsite = requesterMap.get("website");
        if(!TextUtils.isEmpty(requesterIcon)){
            ImageLoaderUtils.loadImageView(context, requesterIcon, ivRequesterIcon);
        }
        tvRequesterName.setText(context.getResources().getString(R.string.h5_permission_requester, requesterName));
        tvRequestContent.setText(context.getResources().getString(R.string.h5_permission_info, scopeDesc));
        tvRequestContentDetail.setText(scopeDesc);
        ImageLoaderUtils.loadImageView(context, MtUserInfo.getInstance().getImageUrl(), ivReceiverIcon);
        tvReceiverNameAndDesc.setText(MtUserInfo.getInstance().getName());
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides first, then starts the request.
                hidePopupWindow();
                reportPermission(toAppKey, scope);
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopupWindow();
                if (authCb != null) {
                    authCb.authDeny();
                }
            }
        });
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        mPopWindow.setOutsideTouchable(false);
        mPopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        hasShow = true;
    }

    private void reportPermission(final String toAppKey, final String scope) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = NetWrapper.toAuth(toAppKey, scope);
                // Only code "0" reaches the callback, with result.msg passed as the auth code; any
                // other code ends silently.
                if ("0".equals(result.code)) {
                    if (authCb != null) {
                        authCb.authAccept(result.msg);
                    }
                }
            }
        };
        AppExecutors.getInstance().networkIO().execute(r);
    }

    /**
     * Clears mPopWindow so a later show builds a fresh one. Calling this when nothing is shown
     * does nothing.
     */
    public void hidePopupWindow() {
        if (hasShow && mPopWindow != null) {
            mPopWindow.dismiss();
            hasShow = false;
            mPopWindow = null;
        }
    }

    /**
     * Turns a comma-separated scope list into display names joined by "、", trimming each key. For
     * example, "userInfo, loc" gives "基本资料、位置轨迹". Null or empty input gives "". Keys not present
     * in SCOPES are skipped.
     */
    public static String parseScope(String scope) {
        if (TextUtils.isEmpty(scope)) {
            return "";
        }
        String[] scopes = scope.split(",");
        if (scope.length() >= 1) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < scopes.length; i++) {
                String name = SCOPES.containsKey(scopes[i].trim()) ? SCOPES.get(scopes[i].trim()).getName() : null;
                if (!TextUtils.isEmpty(name)) {
                    sb.append(name);
                    sb.append("、");
                }
            }
            // Each kept name ends with one "、", so removing the last character leaves separators
            // only between names. If no key matched, "" is returned.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);//deleteCharAt()方法为移除指定index的字符元素，此时指定字符顺位索引,位数从0开始计算
                return sb.toString();
            }
        }
        return "";
    }

    /**
     * Like parseScope, but for categories, each listed once in order of first appearance:
     * "userInfo,weibo,loc" gives "个人资料、位置". Unknown keys are skipped, and null or empty input
     * gives "".
     */
    public static String parseScopeType(String scope) {
        if (TextUtils.isEmpty(scope)) {
            return "";
        }
        String[] scopes = scope.split(",");
        if (scope.length() >= 1) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < scopes.length; i++) {
                String type = SCOPES.containsKey(scopes[i].trim()) ? SCOPES.get(scopes[i].trim()).getType() : null;
                // indexOf searches the text built so far, so a category already added is not
                // appended again.
                if (!TextUtils.isEmpty(type) && sb.indexOf(type) == -1) {
                    sb.append(type);
                    sb.append("、");
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);//deleteCharAt()方法为移除指定index的字符元素，此时指定字符顺位索引,位数从0开始计算
                return sb.toString();
            }
        }
        return "";
    }
}
