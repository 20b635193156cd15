/*
 * Lets the user redeem a recharge key, typed or scanned with CaptureActivity, and then refreshes
 * the stored usable balance. Pressing OK sends the key through ServerDataRequestUtil.useKey with
 * MyHandler as the callback. A 1002 reply goes to handleUseKeyData, whose code 100 branch requests
 * the balance; the 1001 reply then goes to handleGetUsableData, which stores the money and returns
 * to ClassifyActivity. A BroadcastReceiver turns ACL connect and disconnect events for
 * ParmUtil.device into handler messages, so replies and link changes are handled on the main
 * thread. The isInpage flag and onDestroy stop the handler from acting once the screen is gone.
 */
package com.ixderex.vivancut3pro;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.activity.CaptureActivity;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.ServerReturnErrorUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.ProDialogView;

import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值账户
 */
public class RechargeAccountActivity extends AppCompatActivity implements CustomAdapt,View.OnClickListener {

	private final String TAG = "Recharge";

	/**
	 * Request code passed to startActivityForResult for the scanner and matched in
	 * onActivityResult; results under any other request code are ignored there.
	 */
	private static final int REQUEST_CODE_SCAN = 0x0000;

	private Button bt_ok,bt_back,bt_scan;

	private EditText ed_recharge;

	//---------util---------
	private CommonTool getComm;
	//私有参数管理类
	private ParmUtil getParam = new ParmUtil();
	//服务器返回错误提示
	private ServerReturnErrorUtil showError;

	//---------flag----------
	private boolean isInpage = true;
	//充值密钥
	private String key;

