/*
 * Shows a bottom sheet for buying coins. show inflates it once, then loads the recharge options
 * into a three-column grid and loads the user's balance; each is fetched on the network executor
 * and applied on the main thread. The chosen option's index lives in lastSelectPosition: item
 * clicks update it, and the submit button reads it to place a recharge order with pay type wx,
 * whose success reply is parsed into WxPayReqModel and handed to WechatBridge. Dismissing clears
 * the views, adapter, dialog and context and calls the onDismiss hook, so the next show rebuilds
 * everything.
 */
package org.cyridor.hello.live;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cyridor.library.StringUtils;
import com.cyridor.library.yun.net.http.request.NetWrapper;

import java.util.List;
import java.util.Map;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.WechatBridge;
import org.cyridor.hello.chat.interfaces.NetWorkInterface;
import org.cyridor.hello.chat.myadapter.BaseRecyclerAdapter;
import org.cyridor.hello.chat.myadapter.SmartViewHolder;
import org.cyridor.hello.live.model.RechargeInfoModel;
import org.cyridor.hello.live.model.UserBalanceModel;
import org.cyridor.hello.live.model.WxPayReqModel;
import org.cyridor.hello.util.ToastUtils;
import org.cyridor.oauth.ui.WebActivity;

public class RechargeCoinView {

    private BottomSheetDialog bottomSheetDialog;
    private RecyclerView recyclerView;
    private TextView tvBalance;
    private RoundTextView tvSubmit;
    private BaseRecyclerAdapter<RechargeInfoModel> mAdapter;
    /**
     * Captured by show and set to null on dismiss; the toasts, the agreement page and the pay call
     * all read it.
     */
    Context context;
    /**
     * Index into mAdapter of the checked option, -1 while none is chosen; set to 0 when a
     * non-empty list arrives and by each item click.
     */
    int lastSelectPosition = -1;
    /**
     * Non-null while the sheet is built; show does nothing while it is set, so a second show
     * before dismiss is ignored.
     */
    private ConstraintLayout mainLayout = null;

