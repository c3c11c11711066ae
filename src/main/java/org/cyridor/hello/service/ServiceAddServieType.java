/*
 * Activity that lists the service types available for a channel in a three-column grid and submits
 * the chosen ones. onCreate reads channel_id from the launch intent, sets up the action bar and
 * calls initTypeList. That method fetches and parses the list on a network thread, then signals
 * the main-thread handler to attach the adapter. The confirm button reads selected ids from the
 * ServiceTypeSelection singleton and starts one addUserServeList request per id other than "0". It
 * then resets the selection and closes the screen without waiting for results.
 */
package org.cyridor.hello.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.library.yun.net.http.request.NetWrapper;
import org.cyridor.commonlibrary.json.JsonUtils;

import org.cyridor.commonlibrary.pool.AppExecutors;

import java.util.ArrayList;
import java.util.List;

import org.cyridor.hello.service.model.ServiceTypeItem;
import org.cyridor.hello.service.model.ServiceTypeSelection;
import org.cyridor.hello.util.ViewHelper;

import org.cyridor.hello.BaseActivity;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.customview.AutoSizeTextView;
import org.cyridor.hello.service.adapter.ServiceTypeAdapter;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择并激活客服服务类型
 */
public class ServiceAddServieType extends BaseActivity {
	public ImageView switchChannelButton;
	public TextView rightTextView;
	public AutoSizeTextView titleView;
	public ImageView leftButton;
	public ImageView rightButton;

	public Context context;

	public RecyclerView recyclerView;

	public ServiceTypeAdapter adapter;

	/**
	 * initTypeList replaces this list on the network thread; the handler reads it afterwards when
	 * building the adapter.
	 */
	public List<ServiceTypeItem> serviceTypes = new ArrayList<>();
	public String channelId;

	/**
	 * Runs the activation request on the network executor. Any exception, including one from a
	 * null result, also leads to the failure toast.
	 */
	public void addUserServeList(final String channelId) {
		AppExecutors.getInstance().networkIO().execute(new Runnable() {
			public void run() {
				try {
					JsonUtils.Result result = NetWrapper
							.addUserServeList(channelId);
					// "0" means success and any other code failure. Comparing from the literal side
					// tolerates a null code. The screen has closed by then, so a failure is told
					// in a toast.
					if ("0".equals(result.code)) {
						String resultData = result.msg;
						resultData = "resultData: " + resultData;
					} else {
						String resultData = result.msg;
						postActivateFailed();
					}
				} catch (Exception e) {
					e.printStackTrace();
					postActivateFailed();
				}
			}
		});
	}

	/**
	 * Posting through handler creates the toast on the main thread. The application context stays
	 * valid after this activity finishes.
	 */
	private void postActivateFailed() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), "客服激活失败，请重新尝试！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Expects msg to hold a JSON array of objects with sp_id, sp_name and sp_avatar. A missing key
	 * throws; the exception is logged and the handler is never signalled, so the grid stays empty.
	 * Every item starts unselected.
	 */
	public void initTypeList(final String channelId) {
		AppExecutors.getInstance().networkIO().execute(new Runnable() {
			public void run() {
				try {
					JsonUtils.Result result = NetWrapper
							.getServiceType(channelId);
					if ("0".equals(result.code)) {
						String resultData = result.msg;
						String logText = "resultData: " + resultData;
						JSONArray jsonArray = new JSONArray(resultData);
						ServiceTypeItem serviceTypeItem;
						// A new list is built rather than clearing the old one, so an adapter
						// holding the previous list keeps it until the handler swaps in a new
						// adapter.
						serviceTypes = null;
						serviceTypes = new ArrayList<>();
						JSONObject item;
						for (int i = 0; i < jsonArray.length(); i++) {
							item = (JSONObject) jsonArray.get(i);
							serviceTypeItem = new ServiceTypeItem();
							serviceTypeItem.setSelected(false);
							serviceTypeItem.setId(item.getString("sp_id"));
							serviceTypeItem.setName(item.getString("sp_name"));
							serviceTypeItem.setAvatar(item.getString("sp_avatar"));
							serviceTypes.add(serviceTypeItem);
						}
						// Only a signal is sent; the handler reads serviceTypes itself when the
						// message arrives.
						Message msg = new Message();
						msg.what = MSG_LOAD_TYPES;
						handler.sendMessage(msg);
					} else if ("-1".equals(result.code)) {
						String resultData = result.msg;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_add_servie_type);

		View actionBarView = findViewById(R.id.actionbar);
		actionBarView.setBackgroundColor(Color.parseColor("#FAFAFA"));
		switchChannelButton = (ImageView) findViewById(R.id.iv_switch_channel);
		switchChannelButton.setVisibility(View.GONE);
		rightTextView = (TextView) findViewById(R.id.bt_actionbar_right_text);
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setText("确定");
		rightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entries equal to "0" are the placeholder also used in the reset below and are
				// not submitted.
				for (int i = 0; i < ServiceTypeSelection.getInstance().getSelectedIds().length; i++) {
					if (!ServiceTypeSelection.getInstance().getSelectedIds()[i].equals("0")) {
						String ids = ServiceTypeSelection.getInstance().getSelectedIds()[i];
						addUserServeList(ServiceTypeSelection.getInstance().getSelectedIds()[i]);
					}
				}
				// Resetting the shared selection to the "0" placeholder keeps choices from
				// carrying over to the next visit.
				ServiceTypeSelection.getInstance().setSelectedIds(new String[] { "0" });
				ServiceAddServieType.this.finish();
			}
		});
		rightButton = (ImageView) findViewById(R.id.bt_actionbar_right);
		rightButton.setVisibility(View.GONE);
		leftButton = (ImageView) findViewById(R.id.bt_actionbar_left);
		titleView = (AutoSizeTextView) findViewById(R.id.actionbar_title);
		titleView.setText("选择需要激活的客服");

		titleView.setTextColor(Color.rgb(0, 0, 0));
		int padding = ViewHelper.dp2px(this, 10);
		leftButton.setPadding(padding, padding, padding, padding);
		leftButton.setImageResource(R.drawable.channel_left_back);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceAddServieType.this.finish();
			}
		});

		context = this;
		// Launching this activity without extras throws here, so callers must supply channel_id.
		channelId = getIntent().getExtras().getString("channel_id");

		String logText = "onCreate: " + channelId;

		recyclerView = (RecyclerView) findViewById(R.id.activity_service_type);
		StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(
				3, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(mLayoutManager);
		initTypeList(channelId);
	}

	public static final int MSG_LOAD_TYPES = 1;
	/**
	 * Built on the thread that constructs the activity, so MSG_LOAD_TYPES is handled where the
	 * RecyclerView may be touched.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_TYPES: {
				// context is this activity, assigned in onCreate before initTypeList starts the
				// request.
				adapter = new ServiceTypeAdapter(serviceTypes,
						(Activity) context);
				recyclerView.setAdapter(adapter);
				break;
			}
			}
		}
	};
}
