/*
 * Profile editing screen that shows the user's avatar, nickname, sex and city, plus a QR code
 * built from account and device identifiers, and sends edits to the server. The city picker
 * fragment reports a six-digit code through choose or cancel, and Code2Str turns that code into a
 * place name on a disk thread. The avatar runs through permission, pick, crop, decode and Base64
 * steps, and the result is left in encodedBuf. modifyUserInfo sends the account, city code,
 * nickname and optional avatar on a network thread and updates MtUserInfo only on success. The
 * static context field lets finishActivity close the instance that was last set up.
 */
package org.cyridor.hello;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.cyridor.library.StringUtils;
import com.cyridor.library.dcloud.param.DCBootConfig;
import com.cyridor.library.file.FileUtils;
import com.cyridor.library.image.BitmapUtils;
import com.cyridor.library.image.ChoosePhotoHelper;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.image.QRCodeUtil;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.MtUserInfo;
import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.cyridor.library.yun.util.MtAppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyridor.commonlibrary.aty.MtBaseActivity;
import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.service.ChatService2;
import org.cyridor.hello.view.MtRoundImageView;
import org.cyridor.hello.view.customview.city.PickerFragment;
import org.json.JSONException;
import org.json.JSONObject;

public class MtPersonableActivity extends MtBaseActivity implements PickerFragment.ChooseListener,View.OnClickListener{
	public LinearLayout llt_per;
    private Animation operatingAnim;
    private MtRoundImageView img_icon;
    private RelativeLayout layout;
	private EditText et_name;
	private TextView tv_sex;
	private TextView tv_city;
	private Button btn_sure_change;
	private ImageView qrCode;
	/**
	 * Snapshot of MtUserInfo taken by getData; the end* copies start equal to these, and
	 * checkEditText compares the two sets.
	 */
	private String name,sex,city,car;
	private String endName,endSex,endCity,endCar;
	private MtUserInfo info;
	/**
	 * Set in setContentView and cleared by finishActivity or onDestroy; choosePhoto uses it as
	 * its Context.
	 */
	private static MtPersonableActivity context;
	private View rlt_qr;
    private PickerFragment chooseFragment;
    private FrameLayout framelayout;
    private String cityCode;
    private final int maxLength = 10;
    private final boolean flag = true;
    /**
     * Base64 of the chosen avatar file, written by EncodedRunnable on a disk thread;
     * modifyUserInfo sends it as headPic only when it is non-empty.
     */
    private String encodedBuf;
    /**
     * Both handlers are created with the activity, so they post to the main thread's Looper; this
     * one delivers the QR bitmap and mHandler delivers the city text.
     */
    private final Handler handler = new Handler();
    private final Handler mHandler = new Handler();
    /**
     * Request codes that onActivityResult uses to tell the crop result apart from the image pick
     * result.
     */
    private static final int CROP_PIC = 100;
    private static final int REQUEST_CODE_PICK_IMAGE = 3;
    @Override
    protected void setContentView() {
		setContentView(R.layout.activity_mt_personal);
        info = MtUserInfo.getInstance();
        context = this;
    }
    /**
     * Copies the four profile values into both field sets and returns rows in a fixed order:
     * nickname, sex, city, car model, each keyed by title and info.
     */
    private List<Map<String, Object>> getData() {

    	name = info.getName();
    	sex = info.getSex();
    	city = info.getCity();
    	car = info.getCar();
    	
    	endName = name;
    	endSex = sex;
    	endCity = city;
    	endCar = car;

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();    

        Map<String, Object> nicknameRow = new HashMap<String, Object>();    
        nicknameRow.put("title", "昵称");
        nicknameRow.put("info", name);    
        list.add(nicknameRow);


        Map<String, Object> sexRow = new HashMap<String, Object>();    
        sexRow.put("title", "性别");
        sexRow.put("info", sex);    
        list.add(sexRow);
        
        Map<String, Object> cityRow = new HashMap<String, Object>();    
        cityRow.put("title", "城市");
        cityRow.put("info", city);    
        list.add(cityRow);
        
        Map<String, Object> carRow = new HashMap<String, Object>();    
        carRow.put("title", "车型");
        carRow.put("info", car);    
        list.add(carRow);

        return list;    
    }
    
