/*
 * Builds a bottom sheet for joining an anchor's fan group in a live room, showing the anchor's
 * head image and nickname, a three-column grid of six fixed perk tiles, a price line and an
 * auto-renew radio button. show only builds the sheet when none is open and the live ID, the
 * anchor info and its anchor ID are all present. Both network calls run on the networkIO executor
 * and post their JsonUtils.Result back to the main thread through a NetWorkInterface callback.
 * Dismissing the sheet clears the view fields and then calls the onDismiss hook.
 */
package org.cyridor.hello.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cyridor.library.StringUtils;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.yun.net.http.request.NetWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.interfaces.NetWorkInterface;
import org.cyridor.hello.chat.myadapter.BaseRecyclerAdapter;
import org.cyridor.hello.chat.myadapter.SmartViewHolder;
import org.cyridor.hello.live.model.AddFansPriceModel;
import org.cyridor.hello.live.model.LiveAnchorInfoModel;
import org.cyridor.hello.util.ToastUtils;
import org.cyridor.hello.view.customview.CircleImageView;
import org.cyridor.hello.view.dialog.LoadingDialog;

public class AddFansView {

    /**
     * Tracks the radio's state so that taps alternate it. It starts true, so the first tap
     * unchecks the radio, the second leaves it checked, and so on.
     */
    private boolean autoRenewFlag = true;
    /**
     * Null means no sheet is open; show tests this field to avoid building a second sheet.
     */
    private ConstraintLayout mainLayout = null;
    private RadioButton mRbAutoRenew;
    BottomSheetDialog bottomSheetDialog;
    private String liveID;
    private RecyclerView recyclerView;
    /**
     * Each item is a map from a tile label to a drawable resource id.
     */
    private BaseRecyclerAdapter<Map<String, Integer>> mAdapter;
    private LiveAnchorInfoModel.AnchorInfoListModel anchorInfo;

    public AddFansView(String liveID, LiveAnchorInfoModel.AnchorInfoListModel anchorInfo) {
        this.liveID = liveID;
        this.anchorInfo = anchorInfo;
    }

