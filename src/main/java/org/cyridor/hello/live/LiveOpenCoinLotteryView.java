/*
 * Shows a bottom sheet with a switch that turns coin lottery on or off for a live session. show
 * stores the context and IDs, builds and opens the sheet, then loads the anchor's current setting
 * on a network thread to set the switch. Each toggle sends 1 or 0 to the server behind a loading
 * dialog and reports the outcome with a toast.
 */
package org.cyridor.hello.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cyridor.library.yun.net.http.request.NetWrapper;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.live.model.LiveAnchorInfoModel;
import org.cyridor.hello.util.ToastUtils;
import org.cyridor.hello.view.SwitchView;
import org.cyridor.hello.view.dialog.LoadingDialog;

public class LiveOpenCoinLotteryView {
    /**
     * Set on the first show call; show only builds the sheet while this is null.
     */
    private ConstraintLayout mainLayout = null;
    private BottomSheetDialog bottomSheetDialog;
    private String liveID;
    private String anchorID;
    private Context context;
    /**
     * Shared by the toggle listener, the info callback and the save callback, which all move it
     * between on and off.
     */
    SwitchView switchView;

    public void show(Context context,String liveID,String anchorID) {
        if (mainLayout == null) {
            this.context=context;
            this.liveID=liveID;
            this.anchorID=anchorID;
            mainLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.view_live_open_coin_lottery, null);

            switchView =  mainLayout.findViewById(R.id.switchView);
            // The listener sets the switch to the new state before sending it. A failed request
            // shows a toast and returns the switch to its previous state.
            switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(SwitchView view) {
                    switchView.toggleSwitch(true);
                    setLiveCoinLottery(1);
                }

                @Override
                public void toggleToOff(SwitchView view) {
                    switchView.toggleSwitch(false);
                    setLiveCoinLottery(0);
                }
            });

            bottomSheetDialog = new BottomSheetDialog(context, R.style.CustomBottomSheetDialog);
            bottomSheetDialog.setContentView(mainLayout);
            ((View) mainLayout.getParent()).setBackgroundResource(R.color.transparent);
            bottomSheetDialog.show();
            // Called after show, so the sheet is already on screen; the reply sets the switch, or
            // on failure closes the sheet.
            getAnchorInfo(new String[]{anchorID});

            mainLayout.findViewById(R.id.iv_close).setOnClickListener(v -> bottomSheetDialog.dismiss());

        }
    }

    /**
     * 获取主播信息，回显开关状态
     */
    public void getAnchorInfo(String[] personIDList){
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.getAnchorInfo(personIDList);
            // Parsing happens on the network thread before the switch to the main thread.
            LiveAnchorInfoModel liveAnchorInfoModel = GsonUtils.gsonToBean(result.msg, LiveAnchorInfoModel.class);

            AppExecutors.getInstance().mainThread().post(() -> {
                // A code of "0" with at least one entry sets the switch from the first entry; a
                // "0" code with no entries and any other code both show a toast and close the
                // sheet.
                if ("0".equals(result.code)) {
                    if(liveAnchorInfoModel!=null&&liveAnchorInfoModel.getList()!=null&&liveAnchorInfoModel.getList().size()>0){
                        LiveAnchorInfoModel.AnchorInfoListModel anchorInfo = liveAnchorInfoModel.getList().get(0);
                        // Only a flag of exactly 1 shows the switch as on; 0 or any other value
                        // shows it off.
                        switchView.setOpened(anchorInfo.getOpenLedian()==1);
                    }else{
                        ToastUtils.showShortToast(context, "获取主播信息失败");
                        bottomSheetDialog.dismiss();
                    }
                } else {
                    ToastUtils.showShortToast(context, "获取主播信息失败");
                    bottomSheetDialog.dismiss();
                }

            });
        });
    }

    public void setLiveCoinLottery(int theFlag){
        // 1为开启 0为关闭
        LoadingDialog.getInstance().initLoadingDialogAndShow(context, "请稍候...");
        // The loading dialog opened just above is closed in the posted callback on both success
        // and failure.
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.setLiveCoinLottery(liveID,anchorID, theFlag);
            AppExecutors.getInstance().mainThread().post(() -> {
                LoadingDialog.getInstance().close();
                if ("0".equals(result.code)) {
                    ToastUtils.showShortToast(context, "设置成功");
                } else {
                    ToastUtils.showShortToast(context, "设置失败");
                    // The switch goes back to the opposite of what was requested: a failed request
                    // for 1 sets it off, and a failed request for 0 sets it on.
                    switchView.setOpened(theFlag != 1);
                }
            });
        });
    }

    /**
     * Empty overridable hook with no body in this class.
     */
    protected void onDismiss() {
    }

}