	private static final int STORAGE_REQUEST_CODE = 1;
    @Override
    protected void initViews() {
    	layout = (RelativeLayout) findViewById(R.id.rlt_per);
    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
    	// Header height is screenHeight/7, and the back image is centred in it vertically. For
    	// example, with screenHeight 1400 the header is 200, the image height is 140 (its width
    	// was set to 175 just before), and topMargin is (200-140)/2 = 30.
    	layoutParams.height = screenHeight / 7;
    	ImageView imageView=(ImageView) layout.findViewById(R.id.img_back_per);
    	imageView.getLayoutParams().width=imageView.getLayoutParams().height=screenHeight/8;
        RelativeLayout.LayoutParams imgLp = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
        imgLp.height = screenHeight/10;
        imgLp.topMargin=(screenHeight / 7-screenHeight/10)/2;
    	img_icon = (MtRoundImageView) findViewById(R.id.img_user_per);
    	LinearLayout.LayoutParams lp_icon = (LinearLayout.LayoutParams) img_icon.getLayoutParams();
		// Keeps the round avatar square and 4dp smaller than the header height.
		lp_icon.width = screenHeight / 7 - MtAppUtil.dip2px(this, 4);
    	lp_icon.height = screenHeight / 7 - MtAppUtil.dip2px(this, 4);
    	MtUserInfo info = MtUserInfo.getInstance();
    	// A local file path takes precedence over the remote URL. If decodeFile cannot decode the
    	// file it returns null, and the view gets no bitmap.
    	if(StringUtils.isEmpty(info.getPath())){
            ImageLoaderUtils.loadImageView(this,info.getImageUrl(),img_icon);
        }else{
            Bitmap bm = BitmapFactory.decodeFile(info.getPath());
            img_icon.setImageBitmap(bm);
        }
    	// The picker stays attached for the activity's lifetime and is shown or hidden only by
    	// changing framelayout's visibility.
    	chooseFragment = new PickerFragment();
    	framelayout = (FrameLayout)findViewById(R.id.framelayout);
        chooseFragment.setChooseListener(this);
        FragmentManager fm = getFragmentManager();
         FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.framelayout, chooseFragment);
            ft.commitAllowingStateLoss();
    	qrCode = (ImageView) findViewById(R.id.iv_code);
    	btn_sure_change = (Button) findViewById(R.id.btn_sure_change);
    	btn_sure_change.setOnClickListener(this);
		et_name = (EditText) findViewById(R.id.et_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_city.setOnClickListener(this);
        img_icon.setOnClickListener(this);
		setView();
	}