    public void show(Context context) {
        // If any of these checks fails, the call does nothing, with no toast or callback.
        if (mainLayout == null && !StringUtils.isEmpty(liveID) && anchorInfo != null && !StringUtils.isEmpty(anchorInfo.getAnchorID())) {
            mainLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.view_add_fans, null);
            RoundTextView mTvPriceDesc = mainLayout.findViewById(R.id.tv_price_desc);
            mRbAutoRenew = mainLayout.findViewById(R.id.rb_auto_renew);
            CircleImageView mIvHead = mainLayout.findViewById(R.id.iv_head);
            TextView mTvName = mainLayout.findViewById(R.id.tv_name);
            ImageLoaderUtils.loadWithError(context, anchorInfo.getHeadUrl(), mIvHead);
            mTvName.setText(anchorInfo.getNickName());
            recyclerView = mainLayout.findViewById(R.id.recyclerview);
            // Uses a span count of 3, so the six tiles fill two rows.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            recyclerView.setLayoutManager(layoutManager);
            mAdapter = new BaseRecyclerAdapter<Map<String, Integer>>(R.layout.item_add_fans_welfare) {
                @Override
                protected void onBindViewHolder(SmartViewHolder holder, Map<String, Integer> model, int position) {
                    // each item holds a single name -> icon entry
                    for (Map.Entry<String, Integer> integerEntry : model.entrySet()) {
                        holder.text(R.id.tv_name, integerEntry.getKey());
                        ImageView mIvLogo = holder.findViewById(R.id.iv_logo);
                        ImageLoaderUtils.loadImageView(context, integerEntry.getValue() ,mIvLogo);
                        // Stops after the first entry, so a map with more entries would still bind
                        // only one, in HashMap iteration order.
                        break;
                    }
                }
            };

            recyclerView.setAdapter(mAdapter);
            List<Map<String, Integer>> list = new ArrayList<>();
            // Each map is sized for its single entry; the list order sets the tile order in the
            // grid.
            Map<String, Integer> map = new HashMap<>(1);
            map.put("粉丝名牌", R.drawable.ico_fans_nameplate);
            list.add(map);
            map = new HashMap<>(1);
            map.put("人气加成", R.drawable.ico_popularity_buff);
            list.add(map);
            map = new HashMap<>(1);
            map.put("进房提醒", R.drawable.ico_room_remind);
            list.add(map);
            map = new HashMap<>(1);
            map.put("服务优先", R.drawable.ico_priority_service);
            list.add(map);
            map = new HashMap<>(1);
            map.put("粉团特价", R.drawable.ico_fans_discount);
            list.add(map);
            map = new HashMap<>(1);
            map.put("免费提问", R.drawable.ico_free_problem);
            list.add(map);
            mAdapter.refresh(list);

            bottomSheetDialog = new BottomSheetDialog(context, R.style.CustomBottomSheetDialog_Background);
            bottomSheetDialog.setContentView(mainLayout);
            ((ViewGroup) mainLayout.getParent()).setBackgroundResource(R.color.transparent);

            // Clears the views and the adapter so that the next show call inflates a fresh sheet;
            // it runs for any dismissal, including the dismiss method below.
            bottomSheetDialog.setOnDismissListener(dialog -> {
                mainLayout = null;
                recyclerView = null;
                mAdapter = null;
                bottomSheetDialog = null;
                onDismiss();
            });
            bottomSheetDialog.show();

            // The loading dialog closes only inside the fee callback, whatever result code comes
            // back.
            LoadingDialog.getInstance().initLoadingDialogAndShow(context, "加载中……");
            getFansFee(liveID, anchorInfo.getAnchorID(), "fans", result -> {
                LoadingDialog.getInstance().close();
                // Code "0" means the msg field holds AddFansPriceModel JSON. For example, a fee of
                // 30 gives "支付 30乐点/月 加入粉团". On any other code the price view keeps the text set
                // in its layout.
                if ("0".equals(result.code)) {
                    AddFansPriceModel addFansPriceModel = GsonUtils.gsonToBean(result.msg, AddFansPriceModel.class);
                    mTvPriceDesc.setText(String.format("支付 %s乐点/月 加入粉团", addFansPriceModel.getFee()));
                }
            });
            mTvPriceDesc.setOnClickListener(view -> {
                // The radio's checked state is sent as the isPeriod flag of the join request.
                addFans(liveID, anchorInfo.getAnchorID(), mRbAutoRenew.isChecked(), result -> {
                    switch (result.code) {
                        case "0":
                            ToastUtils.showShortToast(context, "加入成功");
                            dismiss();
                            break;
                        // Either code shows the "余额不足" toast, closes this sheet and then opens a
                        // RechargeCoinView.
                        case "JM160001":
                        case "JM160006":
                            ToastUtils.showShortToast(context, "余额不足");
                            dismiss();
                            new RechargeCoinView().show(context);
                            break;
                        default:
                            // For other codes, msg is parsed as a JSON object, and a toast appears
                            // only when it has a "msg" key.
                            Map<String, Object> resultMap = GsonUtils.gsonToMaps(result.msg, Object.class);
                            if (resultMap.containsKey("msg")) {
                                ToastUtils.showShortToast(context, resultMap.get("msg").toString());
                            }
                            break;
                    }
                });
            });
            mRbAutoRenew.setOnClickListener(view -> {
                if(autoRenewFlag){
                    mRbAutoRenew.setChecked(false);
                }
                autoRenewFlag = !autoRenewFlag;
            });
        }
    }

    /**
     * Makes the blocking NetWrapper call off the main thread, then posts the result to the main
     * thread so that the listener can update views.
     */
    public void getFansFee(String liveId, String anchorId, String feeInfoCode, NetWorkInterface listener) {
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.getFansFee(liveId, anchorId, feeInfoCode);
            AppExecutors.getInstance().mainThread().post(() -> {
                listener.onResult(result);
            });
        });
    }

    /**
     * Works the same way as getFansFee, but sends the join request with isPeriod.
     */
    public void addFans(String liveId, String anchorId, boolean isPeriod, NetWorkInterface listener) {
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.liveFans(liveId, anchorId, isPeriod);
            AppExecutors.getInstance().mainThread().post(() -> {
                listener.onResult(result);
            });
        });
    }

    /**
     * Does nothing while no sheet is open; otherwise the dismiss listener clears the state.
     */
    public void dismiss() {
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
    }

    /**
     * Empty hook for subclasses. It runs after the fields are cleared, so a show call from inside
     * it builds a new sheet.
     */
    protected void onDismiss() {

    }


}
