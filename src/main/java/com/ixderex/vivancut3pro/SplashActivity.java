/*
 * Shows a two-second fade-in splash screen while it loads account and count data, then opens
 * ClassifyActivity if the account query succeeded and LoginActivity otherwise. With a stored
 * token, getData sets isWaitAccount, and onAnimationEnd holds navigation until MyHandler receives
 * the account reply or a network failure and calls the stored listener again. The requests form a
 * chain through MyHandler: the account reply triggers the count request, and the count reply
 * triggers the account upload when a user is stored. After onDestroy clears isInpage, replies that
 * arrive later are ignored.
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
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.util.AppStatusManager;
import com.ixderex.util.CommonTool;
import com.ixderex.util.ParmBaseUtil;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.StatusBarUtil;

import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏页面
 */

public class SplashActivity extends AppCompatActivity implements CustomAdapt{
	private final String TAG = "Splash";
	private CommonTool getComm;
	/**
	 * Network helper; each request it starts reports back to mHandler with the message codes
	 * handled in MyHandler.
	 */
	private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
	private ParmUtil getParam=new ParmUtil();
	private String appPathstr;
	//定义handler对象
	private MyHandler mHandler;
	private Context mContext;
	private boolean isInpage = true;
	private boolean isAnimEnd = false;//动画已结束
	private boolean isWaitAccount = false;//账户查询未返回
	/**
	 * Kept so MyHandler can run the navigation step itself once a late account reply ends the
	 * wait.
	 */
	private Animation.AnimationListener mAnimListener;
	private ParmBaseUtil mParmBaseUtil = new ParmBaseUtil();




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_splash, null);
		setContentView(view);

		// AppStatusManager is set up here; the navigation path later sets its status to 1 before
		// leaving.
		AppStatusManager.init(getApplication());
		initParm();//初始化参数
		// Runs before the animation starts, so isWaitAccount is already set by the time
		// onAnimationEnd can run.
		getData();//获取数据

		countDownGo(view);//动画显示
		registerBoradcastReceiver();
	}

	/**
	 * 初始化参数
	 */
	private void initParm() {
		appPathstr=this.getFilesDir().toString();

		//设置根布局是否适配系统窗口
		StatusBarUtil.setRootViewFitsSystemWindows(this, false);
		//设置状态栏透明
		StatusBarUtil.setSplashTranslucentStatus(this);
		//设置状态栏字体颜色
		StatusBarUtil.setStatusBarDarkTheme(this, false);

		getComm=new CommonTool(this);
		mHandler =new MyHandler(this);

		mParmBaseUtil.init(this,appPathstr);
	}

    /**
     *  注册蓝牙状态广播
     */
	private void registerBoradcastReceiver(){
		// Only disconnects are watched here, and unlike the size page this receiver does not check
		// which device sent the broadcast.
		IntentFilter disConnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerReceiver(stateChangeReceiver, disConnectedFilter);
	}

	// 广播接收器
	private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){//蓝牙断开
				Message msg=new Message();
				msg.what=ParmUtil.BLE_CLOSE;
				mHandler.sendMessage(msg);
			}
		}
	};


	private void countDownGo(View view) {
        /* 渐变展示启动屏 */
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
		// Fades from 30% to full opacity over 2000 ms; navigation cannot happen before this ends.
		alphaAnimation.setDuration(2000);//设置时间
		view.startAnimation(alphaAnimation);

		// The listener is set after startAnimation, and it is also saved in mAnimListener for
		// MyHandler to call again.
		alphaAnimation.setAnimationListener(mAnimListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Recorded first so that a reply arriving later knows the animation is done and
				// can navigate at once.
				isAnimEnd = true;
				if (isWaitAccount) {//account reply decides, when it arrives
					return;
				}
				// Any result other than a successful account query, including a timeout or having
				// no token, leads to the login page.
				if (ParmUtil.isGetAccoutSucc==true) {
					Intent intent = new Intent(SplashActivity.this, ClassifyActivity.class);
					AppStatusManager.getInstance().setAppStatus(1);
					startActivity(intent);

					SplashActivity.this.finish();
				}else{
					Intent intent = new Intent(SplashActivity.this, LoginActivity.class);

					AppStatusManager.getInstance().setAppStatus(1);
					startActivity(intent);
					SplashActivity.this.finish();
				}
			}
		});
	}

	private void getData() {
		//获取账户信息
		ParmUtil.isGetAccoutSucc=false;
		// With no stored token there is no account query, so isWaitAccount stays false,
		// isGetAccoutSucc stays false, and the animation end goes to login.
		if(getParam.getToken()!=null){
			isWaitAccount=true;
			// The version state chooses "1" or "2" as the last request argument; the same choice
			// is made for the account upload.
			if(getParam.getUseVersionState()){
				getNewOrder.getUserUsable(mHandler,getParam.getUser(),getParam.getToken(),"1");
			}else{
				getNewOrder.getUserUsable(mHandler,getParam.getUser(),getParam.getToken(),"2");
			}
		}else{//没有token数据
			getNewOrder.getAllNum(mHandler,"http://counter.example/app/data/num.txt");
		}
	}


	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Ignores the requested value and always forces portrait.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public boolean isBaseOnWidth() {
		// AndroidAutoSize adapts by height, with the 750 dp design size below.
		return false;
	}

	@Override
	public float getSizeInDp() {
		return 750;
	}

	/*
	 * 字符串处理
	 * */
	private void handleGetUsableData(String backData)
	{
		JSONObject jsonObject ;
		// The count request below runs whether the body is null, parses or fails, so the chain
		// always goes on to handleGetAllNum.
		if(backData!=null){
			try {
				jsonObject = new JSONObject(backData);
				// The integer code is turned into a string so the switch can match "100" for
				// success and "107" for failure; any other code leaves isGetAccoutSucc false, as
				// set in getData.
				String stateCode = jsonObject.getInt("code")+"";

				switch (stateCode)
				{
					case "100":
					{
						getParam.setUsable(jsonObject.getString("money"));//保存余额
						//获取最新的账户余额成功
						ParmUtil.isGetAccoutSucc=true;
					}
					break;
					case "107":
					{
						//获取最新的账户余额失败
						ParmUtil.isGetAccoutSucc=false;
					}
					break;
				}
			} catch (final JSONException e) {
				e.printStackTrace();
			}catch (final NumberFormatException e) {
				e.printStackTrace();
			}
		}
		//获取数量信息
		getNewOrder.getAllNum(mHandler,"http://counter.example/app/data/num.txt");
	}

	/*
	 * 字符串处理
	 * */
	private void handleSendAccount(String backData)
	{
		JSONObject jsonObject ;
		if(backData!=null){
			try {
				jsonObject = new JSONObject(backData);
				String stateCode = jsonObject.getString("code");

				// Only a code of "1" sets the upload flag; any other reply leaves it as it was.
				if(stateCode.equals("1")) {
					ParmUtil.isSendAccoutSucc=true;//数据上传成功

				}
			} catch (final JSONException e) {
				e.printStackTrace();
			}catch (final NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 字符串处理
	 * */
	private void handleGetAllNum(String backData)
	{
		JSONObject jsonObject ;
		if(backData!=null){
			try {
				jsonObject = new JSONObject(backData);
				String showNum=jsonObject.getString("getNum");

				getParam.setAllNum(showNum);//保存远程数量
			} catch (final JSONException e) {
				e.printStackTrace();
			}catch (final NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// The account upload is sent only when a stored user exists; otherwise the chain ends
		// here.
		if(getParam.getUser()!=null){
			if(getParam.getUseVersionState()){
				getNewOrder.snedAccount(mHandler,"http://accounts.example:9012/user",getParam.getUser(),getParam.getPass(),"1");
			}else{
				getNewOrder.snedAccount(mHandler,"http://accounts.example:9012/user",getParam.getUser(),getParam.getPass(),"2");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, MyHandler ignores every reply in the chain, and removeCallbacksAndMessages
		// clears anything still queued.
		isInpage=false;
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(stateChangeReceiver);
	}

    /*
     * Handler的内部类
     * 配合弱引用机制使用
     * */
	private class MyHandler extends Handler {
		/**
		 * Holds the last reply body; each case overwrites it before using it.
		 */
		private String backData=null;
		//持有弱引用,不阻止GC回收该对象
		private WeakReference<SplashActivity> mWeakReference;


		public MyHandler(SplashActivity activity) {
			mWeakReference = new WeakReference<SplashActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//GC已经回收了对象，那么mWeakReference.get()方法返回null
			if (mWeakReference.get() == null) {
				return;
			}
			if (isInpage!=true){
				return;
			}

			switch (msg.what) {
				// Handled first, and then control falls into the failure cases below so the same
				// code ends the wait and navigates.
				case 1001://查询账户金额
				{
					backData = (String) msg.obj;
					Log.e(TAG, "backData--->" + backData);
					handleGetUsableData(backData);
				}
				//no break: the reply ends the wait, as a failure does
				case ParmUtil.SOCKET_TIME_OUT://应答超时
				case ParmUtil.ERROR_NETWORK://网络错误
				case ParmUtil.ERROR_CONNECT_SERVER://连接服务器失败
				// Only the first account outcome acts: for example, a timeout after the animation
				// has ended clears isWaitAccount and navigates to login right away, and if it
				// comes before the end, onAnimationEnd does the navigation later.
				if (isWaitAccount) {
					isWaitAccount=false;
					if (isAnimEnd) {
						// The listener ignores its argument, so passing null runs the same
						// navigation as a normal animation end.
						mAnimListener.onAnimationEnd(null);
					}
				}
				break;

				case ParmUtil.BLE_CLOSE:
				{
					ParmUtil.isConnectBle=false;
					getComm.showText(getString(R.string.tip_ble_close));
				}
				break;


				case ParmUtil.REC_MACHINE_DATA:
				{
					String recieve = (String) msg.obj;
					if (recieve.equals("BREAK;")) {
						ParmUtil.isConnectWifi =false;
						getComm.showText(getString(R.string.tip_wifi_close));
					}
				}
				break;

				// The count reply saves the remote number and may start the account upload.
				case 1011://获得数量信息返回数据
				{
					backData = (String) msg.obj;
					Log.e(TAG, "backData--->" + backData);
					handleGetAllNum(backData);
				}
				break;
				// The upload result only sets ParmUtil.isSendAccoutSucc; it has no effect on
				// navigation.
				case ParmUtil.SEND_ACCOUNT://上传账户信息返回数据
				{
					backData = (String) msg.obj;
					Log.e(TAG, "backData--->" + backData);
					handleSendAccount(backData);
				}
				break;
			}
		}
	}

}