    public void show(Context mContext) {
        if (mainLayout == null) {
            context = mContext;
            mainLayout = (ConstraintLayout) LayoutInflater.from(mContext).inflate(R.layout.view_recharge_coin, null);
            RadioGroup rgType = mainLayout.findViewById(R.id.rg_pay_type);
            View v = mainLayout.findViewById(R.id.btn_cancel);
            tvBalance = mainLayout.findViewById(R.id.tv_balance);
            tvSubmit = mainLayout.findViewById(R.id.btn_submit);
            // Cancel dismisses the dialog, which runs the dismiss listener set below.
            v.setOnClickListener(v1 -> bottomSheetDialog.dismiss());
            TextView tvToDesc = mainLayout.findViewById(R.id.tv_to_desc);
            // Opens the recharge agreement page in WebActivity, passing the address, a load-now
            // flag and the page title as extras.
            tvToDesc.setOnClickListener(v2 -> {
                Intent intent = new Intent();
                intent.setClass(context, WebActivity.class);
                intent.putExtra("tag", "https://portal.example/p/sys/rechargeAgreement");
                intent.putExtra("nowLoad", true);
                intent.putExtra("title", "充值协议");
                context.startActivity(intent);
            });
            View llRefresh = mainLayout.findViewById(R.id.ll_refresh_balance);
            llRefresh.setOnClickListener(v3 -> getUserBalance());
            // Submitting needs a selection. The order carries the option's id, a description built
            // from its coin count, its showNum amount and pay type wx. A reply with code "0" is
            // parsed as payment parameters; for any other reply, msg is read as a JSON object and
            // its msg key, if present, is shown.
            tvSubmit.setOnClickListener(v4 -> {
                if (lastSelectPosition >= 0) {
                    RechargeInfoModel model = mAdapter.get(lastSelectPosition);

                    userRecharge(model.getId(),
                            context.getString(R.string.pay_submit_goods, String.valueOf(model.getAccountNum())), model.getShowNum(),
                            "wx",
                            new NetWorkInterface() {
                                @Override
                                public void onResult(JsonUtils.Result result) {
                                    if ("0".equals(result.code)) {
                                        WxPayReqModel payWx = GsonUtils.gsonToBean(result.msg, WxPayReqModel.class);
                                        wxPay(payWx);
                                    } else {
                                        Map<String, Object> map = GsonUtils.gsonToMaps(result.msg, Object.class);
                                        if (map.containsKey("msg")) {
                                            ToastUtils.showShortToast(context, map.get("msg").toString());
                                        }
                                    }
                                }
                            });
                } else {
                    ToastUtils.showShortToast(context, "请选择充值金额");
                }
            });

            // Only the wx option can stay selected: choosing btn_zfb switches straight back to
            // btn_wx and shows a toast.
            rgType.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.btn_zfb) {
                    rgType.check(R.id.btn_wx);
                    ToastUtils.showShortToast(context, "暂未开通");
                }
            });
            recyclerView = mainLayout.findViewById(R.id.recyclerview);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            mAdapter = new BaseRecyclerAdapter<RechargeInfoModel>(R.layout.item_recharge_coin) {
                @Override
                protected void onBindViewHolder(SmartViewHolder holder, RechargeInfoModel model, int position) {
                    holder.text(R.id.tv_coin, String.format("%s加豆", model.getAccountNum()));
                    // showNum is divided by 100 for display, so 600 becomes 6.0 before
                    // StringUtils.doubleTrans formats it.
                    holder.text(R.id.tv_price, String.format("%s元", StringUtils.doubleTrans(model.getShowNum().intValue() / 100.0f)));
                    // A click unchecks the previous option, checks this one and records its
                    // position; notifyDataSetChanged then rebinds every row so the stroke colors
                    // follow.
                    holder.setItemClick(v -> {
                        if (lastSelectPosition >= 0) {
                            mAdapter.get(lastSelectPosition).setChecked(false);
                        }
                        model.setChecked(true);
                        lastSelectPosition = position;
                        mAdapter.notifyDataSetChanged();
                    });
                    RoundLinerLayout itemMain = holder.findViewById(R.id.item_main);
                    // The checked row gets a red stroke and rewrites the submit label with its
                    // price, so the label follows the selection whenever that row is bound.
                    if (model.isChecked()) {
                        itemMain.setStrokeColor(context.getResources().getColor(R.color.red));
                        tvSubmit.setText(context.getString(R.string.pay_submit_text, String.valueOf(StringUtils.doubleTrans(model.getShowNum().intValue() / 100.0f))));
                    } else {
                        itemMain.setStrokeColor(context.getResources().getColor(R.color.graywhite));
                    }
                }
            };
            recyclerView.setAdapter(mAdapter);
            bottomSheetDialog = new BottomSheetDialog(mContext, R.style.CustomBottomSheetDialog_Background);
            bottomSheetDialog.setContentView(mainLayout);
            ((ViewGroup) mainLayout.getParent()).setBackgroundResource(R.color.transparent);
            // Clearing every reference lets the next show rebuild the sheet from scratch.
            bottomSheetDialog.setOnDismissListener(dialog -> {
                mainLayout = null;
                recyclerView = null;
                mAdapter = null;
                bottomSheetDialog = null;
                context = null;
                onDismiss();
            });
            // The dialog is shown before the two fetches start, so the grid and balance fill in as
            // the replies arrive.
            bottomSheetDialog.show();
            getRechargeInfoList();
            getUserBalance();
        }
    }

    /**
     * Empty hook run at the end of dismissal; subclasses can override it.
     */
    protected void onDismiss() {

    }

    /**
     * The request runs on the network executor, and iface is called back on the main thread with
     * the raw result.
     */
    public void userRecharge(int accountType, String description, Integer amountShow, String payType,
                             NetWorkInterface iface) {
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.userRecharge(accountType, description, amountShow, payType);
            AppExecutors.getInstance().mainThread().post(() -> {
                iface.onResult(result);
            });
        });
    }

    /**
     * Also bound to the refresh row. On code "0" the shown balance is balance minus frozen, both
     * as ints; for example 500 and 120 give 380. Other codes leave the text unchanged.
     */
    public void getUserBalance() {
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.getUserBalance();
            AppExecutors.getInstance().mainThread().post(() -> {
                if ("0".equals(result.code)) {
                    UserBalanceModel model = GsonUtils.gsonToBean(result.msg, UserBalanceModel.class);
                    tvBalance.setText(String.format("余额：%s",
                            model.getBalance().intValue() - model.getFrozen().intValue()));
                }
            });
        });
    }

    /**
     * On success the first option is checked and lastSelectPosition set to 0 before the adapter is
     * refreshed, so the submit label shows that price once it is bound; an empty list leaves the
     * index unchanged. A failure shows a retry toast.
     */
    public void getRechargeInfoList() {
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.getRechargeInfoList(1);
            AppExecutors.getInstance().mainThread().post(() -> {
                if ("0".equals(result.code)) {
                    List<RechargeInfoModel> list = GsonUtils.jsonToList(result.msg, RechargeInfoModel.class);
                    if (list.size() > 0) {
                        list.get(0).setChecked(true);
                        lastSelectPosition = 0;
                    }
                    mAdapter.refresh(list);
                } else {
                    ToastUtils.showShortToast(context, "获取充值列表失败，请重试");
                }
            });
        });
    }

    /**
     * Passes the parsed payment fields to WechatBridge together with the sheet's context.
     */
    private void wxPay(WxPayReqModel payWx) {
        WechatBridge.wxPay(context, payWx.getAppid(), payWx.getMch_id(), payWx.getPrepay_id(), payWx.getNonce_str(), payWx.getPartnerKey());
    }


}
