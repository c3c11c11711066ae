/*
 * Lets the user pick a wait time from a single-choice dialog and then send a safety check for the
 * live ID and anchor ID taken from the fragment arguments. newInstance stores both IDs in a
 * Bundle, and onCreate reads them back. The submit button refuses repeats and missing IDs before
 * sendSafeCheck runs the request on the network executor and reports the outcome on the main
 * thread. The dialog and the submit handler share curSelectIndex, which picks the entry of items
 * to send.
 */
package org.cyridor.hello.live;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cyridor.library.StringUtils;
import com.cyridor.library.yun.net.http.request.NetWrapper;

import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.customview.TextDrawable;
import org.cyridor.hello.chat.utils.RepeatUtils;
import org.cyridor.hello.util.ToastUtils;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LiveSafeCheckItemOneFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LiveSafeCheckItemOneFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate; both must use the same strings, or the IDs
     * read back as null.
     */
    private static final String ARG_LIVE_ID = "liveID";
    private static final String ARG_ANCHOR_ID = "anchorID";

    private String liveID;
    private String anchorID;
    private View mBtnSubmit;

    public LiveSafeCheckItemOneFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param liveID    直播ID
     * @param anchorID 主播ID
     * @return A new instance of fragment LiveSafeCheckItemOneFragment.
     */
    public static LiveSafeCheckItemOneFragment newInstance(String liveID, String anchorID) {
        // Passing the IDs through arguments rather than fields lets the framework restore them
        // when it recreates the fragment through its no-argument constructor.
        LiveSafeCheckItemOneFragment fragment = new LiveSafeCheckItemOneFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LIVE_ID, liveID);
        args.putString(ARG_ANCHOR_ID, anchorID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both IDs stay null, and the submit handler then stops at its empty
        // check.
        if (getArguments() != null) {
            liveID = getArguments().getString(ARG_LIVE_ID);
            anchorID = getArguments().getString(ARG_ANCHOR_ID);
        }
    }

    /**
     * Index into items, shared by the dialog and the submit button; the default of 1 selects "30".
     */
    private int curSelectIndex = 1;

    final String[] items = new String[]{"15", "30", "45", "60"};
    private TextDrawable mTvWaitTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_live_safe_check_item_one, container, false);
        mTvWaitTime = v.findViewById(R.id.tv_wait_time);
        mTvWaitTime.setOnClickListener(v1 -> showSingleChoiceDialog());
        mBtnSubmit = v.findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(v2 -> {
            // Checked first, keyed "send_safe_check" with a 60000 ms window, so a repeated tap is
            // refused before the IDs are even examined.
            if (RepeatUtils.check("send_safe_check", 60000)) {
                ToastUtils.showShortToast(getContext(),"60秒内不能重复发起点到");
                return;
            }
            if (StringUtils.isEmpty(liveID) || StringUtils.isEmpty(anchorID)) {
                ToastUtils.showShortToast(getContext(),"出现异常，请重试");
                return;
            }
            // The chosen label is parsed to its number, e.g. index 1 gives "30" and sends 30;
            // every label in items is plain digits, so the parse cannot fail.
            sendSafeCheck(liveID,anchorID,Integer.parseInt(items[curSelectIndex]));
        });
        return v;
    }

    private void showSingleChoiceDialog() {

        AlertDialog.Builder singleChoiceDialog =
                new AlertDialog.Builder(getContext());
        singleChoiceDialog.setTitle("选择等待时长");
        // 第二个参数是默认选项
        singleChoiceDialog.setSingleChoiceItems(items, curSelectIndex,
                (dialog, which) -> {
                    // Storing which here makes the next dialog open with this entry checked and
                    // the next submit send it, e.g. picking index 2 makes the next submit send 45.
                    curSelectIndex = which;
                    mTvWaitTime.setText(String.format("等待时长  %s秒>", items[which]));
                    dialog.dismiss();
                });
        singleChoiceDialog.show();
    }

    public void sendSafeCheck(final String liveID, final String anchorID , int time) {
        // The request runs on the network executor and only the toast is posted back to the main
        // thread; result code "0" counts as success, and any other code shows the failure toast.
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.sendSafeCheck(liveID, anchorID,time);
            AppExecutors.getInstance().mainThread().post(() -> {
                if ("0".equals(result.code)) {
                    ToastUtils.showShortToast(getContext(),"发送成功");
                } else {
                    ToastUtils.showShortToast(getContext(),"发送失败");
                }
            });
        });
    }
}