	//服务器数据请求
	private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
	//提示框
	private ProDialogView proDialog = new ProDialogView();
	//自定义handler
	private MyHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//软键盘展开时平移页面并默认隐藏
		this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//保持屏幕常亮
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//去除整个activity的title栏
		requestWindowFeature(Window.FEATURE_NO_TITLE); //无title
		// requestWindowFeature above has to come before setContentView, as the framework requires,
		// and the content view must exist before initView looks up its widgets.
		setContentView(R.layout.activity_recharge);
		// initParm creates mHandler, which the broadcast receiver posts to, so it has to run
		// before registerBoradcastReceiver.
		initParm();
		initView();
		//注册蓝牙状态广播
		registerBoradcastReceiver();
	}

	/**
	 * 初始化参数
	 */
	private void initParm(){
		//错误日志, 在发生异常时通过这个类收集错误日志
		CrashHandler.getInstance().init(getApplicationContext(),this);

		//设置顶部状态是否与布局重叠
		StatusBarUtil.setRootViewFitsSystemWindows(this,true);
		//设置窗口的状态栏是透明的
		StatusBarUtil.setTranslucentStatus(this);

		getComm = new CommonTool(this);
		// Created on the main thread, so this handler is bound to the main looper and
		// handleMessage runs on the UI thread.
		mHandler = new MyHandler(this);
		showError = new ServerReturnErrorUtil(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView(){
		bt_ok =findViewById(R.id.bt_ok);
		bt_back =findViewById(R.id.bt_back);
		bt_scan =findViewById(R.id.bt_scan);

		ed_recharge = findViewById(R.id.ed_recharge_code);

		bt_scan.setOnClickListener(this);

		bt_ok.setOnClickListener(this);
		bt_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.bt_ok:
				handlerRechargeAccount();
				break;
			case R.id.bt_back:
				// Back goes to ClassifyActivity with id 2 and finishes this screen; onKeyDown and
				// a successful balance reply build the same intent.
				Bundle bundle2 = new Bundle();
				bundle2.putInt("id",2);
				Intent intent2 = new Intent();
				intent2.putExtras(bundle2);
				intent2.setClass(v.getContext(), ClassifyActivity.class);
				v.getContext().startActivity(intent2);
				finish();
				break;

			case R.id.bt_scan:
				// A scan only fills the input field through onActivityResult; the user still has
				// to press OK to submit the key.
				Intent intent = new Intent(this, CaptureActivity.class);
				startActivityForResult(intent, REQUEST_CODE_SCAN);
				break;
		}

	}

	/**
	 * 处理充值密钥
	 */
	private void handlerRechargeAccount(){
		// The text is trimmed, so input of only spaces counts as empty and shows the show_state59
		// message instead of sending a request.
		key = ed_recharge.getText().toString().trim();
		if(key != null && key.length() > 0){
			// The dialog stays open across both chained requests; it is cancelled by a
			// network-error message, by any useKey code other than 100, by a balance code of 100
			// or 107, by a JSON parse failure, or in onDestroy.
			proDialog.init(this, getString(R.string.show_state35)+"...", true);
			proDialog.start();
			// The fourth argument is "1" when getUseVersionState is true and "2" otherwise;
			// getUserUsable makes the same choice.
			if(getParam.getUseVersionState()) {
				getNewOrder.useKey(mHandler, getParam.getUser(), getParam.getToken(), "1", key);
			} else {
				getNewOrder.useKey(mHandler, getParam.getUser(), getParam.getToken(), "2", key);
			}
		}else{
			getComm.showText(getString(R.string.show_state59));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle bundle2 = new Bundle();
			bundle2.putInt("id",2);
			Intent intent2 = new Intent();
			intent2.putExtras(bundle2);
			intent2.setClass(this, ClassifyActivity.class);
			this.startActivity(intent2);
			finish();
			// Returning true consumes the back key so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case REQUEST_CODE_SCAN:
				// A cancelled scan or a missing result intent leaves the field unchanged; a
				// returned result replaces any text already typed.
				if (resultCode == RESULT_OK){
					if(data != null){
						String content = data.getStringExtra("result");
						ed_recharge.setText(content);
					}
				}
				break;
		}
	}

	/***
	 强制竖屏
	 *
	 */
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Whatever value the caller passes is discarded and portrait is requested instead.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public boolean isBaseOnWidth() {
		// For the AutoSize library, false means the layout is scaled against screen height, using
		// the 750 design size from getSizeInDp.
		return false;
	}

	@Override
	public float getSizeInDp() {
		return 750;
	}


	/**
	 * 自定义Handler,防止内存泄漏
	 */
	private class MyHandler extends Handler {
		/**
		 * Checked for each message; once the activity has been collected, handleMessage does
		 * nothing.
		 */
		private WeakReference<RechargeAccountActivity> mWeakReference;
		/**
		 * Holds the latest reply payload and is reused for both 1001 and 1002 replies.
		 */
		private String backData;

		public MyHandler(RechargeAccountActivity activity) {
			mWeakReference = new WeakReference<RechargeAccountActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mWeakReference.get() == null) {
				return;
			}
			// isInpage becomes false in onDestroy, so messages that arrive after that are dropped.
			if(isInpage){
				switch (msg.what) {
					/****************************蓝牙、WIFI状态变化部分**********************************/
					case ParmUtil.BLE_CLOSE:
						//蓝牙连接断开
						ParmUtil.isConnectBle = false;
						getComm.showText(RechargeAccountActivity.this.getString(R.string.tip_ble_close));
						break;
					case ParmUtil.BLE_CONNECTED:
						//蓝牙连接正常
						ParmUtil.isConnectBle = true;
						getComm.showText(RechargeAccountActivity.this.getString(R.string.tip_ble_connected));
						break;
					case ParmUtil.REC_MACHINE_DATA:
						//WIFI连接断开
						if(((String)msg.obj).equals("BREAK;")){
							ParmUtil.isConnectWifi = false;
							getComm.showText(RechargeAccountActivity.this.getString(R.string.tip_wifi_close));
						}
						break;

					/****************************应答、网络错误提示部分**********************************/
					//接收方应答超时
					case ParmUtil.SOCKET_TIME_OUT:
						// Each network-failure case cancels the progress dialog first, so the
						// waiting state ends whichever request was pending.
						if (proDialog != null && proDialog.isShowing()) {
							proDialog.cancel();
						}
						getComm.showText(RechargeAccountActivity.this.getString(R.string.response_timeout));
						break;
					//网络错误
					case ParmUtil.ERROR_NETWORK:
						if (proDialog != null && proDialog.isShowing()) {
							proDialog.cancel();
						}
						getComm.showText(RechargeAccountActivity.this.getString(R.string.error_networt));
						break;
					//链接服务器失败
					case ParmUtil.ERROR_CONNECT_SERVER:
						if (proDialog != null && proDialog.isShowing()) {
							proDialog.cancel();
						}
						getComm.showText(RechargeAccountActivity.this.getString(R.string.error_connt_server));
						break;

					case 1001:
						//可用余额数据返回
						backData = (String) msg.obj;
						Log.e(TAG, "backData--->" + backData);
						// Unlike 1002, a null payload is still passed on here; handleGetUsableData
						// then skips parsing but still calls getAllNum.
						handleGetUsableData(backData);
						break;

					case 1002:
						//使用密钥数据返回
						backData = (String) msg.obj;
						if (backData != null) {
							Log.e("USE_KEY-->", backData);
							handleUseKeyData(backData);
						}
						break;

				}
			}
		}
	}

	/**
	 * 处理服务器返回的可用余额数据
	 */
	private void handleGetUsableData(String backData){
		if(backData != null){
			try {
				JSONObject jsonObject = new JSONObject(backData);
				int code = jsonObject.getInt("code");
				switch (code){
					case 100:
						//获取用户可用余额成功

						if (proDialog != null && proDialog.isShowing()) {
							proDialog.cancel();
						}
						// The balance and the success flag are both set before ClassifyActivity is
						// started with id 2.
						getParam.setUsable(jsonObject.getString("money"));
						ParmUtil.isGetAccoutSucc = true;
						getComm.showText(RechargeAccountActivity.this.getString(R.string.show_state60));

						//清空输入框
						ed_recharge.setText("");

						//返回到分类页面
						Bundle bundle2 = new Bundle();
						bundle2.putInt("id",2);
						Intent intent2 = new Intent();
						intent2.putExtras(bundle2);
						intent2.setClass(this, ClassifyActivity.class);
						startActivity(intent2);
						// finish after startActivity removes this screen, so going back from
						// ClassifyActivity does not return here.
						finish();
						break;
					// Code 107 clears the success flag and keeps the user on this screen; a code
					// other than 100 or 107 leaves the dialog as it is and only reaches getAllNum.
					case 107:
						if (proDialog != null && proDialog.isShowing()) {
							proDialog.cancel();
						}
						ParmUtil.isGetAccoutSucc = false;
						getComm.showText(RechargeAccountActivity.this.getString(R.string.error_long_distance_login));
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.cancel();
				}
				getComm.showText(RechargeAccountActivity.this.getString(R.string.error_call_fails));
			}catch (NumberFormatException e){
				e.printStackTrace();
			}
		}
		// Runs after every balance reply, whether parsing succeeded, failed or backData was null;
		// its reply comes back to the same handler.
		getNewOrder.getAllNum(mHandler,"http://cutter-server.example/app/teneth/num.txt");
	}

	/**
	 * 处理服务器返回的使用密钥数据
	 */
	private void handleUseKeyData(String backData){
		try {
			JSONObject jsonObject = new JSONObject(backData);
			int code = jsonObject.getInt("code");
			switch(code){
				case 100:
					//可以使用

					if(getParam.getUseVersionState()) {
						// Code 100 chains the balance request on the same handler; its reply
						// arrives as 1001 for handleGetUsableData, and the success flag stays
						// false until a code 100 balance reply sets it.
						getNewOrder.getUserUsable(mHandler, getParam.getUser(), getParam.getToken(), "1");
					} else {
						getNewOrder.getUserUsable(mHandler, getParam.getUser(), getParam.getToken(), "2");
					}
					ParmUtil.isGetAccoutSucc = false;
					break;
				// 107：素材密钥不能使用
				case 107:
					if (proDialog != null && proDialog.isShowing()) {
						proDialog.cancel();
					}
					getComm.showText(RechargeAccountActivity.this.getString(R.string.error_material_code_usable));
					break;
				// Any code other than 100 or 107 shows the generic call-failure message.
				default:
					if (proDialog != null && proDialog.isShowing()) {
						proDialog.cancel();
					}
					getComm.showText(RechargeAccountActivity.this.getString(R.string.error_call_fails));
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.cancel();
			}
			getComm.showText(RechargeAccountActivity.this.getString(R.string.error_call_fails));
		}catch (NumberFormatException e){
			e.printStackTrace();
		}
	}

	/**
	 * 注册蓝牙状态广播
	 */
	private void registerBoradcastReceiver() {

		//动态注册广播接收器
		IntentFilter intentFilter = new IntentFilter();
		//监听蓝牙断开和连接的状态
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);

		// Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
		// since unregistering a receiver that is not registered throws.
		this.registerReceiver(this.stateChangeReceiver, intentFilter);
	}

	//通过广播,接收蓝牙状态变化
	private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// only the cutter's own link counts, not a headset or any other device
			if (ParmUtil.device == null || !ParmUtil.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
				return;
			}
			//蓝牙断开
			if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				Message msg = new Message();
				// BLE_CLOSE and BLE_CONNECTED are the Bluetooth codes handled in MyHandler.
				msg.what = ParmUtil.BLE_CLOSE;
				mHandler.sendMessage(msg);
			} else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
				//蓝牙连接
				Message msg = new Message();
				msg.what = ParmUtil.BLE_CONNECTED;
				mHandler.sendMessage(msg);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.cancel();
			proDialog = null;
		}
		// Clearing isInpage and removing every queued message with a null token keeps late server
		// replies and Bluetooth events from acting on the finished activity.
		isInpage = false;
		mHandler.removeCallbacksAndMessages(null);
		//注销蓝牙状态广播
		this.unregisterReceiver(stateChangeReceiver);
	}
}
