/*
 * Runs the scale calibration screen for a connected cutter and computes new per-axis compensation
 * values from a theoretical and a measured length. When a link is up at start, it sends "GETVER;",
 * and each reply, handled in handleMachineData, triggers the next query after 50 ms: the VER reply
 * picks the base values and requests GETSXY, and the SXY reply fills the current compensation and
 * requests GETMODEL. Setting or clearing an axis sends "SETSXY:x,y;" with the stored value of the
 * other axis. Bluetooth broadcasts, machine replies and the file-send request all pass through
 * MyHandler, which drops them once isInpage is false.
 */
package com.ixderex.vivancut3pro;

import android.annotation.SuppressLint;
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

import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.PLTFileHandle;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.ServerReturnErrorUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.ProDialogView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

public class ScaleSetActivity extends AppCompatActivity implements CustomAdapt,View.OnClickListener {
	private Context mContext;
	private String appPathstr;
	private String pltData;
	private CommonTool getComm;//公共函数
	/**
	 * Last known compensation per axis, in thousandths; each SETSXY command carries both, so
	 * changing one axis resends the other from here. Stays 0 until an SXY reply parses.
	 */
	private int xOringNum=0;
	private int yOringNum=0;
	/**
	 * Base values used by getScaleComp; the defaults equal the version "0" branch of
	 * handleMachineData and are replaced there or by the V9 override in onClick.
	 */
	private double X_PLT_1_base=7.13590802;
	private double Y_PLT_1_base=6.2741132;
	private ParmUtil getParam=new ParmUtil();
	private PLTFileHandle getPlt=new PLTFileHandle();
	/**
	 * Cleared in onDestroy; after that MyHandler ignores every message.
	 */
	private boolean isInpage=true;
	private MyHandler mHandler;
	private ProDialogView proDialog =new ProDialogView();//进度条弹出框
	/**
	 * Third dot-separated segment of the VER reply; keeps "0" when the reply has fewer than three
	 * segments.
	 */
	private String  nowMachineThirdVesion="0";
	/**
	 * Becomes "V9" when a MODEL reply contains V9, A9 or M880, otherwise "MC".
	 */
	private String nowMachineModel="MC";
	private EditText ed_x_theory,ed_x_origin,ed_sx_origin,ed_sx_new;
	private EditText ed_y_theory,ed_y_origin,ed_sy_origin,ed_sy_new;
	private Button bt_test150,bt_back,bt_ok,bt_x_clear,bt_set_x_scale,bt_y_clear,bt_set_y_scale;
	//异常
	private ServerReturnErrorUtil showError;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕常亮
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//标题：隐藏
		setContentView(R.layout.activity_set_scale);
		// initParm must run first, because getState uses getComm and the receiver posts to
		// mHandler, both created there.
		initParm();
		initView();
		getState();
		registerBoradcastReceiver();
	}
	/**
	 * 初始化数据，不包含界面
	 */
	@SuppressLint("ResourceAsColor")
	private void initParm() {
		appPathstr = this.getFilesDir().toString();
		CrashHandler.getInstance().init(getApplicationContext(), ScaleSetActivity.this);
		StatusBarUtil.setRootViewFitsSystemWindows(this, true);
	    StatusBarUtil.setTranslucentStatus(this);
		//异常
		showError = new ServerReturnErrorUtil(this); //获取公共的异常处理对象
		getComm=new CommonTool(ScaleSetActivity.this);//实例化公共函数类
		mHandler = new MyHandler(this);
        mContext = getApplicationContext();
		new ReceiverDevicesThread(mHandler);
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		ed_x_theory=findViewById(R.id.ed_x_theory);
		ed_x_origin=findViewById(R.id.ed_x_origin);
		ed_sx_origin=findViewById(R.id.ed_sx_origin);
		ed_sx_new=findViewById(R.id.ed_sx_new);
		ed_y_theory=findViewById(R.id.ed_y_theory);
		ed_y_origin=findViewById(R.id.ed_y_origin);
		ed_sy_origin=findViewById(R.id.ed_sy_origin);
		ed_sy_new=findViewById(R.id.ed_sy_new);
		bt_test150=findViewById(R.id.bt_test150);
		bt_back=findViewById(R.id.bt_back);
		bt_ok=findViewById(R.id.bt_ok);
		bt_x_clear=findViewById(R.id.bt_x_clear);
		bt_set_x_scale=findViewById(R.id.bt_set_x_scale);
		bt_y_clear=findViewById(R.id.bt_y_clear);
		bt_set_y_scale=findViewById(R.id.bt_set_y_scale);
		bt_test150.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
		bt_x_clear.setOnClickListener(this);
		bt_set_x_scale.setOnClickListener(this);
		bt_y_clear.setOnClickListener(this);
		bt_set_y_scale.setOnClickListener(this);
	}
	/**
	 * The progress dialog opened here is cancelled only when an SXY reply arrives or in onDestroy,
	 * so without a reply it stays up.
	 */
	private void getState() {
		if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
			proDialog.init(this, getString(R.string.tip_resource_loading), true);
			proDialog.start();
			getComm.sendCmd("GETVER;");
		}
	}
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.bt_test150://发送测试图形
			if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
				sendTestData();
			}else{
				getComm.showConnDeviceDialog(getParam.getBleState());
			}
			break;
		case R.id.bt_back:
		case R.id.bt_ok:
			Intent intent = new Intent(ScaleSetActivity.this,ParmSet2Activity.class);   
	        startActivity(intent);
	        finish();  
	        break;
		case R.id.bt_x_clear://x轴校正
			if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
				ed_x_theory.setText("0.00");
				ed_x_origin.setText("0.00");
				ed_sx_origin.setText("0");
				ed_sx_new.setText("0");
				// The X compensation is sent as 0 and Y keeps yOringNum; xOringNum itself is not
				// changed here.
				getComm.sendCmd("SETSXY:0,"+yOringNum+";");
			}
			break;
		case R.id.bt_y_clear://y轴校正
			if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
				ed_y_theory.setText("0.00");
				ed_y_origin.setText("0.00");
				ed_sy_origin.setText("0");
				ed_sy_new.setText("0");
				getComm.sendCmd("SETSXY:"+xOringNum+",0;");
			}
			break;
		case R.id.bt_set_x_scale://获取X轴系数
			if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
				// For V9 models the bases are overwritten just before computing, whatever the VER
				// reply chose.
				if (nowMachineModel.equals("V9") ) {
					X_PLT_1_base=7.13590802;
					Y_PLT_1_base=18.8223396;
				}
				Integer new_sx_comp=getScaleComp(true);
				// Null means a field failed to parse and the toast was already shown, so nothing
				// is written or sent.
				if (new_sx_comp == null) {
					break;
				}
				String newNumStr = String.valueOf(new_sx_comp);
				ed_sx_new.setText(newNumStr);
				// Stored so a later Y set or Y clear sends this X value with it.
				xOringNum=Integer.parseInt(newNumStr);
				getComm.sendCmd("SETSXY:"+newNumStr+","+yOringNum+";");
			}
			break;
		case R.id.bt_set_y_scale://获取Y轴系数
			if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
				if (nowMachineModel.equals("V9")) {
					X_PLT_1_base=7.13590802;
					Y_PLT_1_base=18.8223396;
				}
				Integer new_sy_comp=getScaleComp(false);
				if (new_sy_comp == null) {
					break;
				}
				String newNumStr = String.valueOf(new_sy_comp);
				ed_sy_new.setText(newNumStr);
				yOringNum=Integer.parseInt(newNumStr);
				getComm.sendCmd("SETSXY:"+xOringNum+","+newNumStr+";");
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 发送模拟测试数据
	 */

	private void sendTestData() {
		// Fixed test outline as pen commands; it runs through the same mirror, exchange and
		// placement steps as the saved settings require.
		String getPltData = "IN IN PU2,6000 PD3180,6000 PD3194,5994 PD3200,5980 PD3200,20 PD3194,6 PD3180,0 PD20,0 PD6,6 PD0,20 PD0,5980 PD6,5994 PD20,6000 PD174,6015";
		getPlt.ReadFiletoPoint(getPltData);
		getPlt.GetPointMinMax();
		// Shifting by the minimum X and Y moves the shape so its lowest corner sits at the origin
		// before mirroring.
		getPlt.OffsetOrigin(PLTFileHandle.iMinX, PLTFileHandle.iMinY);
		if (getParam.getXmirrorState()) { //X轴镜像
			getPlt.DataMirror(0, 1);
		}
		if (getParam.getYmirrorState()) { //Y轴镜像
			getPlt.DataMirror(1, 0);
		}
		if (getParam.getExchangeOutState()) { //输出坐标交换
			getPlt.ExChangeXY();
		}
		// Reloads the mirrored or exchanged output so the centring or 3 mm offset starts from the
		// transformed points.
		getPlt.ReadFiletoPoint(getPlt.OutputMiddlePLTData());
		if (getParam.getExchangeOutState()) {
			// With exchange on, MaxXLenght is passed first and MaxYLenght second; the else branch
			// passes them in the opposite order.
			if (getParam.getCentertShowState()) {
				getPlt.OffsetCenter(PLTFileHandle.MaxXLenght, PLTFileHandle.MaxYLenght,1, getParam.getExchangeOutState());// 居中-交换
			}else{
				getPlt.Offset3mm();
			}
		}else{
			if (getParam.getCentertShowState()) {
				getPlt.OffsetCenter(PLTFileHandle.MaxYLenght, PLTFileHandle.MaxXLenght,1, getParam.getExchangeOutState());// 居中
			}else{
				getPlt.Offset3mm();
			}
		}
		pltData = getPlt.OutputNowPLTData();
		// This path must match the one read in handler case SEND_FILE_DATA.
		String filePath1 = appPathstr + "/file1";
		File fs = new File(filePath1);
		if (fs.exists()) {
			fs.delete();
		}
		try {
			FileOutputStream os = new FileOutputStream(fs);
			os.write(pltData.getBytes());
			os.close();
			//发送文档
			Message endRecv = new Message();
			endRecv.what = ParmUtil.SEND_FILE_DATA;
			mHandler.sendMessage(endRecv);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取系数
	 */
	private Integer getScaleComp(boolean isGetXComp) {
		int comp = 0;
		if (isGetXComp) {
			String xTheory=ed_x_theory.getText().toString().trim();
			String xReal=ed_x_origin.getText().toString().trim();
			String xOldComp=ed_sx_origin.getText().toString().trim();
			try {
				float m_XTheory=	Float.parseFloat(xTheory);
				float m_XReal=Float.parseFloat(xReal);
				int m_XOldComp=Integer.parseInt(xOldComp);
				// A zero theory or measured length returns 0 instead of dividing. On a parse error
				// the toast is shown and null is returned, so the caller writes and sends nothing.
				if (m_XReal != 0 && m_XTheory !=0) {
					// The old compensation (thousandths) is added to the base, scaled by
					// theory/measured, and the base is removed again. Example: theory 100,
					// measured 99, old 0, base 7.13590802 gives 100*7.13590802/99 = 7.20798790,
					// minus the base is 0.07207988, times 1000 is 72.08, and rounded to nearest it
					// becomes 72 (a negative result such as -193.29 becomes -193).
					comp = (int) Math.round((m_XTheory * (m_XOldComp / 1000.0 + X_PLT_1_base) / m_XReal - X_PLT_1_base) * 1000); // 计算新的比例值
				}else{
					comp = 0;
				}
			} catch (NumberFormatException e) {
				getComm.showText(getString(R.string.tip_format_wrong));
				return null;
			}	
		}else{
			String yTheory=ed_y_theory.getText().toString().trim();
			String yOldComp=ed_sy_origin.getText().toString().trim();
			String yReal=ed_y_origin.getText().toString().trim();
			try {
				float m_YTheory=Float.parseFloat(yTheory);
				float m_YReal=Float.parseFloat(yReal);
				int m_YOldComp=Integer.parseInt(yOldComp);
				// Same formula with the Y base. Example: theory 100, measured 101, old 0 and base
				// 6.2741132 give 6.2119933, minus the base is -0.0621199, times 1000 is -62.12,
				// rounded to -62.
				if (m_YReal != 0 && m_YTheory !=0) {
					comp = (int) Math.round((m_YTheory * (m_YOldComp / 1000.0 + Y_PLT_1_base) / m_YReal // 除0问题
							- Y_PLT_1_base) * 1000); // 计算新的比例值
				}else{
					comp = 0;
				}
			} catch (NumberFormatException e) {
				getComm.showText(getString(R.string.tip_format_wrong));
				return null;
			}
		}
		return comp;
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {   
		// Back leaves the same way as bt_back: it opens ParmSet2Activity and finishes this screen.
		if(keyCode==KeyEvent.KEYCODE_BACK){  
			Intent intent = new Intent(ScaleSetActivity.this,ParmSet2Activity.class);   
            startActivity(intent);
            finish();  
            return true;   
		}  
		return super.onKeyDown(keyCode, event);   
	} 
	//广播接收器
	private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// only the cutter's own link counts, not a headset or any other device
			if (ParmUtil.device == null || !ParmUtil.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
				return;
			}
			if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				Message msg = new Message();
				msg.what = ParmUtil.BLE_CLOSE;// 设置状态：断开
				mHandler.sendMessage(msg);
			}else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
				Message msg = new Message();
				msg.what = ParmUtil.BLE_CONNECTED;// 设置状态：已连接
				mHandler.sendMessage(msg);
			}
		}
	};
	//注册广播，监听蓝牙连接变化
	private void registerBoradcastReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		registerReceiver(stateChangeReceiver, intentFilter);
	}
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// The requested value is ignored, so the screen always stays portrait.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制竖屏
	}
	@Override
	public boolean isBaseOnWidth() {
		// For AndroidAutoSize this scales the layout by screen height, with the height treated as
		// 750 dp.
		return false;
	}
	@Override
	public float getSizeInDp() {
		return 750;
	}

	// 自定义Handler需要继承Handler
	private  class MyHandler extends Handler {
		//接收到的数据
		private String backData;
		/**
		 * Held weakly, so a message still queued after the activity has gone returns early instead
		 * of using it.
		 */
		private WeakReference<ScaleSetActivity> mWeakReference;
		public MyHandler(ScaleSetActivity activity) {
			mWeakReference = new WeakReference<ScaleSetActivity>(activity);
		}
		// 子类必须重写此方法,接受数据
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// 此处可以更新UI
			super.handleMessage(msg);
			final ScaleSetActivity activity = mWeakReference.get();
			if (activity == null) {
				return;
			}
			// Stays true until onDestroy, so messages arriving after that are dropped.
			if (isInpage) {
				switch (msg.what) {
				case ParmUtil.BLE_CLOSE://蓝牙断开
					ParmUtil.isConnectBle = false;
					getComm.showText(getString(R.string.tip_ble_close));
					break;
				case ParmUtil.BLE_CONNECTED://蓝牙已连接
					ParmUtil.isConnectBle = true;
					getComm.showText(getString(R.string.tip_ble_connected));
					break;
				case ParmUtil.REC_MACHINE_DATA://接收到数据
					// Machine replies arrive as a String in msg.obj; a null reply is skipped.
					backData = (String) msg.obj;
					Log.e("REC_DATA-->", "接收到数据:"+backData);
				    if(backData!=null){
						handleMachineData(backData);
				    }
					break;
				case ParmUtil.SEND_FILE_DATA:
					//发送文档
					getParam.sendFileToMachine(appPathstr + "/file1",ScaleSetActivity.this);
					break;
				}
			}
		}
	}
    //处理机器反馈数据
	private void handleMachineData(String backData) {
		// The checks below are independent ifs, so one reply that carries several keys is handled
		// by each matching branch.
		if (backData.equals("BREAK;")) {
			ParmUtil.isConnectWifi=false;
			getComm.showText(getString(R.string.tip_wifi_close));
			}
		if(backData.indexOf("MODEL:")!=-1){
			if (backData.indexOf("V9")!=-1 || backData.indexOf("A9")!=-1 || backData.indexOf("M880")!=-1) {
				nowMachineModel="V9";
			}else{
				nowMachineModel="MC";
			}
		}	
	    // The values are cut between the first ':', ',' and ';' in the whole reply, for example
	    // "SXY:12,-5;" gives "12" and "-5". If parsing fails, the fields still show the raw text
	    // and the stored numbers keep their previous values.
	    if((backData.indexOf("SXY:")!=-1) && backData.indexOf(",")!=-1 && backData.indexOf(";")!=-1){
			String xOrigin=backData.substring(backData.indexOf(":")+1,backData.indexOf(","));
			String yOrigin=backData.substring(backData.indexOf(",")+1,backData.indexOf(";"));
			ed_sx_origin.setText(xOrigin);
			ed_sy_origin.setText(yOrigin);
			try {
				
				xOringNum=Integer.parseInt(xOrigin);
				yOringNum=Integer.parseInt(yOrigin);
			} catch (NumberFormatException e) {
				getComm.showText(getString(R.string.tip_format_wrong));
			}
			// This reply ends the start-up loading, so the dialog opened in getState closes here.
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.cancel();
			}
			// Chains the next query after 50 ms; the MODEL reply then sets nowMachineModel.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					getComm.sendCmd("GETMODEL;");
				}
		
			}, 50);
			}
		if (backData.indexOf("VER:")!=-1) {
			String spVer;
			//smp+-V9B12.02.06;
			if (backData.indexOf(";")!=-1) {
				spVer=backData.substring(backData.indexOf(":")+1, backData.indexOf(";"));
			}else{//smp+-V9B12.03.02
				spVer=backData.substring(backData.indexOf(":")+1,backData.length());
			}
			if (spVer != null) {
				// Splitting "smp+-V9B12.02.06" on dots gives "06" as the third segment.
				String[] split = spVer.split("\\.");
				for (int i = 0; i < split.length; i++) {
					if (i == 2) { //第3段
						nowMachineThirdVesion = split[i];
					}
				}
			}
			// Only an exact "0", "2" or "6" changes the bases; any other value, such as "06",
			// keeps the current ones.
			if (nowMachineThirdVesion.equals("0")) { //旧机器0.5板 分辨率
				X_PLT_1_base=7.13590802;
				Y_PLT_1_base=6.2741132;
			}else if (nowMachineThirdVesion.equals("2") || nowMachineThirdVesion.equals("6")) {//新机器0.6以上板子分辨率
				X_PLT_1_base=7.13590802;
				Y_PLT_1_base=18.6905865;
			}
			// Queries the current compensation 50 ms after the version reply; the SXY reply then
			// fills the fields.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					getComm.sendCmd("GETSXY;");
				}
		
			}, 50);
			}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.cancel();
			proDialog = null;
		}
		// Removes only messages queued on mHandler; the delayed queries posted through separate
		// Handler instances are not removed.
		isInpage = false;
		mHandler.removeCallbacksAndMessages(null);
		// Pairs with the registration made in onCreate.
		unregisterReceiver(stateChangeReceiver);
	}
}
