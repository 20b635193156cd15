/*
 * Screen for cutting a circle of a typed diameter on a machine linked by Bluetooth or Wi-Fi, and
 * for setting the machine's force. Typing a diameter builds arc PLT text at once. Pressing cut
 * checks the link, account and remaining uses, asks for confirmation, logs the cut to three files
 * and calls the server. Only a code-100 reply lets handlePLT transform that local text, write it
 * to file1 and send it through the handler. Force and test commands clear isSetOk until the
 * handler's SLEEP_OVER case restores it, and MyHandler is where machine replies, link changes,
 * server results and the end of that delay all arrive.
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.util.ArcConfig;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.PLTFileHandle;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.ServerReturnErrorUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.CommonDialog;
import com.ixderex.view.CommonDialog.OnClickBottomListener;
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

public class CircleActivity extends AppCompatActivity implements CustomAdapt, OnClickListener{

	private MyHandler mHandler;
	private Context mContext;
	private EditText ed_force,ed_input;
	private Button bt_test,bt_force_add,bt_force_less,bt_cut;
	private LinearLayout layout_back;
	private String appPathstr;
	/**
	 * Holds the point data between the steps of handlePLT; each handlePLT call reloads it from the
	 * text it is given.
	 */
	private PLTFileHandle getPlt=new PLTFileHandle();
	/**
	 * Last transformed PLT text, the content written to file1; handlePLT clears it first and sets
	 * it once the transforms are done.
	 */
	private String pltData;
	private ParmUtil getParam=new ParmUtil();
	/**
	 * isSetOk is false from a force or test command until SLEEP_OVER, and while false cut taps are
	 * ignored and force values are not sent; isRunning stops a second progress dialog and delay
	 * from starting while one is running.
	 */
	private boolean isSetOk=true,isRunning=false;
	private ProDialogView proDialog=new ProDialogView();
	private CommonTool getComm;
	private ServerReturnErrorUtil showError;
	private ServerDataRequestUtil getNewOrder=new ServerDataRequestUtil();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//设置问题，键盘不影响界面
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设置屏幕常量
		setContentView(R.layout.activity_circle);
		// initParm must run first because it creates getComm and mHandler, which getParm and the
		// receiver registered last both use.
		initParm();
		initView();
		// A reply holding V, F and ';' is parsed in handleMachineData and fills the force field.
		getParm();
		registerBoradcastReceiver();
	}
	private void getParm(){
		if(ParmUtil.isConnectWifi||ParmUtil.isConnectBle){
			getComm.sendCmd("GETVF;");
		}
	}
	private void initParm(){
		appPathstr=getFilesDir().toString();
		CrashHandler.getInstance().init(getApplicationContext(),this);//异常捕获
		StatusBarUtil.setRootViewFitsSystemWindows(this,true);
		StatusBarUtil.setTranslucentStatus(this);
		showError=new ServerReturnErrorUtil(this);
		getComm=new CommonTool(this);
		mHandler=new MyHandler(this);
		mContext=getApplicationContext();
		new ReceiverDevicesThread(mHandler);
		getComm.hideInput();
	}
	private void initView() {
		ed_force=findViewById(R.id.ed_force);
		bt_test=findViewById(R.id.bt_test);
		bt_force_add=findViewById(R.id.bt_force_add);
		bt_force_less=findViewById(R.id.bt_force_less);
		layout_back=findViewById(R.id.layout_back);
		ed_input=findViewById(R.id.ed_input);
		bt_cut=findViewById(R.id.bt_cut);
		tv_show_diameter=findViewById(R.id.tv_show_diameter);
		bt_test.setOnClickListener(this);
		bt_force_add.setOnClickListener(this);
		bt_force_less.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		bt_cut.setOnClickListener(this);
		// Tapping the force field opens showInputForceDialog rather than a keyboard.
		ed_force.setOnClickListener(this);
		ed_force.setInputType(InputType.TYPE_NULL);//屏蔽输入法，放在setText前面
		ed_input.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int i1, int i2, int i3) {
			}
			@Override
			public void onTextChanged(CharSequence s, int i1, int i2, int i3) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				try{
				// diameter keeps the text as typed, which is shown as D. ArcConfig gets half of
				// it, so "80" becomes 40.0. Empty or non-numeric input leaves
				// getPltData null.
				diameter=ed_input.getText().toString().trim();
				tv_show_diameter.setText("D = "+diameter+" mm");
				getPltData=null;
				if((diameter==null)||(diameter.length()==0)){
					return;
				}
				ArcConfig arc = new ArcConfig(Double.parseDouble(diameter)/2);
				getPltData=arc.arclist();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Catches Bluetooth link up and down events; onDestroy unregisters this receiver.
	 */
	private void registerBoradcastReceiver(){
		IntentFilter stateChangeFilter = new IntentFilter();
		stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);// ACTION_ACL_DISCONNECTED连接断开
		stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);// ACTION_ACL_CONNECTED 连接成功
		registerReceiver(stateChangeReceiver, stateChangeFilter);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_test:
			// isSetOk blocks a second test until SLEEP_OVER; true is passed on to getComm.onDelay
			// to mark this as the test case.
			if(((ParmUtil.isConnectWifi)||(ParmUtil.isConnectBle))&&(isSetOk)){
				getComm.sendCmd("THCT;");
				isSetOk=false;
				sendForceDelay(true);
			}
			break;
		case R.id.bt_cut:
			// Cutting needs arc data built from a valid diameter first.
			if(getPltData!=null&&getPltData.length()>0){
				handleClickCutModel();
			}else{
				getComm.showText(getString(R.string.tip_input_empty));
			}
			break;
		case R.id.bt_force_add:
			if((ParmUtil.isConnectBle)||(ParmUtil.isConnectWifi)){
				changeForce(true);
			}
			break;
		case R.id.bt_force_less:
			if((ParmUtil.isConnectBle)||(ParmUtil.isConnectWifi)){
				changeForce(false);
			}
			break;
		// Picks one of two screens by product type, the same choice as onKeyDown makes for the
		// back key.
		case R.id.layout_back:
			Intent intent;
			if(getParam.getTypeProduct()==ParmUtil.TYPE_COMPUTER){
				intent=new Intent(this,CustomPLT2Activity.class);
			}else{
				intent=new Intent(this,CustomPLT1Activity.class);
			}
			startActivity(intent);
			finish();
			break;
		case R.id.ed_force:
			showInputForceDialog(v);
			break;
		default:
			break;
		}
	}
	/**
	 * Writes msg in pieces of at most 3072 characters so long text is not cut short by one Log
	 * call; a 7000-character message gives pieces of 3072, 3072 and 856. Nothing is logged when
	 * tag or msg is null or empty.
	 */
	public static void logE(String tag,String msg){//输出日志
		int segmentSize=3*1024;
		if((tag==null||tag.length()==0
				||msg==null||msg.length()==0))
			return ;
		int length=msg.length();
		if(length<=segmentSize)
			Log.e(tag,msg);
		else{
			while(msg.length()>segmentSize){
				String logContent=msg.substring(0,segmentSize);
				msg=msg.substring(segmentSize);
				Log.e(tag,logContent);
			}
			Log.e(tag,msg);
		}
	}

	private TextView tv_show_diameter;
	private String getPltData, diameter;
	/**
	 * Scratch list for requestPltData, holding the cut history without its last entry.
	 */
	private List<String> ListTemp=new ArrayList<String>();
	private BroadcastReceiver stateChangeReceiver= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// only the cutter's own link counts, not a headset or any other device
			if (ParmUtil.device == null || !ParmUtil.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
				return;
			}
			// Both events only post a message, so the flag change and toast happen in MyHandler,
			// which ignores them after onDestroy.
			if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				Message msg=new Message();
				msg.what=ParmUtil.BLE_CLOSE;
				mHandler.sendMessage(msg);
			} else if(action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)){
				Message msg=new Message();
				msg.what=ParmUtil.BLE_CONNECTED;
				mHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Cleared in onDestroy so MyHandler drops any message still queued.
	 */
	private boolean isInpage=true;
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler{
		String backData;
		private WeakReference<CircleActivity> mWeakReference;
		public MyHandler(CircleActivity activity){
			this.mWeakReference=new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if ((mWeakReference.get() == null)) {
				return;
			}
			if(!isInpage)
				return ;
            switch (msg.what) {
				case ParmUtil.BLE_CLOSE:
					ParmUtil.isConnectBle=false;
					getComm.showText(getString(R.string.tip_ble_close));
					break;
				case ParmUtil.BLE_CONNECTED:
					ParmUtil.isConnectBle=true;
					getComm.showText(getString(R.string.tip_ble_connected));
					break;
				case ParmUtil.REC_MACHINE_DATA:
					backData=(String)msg.obj;
					if(backData!=null){
						handleMachineData(backData);
					}
					break;
				// End of the delay started by sendForceDelay: closes its dialog and lets force,
				// test and cut actions through again.
				case ParmUtil.SLEEP_OVER:
					if((proDialog!=null)&&(proDialog.isShowing())){
						if(proDialog.isShowing())
							proDialog.cancel();
					}
					{
						isSetOk=true;
						isRunning=false;
					}
					break;
				// Posted by handlePLT only after file1 is written and closed, so the whole file
				// exists before it is sent.
				case ParmUtil.SEND_FILE_DATA:
					String sendPath=appPathstr+"/file1";
					getParam.sendFileToMachine(sendPath,CircleActivity.this);
					break;
				case ParmUtil.GET_PLT_DATA:
					backData=(String) msg.obj;
					if(backData!=null){
						handleGetPltDataBackData(backData);
					}
					break;
				// These three error cases close the request dialog opened in requestPltData and
				// show a matching message.
				case ParmUtil.ERROR_NETWORK:
					if((proDialog!=null)&&(proDialog.isShowing())){
						proDialog.cancel();
					}
					getComm.showText(getString(R.string.error_networt));
					break;
				case ParmUtil.ERROR_CONNECT_SERVER:
					if((proDialog!=null)&&(proDialog.isShowing())){
						proDialog.cancel();
					}
					getComm.showText(getString(R.string.error_connt_server));
					break;
				case ParmUtil.SOCKET_TIME_OUT:
					if((proDialog!=null)&&(proDialog.isShowing())){
						proDialog.cancel();
					}
					getComm.showText(getString(R.string.response_timeout));
					break;
            }
        }
	}
	/**
	 * Turns the arc text into the cut data: points are shifted so the smallest X and Y become 0
	 * and mirrored on both axes, and for phone products X and Y are swapped. The result is
	 * reloaded and then either centered or moved by Offset3mm. The parameter hides the pltData
	 * field of the same name.
	 */
	private void handlePLT(String pltData){
		this.pltData="";
		getPlt.ReadFiletoPoint(pltData);
		getPlt.GetPointMinMax();
		getPlt.OffsetOrigin(getPlt.iMinX,getPlt.iMinY);
		if(getParam.getTypeProduct()==ParmUtil.TYPE_PHONE){
			getPlt.DataMirror(0,1);
			getPlt.DataMirror(1,0);
			getPlt.ExChangeXY();				 						
			getPlt.ReadFiletoPoint(getPlt.OutputMiddlePLTData());//修改方式后移动后再复制到工作数据中
			// The typed diameter is compared with 174 here and 114 for other products.
			// Above the limit, or with centering off, the 3 mm offset is used instead.
			if(getParam.getCentertShowState()&&(Double.parseDouble(diameter)<174)){//控制弧形填充的对中处理
				getPlt.OffsetCenter(getPlt.MaxXLenght,getPlt.MaxYLenght,1,true);
			}else{
				getPlt.Offset3mm();
			}
		}else{
			getPlt.DataMirror(0,1);
			getPlt.DataMirror(1,0);
			getPlt.ReadFiletoPoint(getPlt.OutputMiddlePLTData());//修改方式后移动后再复制到工作数据中
			// Same rule with the 114 limit; here OffsetCenter gets the lengths in the other order
			// and false.
			if(getParam.getCentertShowState()&&(Double.parseDouble(diameter)<114)){
				getPlt.OffsetCenter(getPlt.MaxYLenght,getPlt.MaxXLenght,1,false);
			}else{
				getPlt.Offset3mm();
			}							
		}
		this.pltData=getPlt.OutputNowPLTData();
		String sendPath=appPathstr+"/file1";
		// file1 is deleted and rewritten in full; getBytes uses the platform default charset.
		File fs=new File(sendPath);
		if(fs.exists()){
			fs.delete();
		}
		try {
			FileOutputStream os = new FileOutputStream(fs);
			os.write(this.pltData.getBytes());
			os.close();
			Message msg=new Message();
			msg.what=ParmUtil.SEND_FILE_DATA;
			mHandler.sendMessage(msg);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			// A failed write shows the failure text and posts no send message.
			getComm.showText(getString(R.string.show_state50));
		} catch (IOException e1) {
			e1.printStackTrace();
			getComm.showText(getString(R.string.show_state50));
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isInpage and removeCallbacksAndMessages together keep late messages from touching the
		// finished screen; the receiver registered in onCreate is released here.
		if(proDialog!=null&&proDialog.isShowing()){
			proDialog.cancel();
			proDialog=null;
		}
		isInpage=false;
        mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(stateChangeReceiver);
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back returns to the same screen that layout_back picks, and the event is consumed.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent;
			if(getParam.getTypeProduct()==ParmUtil.TYPE_COMPUTER){
				intent=new Intent(this,CustomPLT2Activity.class);
			}else{
				intent=new Intent(this,CustomPLT1Activity.class);
			}
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
        // Any orientation request, whatever its value, is replaced by portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制竖屏
	}
	/**
	 * The dialog's buttons dismiss through this field, so they act on the newest dialog built.
	 */
	private AlertDialog tempDialog;
	private void showInputForceDialog(View v){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View dialogView = inflater.inflate(R.layout.input_force_dialog, null);
		builder.setView(dialogView);
		final EditText ed_in_force=dialogView.findViewById(R.id.ed_in_force);
		Button bt_cancel=dialogView.findViewById(R.id.bt_cancel);
		Button bt_ok=dialogView.findViewById(R.id.bt_ok);
		bt_cancel.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				tempDialog.dismiss();
			}
		});
		bt_ok.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				tempDialog.dismiss();
				getComm.hideInput();
				String sForce=ed_in_force.getText().toString().trim();
				// Empty input closes the dialog without changing or sending anything.
				if((sForce!=null)&&(sForce.length()>0)){
					ed_force.setText(sForce);
					sendEditTextForce(sForce);
				}
			}
		});
		tempDialog=builder.create();
		tempDialog.setView(dialogView, 0, 0, 0, 0);
		ed_in_force.setFocusable(true);
		ed_in_force.setFocusableInTouchMode(true);
		ed_in_force.requestFocus();
		// The keyboard is requested after 200 ms from the Timer's own thread, giving the dialog
		// time to show and the field time to take focus.
		Timer timer=new Timer();
		timer.schedule(new TimerTask(){
			public void run(){
				InputMethodManager ipManager=(InputMethodManager) ed_in_force.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				ipManager.showSoftInput(ed_in_force,0);
				// ends the Timer's thread
				timer.cancel();
			}
		},200);
		tempDialog.show();
	}
	private void sendEditTextForce(String sendForce){
		// Without a link the field goes back to 0 and the message names the link type that
		// getBleState selects.
		if((!ParmUtil.isConnectBle)&&(!ParmUtil.isConnectWifi)){
			ed_force.setText("0");
			ed_force.setSelection(ed_force.length());
			if(getParam.getBleState()){
				getComm.showText(getString(R.string.tip_ble_disconnect));
			}else{
				getComm.showText(getString(R.string.tip_wifi_disconnect));
			}
		}else{
			// If a delay is still pending the typed value shows in the field but is not sent;
			// sendForceDelay starts no second dialog while isRunning is true.
			if(isSetOk){
				// plus and minus step on from the force sent here
				ParmUtil.nowForce = sendForce;
				String sendData="THCF"+sendForce+";";
				getComm.sendCmd(sendData);
			}
			sendForceDelay(false);
		}
	}
	private int forceNum=0;
	/**
	 * Steps ParmUtil.nowForce by 10 and sends it. Starting from a multiple of 10 the value stays
	 * between 10 and 1000: 1000 stays 1000, 20 becomes 10 and 10 stays 10. Nothing is sent while
	 * isSetOk is false.
	 */
	private void changeForce(boolean flag){
		if(isSetOk){
			forceNum=Integer.parseInt(ParmUtil.nowForce);
			if(flag){
				if(forceNum<1000)
					forceNum=forceNum+10;
			}else{
				if(forceNum>10)
					forceNum=forceNum-10;
			}
			ParmUtil.nowForce=String.valueOf(forceNum);
			ed_force.setText(ParmUtil.nowForce);
			ed_force.setSelection(ed_force.length());
			String sendData="THCF"+ParmUtil.nowForce+";";
			getComm.sendCmd(sendData);
		}
		sendForceDelay(false);
	}
	/**
	 * Needs a live link; sets isSetOk false and, if no delay is running, shows a progress dialog
	 * and hands mHandler to getComm.onDelay, whose end is handled in the SLEEP_OVER case.
	 */
	private void sendForceDelay(boolean isTestForce){
		if((ParmUtil.isConnectWifi)||(ParmUtil.isConnectBle)){
			isSetOk=false;
			if(!isRunning){
				proDialog.init(this,"......",false);
				proDialog.start();
				getComm.onDelay(mHandler,isTestForce);
				isRunning=true;
			}
		}
	}
	/**
	 * Shows the diameter for confirmation; only the positive button goes on to requestPltData.
	 */
	private void showTipDialog(){
		final CommonDialog dialog = new CommonDialog(this);
		dialog.setMessage(getString(R.string.custom_tip4)+"\r\n\r\nD="+diameter+"mm").setTitle(getString(R.string.tip))
				.setOnClickBottomListener(new OnClickBottomListener() {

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
	 * Remaining uses, parsed in handleClickCutModel; handleGetPltDataBackData lowers this same
	 * value by one after a successful reply.
	 */
	private int usableNum=0;
	/**
	 * Runs a chain of checks (idle, linked, click pace, matched user) before the confirmation
	 * dialog; a tap while isSetOk is false is ignored with no message.
	 */
	private void handleClickCutModel(){
		if(isSetOk){
			if((ParmUtil.isConnectWifi)||(ParmUtil.isConnectBle)){
				// Goes on only when isFastClick returns true; false shows the too-fast message.
				if(getParam.isFastClick()){
					if(!ParmUtil.isNowMatchUser){
						getComm.showText(getString(R.string.tip_no_match_machine));
					}else{
						try{
							usableNum=Integer.parseInt(getParam.getUsable());
							// Warns when 1 to 10 uses remain in the use-version mode, and only at
							// exactly 1 otherwise.
							if(getParam.getUseVersionState()){
								if((usableNum<11)&&(usableNum>0)){
									getComm.showText(getString(R.string.show_state78)+String.valueOf(usableNum)+getString(R.string.show_state46));
								}
							}else{
								if((usableNum<2)&&(usableNum>0)){
									getComm.showText(getString(R.string.show_state82)+String.valueOf(usableNum)+getString(R.string.show_state45));
								}
							}
						}catch (Exception e){

						}
						// Reached even when the usable count fails to parse; usableNum then keeps
						// its earlier value.
						showTipDialog();
					}
				}else{
					getComm.showText(getString(R.string.show_state80));//操作太快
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
	 * Records the cut before asking the server: the last history entry is dropped, the date and a
	 * fixed product label are appended, and all three lists are saved. The fixed category, brand
	 * and model are what the server is asked for.
	 */
	private void requestPltData(){
		String category="其它",brand="DIY",
				model="150-80-A",model_show="150-80-A";
		ListTemp.clear();
		ListTemp=getComm.removeListLast(getParam.getCutHistoryRecode());
		getParam.getCutHistoryRecode().clear();
		getParam.getCutHistoryRecode().addAll(ListTemp);//去除最后一条保存
		// Calendar.MONTH counts from 0, hence the +1; month and day are not zero-padded.
		Calendar cd=Calendar.getInstance();
		int year=cd.get(Calendar.YEAR);            //获取年月日
		int month=cd.get(Calendar.MONTH)+1;
		int day=cd.get(Calendar.DAY_OF_MONTH);
		String cutDate=String.valueOf(year)+"-"+String.valueOf(month)+"-"+String.valueOf(day);
		getParam.getCutTime().add(cutDate);
		// Gives the label 150-80-A<DIY>.
		String cutProduct=model_show+"<"+brand+">";
		getParam.getCutProduct().add(cutProduct);
		saveValueState();
		// This dialog stays up until the GET_PLT_DATA or an error case in MyHandler closes it.
		proDialog.init(this,getString(R.string.show_state35)+"...",false);
		proDialog.start();
		// The fourth argument is "1" in the use-version mode and "2" otherwise.
		if(getParam.getUseVersionState()){
			getNewOrder.getPltData(mHandler,getParam.getUser(),getParam.getToken(),"1",category,brand,model);
		}else{
			getNewOrder.getPltData(mHandler,getParam.getUser(),getParam.getToken(),"2",category,brand,model);
		}
	}
	private void saveValueState(){
		// Each file is rewritten only when its list is non-empty, so an empty list leaves the
		// earlier file in place. Entries are separated by "\r\n".
		if((getParam.getCutProduct()!=null)&&(getParam.getCutProduct().size()>0)){
			try {
				File fs=new File(appPathstr,"statistics");
				FileOutputStream os = new FileOutputStream(fs);
				OutputStreamWriter out=new OutputStreamWriter(os,"UTF-8");
				for(int i=0;i<getParam.getCutProduct().size();i++){
					out.write(getParam.getCutProduct().get(i));
					out.write("\r\n");
				}
				out.flush();
				out.close();
				os.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		if((getParam.getCutHistoryRecode()!=null)&&(getParam.getCutHistoryRecode().size()>0)){
			try {
				File fs=new File(appPathstr,"history");
				FileOutputStream os = new FileOutputStream(fs);
				OutputStreamWriter out=new OutputStreamWriter(os,"UTF-8");
				for(int i=0;i<getParam.getCutHistoryRecode().size();i++){
					out.write(getParam.getCutHistoryRecode().get(i));
					out.write("\r\n");
				}
				out.flush();
				out.close();
				os.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		if((getParam.getCutTime()!=null)&&(getParam.getCutTime().size()>0)){
			try {
				File fs=new File(appPathstr,"cut_time");
				FileOutputStream os = new FileOutputStream(fs);
				OutputStreamWriter out=new OutputStreamWriter(os,"UTF-8");
				for(int i=0;i<getParam.getCutTime().size();i++){
					out.write(getParam.getCutTime().get(i));
					out.write("\r\n");
				}
				out.flush();
				out.close();
				os.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	/**
	 * Closes the request dialog, then reads the reply's code. Code 100 with an ordinary data field
	 * counts as success and starts handlePLT; other codes except 107 do nothing.
	 */
	private void handleGetPltDataBackData(String backData){
		if(proDialog!=null&&proDialog.isShowing()){
			proDialog.cancel();
		}
		if(backData!=null){
			String data;
			try{
				JSONObject jsonObject= JSONObject.parseObject(backData);
				int code=jsonObject.getInteger("code");
				switch(code){
					case 100:
						data=jsonObject.getString("data");
						// The data field is compared as exact text, so any other wording or key
						// order counts as success.
						if(data.equals("{\"name\":\"getpltdata\",\"return\":\"file does not exist\"}")){//无文件
							getComm.showText(getString(R.string.error_model_unexit));
						}else if(data.equals("{\"name\":\"getpltdata\",\"return\":\"Insufficient Balance\"}")){//余额不足
							getComm.showText(getString(R.string.error_insufficient_downloads));
						}else{
                            // Only the use-version mode spends a use, and the stored count is
                            // saved as text.
                            if(getParam.getUseVersionState()){
                                usableNum=usableNum-1;
                                getParam.setUsable(String.valueOf(usableNum));
                            }
							// The cut uses the arc text built from the typed diameter, not
							// anything in the reply.
							handlePLT(getPltData);
						}
						break;
					case 107:
						getComm.showText(getString(R.string.error_long_distance_login));
						break;
					default:
						break;
				}
			}catch (Exception e){
				// Any exception, from parsing, a missing field or handlePLT itself, shows the same
				// failure text.
				getComm.showText(getString(R.string.show_state50));
			}
		}
	}
	/**
	 * Tests the reply against each pattern in turn, so one reply can set off more than one branch.
	 */
	private void handleMachineData(String backData){
		if("BREAK;".equals(backData)){
			ParmUtil.isConnectWifi=false;
			getComm.showText(getString(R.string.tip_wifi_close));
		}
		// For "V200;F80;" speed is the text from after V to the first ';', "200", and force runs
		// from after F to before the last character, "80".
		if((backData.indexOf("V")!=-1)&&(backData.indexOf("F")!=-1)&&(backData.indexOf(";")!=-1)){//能获取返回index，否则返回-1
			String getSpeed=backData.substring(backData.indexOf("V")+1, backData.indexOf(";"));
			String getForce=backData.substring(backData.indexOf("F")+1,backData.length()-1);
			ParmUtil.nowForce=getForce;
			ParmUtil.nowSpeed=getSpeed;
			ed_force.setText(getForce);
			ed_force.setSelection(ed_force.length());
		}
		// Any reply containing FAIL or OK, not only the exact words, shows its message.
		if("FAIL;".equals(backData)||(backData.indexOf("FAIL")!=-1)){
			getComm.showText(getString(R.string.show_state50));
		}
		if("OK;".equals(backData)||(backData.indexOf("OK")!=-1)){
			getComm.showText(getString(R.string.show_state52));
		}
	}
	@Override
	public boolean isBaseOnWidth() {
		return false;//使用高作为基准尺寸
	}
	@Override
	public float getSizeInDp() {
		return 750;
	}
}
