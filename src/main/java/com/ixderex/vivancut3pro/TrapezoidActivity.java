/*
 * Lets the user type a trapezoid's top length, bottom length and height, builds a cutting outline
 * from them, and sends that outline to a connected cutter over Wi-Fi or Bluetooth. Each field edit
 * rebuilds the outline into getPltData. The cut button runs connection, device-match and usage
 * checks, then a confirmation dialog, then a server request whose reply is only checked for known
 * error strings. On success, handlePLT transforms the locally built outline and writes it to a
 * file, and the handler sends that file. Force controls send THCF commands, gated by
 * isSetOk/isRunning until a SLEEP_OVER message reopens them. Thread, broadcast and server results
 * all arrive through MyHandler.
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
import com.ixderex.util.PLTFileHandle;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.ServerReturnErrorUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.util.TrapezoidConfig;
import com.ixderex.view.CommonDialog;
import com.ixderex.view.ProDialogView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * 梯形
 */
public class TrapezoidActivity extends AppCompatActivity implements CustomAdapt,View.OnClickListener {

    private ImageView imageView;

	/**
	 * Outline text from TrapezoidConfig.tzlist. It stays null unless all three fields hold
	 * parsable numbers, and the cut button tests it before doing anything.
	 */
	private String getPltData;

	private Context mContext;

	private ServerReturnErrorUtil showError;

	/**
	 * Keeps the parsed point list between its calls, so handlePLT's steps act on one shared point
	 * set.
	 */
	private PLTFileHandle getPlt = new PLTFileHandle();

	private ParmUtil getParam = new ParmUtil();
	private ProDialogView proDialog = new ProDialogView();
	private CommonTool getComm;
	/**
	 * True when a new command may go to the machine. It is cleared by the test button and
	 * sendForceDelay, and only the SLEEP_OVER case sets it back to true.
	 */
	private boolean isSetOk = true;
	/**
	 * True while a delay and its progress dialog are pending; it stops sendForceDelay from
	 * starting a second one.
	 */
	private boolean isRunning = false;

	private Button bt_test,bt_force_add,bt_force_less,bt_cut;
	private LinearLayout layout_back;
	private EditText ed_buttom,ed_top,ed_height,ed_force;

	/**
	 * Trimmed text last read by each watcher. The tip dialog shows these values and handlePLT
	 * parses height.
	 */
	private String buttom,top,height;

	private String pltData;

	/**
	 * Kept as a field because the dialog's own button listeners dismiss it.
	 */
	private AlertDialog tempDialog;

	private MyHandler mHandler;
	private String appPathstr;

	private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();

	private List<String> ListTemp = new ArrayList<String>();
	private TextView tv_show_buttom,tv_show_top,tv_show_height;
	/**
	 * Cleared in onDestroy so MyHandler drops any message that arrives after the screen is gone.
	 */
	private boolean isInpage = true;
	/**
	 * Remaining uses parsed from getParam.getUsable(). If parsing throws, it keeps whatever value
	 * it held before.
	 */
	private int usableNum = 0;
	private int forceNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//隐藏软键盘，输入时平移窗口
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		//设置常亮不锁屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Order matters: initParm creates getComm and mHandler, which initView's listeners and
		// getParm both use.
		setContentView(R.layout.activity_trapezoid);
		initParm();
		initView();
		getParm();