	/**
	 * Seeds cityCode from the stored value, so saving without picking a city resends the current
	 * code. The city label is filled in later, asynchronously.
	 */
	private void setView(){
        cityCode = info.getCity();
		et_name.setText(info.getName());
        tv_sex.setText(info.getSex());
        AppExecutors.getInstance().diskIO().execute(new Code2Str(info.getCity()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadQRCode();
	}
	
	/**
	 * Runs on a new thread on every onResume. The payload is accountID|mirrTalkID|imei|imsi. If
	 * the view has not been measured yet (width or height is 0), a 150dp square is used instead.
	 */
	private void loadQRCode(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final int width = qrCode.getWidth();
				final int height = qrCode.getHeight();
				StringBuilder sb = new StringBuilder();
				MtNetUtil netUtil = MtNetUtil.getInstance();
				String accountID = netUtil.getAccountID();
				sb.append(accountID).append("|");
				sb.append(DCBootConfig.getMirrTalkID()).append("|");
				String imei = netUtil.getImei();
				sb.append(imei).append("|");
				String imsi = netUtil.getImsi();
				sb.append(imsi);
				final Bitmap bitmap;
				if(width > 0 && height > 0){
					bitmap = QRCodeUtil.createQRCodeBitmap(sb.toString(), width, height);
				}else{
					bitmap = QRCodeUtil.createQRCodeBitmap(sb.toString(), MtRequestActivity.dip2px(MtPersonableActivity.this, 150), MtRequestActivity.dip2px(MtPersonableActivity.this, 150));
				}
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						qrCode.setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points to this instance, so destroying an
		// older instance does not erase a newer one.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initData() {
		// Stops ChatService2 each time this screen initialises its data.
		stopService(new Intent(this,ChatService2.class));
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void initRegister() {
	}

	@Override
	public void onClick(View v) {
		// The city text opens the picker overlay and the avatar starts photo selection. Other ids
		// fall through with no action.
		int id = v.getId();
		if (id == R.id.img_back_per) {
			finish();
		} else if (id == R.id.btn_sure_change) {
			modifyUserInfo();
		} else if (id == R.id.tv_city) {
            framelayout.setVisibility(View.VISIBLE);
		} else if (id == R.id.img_user_per) {
                choosePhoto();
		}
	}

	/**
	 * 上传用户信息 更新用户信息到服务器
	 */
	private void modifyUserInfo(){
        // The body is built on the calling thread. The nickname is read from the EditText at this
        // moment, and cityCode is either the stored code or the last one picked.
        final Map<String, String> bodyData = new HashMap<>();
		MtNetUtil netUtil = MtNetUtil.getInstance();
		bodyData.put("accountID", netUtil.getAccountID());
		bodyData.put("cityCode", cityCode);
        bodyData.put("nickName", et_name.getText().toString());
        if(!StringUtils.isEmpty(encodedBuf)){
            bodyData.put("headPic", encodedBuf);
        }
		AppExecutors.getInstance().networkIO().execute( new Runnable() {
			@Override
			public void run() {
				JsonUtils.Result result = NetWrapper.modifyUserInfo(bodyData);
				// A code of "0" means success. Any other code shows the failure toast and leaves
				// MtUserInfo unchanged.
				if (!"0".equals(result.code)) {
					JMLog.i("err: get user info");
					// A Toast needs a Looper, so it is shown from the main thread.
					AppExecutors.getInstance().mainThread().post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MtApplication.getInstance(), "用户信息更改失败", Toast.LENGTH_SHORT).show();
						}
					});
					return ;
				}
                // The local cache is updated only after the server has accepted the change.
                info.setCity(cityCode);
                info.setName(et_name.getText().toString());
                dealResultData(result.msg);
			}
		});
	}
	/**
	 * Runs on the network thread. headPic is parsed only when an avatar was sent and the response
	 * body is non-empty. A missing key or bad JSON raises JSONException, which is printed, and the
	 * success toast is still shown.
	 */
	private void dealResultData(String result){
        if (!StringUtils.isEmpty(encodedBuf) && !StringUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String url = jsonObject.getString("headPic");
                if(!StringUtils.isEmpty(url)){
                    info.setImageUrl(url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AppExecutors.getInstance().mainThread().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MtApplication.getInstance(), "信息修改完成", Toast.LENGTH_SHORT).show();
            }
        });
        Log.i("result", String.valueOf(result));
    }
	/**
	 * Rejects the input if any field is empty. If any field changed, sex must be exactly one of
	 * the two accepted values (男 or 女).
	 */
	private void checkEditText(){
		if(TextUtils.isEmpty(endName)||TextUtils.isEmpty(endSex)||TextUtils.isEmpty(endCity)||TextUtils.isEmpty(endCar)){
			Toast.makeText(this, "请输入正确信息", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!endName.equals(name)||!endSex.equals(sex)||!endCity.equals(city)||!endCar.equals(car)){
			if(!endSex.equals("男")&&!endSex.equals("女")){
				Toast.makeText(this, "请输入正确信息", Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

    /**
     * Without storage permission it only requests it. Picking then resumes in
     * onRequestPermissionsResult under STORAGE_REQUEST_CODE.
     */
    private void choosePhoto(){
        int permit = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permit != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST_CODE);
        } else {
            ChoosePhotoHelper.choose(this, REQUEST_CODE_PICK_IMAGE);
        }
    }

    @Override
    public void choose(String value, String label) {
        if(value != null) {
            cityCode = value;
            AppExecutors.getInstance().diskIO().execute(new Code2Str(value));
        }
        framelayout.setVisibility(View.GONE);
    }

    @Override
    public void cancel() {
        framelayout.setVisibility(View.GONE);
    }

    /**
     * Static entry point that finishes whichever instance last ran setContentView and clears the
     * reference, so a second call does nothing.
     */
    public static void finishActivity(){
        if(context != null){
            context.finish();
            context = null;
        }
    }

    /**
     * Resolves a six-digit code through three levels of the assets tree: province is the first two
     * digits + "0000", city is the first four + "00", and district is the full code. For example,
     * "110105" matches "110000", then "110100", then "110105", and the three labels are joined in
     * that order. A code of any other length posts nothing, so tv_city keeps its old text.
     */
    class Code2Str implements Runnable{
        private final String cityCode;
        private final StringBuilder builder = new StringBuilder();
        public Code2Str(String cityCode){
            this.cityCode = cityCode;
        }
        @Override
        public void run() {
            String cityCode = this.cityCode;
            if (!StringUtils.isEmpty(cityCode) && cityCode.length()==6){
                String provinceCode = cityCode.substring(0,2)+"0000";
                String cityLevelCode = cityCode.substring(0,4)+"00";
                // Reads and parses the whole cascades.json asset on each run.
                String json = FileUtils.readAssets(MtPersonableActivity.this, "cascades.json");
                Gson gson = GsonUtils.getGson();
                Info[] infos = gson.fromJson(json, Info[].class);
                for (Info info: infos){
                    if (provinceCode.equals(info.value) && info.children != null){
                        builder.append(info.label);
                        for (Info child: info.children){
                            if (cityLevelCode.equals(child.value) && child.children != null){
                                builder.append(child.label);
                                for (Info ch: child.children){
                                    if (cityCode.equals(ch.value)){
                                        builder.append(ch.label);
                                    }
                                }
                            }
                        }
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tv_city.setText(builder.toString());
                    }
                });
            }
        }
        /**
         * Gson fills these fields by name from the JSON. Only label, value and children are read
         * by the lookup.
         */
        private class Info{
            public String label;
            public String parent_value;
            public String value;
            public Info[] children;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE_PICK_IMAGE){
            if (resultCode == RESULT_OK){
                try {
                    Uri uri = data.getData();
                    if (uri != null){
                        mFileUri = ChoosePhotoHelper.requestCrop(this,this,CROP_PIC, uri);
                    }else{
                        JMLog.e("choose icon null path");
                    }
                } catch(Exception e){
                    e.printStackTrace();
                    JMLog.e("choose icon exception: " + e.getMessage());
                }
            }else{
                JMLog.w("choose icon fail: " + resultCode + "  data: null");
            }
        }
        if(requestCode == CROP_PIC){
            if(resultCode == RESULT_OK) {
                int width = img_icon.getWidth();
                int height = img_icon.getHeight();
                // Falls back to the choose_icon_box dimension only when neither side has been
                // measured.
                if (width <= 0 && height <= 0) {
                    width = (int) getResources().getDimension(R.dimen.choose_icon_box);
                    height = width;
                }
                chooseIcon(width, height, ChoosePhotoHelper.uri2Path(context, mFileUri));
            }else{
                JMLog.i("no icon choosed");
            }
        }
    }

    /**
     * Ignores an empty path; decoding and encoding run on the disk executor.
     */
    public void chooseIcon(int width, int height, String path){
        if (StringUtils.isEmpty(path)) {
            return;
        }
        JMLog.i("ch ic path: " + path);
        AppExecutors.getInstance().diskIO().execute(new EncodedRunnable(path,width,height));
    }


    /**
     * Decodes a bitmap sampled to the view size for the preview, then encodes the whole original
     * file, not the sampled bitmap, into encodedBuf. A save made before this finishes sends
     * whatever encodedBuf held before.
     */
    private class EncodedRunnable implements Runnable {
        private final String path;
        private final int width;
        private final int height;
        public EncodedRunnable(String path,int width,int height){
            this.path = path;
            this.width = width;
            this.height = height;
        }
        @Override
        public void run() {
            final Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path,width,height);
            AppExecutors.getInstance().mainThread().post(new Runnable() {
                @Override
                public void run() {
                    if(bitmap != null){
                        img_icon.setImageBitmap(bitmap);
                    }else{
                        JMLog.i("bitmap null: " + width + " " + height);
                    }
                }
            });
            File file = new File(path);
            encodedBuf = StringUtils.encodeBase64(file);
        }
    }
    /**
     * Crop output Uri, set when the pick result arrives and read when the crop result arrives.
     */
    private Uri mFileUri;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == STORAGE_REQUEST_CODE) {
            // An empty grantResults array counts as a denial, so only an explicit grant starts the
            // image picker.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//GRANT
                ChoosePhotoHelper.choose(this, REQUEST_CODE_PICK_IMAGE);
            } else {
                JMLog.i("storage permission deny");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
