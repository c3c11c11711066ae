/*
 * A dialog that takes the user from Bluetooth detection to device search, connection and
 * per-button action setup, showing one of five panels, each held in a ViewStub. Results from the
 * shared AbsBlueToothControl come in through checkListener and blListener. Each callback that
 * touches views posts its work to the main thread first. The field curr records which panel is
 * showing, and every blListener callback that changes the screen checks it first. A panel's init
 * method must run before showMember can reveal it, because showMember skips stubs that are still
 * null. In the settings panel, a chosen action is saved locally and to the server on a background
 * executor.
 */
package org.cyridor.hello.util.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyridor.library.log.JMLog;
import com.cyridor.library.yun.PersistenceProfile;
import com.cyridor.library.yun.net.http.request.NetWrapper;

import java.util.Map;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.dialog.BaseDialog;
import org.cyridor.hello.chat.myadapter.BaseRecyclerAdapter;
import org.cyridor.hello.chat.myadapter.SmartViewHolder;
import org.cyridor.hello.view.customview.ProgressImageView;

public class BluetoothDeviceSetting extends BaseDialog {

    /**
     * Scan length in milliseconds. Each startScan call schedules its own stopScan this long after
     * it starts.
     */
    private static final int SCAN_TIME = 10 * 1000; //扫描10秒

    private final Context mContext;
    private final Handler mHandler;
    /**
     * Shared control instance. The constructor clears its device list, so each dialog builds its
     * list from this session's callbacks.
     */
    private final AbsBlueToothControl mBluetoothControl;
    private TextView tvTitle;
    private TextView tvLoadingTip;
    private TextView tvLoadingSubTip;
    private ViewStub connectedStub;
    private ViewStub noDeviceStub;
    private ProgressImageView mLoading;
    private ViewStub loadingStub;
    private ViewStub deviceListStub;
    private SwipeRefreshLayout mRefresher;
    private BaseRecyclerAdapter<AbsBlueToothControl.Device> adapter;
    /**
     * Receives the result of checkLinkState. It is built in the constructor because its lambdas
     * call this dialog's panel methods.
     */
    private final AbsBlueToothControl.CheckListener checkListener;
    /**
     * Last Bluetooth state seen while loading. bluetoothTurn reacts only when a report differs
     * from it, so a repeated on or off report does nothing.
     */
    private boolean mBlOnline = true;
    /**
     * Registered in initView and removed when the dialog is dismissed.
     */
    private final AbsBlueToothControl.OnStatusListener blListener = new AbsBlueToothControl.OnStatusListener() {
        @Override
        public void bluetoothTurn(boolean open) {
            // Only the loading panel reacts to Bluetooth being switched on or off. Once the list
            // or settings panel is up, such reports are ignored here.
            if (!isInLoadingMember()) {
                return;
            }

            // Example: Bluetooth is off during loading, so showBlOffline set mBlOnline to false.
            // The user then switches it on, this branch flips the flag back to true and posts
            // checkBlDevice, which restarts the search.
            if (open && !mBlOnline) {
                mBlOnline = true;
                AppExecutors.getInstance().mainThread().post(BluetoothDeviceSetting.this::checkBlDevice);
            }

            if (!open && mBlOnline) {
                mBlOnline = false;
                AppExecutors.getInstance().mainThread().post(BluetoothDeviceSetting.this::showBlOffline);
            }
        }

        @Override
        public void bluetoothTurning(boolean on) {
        }

        @Override
        public void bondStateChange(BluetoothDevice device) {
            // Only a change to the bonded state starts a connection. Other bond states, such as
            // bonding in progress, are ignored.
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                //绑定,于是连接
                mBluetoothControl.connect(mContext, device);
            }
        }