		// The receiver registered here is unregistered in onDestroy.
		registerBoradcastReceiver();
	}

	/**
	 * Asks the machine for its speed and force with "GETVF;". handleMachineData is where a reply
	 * holding V and F values updates the force field.
	 */
	private void getParm() {
		if(ParmUtil.isConnectWifi || ParmUtil.isConnectBle){
			getComm.sendCmd("GETVF;");
		}
	}

	private void initParm() {

		// Base directory for the statistics, history, cut_time and file1 files written below.
		appPathstr = this.getFilesDir().toString();
		CrashHandler.getInstance().init(getApplicationContext(), this);

		StatusBarUtil.setRootViewFitsSystemWindows(this, true);
		StatusBarUtil.setTranslucentStatus(this);

		showError = new ServerReturnErrorUtil(TrapezoidActivity.this);
		getComm = new CommonTool(TrapezoidActivity.this);
		mHandler = new MyHandler(TrapezoidActivity.this);

		// The application context is kept for the shared-preference writes in sendEditTextForce.
		mContext = getApplicationContext();

		// 接收子线程返回
		new ReceiverDevicesThread(mHandler);

		getComm.hideInput();
	}

	private void initView() {
	    ed_force = findViewById(R.id.ed_force);
		bt_test = findViewById(R.id.bt_test);
		bt_force_add = findViewById(R.id.bt_force_add);
		bt_force_less = findViewById(R.id.bt_force_less);
		layout_back = findViewById(R.id.layout_back);
		ed_buttom = findViewById(R.id.ed_buttom_lenth);
		ed_top = findViewById(R.id.ed_top_lenth);
		ed_height = findViewById(R.id.ed_height);
		bt_cut = findViewById(R.id.bt_cut);
		tv_show_buttom = findViewById(R.id.tv_show_buttom);
		tv_show_top = findViewById(R.id.tv_show_top);
		tv_show_height = findViewById(R.id.tv_show_height);
		imageView = findViewById(R.id.imageView1);

		bt_test.setOnClickListener(this);
		bt_force_add.setOnClickListener(this);
		bt_force_less.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		bt_cut.setOnClickListener(this);
		ed_force.setOnClickListener(this);
		// TYPE_NULL keeps the soft keyboard from opening on the field itself. A tap goes to
		// onClick, which opens showInputForceDialog instead.
		ed_force.setInputType(InputType.TYPE_NULL);


		imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.custom_trapezoid2));

		initEditTextState();
	}

	/**
	 * Rotates by angle degrees about the bitmap's origin. createBitmap can hand back the same
	 * object, and in that case the source must not be recycled. Otherwise origin is recycled, and
	 * callers must use only the returned bitmap.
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

	/**
	 * Each of the three watchers stores its own field, updates its label, and rebuilds the outline
	 * from all three values. The outline therefore always reflects the latest complete set,
	 * whichever field changed last.
	 */
	private void initEditTextState() {
		ed_height.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				try{
					height = ed_height.getText().toString().trim();
					tv_show_height.setText("H = "+height+" mm");;
					// Cleared before the rebuild, so an outline from older values never survives
					// an edit that leaves a field empty or unparsable.
					getPltData = null;
					// A new outline is built only once all three fields hold text. Empty or
					// non-numeric input leaves getPltData null, so the cut is refused.
					if(height != null && height.length() != 0 && buttom != null && buttom.length() != 0 && top != null && top.length() != 0){
						// Argument order is top, bottom, height. For example, top "80", bottom
						// "150" and height "60" become TrapezoidConfig(80.0, 150.0, 60.0).
						TrapezoidConfig trapezoidConfig = new TrapezoidConfig(Double.parseDouble(top), Double.parseDouble(buttom), Double.parseDouble(height));
						getPltData = trapezoidConfig.tzlist();
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		});

		ed_top.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				try{
					top = ed_top.getText().toString().trim();
					tv_show_top.setText("TOP_L = "+top+" mm");
					getPltData = null;
					// Same completeness check as the height watcher; parse errors fall to the
					// catch and leave getPltData null.
					if(height != null && height.length() != 0 && buttom != null && buttom.length() != 0 && top != null && top.length() != 0){
						TrapezoidConfig trapezoidConfig = new TrapezoidConfig(Double.parseDouble(top), Double.parseDouble(buttom), Double.parseDouble(height));
						getPltData = trapezoidConfig.tzlist();
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		});

		ed_buttom.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				try{
					buttom = ed_buttom.getText().toString().trim();
					tv_show_buttom.setText("BOT_L = "+buttom+" mm");
					getPltData = null;
					// Same check again, so an edit to any one field can produce the outline.
					if(height != null && height.length() != 0 && buttom != null && buttom.length() != 0 && top != null && top.length() != 0){
						TrapezoidConfig trapezoidConfig = new TrapezoidConfig(Double.parseDouble(top), Double.parseDouble(buttom), Double.parseDouble(height));
						getPltData = trapezoidConfig.tzlist();
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Listens for ACL link changes; the receiver below filters them down to ParmUtil.device.
	 */
	private void registerBoradcastReceiver(){
		IntentFilter intentFilter = new IntentFilter();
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
			// State changes are posted to mHandler rather than applied here, so they pass through
			// its isInpage check like every other event.
			if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				Message msg = new Message();
				msg.what = ParmUtil.BLE_CLOSE;
				mHandler.sendMessage(msg);
			} else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
				Message msg = new Message();
				msg.what = ParmUtil.BLE_CONNECTED;
				mHandler.sendMessage(msg);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		    case R.id.layout_back:
				Intent intent;
				// The back target depends on product type; onKeyDown repeats this choice for the
				// hardware back key.
				if(getParam.getTypeProduct() == ParmUtil.TYPE_COMPUTER){
					intent = new Intent(TrapezoidActivity.this,CustomPLT2Activity.class);
				}else{//其它机型都是返回自定义绘图页面-1
					intent = new Intent(TrapezoidActivity.this, CustomPLT1Activity.class);
				}
				startActivity(intent);
				finish();
				break;
			case R.id.bt_test:
				// The test command is sent only when connected and no delay is pending. isSetOk is
				// cleared before sendForceDelay(true) starts the delay.
				if ((ParmUtil.isConnectWifi || ParmUtil.isConnectBle) && isSetOk) {
					getComm.sendCmd("THCT;");
					isSetOk = false;
					sendForceDelay(true);
				}
				break;
			case R.id.bt_cut:
				//判断是否有数据，有数据才可以切割
				if(getPltData != null && getPltData.length() > 0 ){
					handleClickCutModel();
				}else{
					getComm.showText(getString(R.string.tip_input_empty));
				}
				break;
			case R.id.bt_force_add:
				// Force stepping is offered only while a link is up, because changeForce sends a
				// command without checking the link itself.
				if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
					changeForce(true);
				}
				break;
			case R.id.bt_force_less:
				if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
					changeForce(false);
				}
				break;
		    case R.id.ed_force:
		    	showInputForceDialog(v);
		    	break;
	    }

	}

	/**
	 * Builds a one-field force dialog. tempDialog is assigned before show(), so the cancel and OK
	 * listeners can dismiss it.
	 */
	private void showInputForceDialog(View view) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View dialogView = LayoutInflater.from(this).inflate(R.layout.input_force_dialog, null);
		builder.setView(dialogView);
		final EditText ed_in_force = dialogView.findViewById(R.id.ed_in_force);
		Button bt_cancel = dialogView.findViewById(R.id.bt_cancel);
		Button bt_ok = dialogView.findViewById(R.id.bt_ok);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tempDialog.dismiss();
			}
		});
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tempDialog.dismiss();
				getComm.hideInput();
				String forceStr = ed_in_force.getText().toString().trim();
				// toString() never gives null, so in practice only empty input is ignored here;
				// the field and machine stay unchanged.
				if(forceStr != null && forceStr.length() > 0){
					ed_force.setText(forceStr);
					sendEditTextForce(forceStr);
				}

			}
		});
		tempDialog = builder.create();
		// Zero spacing makes the custom layout fill the dialog.
		tempDialog.setView(dialogView,0,0,0,0);

		ed_in_force.setFocusable(true);
		ed_in_force.setFocusableInTouchMode(true);
		ed_in_force.requestFocus();
		// The keyboard request runs on the Timer's thread 200 ms after scheduling, by which time
		// tempDialog.show() below has already run.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager =
						(InputMethodManager) ed_in_force.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(ed_in_force, 0);
				// ends the Timer's thread
				timer.cancel();
			}

		}, 200);

		tempDialog.show();
	}


	//发送输入的 force
	private void sendEditTextForce(String sendForce) {
		// If neither link is up, the field is reset to "0" and the toast names whichever link type
		// is selected.
		if(!ParmUtil.isConnectBle && !ParmUtil.isConnectWifi){
			ed_force.setText("0");
			ed_force.setSelection(ed_force.length());
			if(getParam.getBleState()){
				getComm.showText(getString(R.string.tip_ble_disconnect));
			}else{
				getComm.showText(getString(R.string.tip_wifi_disconnect));
			}
		}else{
			if(isSetOk){
				// plus and minus step on from the force sent here
				ParmUtil.nowForce = sendForce;
				// Models 1 and 4 share the A force slot, 2 uses B and 3 uses C. For example, input
				// "120" on model 2 sends "THCF120;" and is stored under "b_force". Any other model
				// number sends nothing, though nowForce is still updated.
				if(getParam.getTypeModel() == 1 || getParam.getTypeModel() == 4){
					getParam.setForceA(String.valueOf(sendForce));//记录下按键按下的力度变量
					ed_force.setText(getParam.getForceA());
					ed_force.setSelection(ed_force.length());
					String sendData = "THCF"+getParam.getForceA()+";";
					getComm.sendCmd(sendData);
					//记录刀压
					getParam.setSharedPreferences(mContext, "a_force", getParam.getForceA());
				}else if(getParam.getTypeModel() == 2){
					getParam.setForceB(String.valueOf(sendForce));//记录下按键按下的力度变量
					ed_force.setText(getParam.getForceB());
					ed_force.setSelection(ed_force.length());
					String sendData = "THCF"+getParam.getForceB()+";";
					getComm.sendCmd(sendData);
					//记录刀压
					getParam.setSharedPreferences(mContext, "b_force", getParam.getForceB());
				}else if(getParam.getTypeModel() == 3){
					getParam.setForceC(String.valueOf(sendForce));//记录下按键按下的力度变量
					ed_force.setText(getParam.getForceC());
					ed_force.setSelection(ed_force.length());
					String sendData = "THCF"+getParam.getForceC()+";";
					getComm.sendCmd(sendData);
					//记录刀压
					getParam.setSharedPreferences(mContext, "c_force", getParam.getForceC());
				}
			}
			// Called even when isSetOk was false; if a delay is already running, sendForceDelay
			// only re-clears isSetOk.
			sendForceDelay(false);
		}
	}

	//加减 force
	private void changeForce(boolean isAdd) {
		if(isSetOk){
			forceNum = Integer.parseInt(ParmUtil.nowForce);
			if(isAdd){
				if(forceNum < 1000){
					forceNum +=10;
				}
			}else{
				if(forceNum > 10){
					forceNum -=10;
				}
			}
			ParmUtil.nowForce = String.valueOf(forceNum);
			ed_force.setText(ParmUtil.nowForce);
			ed_force.setSelection(ed_force.length());

			String sendData = "THCF"+ParmUtil.nowForce+";";
			getComm.sendCmd(sendData);

		}
		// Starts the cool-down so repeated taps cannot flood the machine until SLEEP_OVER arrives.
		sendForceDelay(false);
	}

	/**
	 * Closes the command gate and, if no delay is already pending, shows a progress dialog and
	 * hands mHandler to getComm.onDelay. The SLEEP_OVER case is what closes the dialog and reopens
	 * the gate.
	 */
	private void sendForceDelay(boolean isTest) {
		if(ParmUtil.isConnectWifi || ParmUtil.isConnectBle){
			isSetOk = false;
			if(!isRunning){
				proDialog.init(TrapezoidActivity.this,  "......",false);
				proDialog.start();
				getComm.onDelay(mHandler, isTest);
				isRunning = true;
			}
		}
	}

	/**
	 * Shows the three dimensions for confirmation; only the positive button goes on to
	 * requestPltData.
	 */
	private void showTipDialog(){
		 final CommonDialog dialog = new CommonDialog(this);
		 dialog.setMessage(getString(R.string.custom_tip4)+"\r\n\r\nTOP_L="+top+"mm   BOT_L="+buttom+"mm\r\n\r\nH="+height+"mm")
		       .setTitle(getString(R.string.tip))
		       .setOnClickBottomListener(new CommonDialog.OnClickBottomListener(){
		    	   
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
	
	//发送数据给机器切割
	private void handleClickCutModel() {
		// Checks run in order: command gate, link, isFastClick, device match. Each failure ends in
		// a toast, or in a connect dialog when there is no link.
		if(isSetOk){
			if(ParmUtil.isConnectWifi || ParmUtil.isConnectBle){

				if(getParam.isFastClick()){
					//用户已匹配当前设备
					if(ParmUtil.isNowMatchUser)
					{

						try {
							usableNum = Integer.parseInt(getParam.getUsable());
						} catch (Exception e) {

						}
						if(getParam.getUseVersionState()) {
							// With the newer interface and 1 to 10 uses left, the count drops
							// locally and a warning shows; for example, "5" becomes 4.
							// handleGetPltDataBackData lowers usableNum again after a successful
							// reply.
							if(usableNum < 11 && usableNum > 0){ //新接口
								usableNum--;
								getParam.setUsable(String.valueOf(usableNum));
								getComm.showText(getString(R.string.show_state78)+String.valueOf(usableNum)+getString(R.string.show_state46));
							}
						}else {
							// The older interface only warns when exactly one use remains and
							// changes nothing.
							if(usableNum < 2 && usableNum > 0){ //老接口
								getComm.showText(getString(R.string.show_state82)+String.valueOf(usableNum)+getString(R.string.show_state45));
							}
						}
						showTipDialog();
					}else{
						getComm.showText(getString(R.string.tip_no_match_machine));
					}
				}else{
					getComm.showText(getString(R.string.show_state80));
				}
			}else{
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
	 * Sends a request with fixed category, brand and model names, so the server sees every
	 * trapezoid as the same model. The version flag picks argument "1" or "2". The reply comes
	 * back through the handler's GET_PLT_DATA case.
	 */
	private void requestPltData() {
		String catName = "其它";
		String brandName = "DIY";
		String modelName = "150-80-A";
		String modelShowName = modelName;
				
				ListTemp.clear();
				//移除历史记录中超出的条目
				ListTemp = getComm.removeListLast(getParam.getCutHistoryRecode());
				getParam.getCutHistoryRecode().clear();
				getParam.getCutHistoryRecode().addAll(ListTemp);

				// 获取当前日期，格式 年-月-日
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);			
				// Month is made 1-based, and neither month nor day is zero-padded.
				String time = year + "-" + month + "-" + day;
				//加入切割历史记录
				getParam.getCutTime().add(time);
				// Records the entry as "150-80-A<DIY>".
				getParam.getCutProduct().add(modelShowName+"<"+brandName+">");
				//保存个人信息到文件中
				saveValueState();
				proDialog.init(TrapezoidActivity.this, getString(R.string.show_state35) + "...",false);
				proDialog.start();
				if(getParam.getUseVersionState()){
					getNewOrder.getPltData(mHandler,getParam.getUser(), getParam.getToken(), "1",catName,brandName,modelName);
				}else {
					getNewOrder.getPltData(mHandler,getParam.getUser(), getParam.getToken(), "2",catName,brandName,modelName);
				}



	}

	/**
	 * Rewrites three files from getParam's lists, one UTF-8 line per entry ending in CRLF.
	 * FileOutputStream truncates each file. A null or empty list skips its file and leaves the old
	 * contents in place, and a failure in one block does not stop the others.
	 */
	private void saveValueState() {
		
		if(getParam.getCutProduct() != null && getParam.getCutProduct().size() > 0){
			FileOutputStream os;
			try {
				File fs = new File(appPathstr, "statistics");
				os = new FileOutputStream(fs);
				java.io.OutputStreamWriter writer = new java.io.OutputStreamWriter(os, "UTF-8");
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
			FileOutputStream os;
			try {
				File fs = new File(appPathstr, "history");
				os = new FileOutputStream(fs);
				java.io.OutputStreamWriter writer = new java.io.OutputStreamWriter(os, "UTF-8");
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
			FileOutputStream os;
			try {
				File fs = new File(appPathstr, "cut_time");
				os = new FileOutputStream(fs);
				java.io.OutputStreamWriter writer = new java.io.OutputStreamWriter(os, "UTF-8");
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
	 * Turns the outline into machine data in steps: parse it to points, find the minimums, shift
	 * to the origin, mirror, and swap X and Y. It then re-reads the middle output and places the
	 * shape before writing file1. The file is sent by the SEND_FILE_DATA case, not here.
	 */
	private void handlePLT(String plt) {
		pltData = "";
		
		//读取PLT到点集合里面
		getPlt.ReadFiletoPoint(plt);

		getPlt.GetPointMinMax();
		getPlt.OffsetOrigin(PLTFileHandle.iMinX,PLTFileHandle.iMinY);
		getPlt.DataMirror(1,0);
		//读取文件到点链表进行X,Y 交换
		getPlt.ExChangeXY();
		// Points are reloaded from the transformed output, so the offset that follows acts on the
		// swapped coordinates.
		getPlt.ReadFiletoPoint(getPlt.OutputMiddlePLTData());
		
		//高度小于114mm时居中偏移，否则整体下移
		if(getParam.getCentertShowState() && Double.parseDouble(height) < 114.0000){
			getPlt.OffsetCenter(PLTFileHandle.MaxXLenght,PLTFileHandle.MaxYLenght,1,false);
		}else{
			getPlt.Offset3mm();//全部下移一个刀位
		}	

		pltData = getPlt.OutputNowPLTData();
		String filePath = appPathstr + "/file1";
		File fs = new File(filePath);
		// 如果文件存在，则删除文件

		if (fs.exists()) {
			// Any earlier file is removed first, so a failed write cannot leave old data to be
			// sent.
			fs.delete();
		}
		FileOutputStream os;
		try {
			os = new FileOutputStream(fs);
			// getBytes() uses the platform default charset, unlike the UTF-8 writers in
			// saveValueState.
			os.write(pltData.getBytes());
			os.close();
			Message endRecv = new Message();
			endRecv.what = ParmUtil.SEND_FILE_DATA;
			// Sending is posted rather than done inline, so it runs after this method finishes and
			// still respects isInpage. On a write error, a toast shows and nothing is sent.
			mHandler.sendMessage(endRecv);	
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			getComm.showText(getString(R.string.show_state50));
		} catch (IOException e) {
			e.printStackTrace();
			getComm.showText(getString(R.string.show_state50));
		}
	
	}
	/**
	 * Every event on this screen is handled here on the main thread. Messages are dropped once the
	 * weak reference is cleared or onDestroy has set isInpage to false.
	 */
	private class MyHandler extends Handler {
		String backData;
		private WeakReference<TrapezoidActivity> mWeakReference;

		public MyHandler(TrapezoidActivity activity) {
			mWeakReference = new WeakReference<TrapezoidActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (mWeakReference.get() == null) {
				return;
			}
			if(isInpage){
				switch (msg.what) {
					case ParmUtil.SLEEP_OVER://延时后允许发送
						if(proDialog != null && proDialog.isShowing()){
							if(proDialog.isShowing()){
								proDialog.cancel();
							}
						}
						// This is where the command gate set by sendForceDelay and the test button
						// reopens.
						isSetOk = true;
						isRunning = false;
						break;
						
					case ParmUtil.REC_MACHINE_DATA:
						backData = (String) msg.obj;
						if(backData != null){
							handleMachineData(backData);
						}
						break;
						
					// Posted by handlePLT after file1 is written; the file path here must match
					// the one used there.
					case ParmUtil.SEND_FILE_DATA://转换完毕
						String filePath1 = appPathstr+"/file1";
						getParam.sendFileToMachine(filePath1, TrapezoidActivity.this);
						
						break;
						
					case ParmUtil.BLE_CLOSE://蓝牙断开
						// These flags are static, so the new link state is also seen outside this
						// screen.
						ParmUtil.isConnectBle = false;
						getComm.showText(getString(R.string.tip_ble_close));
						break;
					case ParmUtil.BLE_CONNECTED://蓝牙连接
						ParmUtil.isConnectBle = true;
						getComm.showText(getString(R.string.tip_ble_connected));
						break;
					case ParmUtil.SOCKET_TIME_OUT:// 服务器未回复超时
						// The three network failure cases each close any progress dialog before
						// their toast, so the request spinner never stays open.
						if(proDialog != null && proDialog.isShowing()){
							proDialog.cancel();
						}
						getComm.showText(getString(R.string.response_timeout));
						break;
					case ParmUtil.ERROR_NETWORK:// 网络问题
						if(proDialog != null && proDialog.isShowing()){
							proDialog.cancel();
						}
						getComm.showText(getString(R.string.error_networt));
						break;
					case ParmUtil.ERROR_CONNECT_SERVER:// 服务器问题
						if(proDialog != null && proDialog.isShowing()){
							proDialog.cancel();
						}
						getComm.showText(getString(R.string.error_connt_server));
						break;
					case ParmUtil.GET_PLT_DATA:// 获取PLT数据返回信息

						backData = (String) msg.obj;
						if (backData != null) {
							handleGetPltDataBackData(backData);
						}
						break;
						
					default:
						break;
				}
				
			}

		}
	}

	/**
	 * AndroidAutoSize scales this screen by height against a 750 dp design size.
	 */
	@Override
	public boolean isBaseOnWidth() {
		return false;
	}

	@Override
	public float getSizeInDp() {
		return 750;
	}

	/**
	 * For code 100, only two exact error payloads are rejected; any other data counts as success
	 * and sends the locally built outline. Code 107 reports a login from another device, and other
	 * codes do nothing. A missing code makes the int unboxing throw, which the catch turns into
	 * the failure toast.
	 */
	private void handleGetPltDataBackData(String backData) {
		if(proDialog != null && proDialog.isShowing()){
			proDialog.cancel();
		}

		if (backData != null) {

			try {
				JSONObject jsonObject = JSONObject.parseObject(backData);
				int returnCode = jsonObject.getInteger("code");

				switch (returnCode) {
					case 100:
						String data = jsonObject.getString("data");
						if (data.equals("{\"name\":\"getpltdata\",\"return\":\"file does not exist\"}")) {
							getComm.showText(getString(R.string.error_model_unexit));

						} else if (data.equals("{\"name\":\"getpltdata\",\"return\":\"Insufficient Balance\"}")) {
							getComm.showText(getString(R.string.error_insufficient_downloads));
						} else {
							if(getParam.getUseVersionState()){
								--usableNum;
								getParam.setUsable(String.valueOf(usableNum));
							}
							handlePLT(getPltData);

						}
						break;
					case 107:    //用户在另一设备登录
						getComm.showText(getString(R.string.error_long_distance_login));
						break;
					default:
						break;
				}
			} catch (Exception e) {
				getComm.showText(getString(R.string.show_state50));
			}
		}

	}



	/**
	 * Parses machine replies by substring. For example, "V200;F120;" gives speed "200" (from after
	 * V up to the first semicolon) and force "120" (from after F up to the last character). The
	 * FAIL and OK checks match anywhere in the string, so one reply can trigger both toasts.
	 */
	private void handleMachineData(String instructString) {

		if (instructString.equals("BREAK;")) {
			// Only the exact "BREAK;" reply marks Wi-Fi as lost.
			ParmUtil.isConnectWifi = false;
			getComm.showText(getString(R.string.tip_wifi_close));
		}

		//解析返回的速度和力度值
		if(instructString.indexOf("V") != -1 && instructString.indexOf("F") != -1 && instructString.indexOf(";") != -1){
			String speedStr = instructString.substring(instructString.indexOf("V")+1,instructString.indexOf(";"));
			String forceStr = instructString.substring(instructString.indexOf("F")+1,instructString.length()-1);
			ParmUtil.nowForce = forceStr;
			ParmUtil.nowSpeed = speedStr;
			ed_force.setText(forceStr);
			ed_force.setSelection(ed_force.length());
		}

		if (instructString.equals("FAIL;") || instructString.indexOf("FAIL") != -1) {
			getComm.showText(getString(R.string.show_state50));
		}
		if (instructString.equals("OK;") || instructString.indexOf("OK") != -1) {
			//回调提示
			getComm.showText(getString(R.string.show_state52));
		}
	}

    @Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Any requested orientation is ignored.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
    /**
     * Handles the hardware back key the same way as layout_back and consumes it, so the default
     * back behaviour never runs.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent;
			if(getParam.getTypeProduct() == ParmUtil.TYPE_COMPUTER){
				intent = new Intent(TrapezoidActivity.this, CustomPLT2Activity.class);
			}else{//其它机型都是返回自定义绘图页面-1
				intent = new Intent(TrapezoidActivity.this, CustomPLT1Activity.class);
			}
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cancels any open progress dialog and clears isInpage before removing queued messages. Any
	 * message still delivered after that is ignored, and the receiver from onCreate is released.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.cancel();
			proDialog = null;
		}

		isInpage = false;
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(stateChangeReceiver);//取消广播

	}


}
