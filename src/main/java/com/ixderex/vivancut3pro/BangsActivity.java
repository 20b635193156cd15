/*
 * Lets the user enter the dimensions of a notched screen outline, checks them, builds cutter path
 * data from them and sends that data to a machine linked over Bluetooth or Wi-Fi. A cut runs from
 * onClick through cutHandler, handleClickCutModel and a confirm dialog to requestPltData, which
 * logs the cut to local files and calls the server. The server reply comes back through MyHandler
 * into handleGetPltDataBackData, which calls handlePLT. handlePLT transforms the locally built
 * path, writes it to file1 and posts SEND_FILE_DATA so the handler sends the file. Force and test
 * commands share the isSetOk/isRunning pair: each send blocks further sends behind a progress
 * dialog until SLEEP_OVER arrives.
 */
package com.ixderex.vivancut3pro;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.NotchConfig;
import com.ixderex.util.PLTFileHandle;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.ServerReturnErrorUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.CommonDialog;
import com.ixderex.view.ProDialogView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.jessyan.autosize.internal.CustomAdapt;

public class BangsActivity extends AppCompatActivity implements CustomAdapt,View.OnClickListener{

	/**
	 * ed_force gets InputType.TYPE_NULL in initView, so it cannot be typed into; tapping it opens
	 * showInputForceDialog instead.
	 */
	private EditText ed_force,ed_radius,ed_height,ed_width,ed_btm_radius,ed_top_radius,ed_notch_width,ed_notch_height;
	private ImageView imageView;
	private Button bt_test,bt_cut,bt_force_add,bt_force_less;
	private LinearLayout layout_back;
	/**
	 * Each label mirrors one input field with its prefix and "mm", and is rewritten by that
	 * field's text watcher.
	 */
	private TextView tv_radius,tv_height,tv_width,tv_btm_radius,tv_top_radius,tv_notch_width,tv_notch_height;
	private String appPathstr;
	/**
	 * getPltData holds the path text that NotchConfig builds in cutHandler; pltData holds
	 * handlePLT's transformed output, which is what gets written to file1.
	 */
	private String getPltData,pltData;
	private AlertDialog tempDialog;
	private CommonTool getComm;
	private PLTFileHandle getPlt=new PLTFileHandle();
	private ParmUtil getParam=new ParmUtil();
	private Context mContext;
	private ProDialogView proDialog=new ProDialogView();
	private ServerReturnErrorUtil showError;
	private MyHandler mHandler;
	/**
	 * isSetOk is false while a force or test command's delay is running, and it blocks new sends;
	 * isRunning stops a second progress dialog and delay from starting. SLEEP_OVER resets both.
	 */
	private boolean isSetOk=true,isRunning=false;//是否已经是设置好参数了
	private ServerDataRequestUtil getNewOrder=new ServerDataRequestUtil();
	private List<String> ListTemp=new ArrayList<String>();//中间变量
	/**
	 * Each field holds the trimmed text of one input and is set only by that input's watcher, so
	 * it stays null until the field first changes; cutHandler treats null the same as empty.
	 */
	private String radius,height,width,btm_radius,top_radius,notch_height,notch_width;//弧半径，高，宽，底半径,顶半径，挖弧高，宽
	/**
	 * Cleared in onDestroy so that MyHandler ignores any message that arrives late.
	 */
	private boolean isInpage = true;
	/**
	 * usableNum is loaded in handleClickCutModel and decremented after a successful server reply;
	 * forceNum is scratch space for the plus/minus steps.
	 */
	private int usableNum=0,forceNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		//隐藏软键盘，但是输入框能获取到焦点
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		//一直亮屏
		getWindow().addFlags(WindowManager.LayoutParams. FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_bangs);
		// initParm must run before initView, because the setText calls at the end of
		// initEditTextState fire watchers that use getComm. getParm runs after initView because
		// its reply is written into ed_force.
		initParm();
		initView();
		getParm();
		registerBoradcastReceiver();
	}

	/**
	 * Sends the query only when a link flag is set. handleMachineData parses a reply that contains
	 * V, F and ";" into nowSpeed, nowForce and ed_force.
	 */
	private void getParm() {
		if(ParmUtil.isConnectWifi || ParmUtil.isConnectBle){
			getComm.sendCmd("GETVF;");
		}
	}

	private void initParm() {
		appPathstr=this.getFilesDir().toString();
		// 注册crashHandler
		CrashHandler.getInstance().init(getApplicationContext(), BangsActivity.this);
		StatusBarUtil.setRootViewFitsSystemWindows(this,true);
		//设置状态栏透明
		StatusBarUtil.setTranslucentStatus(this);
		showError=new ServerReturnErrorUtil(BangsActivity.this);
		getComm=new CommonTool(BangsActivity.this);
		mHandler=new MyHandler(BangsActivity.this);
		mContext=getApplicationContext();
		new ReceiverDevicesThread(mHandler);//开启设备通讯监听线程
		getComm.hideInput();
	}

	private void initView() {
		ed_force=findViewById(R.id.ed_force);
		bt_test=findViewById(R.id.bt_test);
		bt_force_add=findViewById(R.id.bt_force_add);
		bt_force_less=findViewById(R.id.bt_force_less);
		layout_back=findViewById(R.id.layout_back);
		bt_cut=findViewById(R.id.bt_cut);
		tv_btm_radius=findViewById(R.id.tv_btm_radius);
		tv_top_radius=findViewById(R.id.tv_top_radius);
		tv_radius=findViewById(R.id.tv_radius);
		tv_height=findViewById(R.id.tv_height);
		tv_width=findViewById(R.id.tv_width);
		tv_notch_height=findViewById(R.id.tv_notch_height);
		tv_notch_width=findViewById(R.id.tv_notch_width);
		ed_btm_radius=findViewById(R.id.ed_btm_radius);
		ed_top_radius=findViewById(R.id.ed_top_radius);
		ed_radius=findViewById(R.id.ed_radius);
		ed_height=findViewById(R.id.ed_height);
		ed_width=findViewById(R.id.ed_width);
		ed_notch_height=findViewById(R.id.ed_notch_height);
		ed_notch_width=findViewById(R.id.ed_notch_width);
		imageView=findViewById(R.id.imageView1);
		bt_test.setOnClickListener(this);
		bt_force_add.setOnClickListener(this);
		bt_force_less.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		bt_cut.setOnClickListener(this);
		ed_force.setOnClickListener(this);
		ed_force.setInputType(InputType.TYPE_NULL);
		// Picks the outline picture by product type; any type other than phone or iPad gets the
		// third image.
		if(getParam.getTypeProduct() == ParmUtil.TYPE_PHONE){
			imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.custom_bangs_screen2));
		}else if(getParam.getTypeProduct() == ParmUtil.TYPE_IPAD){
			imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.custom_bangs_screen3));
		}else{
			imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.custom_bangs_screen5));
		}
		initEditTextState();
	}

	/**
	 * Returns a rotated copy and recycles origin unless createBitmap handed back the same object,
	 * so callers must not use origin afterward. A null origin returns null.
	 */
	private Bitmap rotateBitmap(Bitmap origin, float angle) {
		if (origin == null) {
			return null;
		}
		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		matrix.setRotate(angle);
		// 围绕原地进行旋转
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
		if (newBM.equals(origin)) {
			return newBM;
		}
		origin.recycle();
		return newBM;
	}

	private void initEditTextState() {
		// Starting labels; W1 has no default value, and R, W2 and H2 show defaults that their
		// inputs do not hold.
		tv_top_radius.setText("TOP_R = 1 mm");
		tv_btm_radius.setText("BOT_R = 3 mm");
		tv_notch_width.setText("W1 =  mm");
		tv_notch_height.setText("H1 = 6 mm");
		tv_width.setText("W2 = 50 mm");
		tv_height.setText("H2 = 100 mm");
		tv_radius.setText("R = 5 mm");
		// Warns when H2 is less than 2R, for example H2=8 and R=5 gives 8 < 10. Text that does not
		// parse yet, such as ".", is caught and only printed.
		ed_radius.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {

				try {
					radius=ed_radius.getText().toString().trim();
					tv_radius.setText("R = "+radius+" mm");
					if(radius != null && radius.length() > 0){
						height=ed_height.getText().toString().trim();
						if(height != null && height.length() > 0){
							Double heiNum= Double.parseDouble(height);
							Double rNum= Double.parseDouble(radius);
							if( heiNum < 2 * rNum){
								getComm.showText(getString(R.string.custom_tip2));
							}
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}

			}
		});
		// The width, height and both radius watchers only store and relabel; they run no range
		// checks.
		ed_width.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			public void afterTextChanged(Editable s) {
				width=ed_width.getText().toString().trim();
				tv_width.setText("W2 = "+width+" mm");
			}
		});
		ed_height.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			public void afterTextChanged(Editable s) {
				height=ed_height.getText().toString().trim();
				tv_height.setText("H2 = "+height+" mm");
			}
		});
		ed_btm_radius.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			public void afterTextChanged(Editable s) {
				btm_radius=ed_btm_radius.getText().toString().trim();
				tv_btm_radius.setText("BOT_R = "+btm_radius+" mm");
			}
		});
		ed_top_radius.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			public void afterTextChanged(Editable s) {
				top_radius=ed_top_radius.getText().toString().trim();
				tv_top_radius.setText("TOP_R = "+top_radius+" mm");
			}
		});
		// Warns when H1 - TOP_R - BOT_R < -1. With the defaults 6-1-3=2 there is no warning; H1=2
		// gives 2-1-3=-2 and a warning. The radii are read straight from their inputs, not from
		// the fields.
		ed_notch_height.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			public void afterTextChanged(Editable s) {

				try{
					notch_height=ed_notch_height.getText().toString().trim();
					tv_notch_height.setText("H1 = "+notch_height+" mm");
					if(notch_height != null && notch_height.length() > 0){
						btm_radius=ed_btm_radius.getText().toString().trim();
						top_radius=ed_top_radius.getText().toString().trim();
						if(btm_radius != null && btm_radius.length() > 0 && top_radius != null && top_radius.length() > 0){
							Double notHeiNum= Double.parseDouble(notch_height);
							Double btmRNum= Double.parseDouble(btm_radius);
							Double topRNum= Double.parseDouble(top_radius);

							if(notHeiNum-topRNum-btmRNum < -1 ){
								getComm.showText(getString(R.string.custom_tip2));
							}
						}
					}
				}catch (Exception e){

				}
			}
		});
		// Warns when W1 is less than 2·BOT_R, so with BOT_R=3 any W1 below 6 warns.
		ed_notch_width.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			public void afterTextChanged(Editable s) {
				try{
					notch_width=ed_notch_width.getText().toString().trim();
					tv_notch_width.setText("W1 = "+notch_width+" mm");
					if(notch_width != null && notch_width.length() > 0){
						btm_radius=ed_btm_radius.getText().toString().trim();
						if(btm_radius != null && btm_radius.length() > 0){
							Double notWidNum= Double.parseDouble(notch_width);
							Double btmRNum= Double.parseDouble(btm_radius);
							if( notWidNum < 2 * btmRNum){
								getComm.showText(getString(R.string.custom_tip2));
							}
						}
					}
				}catch (Exception e){

				}

			}
		});

		// Setting text after the watchers are attached fires them, which fills btm_radius,
		// top_radius and notch_height. Notch height goes last, so its check sees both radii
		// (6-1-3=2, no warning); set first, it would skip the check.
		ed_btm_radius.setText("3");
		ed_top_radius.setText("1");
		ed_notch_height.setText("6");
	}

	/**
	 * Listens for Bluetooth link up and link down; the receiver is unregistered in onDestroy.
	 */
	private void registerBoradcastReceiver(){
		//注册广播
		IntentFilter intentFilter = new IntentFilter();
		// 设置监听广播的state
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		registerReceiver(stateChangeReceiver, intentFilter);
	}

	private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// only the cutter's own link counts, not a headset or any other device
			if (ParmUtil.device == null || !ParmUtil.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
				return;
			}
			// The events are forwarded as handler messages, so the flag changes go through
			// MyHandler and its isInpage check.
			if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				Message msg=new Message();
				msg.what=ParmUtil.BLE_CLOSE;
				mHandler.sendMessage(msg);
			} else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
				Message msg=new Message();
				msg.what=ParmUtil.BLE_CONNECTED;
				mHandler.sendMessage(msg);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The test command goes out only when a link is up and no earlier command's delay is
			// still running.
			case R.id.bt_test:
				if(ParmUtil.isConnectWifi || ParmUtil.isConnectBle){
					if(isSetOk){
						getComm.sendCmd("THCT;");
						isSetOk = false;
						sendForceDelay(true);
					}
				}
				break;
			case R.id.bt_force_add:
				if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
					changeForce(true);
				}
				break;
			case R.id.bt_force_less:
				if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
					changeForce(false);
				}
				break;
			// The dialog opens even with no link; sendEditTextForce deals with the unlinked case
			// after input.
			case R.id.ed_force:
				showInputForceDialog(v);
				break;
			// Computer-type products go back to CustomPLT2Activity and all others to
			// CustomPLT1Activity; onKeyDown repeats this for the back key.
			case R.id.layout_back:
				Intent intent;
				if(getParam.getTypeProduct() == ParmUtil.TYPE_COMPUTER){
					intent=new Intent(BangsActivity.this, CustomPLT2Activity.class);
				}else{
					intent=new Intent(BangsActivity.this, CustomPLT1Activity.class);
				}
				startActivity(intent);
				finish();
				break;
			case R.id.bt_cut:
				cutHandler();
				break;
		}
	}

	/**
	 * Needs all seven fields non-empty. For iPad, NotchConfig gets width before height and notch
	 * width before notch height; other products get them the other way round. It then re-reads the
	 * inputs and repeats the three watcher checks in order, and only goes on when all pass. For
	 * example W1=5 with BOT_R=3 stops at the first check. Any parse failure ends the method
	 * without a message.
	 */
	private void cutHandler() {
		if(!(width == null || width.length() == 0 || height == null || height.length() == 0 || radius==null || radius.length() == 0  || top_radius==null || top_radius.length() == 0 || btm_radius==null|| btm_radius.length() == 0
				|| notch_height==null|| notch_height.length() == 0|| notch_width==null|| notch_width.length() == 0)){
			try{
				NotchConfig notchConfig;
				if(getParam.getTypeProduct() == ParmUtil.TYPE_IPAD){
					notchConfig=new NotchConfig(Double.parseDouble(radius),Double.parseDouble(btm_radius),Double.parseDouble(top_radius),Double.parseDouble(width),Double.parseDouble(height),Double.parseDouble(notch_width),Double.parseDouble(notch_height));
				}else{
					notchConfig=new NotchConfig(Double.parseDouble(radius),Double.parseDouble(btm_radius),Double.parseDouble(top_radius),Double.parseDouble(height),Double.parseDouble(width),Double.parseDouble(notch_height),Double.parseDouble(notch_width));
				}
				getPltData = notchConfig.nlist();
				getPltData = notchConfig.nlist();
				if(getPltData != null && getPltData.length() > 0){
					String top_r = ed_top_radius.getText().toString().trim();
					String notch_w = ed_notch_width.getText().toString().trim();
					String bot_r =ed_btm_radius.getText().toString().trim();
					String notch_h = ed_notch_height.getText().toString().trim();
					String radius_str=ed_radius.getText().toString().trim();
					String height_str=ed_height.getText().toString().trim();
					try{
						if(top_r != null && top_r.length() > 0 && notch_w != null && notch_w.length() > 0 && bot_r != null && bot_r.length() > 0 && notch_h != null && notch_h.length() > 0 && radius_str != null && radius_str.length() > 0 && height_str != null && height_str.length() > 0){
							Double notWidNum= Double.parseDouble(notch_w);
							Double notHeiNum= Double.parseDouble(notch_h);
							Double btmRNum= Double.parseDouble(bot_r);
							Double topRNum= Double.parseDouble(top_r);
							Double rNum= Double.parseDouble(radius_str);
							Double heiNum= Double.parseDouble(height_str);

							if(notWidNum < 2 * btmRNum ){
								getComm.showText(getString(R.string.custom_tip2));
							}else if(notHeiNum-topRNum-btmRNum < -1){
								getComm.showText(getString(R.string.custom_tip2));
							}else if(heiNum < 2 * rNum){
								getComm.showText(getString(R.string.custom_tip2));
							}else{
								//正常
								handleClickCutModel();
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}catch (Exception e){

			}
		}else{
			getComm.showText(getString(R.string.tip_input_empty));
		}
	}

	/**
	 * The dialog is kept in tempDialog so the button listeners can dismiss it. OK trims the input
	 * and ignores it when empty.
	 */
	private void showInputForceDialog(View view){
		AlertDialog.Builder builder=new AlertDialog.Builder(BangsActivity.this);
		View dialogView= LayoutInflater.from(BangsActivity.this).inflate(R.layout.input_force_dialog, null);
		builder.setView(dialogView);
		final EditText ed_in_force=dialogView.findViewById(R.id.ed_in_force);
		Button bt_cancel=dialogView.findViewById(R.id.bt_cancel);
		Button bt_ok=dialogView.findViewById(R.id.bt_ok);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tempDialog.dismiss();
			}
		});
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tempDialog.dismiss();
				getComm.hideInput();
				String forceStr=ed_in_force.getText().toString().trim();
				if(forceStr != null && forceStr.length() > 0){
					ed_force.setText(forceStr);
					sendEditTextForce(forceStr);
				}
			}
		});
		tempDialog=builder.create();
		tempDialog.setView(dialogView, 0, 0, 0, 0);
		ed_in_force.setFocusable(true);
		ed_in_force.setFocusableInTouchMode(true);
		ed_in_force.requestFocus();
		// The keyboard request runs on the Timer thread 200 ms later, after tempDialog.show()
		// below has run.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) ed_in_force.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(ed_in_force, 0);
				// ends the Timer's thread
				timer.cancel();
			}
		},200);
		tempDialog.show();
	}

	/**
	 * When linked and not busy, the value becomes nowForce and, for model type 1 or 4, 2 or 3, is
	 * stored in slot A, B or C, sent and saved under the matching preference key. Any other model
	 * type only updates nowForce. With no link, the field resets to "0" and a Bluetooth or Wi-Fi
	 * message is shown depending on getBleState.
	 */
	private void sendEditTextForce(String sendForce) {
		if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
			if(isSetOk){
				// plus and minus step on from the force sent here
				ParmUtil.nowForce = sendForce;
				if(getParam.getTypeModel() == 1 || getParam.getTypeModel() == 4){
					getParam.setForceA(String.valueOf(sendForce));
					ed_force.setText(getParam.getForceA());
					ed_force.setSelection(ed_force.length());
					String sendData="THCF"+getParam.getForceA()+";";
					getComm.sendCmd(sendData);
					getParam.setSharedPreferences(mContext, "a_force", getParam.getForceA());
				}else if(getParam.getTypeModel() == 2){
					getParam.setForceB(String.valueOf(sendForce));
					ed_force.setText(getParam.getForceB());
					ed_force.setSelection(ed_force.length());
					String sendData="THCF"+getParam.getForceB()+";";
					getComm.sendCmd(sendData);
					getParam.setSharedPreferences(mContext, "b_force", getParam.getForceB());
				}else if(getParam.getTypeModel() == 3){
					getParam.setForceC(String.valueOf(sendForce));
					ed_force.setText(getParam.getForceC());
					ed_force.setSelection(ed_force.length());
					String sendData="THCF"+getParam.getForceC()+";";
					getComm.sendCmd(sendData);
					getParam.setSharedPreferences(mContext, "c_force", getParam.getForceC());
				}
			}
			sendForceDelay(false);
		}else{
			ed_force.setText("0");
			ed_force.setSelection(ed_force.length());
			if(getParam.getBleState()){
				getComm.showText(getString(R.string.tip_ble_disconnect));
			}else{
				getComm.showText(getString(R.string.tip_wifi_disconnect));
			}
		}
	}

	/**
	 * Steps nowForce by 10 and requires it to hold an integer string. Adding happens only below
	 * 1000, so 995 becomes 1005. Subtracting happens only above 10, so 15 becomes 5 and 10 stays
	 * at 10. Unlike sendEditTextForce, the result is not saved to the A/B/C slots.
	 */
	private void changeForce(boolean isAdd) {
		if(isSetOk){
			forceNum =Integer.parseInt(ParmUtil.nowForce);
			if(isAdd){
				if(forceNum < 1000){
					forceNum += 10;
				}
			}else{
				if(forceNum > 10){
					forceNum -= 10;
				}
			}
			ParmUtil.nowForce = String.valueOf(forceNum);
			ed_force.setText(ParmUtil.nowForce);
			ed_force.setSelection(ed_force.length());
			String sendData="THCF"+ParmUtil.nowForce+";";
			getComm.sendCmd(sendData);
		}
		sendForceDelay(false);
	}

	/**
	 * The first call opens the progress dialog and starts getComm.onDelay with mHandler. Calls
	 * made while that delay runs only keep isSetOk false. Nothing happens without a link.
	 */
	private void sendForceDelay(boolean isTest){
		if(ParmUtil.isConnectWifi || ParmUtil.isConnectBle){
			isSetOk=false;
			if(!isRunning){
				proDialog.init(BangsActivity.this, "......", false);
				proDialog.start();
				getComm.onDelay(mHandler,isTest);
				isRunning=true;
			}
		}
	}

	/**
	 * Does nothing while a command delay is running. It goes on only if isFastClick returns true
	 * and the machine-match flag is set. It warns about low remaining uses (1 to 10 for full
	 * users, only 1 for trial users); a parse failure there is ignored and the confirm dialog
	 * still opens.
	 */
	private void handleClickCutModel() {
		if(isSetOk){
			if(ParmUtil.isConnectWifi || ParmUtil.isConnectBle){
				if(!getParam.isFastClick()){
					getComm.showText(getString(R.string.show_state80));
					return;
				}
				if(!ParmUtil.isNowMatchUser){
					getComm.showText(getString(R.string.tip_no_match_machine));
					return;
				}
				try {
					usableNum=Integer.parseInt(getParam.getUsable());
					if(getParam.getUseVersionState()){
						if(usableNum < 11 && usableNum > 0){
							getComm.showText(getString(R.string.show_state78)+String.valueOf(usableNum)+ getString(R.string.show_state46));
						}
					}else{
						if(usableNum < 2 && usableNum > 0){
							getComm.showText(getString(R.string.show_state82)+String.valueOf(usableNum)+ getString(R.string.show_state45));
						}
					}
				}catch (Exception e){

				}
				showTipDialog();
			}else{
				//没有连接设备
				if(getParam.getBleState()){
					getComm.showText(getString(R.string.tip_ble_disconnect));
				}else{
					getComm.showText(getString(R.string.tip_wifi_disconnect));
				}
				getComm.showConnDeviceDialog(getParam.getBleState());
			}
		}
	}

	/**
	 * Shows the stored field values for confirmation; only the positive button goes on to
	 * requestPltData.
	 */
	private void showTipDialog(){
		CommonDialog dialog=new CommonDialog(BangsActivity.this);
		dialog.setMessage(getString(R.string.custom_tip4)+"\r\n"+"\r\n"+"TOP_R="+top_radius+"mm"+"   BOP_R="+btm_radius+"mm"+"\r\n"+"\r\n"+"W1="+notch_width+"mm"+"   H1="+notch_height+"mm"+"\r\n"+"\r\n"+"W2="+width+"mm"+"   H2="+height+"mm"+"\r\n"+"\r\n"+"R="+radius+"mm").setTitle(getString(R.string.tip)).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
			@Override
			public void onPositiveClick() {
				dialog.dismiss();
				requestPltData();
			}

			@Override
			public void onNegtiveClick() {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * The history list returned by getCutHistoryRecode is refilled in place from removeListLast's
	 * result, so everything holding that list sees the change. The cut is logged and saved before
	 * the server is asked, so it stays logged even if the request fails.
	 */
	private void requestPltData() {
		String brandName="DIY";
		String modelName="150-80-A";
		String modelShowName="150-80-A";
		String catName="其它";
		ListTemp.clear();
		ListTemp=getComm.removeListLast(getParam.getCutHistoryRecode());
		getParam.getCutHistoryRecode().clear();
		getParam.getCutHistoryRecode().addAll(ListTemp);
		Calendar calendar = Calendar.getInstance();
		int year= calendar.get( Calendar.YEAR );
		int month=calendar.get( Calendar.MONTH ) + 1;
		int day=calendar.get( Calendar.DAY_OF_MONTH );
		// Year-month-day without zero padding; Calendar.MONTH counts from 0, hence the +1.
		String time=year+"-"+month+"-"+day;
		getParam.getCutTime().add(time);
		getParam.getCutProduct().add(modelShowName+"<"+brandName+">");
		saveValueState();
		proDialog.init(BangsActivity.this, getString(R.string.show_state35)+"...", false);
		proDialog.start();
		// The request sends "1" for full users and "2" for trial users; the reply arrives as
		// GET_PLT_DATA.
		if(getParam.getUseVersionState()){
			//正式用户
			getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(),"1",catName,brandName,modelName);
		}else{
			//体验用户
			getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(),"2",catName,brandName,modelName);
		}
	}

	/**
	 * Each non-empty list overwrites its own file in the app files directory as UTF-8, one entry
	 * per line ending in CRLF. An empty list leaves its file untouched.
	 */
	private void saveValueState() {
		if(getParam.getCutProduct() != null && getParam.getCutProduct().size() > 0){
			try{
				File fs=new File(appPathstr,"statistics");
				FileOutputStream os=new FileOutputStream(fs);
				OutputStreamWriter writer=new OutputStreamWriter(os,"UTF-8");
				for(int i=0;i<getParam.getCutProduct().size();i++){
					writer.write(getParam.getCutProduct().get(i));
					writer.write("\r\n");
				}
				writer.flush();
				writer.close();
				os.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(getParam.getCutHistoryRecode() != null && getParam.getCutHistoryRecode().size() > 0){
			try{
				File fs=new File(appPathstr,"history");
				FileOutputStream os=new FileOutputStream(fs);
				OutputStreamWriter writer=new OutputStreamWriter(os,"UTF-8");
				for(int i=0;i<getParam.getCutHistoryRecode().size();i++){
					writer.write(getParam.getCutHistoryRecode().get(i));
					writer.write("\r\n");
				}
				writer.flush();
				writer.close();
				os.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(getParam.getCutTime() != null && getParam.getCutTime().size() > 0){
			try{
				File fs=new File(appPathstr,"cut_time");
				FileOutputStream os=new FileOutputStream(fs);
				OutputStreamWriter writer=new OutputStreamWriter(os,"UTF-8");
				for(int i=0;i<getParam.getCutTime().size();i++){
					writer.write(getParam.getCutTime().get(i));
					writer.write("\r\n");
				}
				writer.flush();
				writer.close();
				os.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses the local path, shifts it so its minimum X and Y sit at the origin, and calls
	 * DataMirror with (0,1) and then (1,0). It swaps X and Y for every product except iPad, then
	 * re-reads the intermediate output. It centres the path when the centre option is on and the
	 * size fits the product's limits; otherwise it uses Offset3mm.
	 */
	private void handlePLT(String plt) {
		pltData="";
		getPlt.ReadFiletoPoint(plt);
		getPlt.GetPointMinMax();
		getPlt.OffsetOrigin(getPlt.iMinX, getPlt.iMinY);
		if(getParam.getTypeProduct() == ParmUtil.TYPE_PHONE){
			getPlt.DataMirror(0, 1);
			getPlt.DataMirror(1, 0);
			getPlt.ExChangeXY();
			getPlt.ReadFiletoPoint(getPlt.OutputMiddlePLTData());
			// Phone centring needs H2 < 94 and W2 < 174. iPad needs H2 < 160 and W2 < 114, and
			// other products need W2 < 160 and H2 < 114.
			if(getParam.getCentertShowState() && Double.parseDouble(height)<94&&Double.parseDouble(width)<174){
				getPlt.OffsetCenter(getPlt.MaxXLenght, getPlt.MaxYLenght, 1,true);
			}else{
				getPlt.Offset3mm();
			}
		}else if(getParam.getTypeProduct() == ParmUtil.TYPE_IPAD){
			getPlt.DataMirror(0, 1);
			getPlt.DataMirror(1, 0);
			getPlt.ReadFiletoPoint(getPlt.OutputMiddlePLTData());
			if(getParam.getCentertShowState() && Double.parseDouble(height)<160&&Double.parseDouble(width)<114){
				getPlt.OffsetCenter(getPlt.MaxYLenght, getPlt.MaxXLenght, 1,false);
			}else{
				getPlt.Offset3mm();
			}
		}else{
			getPlt.DataMirror(0, 1);
			getPlt.DataMirror(1, 0);
			getPlt.ExChangeXY();
			getPlt.ReadFiletoPoint(getPlt.OutputMiddlePLTData());
			if(getParam.getCentertShowState() && Double.parseDouble(width)<160&&Double.parseDouble(height)<114){
				getPlt.OffsetCenter(getPlt.MaxXLenght, getPlt.MaxYLenght, 1,false);
			}else{
				getPlt.Offset3mm();
			}
		}

		pltData = getPlt.OutputNowPLTData();
		String filePath=appPathstr+"/file1";
		File fs=new File(filePath);
		// Any old file1 is deleted first. A write that succeeds posts SEND_FILE_DATA; a failure
		// only shows an error and posts nothing.
		if(fs.exists()){
			fs.delete();
		}
		try{
			FileOutputStream os=new FileOutputStream(fs);
			os.write(pltData.getBytes());
			os.close();
			Message endRecv = new Message();
			endRecv.what = ParmUtil.SEND_FILE_DATA;
			mHandler.sendMessage(endRecv);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			getComm.showText(getString(R.string.show_state50));
		} catch (IOException e) {
			e.printStackTrace();
			getComm.showText(getString(R.string.show_state50));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the progress dialog and sets isInpage false, then drops every message still
		// queued so that no handler case runs against the finished activity.
		if(proDialog != null && proDialog.isShowing()){
			proDialog.cancel();
			proDialog=null;
		}
		isInpage =false;
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(stateChangeReceiver);

	}


	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Ignores the requested value and always asks for portrait.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * For AutoSize's CustomAdapt, returning false scales the layout by screen height, against the
	 * 750 dp design size below.
	 */
	@Override
	public boolean isBaseOnWidth() {
		return false;
	}



	@Override
	public float getSizeInDp() {
		return 750;
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//拦截返回键，返回上一页面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent;
			if(getParam.getTypeProduct() == ParmUtil.TYPE_COMPUTER){
				intent=new Intent(BangsActivity.this, CustomPLT2Activity.class);
			}else{
				intent=new Intent(BangsActivity.this, CustomPLT1Activity.class);
			}
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * "BREAK;" is turned into WIFI_CLOSE. When V, F and ";" all appear, speed runs from after the
	 * first V to the first ";" and force runs from after the first F to just before the last
	 * character, so "V300;F150;" gives speed 300 and force 150. The FAIL and OK checks match
	 * substrings and are tested on their own.
	 */
	private void handleMachineData(String backData) {
		if(backData.equals("BREAK;")){
			Message msg=new Message();
			msg.what=ParmUtil.WIFI_CLOSE;
			mHandler.sendMessage(msg);
		}

		if(backData.indexOf("V") != -1 && backData.indexOf("F") != -1 && backData.indexOf(";") != -1){
			String speedStr=backData.substring(backData.indexOf("V")+1,backData.indexOf(";"));
			String forceStr=backData.substring(backData.indexOf("F")+1,backData.length()-1);
			ParmUtil.nowForce = forceStr;
			ParmUtil.nowSpeed = speedStr;
			ed_force.setText(forceStr);
			ed_force.setSelection(ed_force.length());
		}

		if(backData.equals("FAIL;") || backData.indexOf("FAIL") != -1){
			getComm.showText(getString(R.string.show_state50));
		}
		if(backData.equals("OK;") || backData.indexOf("OK") != -1){
			getComm.showText(getString(R.string.show_state52));
		}

	}

	/**
	 * Holds the activity weakly and drops every message once it is collected or isInpage is false.
	 * backData is reused by each case that reads msg.obj.
	 */
	private class MyHandler extends Handler {
		private WeakReference<BangsActivity> mWeakReference;
		String backData;
		public MyHandler(BangsActivity activity) {
			mWeakReference = new WeakReference<BangsActivity> (activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final BangsActivity activity = mWeakReference.get();
			if (activity == null) {
				return;
			}
			if(isInpage){
				switch (msg.what) {
					case ParmUtil.BLE_CLOSE:
						ParmUtil.isConnectBle=false;
						getComm.showText(getString(R.string.tip_ble_close));
						break;
					case ParmUtil.BLE_CONNECTED:
						ParmUtil.isConnectBle=true;
						getComm.showText(getString(R.string.tip_ble_connected));
						break;
					case ParmUtil.GET_PLT_DATA:
						backData=(String) msg.obj;
						if(backData != null){
							handleGetPltDataBackData(backData);
						}
						break;
					case ParmUtil.WIFI_CLOSE:
						ParmUtil.isConnectWifi=false;
						getComm.showText(getString(R.string.tip_wifi_close));
						break;
					case ParmUtil.SLEEP_OVER:
						// The end of a command delay closes the dialog and re-enables force and
						// test sends.
						if(proDialog != null && proDialog.isShowing() && proDialog.isShowing()){
							proDialog.cancel();
						}
						isSetOk=true;
						isRunning=false;
						break;
					// Sends file1, which handlePLT wrote just before posting this message.
					case ParmUtil.SEND_FILE_DATA:
						String filePath1=appPathstr+"/file1";
						getParam.sendFileToMachine(filePath1, BangsActivity.this);
						break;
					case ParmUtil.REC_MACHINE_DATA:
						backData=(String) msg.obj;
						if(backData!=null){
							handleMachineData(backData);
						}
						break;
					// Timeouts and network or server errors close any progress dialog and show a
					// message; they do not touch the busy flags.
					case ParmUtil.SOCKET_TIME_OUT:
						if(proDialog != null && proDialog.isShowing()){
							proDialog.cancel();
						}
						getComm.showText(getString(R.string.response_timeout));
						break;
					case ParmUtil.ERROR_NETWORK:
						if(proDialog != null && proDialog.isShowing()){
							proDialog.cancel();
						}
						getComm.showText(getString(R.string.error_networt));
						break;
					case ParmUtil.ERROR_CONNECT_SERVER:
						if(proDialog != null && proDialog.isShowing()){
							proDialog.cancel();
						}
						getComm.showText(getString(R.string.error_connt_server));
						break;
				}
			}

		}
	}

	/**
	 * Code 100 counts as success unless data matches one of two exact error strings. On success,
	 * full users have usableNum decremented and saved, and then handlePLT processes getPltData,
	 * the locally built path, not the server data. Code 107 shows its own message, other codes are
	 * ignored, and any parse failure shows show_state50.
	 */
	private void handleGetPltDataBackData(String backData) {
		//获取PLT数据返回
		if(proDialog != null && proDialog.isShowing()){
			proDialog.cancel();
		}
		if(backData!=null){
			try{
				JSONObject jsonObject=JSONObject.parseObject(backData);//创建一个包含原始json串的json对象
				int code =jsonObject.getInteger("code");
				if(code==100){
					String data=jsonObject.getString("data");
					if(data.equals("{\"name\":\"getpltdata\",\"return\":\"file does not exist\"}")){
						getComm.showText(getString(R.string.error_model_unexit));
						return;
					}
					if(data.equals("{\"name\":\"getpltdata\",\"return\":\"Insufficient Balance\"}")){
						getComm.showText(getString(R.string.error_insufficient_downloads));
						return;
					}
					if(getParam.getUseVersionState()){
						//正式用户
						usableNum--;
						getParam.setUsable(String.valueOf(usableNum));
					}
					handlePLT(getPltData);
				}else  if(code==107){
					getComm.showText(getString(R.string.error_long_distance_login));
				}
			}catch (Exception e){
				getComm.showText(getString(R.string.show_state50));
			}
		}
	}
}
