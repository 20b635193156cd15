/*
 * Shows the app version and the connected cutter's firmware version, model and bound user, and
 * lets the user cycle the model and check for an app update. Machine details come from a command
 * chain: GETVER is sent on start, each reply handled in handleMachineData sends the next query,
 * and replies arrive as REC_MACHINE_DATA messages on MyHandler. The update check posts
 * CHECK_UPDATE to the same handler. Bluetooth link events go through the receiver into that
 * handler. The static ParmUtil connection flags are read before every command and written when
 * links change.
 */
package com.ixderex.vivancut3pro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.update.DownloadTask;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.ProDialogView;

import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class AboutActivity extends AppCompatActivity implements View.OnClickListener, CustomAdapt{
	private Button bt_back,bt_ok,bt_check_update,bt_model,bt_oi;
	private TextView tv_bind_user,tv_version,tv_machine_version;
	// Shown during the update check and closed when CHECK_UPDATE arrives or in onDestroy.
	private ProDialogView proDialog = new ProDialogView();
	private Context mContext;
	private CommonTool getComm;
	private MyHandler mHandler;
	private ParmUtil getParam = new ParmUtil();
	// Cycle order for changeModel, which wraps from "600" back to "180".
	private final String MODEL[] = { "180", "230", "320", "350", "600"};
	// Set to false in onDestroy; MyHandler drops every message once it is false.
	private boolean isInpage = true;//在前端界面


	// type holds the model from the last "TYPE:" reply and stays null until one arrives. setType
	// is the last SETTYPE command built.
	private String type,setType;

	private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置窗口无标题
		setContentView(R.layout.activity_about);

		// initParm must run first, because initView reads mContext and getState and the receiver
		// rely on getComm and mHandler.
		initParm();
		initView();
		registerBoradcastReceiver();
		getState();


	}

	private void initParm() {
		    CrashHandler.getInstance().init(getApplicationContext(),this);
		    StatusBarUtil.setRootViewFitsSystemWindows(this,true);
		    StatusBarUtil.setTranslucentStatus(this);
	        getComm = new CommonTool(this);
			mHandler = new MyHandler(this);
			mContext = getApplicationContext();	
			new ReceiverDevicesThread(mHandler);

	}

	private void getState()
	  {
		  // Sends GETVER only while a BLE or Wi-Fi link is flagged. Its reply starts the VER, then
		  // TYPE, then USER chain in handleMachineData.
		  if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi)
		  {
			  getComm.sendCmd("GETVER;");
		  }
	  }
	private void initView() {
		tv_bind_user = findViewById(R.id.bind_user);
		tv_version = findViewById(R.id.tv_version);
		tv_machine_version = findViewById(R.id.tv_machine_version);
		bt_check_update = findViewById(R.id.bt_check_update);
		bt_model = findViewById(R.id.bt_model);
		bt_back = findViewById(R.id.bt_back);
		bt_ok = findViewById(R.id.bt_ok);
		bt_oi = findViewById(R.id.bt_oi);


		bt_check_update.setOnClickListener(this);
		bt_model.setOnClickListener(this);
		bt_oi.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		bt_ok.setOnClickListener(this);

		// getVersionName returns null on failure, and concatenation then shows the text "null".
		tv_version.setText(getString(R.string.software_version)+getVersionName(mContext));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Back and OK both open ClassifyActivity with id 2, as the hardware back key does.
			// finish keeps this screen off the back stack.
			case R.id.bt_back:
			case R.id.bt_ok:
				Bundle bundle = new Bundle();
				bundle.putInt("id", 2);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(v.getContext(),ClassifyActivity.class);
				v.getContext().startActivity(intent);
				finish();
				break;
			case R.id.bt_check_update:
				// The progress dialog stays up until MyHandler receives CHECK_UPDATE.
				proDialog.init(this, getString(R.string.about_check_update)+"...", true);
				proDialog.start();
				getNewOrder.checkUpdateApp(mHandler,"http://updates.example/app/VivanCut3%20Pro.txt");
				break;
			case R.id.bt_model:
				changeModel();
				break;
			case R.id.bt_oi:
				Intent intent1 = new Intent(this, InstructionsActivity.class);
				startActivity(intent1);  //跳转到全新Activity
				finish();
				break;
			default:
				break;
		}

	}

	// Parses JSON with versionCode, versionName, cFunUpdate and eFunUpdate. It fills
	// ParmUtil.updateList from the English or the Chinese notes, then isNeedUpdate decides between
	// the update dialog and a no-update tip. A missing key throws JSONException, which is only
	// logged, so nothing is shown.
	private void handleCheckUpdate(String backData,Context mContext) {
		try {
			JSONObject jsonObject = new JSONObject(backData);
			int versionCode = jsonObject.getInt("versionCode");
			String versionName = jsonObject.getString("versionName");
			String cFunUpdate = jsonObject.getString("cFunUpdate");
			String eFunUpdate = jsonObject.getString("eFunUpdate");
			// Cleared first so repeated checks do not pile up old lines.
			ParmUtil.updateList.clear();
			if (getParam.getEnglishState())
			{
				// Splits only on CRLF. For example, "Fix\r\nNew" gives two entries, while notes
				// separated by a bare "\n" stay one entry.
				String[] lines = eFunUpdate.split("\r\n");
				for (int i = 0; i < lines.length; i++) {
					ParmUtil.updateList.add(lines[i]);
				}
			}else
				{
					String[] lines = cFunUpdate.split("\r\n");
					for (int i = 0; i < lines.length; i++) {
						ParmUtil.updateList.add(lines[i]);
					}
				}
				if (getComm.isNeedUpdate(versionCode, AboutActivity.this)) {
				if (ParmUtil.updateList != null ) {
					// Each line is followed by a blank line, so ["Fix", "New"] becomes
					// "Fix\n\nNew\n\n".
					String content = "";
					for (int i = 0; i < ParmUtil.updateList.size(); i++)
					{
						content += ParmUtil.updateList.get(i) + "\n";
						content += "\n";
					}
					ShowDialog(versionName, content, "http://updates.example/app/VivanCut3%20Pro.apk");
				}
			} else {
				getComm.showText(getString(R.string.show_tip2));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	// The title carries the new version name. Update dismisses the dialog and starts a
	// DownloadTask on the given url, while Cancel only dismisses it.
	private void ShowDialog(String newversion, String content, final String url) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.tip_version_update) + " V:" + newversion)
				.setMessage(content)
				.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						DownloadTask downloadTask = new DownloadTask(AboutActivity.this);
						downloadTask.execute(url);
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
	// Finds the current type in MODEL, then shows and sends the next entry, wrapping the last to
	// the first. For example, "350" sends SETTYPE:600; and "600" sends SETTYPE:180;. If type is
	// null or not listed, nothing matches and nothing is sent.
	private void changeModel() {
		for (int i = 0; i < MODEL.length; i++) {
			if (MODEL[i].equals(type)) {
				if (i == MODEL.length - 1) {
					bt_model.setText(MODEL[0]);
					setType = "SETTYPE:" + MODEL[0] + ";";
					Log.e("setType",setType);
					if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
						getComm.sendCmd(setType);
					}
					// 500 ms later GETTYPE asks for the model again, so the button is overwritten
					// by what the machine reports. That TYPE reply also triggers GETUSER.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
								getComm.sendCmd("GETTYPE;");
							}
						}
					}, 500);
				} else {
					bt_model.setText(MODEL[i + 1]);
					setType = "SETTYPE:" + MODEL[i + 1] + ";";
					Log.e("setType",setType);
					if (ParmUtil
							.isConnectBle || ParmUtil.isConnectWifi) {
						getComm.sendCmd(setType);
					}
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
								getComm.sendCmd("GETTYPE;");
							}
						}
					}, 500);
				}
			}
		}
	}



	// Reads versionName for this package from PackageManager and returns null if the lookup
	// throws.
	public static synchronized String getVersionName(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// The weak reference only guards against a collected activity. The handler still reads the
	// outer fields isInpage, getComm and proDialog directly.
	private class MyHandler extends Handler {
		private WeakReference<AboutActivity> mWeakReference;
		private String backData;

		public MyHandler(AboutActivity activity){
			mWeakReference = new WeakReference<AboutActivity>(activity);
		}
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			final AboutActivity activity = mWeakReference.get();
			if (activity == null) {
				return;
			}


			// Once onDestroy has cleared isInpage, every message is ignored.
			if (isInpage) {
				switch (msg.what)
				{
					// These cases update the static flags that getState, changeModel and
					// handleMachineData check before sending.
					case ParmUtil.BLE_CLOSE://供BLE设备断开的时候使用
						ParmUtil.isConnectBle = false;
						getComm.showText(getString(R.string.tip_ble_close));
						break;
					case ParmUtil.BLE_CONNECTED://供BLE设备连接的时候使用
						ParmUtil.isConnectBle = true;
						getComm.showText(getString(R.string.tip_ble_connected));
						break;
					case ParmUtil.WIFI_CLOSE://供WIFI模块断开的时候使用
						ParmUtil.isConnectWifi = false;
						getComm.showText(getString(R.string.tip_wifi_close));
						break;
					// The obj is the raw reply string, and a null reply is skipped.
					case ParmUtil.REC_MACHINE_DATA://接收机器数据
						backData = (String) msg.obj;
						Log.e("REC_DATA-->","接收到数据:"+backData);
						if (backData != null) {
							handleMachineData(backData);
						}
						break;
					case ParmUtil.CHECK_UPDATE:// 检查更新
						if (proDialog != null && proDialog.isShowing()) {
							proDialog.cancel();
						}
						backData = (String) msg.obj;
						if (backData != null) {
							handleCheckUpdate(backData, mContext);
						}
						break;
				}
			}
		}
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Ignores the requested value and always forces portrait.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	@Override
	public boolean isBaseOnWidth() {
		return false;
	}

	@Override
	public float getSizeInDp() {
		return 750;
	}
	// Each tag is checked separately, so a single reply holding several fields updates each
	// matching view. "BREAK;" is turned into a WIFI_CLOSE message on this activity's own handler.
	private void handleMachineData(String backData)
	{
		if (backData.equals("BREAK;"))
     	{
			Message msg = new Message();
			msg.what = ParmUtil.WIFI_CLOSE;
			mHandler.sendMessage(msg);
		}


	  if (backData.indexOf("VER:") != -1)
	  {
         String ver;
		  if (backData.indexOf(";") != -1)
		  {
		    // Takes the text between the first ":" and the first ";". For example, "VER:1.2.3;"
		    // gives "1.2.3", and without a ";" the value runs to the end.
		    ver = backData.substring(backData.indexOf(":") + 1, backData.indexOf(";"));
		  }else
		  {
		     ver = backData.substring(backData.indexOf(":") + 1,backData.length());
		  }
		  tv_machine_version.setText(getString(R.string.machine_version)+ver);

		  if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi)
		  {
			  // A 50 ms delay, then GETTYPE continues the chain that getState started.
			  new Handler().postDelayed(new Runnable() {
				  @Override
				  public void run() {
					  getComm.sendCmd("GETTYPE;");
				  }
			  }, 50);
		  }
        }


		if (backData.indexOf("USER:") != -1)
		{
			String userName;
			if (backData.indexOf(";") != -1)
			{
				userName = backData.substring(backData.indexOf(":") + 1, backData.indexOf(";"));
			} else {
				userName = backData.substring(backData.indexOf(":") + 1, backData.length());
			}
			// "NULL" means no user is bound, so only the label is shown.
			if (userName.equals("NULL"))
			{
				tv_bind_user.setText(getString(R.string.bind_user));
			}else
				{
					tv_bind_user.setText(getString(R.string.bind_user)+userName);
				}
		}
		if (backData.indexOf("TYPE:") != -1)
		{
			if (backData.indexOf(";") != -1) {
				type = backData.substring(backData.indexOf(":") + 1,
						backData.indexOf(";"));
			} else {
				type = backData.substring(backData.indexOf(":") + 1, backData.length());
			}
			// Stored in type so that changeModel knows where it is in the cycle.
			bt_model.setText(type);

			if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi)
			{
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getComm.sendCmd("GETUSER;");
					}
				}, 50);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the Back and OK buttons: opens ClassifyActivity with id 2 and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle bundle = new Bundle();
			bundle.putInt("id", 2);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(this,ClassifyActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 注册广播接收器
	 */
	private void registerBoradcastReceiver() {

		// Listens for Bluetooth ACL link up and down events.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		registerReceiver(stateChangeReceiver, intentFilter);

	}

	private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// only the cutter's own link counts, not a headset or any other device
			if (ParmUtil.device == null || !ParmUtil.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
				return;
			}
			// Events are posted as messages, so the flag updates and toasts go through MyHandler
			// and honour isInpage.
			if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))
			{
				Message msg = new Message();
				msg.what = ParmUtil.BLE_CLOSE;
				mHandler.sendMessage(msg);
			} else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED))
			{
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
		// Cleared before the queue is flushed, so a message already being handled after this point
		// is dropped.
		isInpage = false;
		mHandler.removeCallbacksAndMessages(null);
		// Pairs with the registration made in onCreate.
		unregisterReceiver(stateChangeReceiver);
	}

}