        @Override
        public void bluetoothConnect(boolean connected, boolean checked) {
            // Every connect result stops the loading animation. Connected and checked opens
            // settings. Connected but unchecked falls back to the list. A failure shows the list
            // with a short toast, unless the list is already up.
            AppExecutors.getInstance().mainThread().post(() -> {
                stopLoad(null);
                if (connected) {
                    // A device that failed the official check counts as unauthorized. The list panel
                    // is shown with a long toast instead of the settings panel.
                    if (!checked) {
                        if (!isInDeviceListMember()) {
                            initDeviceList();
                            showMember(MemberView.DEVICE_LIST);
                        }
                        Toast.makeText(mContext, "你的方控未得到官方授权", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // If the callback comes again while settings are already showing, it returns
                    // here so the panel is not rebuilt or re-shown.
                    if (isInConnectedMember()) {
                        return;
                    }

                    stopLoad(null);
                    initConnected();
                    showMember(MemberView.CONNECTED);

                } else { //连接失败
                    if (isInDeviceListMember()) {
                        //正在设备列表页, 不管,
                        return;
                    }
                    showMember(MemberView.DEVICE_LIST);
                    Toast.makeText(mContext, "连接失败", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onScan(boolean started) {
            AppExecutors.getInstance().mainThread().post(() -> {
                // On the loading panel only the end of a scan (started false) matters. It turns
                // the tips into a red not-found message and makes the sub tip tappable to scan
                // again. A scan start is ignored here.
                if (isInLoadingMember()) {
                    if (tvLoadingSubTip != null) {
                        if (!started) { //未找到
                            stopLoad("未找到可用设备", "点击再次扫描", "#FFFF0000");
                            tvLoadingSubTip.setOnClickListener(subTextClickListener);
                        }
                    }
                    return;
                }

                //设备列表界面
                if (isInDeviceListMember() && mRefresher != null && mRefresher.isRefreshing() != started) {
                    mRefresher.setRefreshing(started);
                }
            });
        }

        @Override
        public void newDevice(AbsBlueToothControl.Device device) {
            // The first device found moves the dialog from loading to the list panel. Each device
            // is then appended to the adapter.
            AppExecutors.getInstance().mainThread().post(() -> {
                if (!isInDeviceListMember()) {
                    stopLoad(null);
                    initDeviceList();
                    showMember(MemberView.DEVICE_LIST);
                }
                if (adapter != null) {
                    adapter.loadMore(device);
                }
            });
        }

        @Override
        public void deviceStatusChanged(AbsBlueToothControl.Device device) {
            // A status change reloads the whole list from the control, not one row, so any entry
            // whose state changed is redrawn.
            AppExecutors.getInstance().mainThread().post(() -> {
                if (!isInDeviceListMember()) {
                    stopLoad(null);
                    initDeviceList();
                    showMember(MemberView.DEVICE_LIST);
                }
                if (adapter != null) {
                    adapter.refresh(mBluetoothControl.getDeviceList());
                }
            });
        }
    };
    private boolean mLoadingInflated = false;
    /**
     * Attached to the sub tip only after a scan finds nothing, and detached on the first tap.
     * Tapping again does nothing until the next failed scan attaches it again.
     */
    private final View.OnClickListener subTextClickListener = view -> {
        //重新扫描
        startScan();
        startLoad("正在查找可用方控...", null);
        tvLoadingSubTip.setOnClickListener(null);
    };
    private boolean mNoDeviceInflated = false;
    private boolean mDeviceListInflated = false;
    private boolean mConnectedInflated = false;
    private TextView aKey;
    private TextView bKey;
    private TextView xKey;
    private TextView yKey;
    private TextView liveActionA;
    private TextView liveActionB;
    private TextView liveActionX;
    private TextView liveActionY;
    private TextView chatActionA;
    private TextView chatActionB;
    private TextView chatActionX;
    private TextView chatActionY;
    private TextView currConfigTv;
    /**
     * This field, currConfigTv and isCurrConfigChat are written by clickListener. The selector's
     * item click reads them to know which button and which mode to change.
     */
    private JMDeviceFunc.ButtonEnum currConfigBtn;
    private boolean isCurrConfigChat = true;
    /**
     * Maps each of the eight action labels to a button and a mode. The first row is live and the
     * second is chat. isCurrConfigChat is reset to true on every click, and only the four live
     * branches set it to false.
     */
    private final View.OnClickListener clickListener = view -> {
        isCurrConfigChat = true; //默认是语聊
        boolean isLive = false;
        if (view.getId() == R.id.tv_bl_setting_act_a_first) { //a live
            isLive = true;
            currConfigTv = liveActionA;
            currConfigBtn = JMDeviceFunc.ButtonEnum.BTN_A;
            isCurrConfigChat = false;
        } else if (view.getId() == R.id.tv_bl_setting_act_b_first) { //b live
            isLive = true;
            currConfigTv = liveActionB;
            currConfigBtn = JMDeviceFunc.ButtonEnum.BTN_B;
            isCurrConfigChat = false;
        } else if (view.getId() == R.id.tv_bl_setting_act_x_first) { //x live
            isLive = true;
            currConfigTv = liveActionX;
            currConfigBtn = JMDeviceFunc.ButtonEnum.BTN_X;
            isCurrConfigChat = false;
        } else if (view.getId() == R.id.tv_bl_setting_act_y_first) { //y live
            isLive = true;
            currConfigTv = liveActionY;
            currConfigBtn = JMDeviceFunc.ButtonEnum.BTN_Y;
            isCurrConfigChat = false;
        } else if (view.getId() == R.id.tv_bl_setting_act_a_second) { //a chat
            currConfigTv = chatActionA;
            currConfigBtn = JMDeviceFunc.ButtonEnum.BTN_A;
        } else if (view.getId() == R.id.tv_bl_setting_act_b_second) { //b chat
            currConfigTv = chatActionB;
            currConfigBtn = JMDeviceFunc.ButtonEnum.BTN_B;
        } else if (view.getId() == R.id.tv_bl_setting_act_x_second) { //x chat
            currConfigTv = chatActionX;
            currConfigBtn = JMDeviceFunc.ButtonEnum.BTN_X;
        } else if (view.getId() == R.id.tv_bl_setting_act_y_second) { //y chat
            currConfigTv = chatActionY;
            currConfigBtn = JMDeviceFunc.ButtonEnum.BTN_Y;
        }

        // The selector opens only once some label has set currConfigTv.
        if (currConfigTv != null) {
            //选择动作
            initActionSelector();
            // Example: tapping the B label in the first row sets isLive, so the title is built
            // from the live-channel text plus BTN_B's name.
            changeSelectorTitle("设置" + (isLive ? "陪伴频道" : "语聊频道") + currConfigBtn.getName() + "键的功能");
            showMember(MemberView.ACTION_SELECTOR);
        }
    };
    private boolean mActionSelectorInflated = false;
    private ViewStub actionSelectorStub;
    private TextView actionSelectorTitle;
    private BaseRecyclerAdapter<JMDeviceFunc.ActionEnum> selectorAdapter;
    private AnimationDrawable currAnim;
    private TextView currAnimView;
    /**
     * Panel shown now. It starts as LOADING to match initView, and only showMember changes it.
     */
    private MemberView curr = MemberView.LOADING;

    public BluetoothDeviceSetting(Context context) {
        super(context);
        mContext = context;
        mHandler = new Handler();
        mBluetoothControl = AbsBlueToothControl.getInstance();
        mBluetoothControl.clearDeviceList();
        // canConnect false means start scanning. canConnect true but isContainsDevice false shows
        // the list panel with the long warning toast instead of settings. Both true opens the
        // settings panel.
        checkListener = (canConnect, isContainsDevice) -> {
            if (canConnect) {
                AppExecutors.getInstance().mainThread().post(() -> {
                    stopLoad(null);
                    if (!isContainsDevice) {
                        if (!isInDeviceListMember()) {
                            initDeviceList();
                            showMember(MemberView.DEVICE_LIST);
                        }
                        Toast.makeText(mContext, "你的方控未得到官方授权", Toast.LENGTH_LONG).show();
                        return;
                    }

                    initConnected();
                    showMember(MemberView.CONNECTED);
                });
            } else {
                startScan();
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        JMLog.i("bl dialog on start");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_bluetooth_device_setting;
    }

    @Override
    protected void initView() {
        // The window wraps its content and has a transparent background, so only the dialog's own
        // layout is visible.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setAttributes(attributes);

        mBluetoothControl.addOnStatusListener(blListener);
        // Removing the listener on dismiss pairs with the registration above, so the shared
        // control stops calling this dialog once it closes.
        setOnDismissListener(dialog -> mBluetoothControl.removeOnStatusListener(blListener));

        // A tap outside the inner layout closes the dialog. The empty inner listener consumes taps
        // on the panel, so they do not reach the outer layout and dismiss it.
        findViewById(R.id.layout_bl_setting_outer).setOnClickListener(v -> dismiss());
        findViewById(R.id.layout_bl_setting_inner).setOnClickListener(v -> {
        });

        initTitle();
        initLoading();

        showMember(MemberView.LOADING);

        // The checking message appears after 300 ms. The Bluetooth check runs 1000 ms after that,
        // about 1.3 s after initView.
        AppExecutors.getInstance().mainThread().postDelayed(() -> {
            startLoad("检测蓝牙...", null);
            AppExecutors.getInstance().mainThread().postDelayed(() -> {
                if (mBluetoothControl.isBtOn(mContext, true)) {
                    checkBlDevice();
                } else { //蓝牙未打开
                    showBlOffline();
                }
            }, 1000);

        }, 300);

    }

    /**
     * Acts only while loading. It records Bluetooth as offline so that a later bluetoothTurn(true)
     * can restart the search.
     */
    private void showBlOffline() {
        if (isInLoadingMember()) {
            mBlOnline = false;
            stopLoad("蓝牙未开启\n请先打开手机蓝牙");
        }
    }

    private void checkBlDevice() {
        startLoad("正在查找可用方控...", null);
        // checkLinkState runs off the main thread. A false return means no result will come
        // through checkListener, so scanning starts here instead.
        AppExecutors.getInstance().networkIO().execute(() -> {
            // This runs on the networkIO executor, so the lookup of paired devices and the scan
            // start below also run off the main thread.
            if (!mBluetoothControl.checkLinkState(mContext, checkListener)) {
                // the devices paired before are listed (out of range) until the scan finds them
                mBluetoothControl.checkBoundedDevice(mContext);
                //开始扫描设备
                startScan();
            }
        });

    }

    private void initTitle() {
        tvTitle = findViewById(R.id.tv_bl_setting_title);
        findViewById(R.id.tv_bl_setting_close).setOnClickListener(v -> dismiss());
    }

    private void changeTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    private void initLoading() {
        // Each init method is guarded by a flag that its OnInflateListener sets. A ViewStub can be
        // inflated only once, so without the guard a second call would fail.
        if (mLoadingInflated) {
            return;
        }

        loadingStub = findViewById(R.id.layout_bl_setting_loading);
        loadingStub.setOnInflateListener((stub, inflated) -> mLoadingInflated = true);
        loadingStub.inflate();

        // These views exist in the hierarchy only after inflate, so they must be looked up after
        // it.
        mLoading = findViewById(R.id.tv_device_setting_loading);
        tvLoadingTip = findViewById(R.id.tv_device_setting_tip);
        tvLoadingSubTip = findViewById(R.id.tv_device_setting_sub_tip);

    }

    /**
     * The sub tip colour is always reset to black here, which undoes the red left by a failed
     * scan. A null tip clears that line's text.
     */
    private void startLoad(String topTip, String subTip) {
        if (mLoading != null) {
            mLoading.startLoad();
        }
        if (tvLoadingTip != null) {
            tvLoadingTip.setText(topTip);
        }
        if (tvLoadingSubTip != null) {
            tvLoadingSubTip.setText(subTip);
            tvLoadingSubTip.setTextColor(Color.BLACK);
        }
    }

    /**
     * Stops the animation and sets only the top tip. The sub tip keeps its text and colour.
     */
    private void stopLoad(String topTip) {
        if (mLoading != null) {
            mLoading.stopLoad();
        }
        if (tvLoadingTip != null) {
            tvLoadingTip.setText(topTip);
        }
    }

    /**
     * The colour is parsed with Color.parseColor, which throws on a malformed string. The one
     * caller passes "#FFFF0000", which is opaque red in ARGB.
     */
    private void stopLoad(String topTip, String subTip, String color) {
        if (mLoading != null) {
            mLoading.stopLoad();
        }
        if (tvLoadingTip != null) {
            tvLoadingTip.setText(topTip);
        }
        if (tvLoadingSubTip != null) {
            tvLoadingSubTip.setText(subTip);
            tvLoadingSubTip.setTextColor(Color.parseColor(color));
        }
    }

    /**
     * Builds the no-device panel. Its add button shows loading with setup tips, then opens the
     * settings panel after a fixed 3000 ms delay.
     */
    private void initNoDevices() {
        if (mNoDeviceInflated) {
            return;
        }

        noDeviceStub = findViewById(R.id.layout_bl_setting_no_device);
        noDeviceStub.setOnInflateListener((stub, inflated) -> mNoDeviceInflated = true);
        noDeviceStub.inflate();


        findViewById(R.id.tv_device_setting_device_adding).setOnClickListener(v -> {
            showMember(MemberView.LOADING);
            startLoad("连接中...", "1 请确保手机蓝牙已打开\n2 请确保方控电量充足\n3 请确保是官方渠道购买的蓝牙方控");
            AppExecutors.getInstance().mainThread().postDelayed(() -> {
                stopLoad(null);
                initConnected();
                showMember(MemberView.CONNECTED);
            }, 3000);
        });

        findViewById(R.id.tv_device_setting_device_purchase).setOnClickListener(v -> {
        });
    }

    private void initDeviceList() {
        if (mDeviceListInflated) {
            return;
        }

        deviceListStub = findViewById(R.id.layout_bl_setting_device_list);
        deviceListStub.setOnInflateListener((stub, inflated) -> mDeviceListInflated = true);
        deviceListStub.inflate();

        RecyclerView rvDeviceList = findViewById(R.id.rv_device_setting_device_list);
        mRefresher = findViewById(R.id.rv_device_setting_device_list_refresh);
        // Pull-to-refresh starts a new scan. The onScan callbacks then turn the spinner on and
        // off.
        mRefresher.setOnRefreshListener(this::startScan);
        mRefresher.setRefreshing(false); //隐藏indicator

        rvDeviceList.setLayoutManager(new LinearLayoutManager(mContext));
        rvDeviceList.setAdapter(adapter = new BaseRecyclerAdapter<AbsBlueToothControl.Device>(R.layout.layout_bluetooth_item_device) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, AbsBlueToothControl.Device model, int position) {
                // Reachable devices get a blue outline and black text. Others get a gray outline
                // and dark gray text, and the name line adds the in-range or out-of-range tag.
                if (model.canConnect) {
                    holder.findViewById(R.id.layout_bl_list_item).setBackgroundResource(R.drawable.bg_blue_stroke_round);
                    holder.textColorId(R.id.bl_item_name, R.color.black);
                    holder.textColorId(R.id.bl_item_type, R.color.black);
                    holder.textColorId(R.id.bl_item_address, R.color.black);
                } else {
                    holder.findViewById(R.id.layout_bl_list_item).setBackgroundResource(R.drawable.bg_gray_stroke_round);
                    holder.textColorId(R.id.bl_item_name, R.color.jm_dark_gray);
                    holder.textColorId(R.id.bl_item_type, R.color.jm_dark_gray);
                    holder.textColorId(R.id.bl_item_address, R.color.jm_dark_gray);
                }
                // TextUtils.isEmpty treats null and "" alike, so both show the unknown label.
                // Other names are trimmed, so " Pad " shows as "Pad".
                holder.text(R.id.bl_item_name, "名称 : " + (TextUtils.isEmpty(model.blDevice.getName()) ? "未知" : model.blDevice.getName().trim()) + (model.canConnect ? "  可连接" : "  不在范围"));
                holder.text(R.id.bl_item_type, "类型 : " + getDeviceType(model.blDevice.getType()) + (model.isPaired ? " 以前连接过" : " 新设备"));
                holder.text(R.id.bl_item_address, "地址 : " + model.blDevice.getAddress());
            }
        });

        //适配器item点击监听
        adapter.setOnItemClickListener((parent, view, position, id) -> {
            // Rejects positions outside the adapter's current item count.
            if (position < 0 || position >= adapter.getCount()) {
                return;
            }

            AbsBlueToothControl.Device device = adapter.get(position);

            // Out-of-range rows only show a toast. Only devices with canConnect reach the connect
            // path.
            if (!device.canConnect) {
                Toast.makeText(mContext, "该设备不在范围内", Toast.LENGTH_SHORT).show();
                return;
            }

            //连接设备
            mBluetoothControl.stopScan(mContext);
            // The scan is stopped before connecting. The loading panel is shown on the main thread
            // while connect runs on networkIO, and the result comes back through bluetoothConnect.
            AppExecutors.getInstance().mainThread().post(() -> {
                showMember(MemberView.LOADING);
                startLoad("正在连接" + (TextUtils.isEmpty(device.blDevice.getName()) ? "" : device.blDevice.getName().trim()), "1 请确保手机蓝牙已打开\n2 请确保方控电量充足\n3 请确保是官方渠道购买的蓝牙方控");
            });

            AppExecutors.getInstance().networkIO().execute(() -> {
                mBluetoothControl.connect(mContext, device.blDevice);
            });
        });
        findViewById(R.id.tv_device_setting_device_list_purchase).setOnClickListener(v -> {
        });

        if (!adapter.isEmpty()) {
            stopLoad(null);
            showMember(MemberView.DEVICE_LIST);
        }
    }

    /**
     * mHandler was created in the constructor, so the delayed stop runs on that thread's looper.
     * The stop is scheduled before the scan starts.
     */
    private void startScan() {
        //指定扫描时长后停止扫描
        mHandler.postDelayed(() -> mBluetoothControl.stopScan(mContext), SCAN_TIME);
        mBluetoothControl.startScan(mContext);
    }

    /**
     * Fills all eight action labels from the ButtonEnum live and chat descriptions and gives each
     * the same clickListener, which tells them apart by view id.
     */
    private void initConnected() {
        if (mConnectedInflated) {
            return;
        }

        connectedStub = findViewById(R.id.layout_bl_setting_connected);
        connectedStub.setOnInflateListener((stub, inflated) -> mConnectedInflated = true);
        connectedStub.inflate();

        aKey = findViewById(R.id.tv_bl_setting_key_a);
        bKey = findViewById(R.id.tv_bl_setting_key_b);
        xKey = findViewById(R.id.tv_bl_setting_key_x);
        yKey = findViewById(R.id.tv_bl_setting_key_y);

        liveActionA = findViewById(R.id.tv_bl_setting_act_a_first);
        liveActionB = findViewById(R.id.tv_bl_setting_act_b_first);
        liveActionX = findViewById(R.id.tv_bl_setting_act_x_first);
        liveActionY = findViewById(R.id.tv_bl_setting_act_y_first);

        chatActionA = findViewById(R.id.tv_bl_setting_act_a_second);
        chatActionB = findViewById(R.id.tv_bl_setting_act_b_second);
        chatActionX = findViewById(R.id.tv_bl_setting_act_x_second);
        chatActionY = findViewById(R.id.tv_bl_setting_act_y_second);

        liveActionA.setText(JMDeviceFunc.ButtonEnum.BTN_A.getLiveActionDesc());
        liveActionB.setText(JMDeviceFunc.ButtonEnum.BTN_B.getLiveActionDesc());
        liveActionX.setText(JMDeviceFunc.ButtonEnum.BTN_X.getLiveActionDesc());
        liveActionY.setText(JMDeviceFunc.ButtonEnum.BTN_Y.getLiveActionDesc());

        chatActionA.setText(JMDeviceFunc.ButtonEnum.BTN_A.getChatActionDesc());
        chatActionB.setText(JMDeviceFunc.ButtonEnum.BTN_B.getChatActionDesc());
        chatActionX.setText(JMDeviceFunc.ButtonEnum.BTN_X.getChatActionDesc());
        chatActionY.setText(JMDeviceFunc.ButtonEnum.BTN_Y.getChatActionDesc());

        liveActionA.setOnClickListener(clickListener);
        liveActionB.setOnClickListener(clickListener);
        liveActionX.setOnClickListener(clickListener);
        liveActionY.setOnClickListener(clickListener);

        chatActionA.setOnClickListener(clickListener);
        chatActionB.setOnClickListener(clickListener);
        chatActionX.setOnClickListener(clickListener);
        chatActionY.setOnClickListener(clickListener);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
    }

    /**
     * On stop, scanning is halted, the control is closed, any running key animation is stopped and
     * the dialog dismisses itself. That dismissal also unregisters blListener.
     */
    @Override
    protected void onStop() {
        super.onStop();
        JMLog.i("bl dialog on stop");
        mBluetoothControl.stopScan(mContext);
        mBluetoothControl.close(mContext);
        if (currAnim != null && currAnim.isRunning()) {
            currAnim.stop();
            currAnim = null;
        }
        dismiss();
    }

    /**
     * Returns true without calling super, so the dialog's default key handling is skipped for
     * every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        handleKeyDown(keyCode);
        return true;
    }

    public void handleKeyDown(int keyCode) {
        // Key presses animate only while the settings panel is showing. In other panels they are
        // consumed and nothing happens.
        if (isInConnectedMember()) {
            if (currAnim != null && currAnim.isRunning()) {
                currAnim.stop();
                currAnim = null;
            }

            if (currAnimView != null) {
                // The last animated key gets a freshly loaded drawable, so its look is reset
                // rather than left on whatever frame the stopped animation reached.
                currAnimView.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.blt_anim_button, null));
                currAnimView = null;
            }

            // Reads currAnim when it runs, 2000 ms after posting, not when posted, and stops
            // whatever animation is current at that time.
            Runnable runnable = () -> {
                if (currAnim != null && currAnim.isRunning()) {
                    currAnim.stop();
                    currAnim = null;
                }
            };
            if (keyCode == JMDeviceFunc.ButtonEnum.BTN_A.getKeyCode()) {
                currAnim = (AnimationDrawable) aKey.getBackground();
                currAnimView = aKey;
            } else if (keyCode == JMDeviceFunc.ButtonEnum.BTN_B.getKeyCode()) {
                currAnim = (AnimationDrawable) bKey.getBackground();
                currAnimView = bKey;
            } else if (keyCode == JMDeviceFunc.ButtonEnum.BTN_X.getKeyCode()) {
                currAnim = (AnimationDrawable) xKey.getBackground();
                currAnimView = xKey;
            } else if (keyCode == JMDeviceFunc.ButtonEnum.BTN_Y.getKeyCode()) {
                currAnim = (AnimationDrawable) yKey.getBackground();
                currAnimView = yKey;
            }
            // Key codes that match none of the four buttons leave currAnim null, so nothing is
            // started or scheduled.
            if (currAnim != null) {
                mHandler.postDelayed(runnable, 2000);
                if (!currAnim.isRunning()) {
                    currAnim.start();
                }
            }
        }
    }

    /**
     * The selector panel is inflated once. showMember reloads its list each time the panel is
     * shown.
     */
    private void initActionSelector() {
        if (mActionSelectorInflated) {
            return;
        }

        actionSelectorStub = findViewById(R.id.layout_bl_setting_device_action_selector);
        actionSelectorStub.setOnInflateListener((stub, inflated) -> mActionSelectorInflated = true);
        actionSelectorStub.inflate();

        actionSelectorTitle = findViewById(R.id.tv_bl_setting_act_list_selector_title);
        // Going back returns to settings without changing any button.
        findViewById(R.id.tv_bl_setting_act_list_selector_back).setOnClickListener(v -> {
            showMember(MemberView.CONNECTED);
        });

        RecyclerView rvList = findViewById(R.id.rv_bl_setting_act_list_selector);
        rvList.setLayoutManager(new LinearLayoutManager(mContext));
        (selectorAdapter = new BaseRecyclerAdapter<JMDeviceFunc.ActionEnum>(R.layout.layout_bluetooth_item_action_selector) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, JMDeviceFunc.ActionEnum model, int position) {
                holder.text(R.id.tv_bl_setting_act_selector_item, model.getDesc());
            }
        }).setOnItemClickListener((parent, view, position, id) -> {
            JMDeviceFunc.ActionEnum action = selectorAdapter.get(position);
            showMember(MemberView.CONNECTED);
            // The chosen action is applied to the current button in chat or live mode. The label
            // shows the new text whatever the result, but the config is saved only when the setter
            // returns true.
            boolean res = isCurrConfigChat ? currConfigBtn.setChatAction(action) : currConfigBtn.setLiveAction(action);
            if (currConfigTv != null) {
                currConfigTv.setText(action.getDesc());
            }

            if (res) {
                // The JSON form of getConfig is stored locally under the current device address,
                // and the same map is sent to the server, both on networkIO.
                AppExecutors.getInstance().networkIO().execute(() -> {
                    Map<String, String> config = JMDeviceFunc.getConfig();
                    //保存配置信息到本地
                    PersistenceProfile.getInstance().saveBltSetting(mBluetoothControl.currAddress, GsonUtils.gsonString(config));
                    //保存配置信息到服务端
                    NetWrapper.saveFkSetting(mBluetoothControl.currAddress, config);
                });
            }
        });
        rvList.setAdapter(selectorAdapter);
    }

    /**
     * A null or empty title leaves the previous title in place.
     */
    private void changeSelectorTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            actionSelectorTitle.setText(title);
        }
    }

    /**
     * These predicates read curr, which showMember sets, so they report the panel last shown.
     */
    private boolean isInLoadingMember() {
        return curr == MemberView.LOADING;
    }

    private boolean isInNoDeviceMember() {
        return curr == MemberView.NO_DEVICE;
    }

    private boolean isInDeviceListMember() {
        return curr == MemberView.DEVICE_LIST;
    }

    private boolean isInConnectedMember() {
        return curr == MemberView.CONNECTED;
    }

    private boolean isInActionSelector() {
        return curr == MemberView.ACTION_SELECTOR;
    }

    //显示指定成员
    private void showMember(MemberView member) {
        // Each case sets the title, hides the other four stubs, shows the requested one and
        // records it in curr. A stub whose init method has not run is still null and is skipped.
        // Once inflated, a ViewStub passes setVisibility on to the view it inflated.
        switch (member) {
            case LOADING:
                changeTitle("方控查找");
                if (connectedStub != null) {
                    connectedStub.setVisibility(View.GONE);
                }
                if (noDeviceStub != null) {
                    noDeviceStub.setVisibility(View.GONE);
                }
                if (deviceListStub != null) {
                    deviceListStub.setVisibility(View.GONE);
                }
                if (actionSelectorStub != null) {
                    actionSelectorStub.setVisibility(View.GONE);
                }
                if (loadingStub != null) {
                    loadingStub.setVisibility(View.VISIBLE);
                }
                curr = MemberView.LOADING;
                break;

            case NO_DEVICE:
                changeTitle("添加新的方控");
                if (connectedStub != null) {
                    connectedStub.setVisibility(View.GONE);
                }
                if (deviceListStub != null) {
                    deviceListStub.setVisibility(View.GONE);
                }
                if (loadingStub != null) {
                    loadingStub.setVisibility(View.GONE);
                }
                if (actionSelectorStub != null) {
                    actionSelectorStub.setVisibility(View.GONE);
                }
                if (noDeviceStub != null) {
                    noDeviceStub.setVisibility(View.VISIBLE);
                }
                curr = MemberView.NO_DEVICE;
                break;
            case DEVICE_LIST:
                changeTitle("方控列表");
                if (connectedStub != null) {
                    connectedStub.setVisibility(View.GONE);
                }
                if (loadingStub != null) {
                    loadingStub.setVisibility(View.GONE);
                }
                if (noDeviceStub != null) {
                    noDeviceStub.setVisibility(View.GONE);
                }
                if (actionSelectorStub != null) {
                    actionSelectorStub.setVisibility(View.GONE);
                }
                if (deviceListStub != null) {
                    deviceListStub.setVisibility(View.VISIBLE);
                }
                curr = MemberView.DEVICE_LIST;
                break;
            case CONNECTED:
                changeTitle("方控设置");
                if (noDeviceStub != null) {
                    noDeviceStub.setVisibility(View.GONE);
                }
                if (loadingStub != null) {
                    loadingStub.setVisibility(View.GONE);
                }
                if (deviceListStub != null) {
                    deviceListStub.setVisibility(View.GONE);
                }
                if (actionSelectorStub != null) {
                    actionSelectorStub.setVisibility(View.GONE);
                }
                if (connectedStub != null) {
                    connectedStub.setVisibility(View.VISIBLE);
                }
                curr = MemberView.CONNECTED;
                break;
            case ACTION_SELECTOR:
                changeTitle("方控设置");
                if (noDeviceStub != null) {
                    noDeviceStub.setVisibility(View.GONE);
                }
                if (loadingStub != null) {
                    loadingStub.setVisibility(View.GONE);
                }
                if (deviceListStub != null) {
                    deviceListStub.setVisibility(View.GONE);
                }
                if (connectedStub != null) {
                    connectedStub.setVisibility(View.GONE);
                }
                if (actionSelectorStub != null) {
                    actionSelectorStub.setVisibility(View.VISIBLE);
                    if (selectorAdapter != null) {
                        // The list is reloaded from getList with the current chat or live flag, so
                        // it matches the label that was just tapped.
                        selectorAdapter.refresh(JMDeviceFunc.getList(isCurrConfigChat));
                    }
                }
                curr = MemberView.ACTION_SELECTOR;

                break;
        }
    }

    //方控类型
    private String getDeviceType(int type) {
        // Maps the platform's device type constants to labels. The unknown constant and any value
        // not listed share the unknown label.
        switch (type) {
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                return "普通";
            case BluetoothDevice.DEVICE_TYPE_LE:
                return "低功耗";
            case BluetoothDevice.DEVICE_TYPE_DUAL:
                return "普通或低功耗";
            case BluetoothDevice.DEVICE_TYPE_UNKNOWN: //unknown
            default:
                return "未知";
        }
    }

    /**
     * The five panels the dialog can show. Exactly one is visible at a time, and curr holds which.
     */
    private enum MemberView {
        LOADING,
        NO_DEVICE,
        DEVICE_LIST,
        CONNECTED,
        ACTION_SELECTOR
    }
}
