/*
 * Shows a bottom sheet where the fan group title for a live session is edited. show stores the
 * context and IDs, builds the sheet and its listeners, opens it, then fetches the anchor's info on
 * a network thread to fill the text field. Saving runs only for a non-blank value of at most four
 * characters, and the result is reported as a toast on the main thread. Dismissal clears the
 * layout, dialog, context and field references and then calls the overridable onDismiss hook; a
 * fetch that returns after that is dropped.
 */
package org.cyridor.hello.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cyridor.library.StringUtils;
import com.cyridor.library.yun.net.http.request.NetWrapper;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.live.model.LiveAnchorInfoModel;
import org.cyridor.hello.util.InputBoardUtil;
import org.cyridor.hello.util.ToastUtils;
import org.cyridor.hello.view.dialog.LoadingDialog;

public class LiveFansGroupSettingView {
    /**
     * Non-null only while the sheet is open; show builds nothing while it is set.
     */
    private ConstraintLayout mainLayout = null;
    private BottomSheetDialog bottomSheetDialog;
    private String liveID;
    private String anchorID;
    private Context context;
    EditText editText;
    View btnSave;

    public void show(Context context,String liveID,String anchorID) {
        if (mainLayout == null) {
            this.context=context;
            this.liveID=liveID;
            this.anchorID=anchorID;
            mainLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.view_fans_group_setting, null);
            btnSave=mainLayout.findViewById(R.id.btn_submit);
            editText =  mainLayout.findViewById(R.id.ed_fans_group_name);

            // Blank input is ignored without a message; trimmed input longer than four characters
            // shows a toast and is not sent, e.g. "abcde" has length 5 and is refused while "abcd"
            // is saved.
            btnSave.setOnClickListener(v -> {
                String value = editText.getText().toString().trim();
                if(!StringUtils.isEmpty(value)){
                    if(value.length()>4){
                        Toast.makeText(context,"最多输入四位数,保存失败",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    save(value);
                }
            });
            // Tapping the sheet's background hides the keyboard and takes focus away from the
            // field.
            mainLayout.setOnClickListener(v -> {
                InputBoardUtil.hideSoftKeyboard(editText,context);
                editText.clearFocus();
                });

            // Returning false leaves the keyboard's own handling of the action in place; this
            // listener only clears focus on Done.
            editText.setOnEditorActionListener((textView, i, keyEvent) -> {
                if(i==EditorInfo.IME_ACTION_DONE){//处理事件
                    editText.clearFocus();
                }
                return false;
            });


            bottomSheetDialog = new BottomSheetDialog(context, R.style.CustomBottomSheetDialog);
            bottomSheetDialog.setContentView(mainLayout);
            ((View) mainLayout.getParent()).setBackgroundResource(R.color.transparent);
            bottomSheetDialog.setOnDismissListener(dialog -> {
                mainLayout = null;
                bottomSheetDialog = null;
                this.context=null;
                this.editText=null;
                onDismiss();
            });
            bottomSheetDialog.show();
            // Fetched after show, so the sheet is already visible while the title loads; a failed
            // fetch closes it again.
            getAnchorInfo(new String[]{anchorID});
            // Closing goes through the dialog's dismiss, so the cleanup listener above runs.
            mainLayout.findViewById(R.id.iv_close).setOnClickListener(v -> bottomSheetDialog.dismiss());

        }
    }

    /**
     * 获取主播信息，回显粉丝团名称
     */
    public void getAnchorInfo(String[] personIDList){
        // The request and JSON parsing run on the network pool; only the view updates are posted
        // to the main thread.
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.getAnchorInfo(personIDList);
            LiveAnchorInfoModel liveAnchorInfoModel = GsonUtils.gsonToBean(result.msg, LiveAnchorInfoModel.class);

            AppExecutors.getInstance().mainThread().post(() -> {
                // The sheet may have been dismissed while the request ran, and the dismiss
                // listener nulls these fields, so the callback stops here instead of touching a
                // closed view.
                if (bottomSheetDialog == null || editText == null) {
                    return;
                }
                // A code of "0" with at least one entry fills the field with the first entry's
                // title, or with an empty string when StringUtils.isEmpty reports it empty; a "0"
                // code with no entries and any other code both show a toast and close the sheet.
                if ("0".equals(result.code)) {
                    if(liveAnchorInfoModel!=null&&liveAnchorInfoModel.getList()!=null&&liveAnchorInfoModel.getList().size()>0){
                        LiveAnchorInfoModel.AnchorInfoListModel anchorInfo = liveAnchorInfoModel.getList().get(0);
                        editText.setText(StringUtils.isEmpty(anchorInfo.getFansTitle())?"":anchorInfo.getFansTitle());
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

    public void save(String fansTitle){

        // The shared loading dialog opens before the request and is closed on the main thread
        // whatever the result code.
        LoadingDialog.getInstance().initLoadingDialogAndShow(context, "请稍候...");
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.setFansTitle(liveID,anchorID,fansTitle);
            AppExecutors.getInstance().mainThread().post(() -> {
                LoadingDialog.getInstance().close();
                if ("0".equals(result.code)) {
                    ToastUtils.showShortToast(context, "设置成功");
                } else {
                    ToastUtils.showShortToast(context, "设置失败");
                }
            });
        });
    }

    /**
     * Empty hook for subclasses, called from the dismiss listener after the fields are cleared.
     */
    protected void onDismiss() {
    }

}
