/*
 * Screen where the user enters a new password twice and sends it to the server. When the two
 * trimmed fields match and are non-empty, ServerDataRequestUtil.setUserPass is called, and its
 * reply or failure arrives as a Message on MyHandler. A reply code of 100 stores the password,
 * resets the saved tokens to "0" and opens LoginActivity. A code of 107 shows a server error text.
 * The screen also listens for Bluetooth link changes of ParmUtil.device and updates static
 * connection flags that other screens share. Both the back button and the back key return to
 * ClassifyActivity with an "id" extra of 2. It extends AppCompatActivity rather than BaseActivity,
 * so no language switching runs here.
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

public class ChangePassActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener{

	private final 		String TAG = "ChangePass";
	
	private Button bt_ok;
	private Button	bt_back;
	private EditText ed_pass;
	private EditText ed_pass_ok;
	/**
	 * Kept in a field because handleChangePass saves this value only after the server accepts it.
	 */
	private String pass;
	private String passok;
	
	private Context						mContext;	
	/**
	 * Sends the request and posts its outcome to mHandler.
	 */
	private ServerDataRequestUtil		getNewOrder	=new ServerDataRequestUtil();	
	private MyHandler 					mHandler;
	private	ParmUtil					getParam	=new ParmUtil();
	/**
	 * Cleared in onDestroy; the handler ignores every message once it is false.
	 */
	private boolean						isInpage 	=true;	  
	private ProDialogView				proDialog	=new ProDialogView(); 
	private ServerReturnErrorUtil		showError;
	private CommonTool					getComm;
	
	
	
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) { 
	       super.onCreate(savedInstanceState);      
	       // Keeps the keyboard hidden on entry and pans the window instead of resizing it when
	       // the keyboard opens.
	       getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		   getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持亮屏
           // requestWindowFeature must run before setContentView, or Android throws.
           requestWindowFeature(Window.FEATURE_NO_TITLE);
           setContentView(R.layout.activity_change_pass);
           // initParm must run before registerBoradcastReceiver, because the receiver posts to
           // mHandler, which initParm creates.
           initParm();
           initView();
           registerBoradcastReceiver();//注册蓝牙监听广播
    }  	   
	
	private 	void initParm(){		
		//异常管理者
	 	CrashHandler.getInstance().init(getApplicationContext(),this);
	 	
	 	StatusBarUtil.setRootViewFitsSystemWindows(this, true);
		StatusBarUtil.setTranslucentStatus(this);
		getComm=new CommonTool(this);
		mHandler=new MyHandler(this);		
		showError=new ServerReturnErrorUtil(this);
		// The application context is later used for the shared-preference writes in
		// handleChangePass.
		mContext=getApplicationContext();
		
	}
	private 	void initView(){
		bt_ok=this.findViewById(R.id.bt_change_ok);	
		
		bt_back=this.findViewById(R.id.bt_change_back);
		
		ed_pass=this.findViewById(R.id.ed_change_pass);
		ed_pass_ok=this.findViewById(R.id.ed_change_passok);
		
		bt_ok.setOnClickListener(this);
		bt_back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.bt_change_back:
			Bundle bundle = new Bundle();
			// The same "id" extra of 2 is sent by onKeyDown, so both exits land ClassifyActivity
			// in the same state.
			bundle.putInt("id", 2);			
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(v.getContext(), ClassifyActivity.class);
			v.getContext().startActivity(intent);
			finish();
			break;	
			
		case R.id.bt_change_ok:
	        handlerChangePass();
			break;		
		default:
			break;
		}
	}
	
	//设置密码
	private void handlerChangePass(){
		pass=ed_pass.getText().toString().trim();
		passok=ed_pass_ok.getText().toString().trim();
		// Both values are trimmed, so " abc" and "abc" match, and input of only spaces becomes
		// empty and is rejected with show_state70.
		if (pass.equals(passok) && pass.length()>0){
			proDialog.init(this,getString(R.string.show_state35)+"...",true);
			proDialog.start();
			// The version state only chooses "1" or "2" as the third argument; the user, token and
			// password are the same in both calls.
			if (getParam.getUseVersionState()){
				getNewOrder.setUserPass(mHandler, getParam.getUser(), getParam.getToken(),"1", pass);
			}else{
				getNewOrder.setUserPass(mHandler, getParam.getUser(), getParam.getToken(),"2", pass);
			}			
	    }else{
	    	getComm.showText( getString(R.string.show_state70));
	    }	  	           
	}
	
	/**
	 * It is an inner class, so it reads the activity's fields directly. The weak reference is used
	 * only as a null check before handling.
	 */
	private class MyHandler extends Handler {
        private String   backData;
        private WeakReference<ChangePassActivity>	mWeakReference;
        public MyHandler(ChangePassActivity act) {
               this.mWeakReference = new WeakReference<ChangePassActivity>(act);             
        }
        public void handleMessage(Message msg) { 
               super.handleMessage(msg);             
               if (mWeakReference.get() == null){        
                      return;        
               }     
               // Messages that arrive after onDestroy are dropped.
               if (isInpage){            
	               switch (msg.what) {    
	               case ParmUtil.SET_USER_PASS:             
	      				if (proDialog!=null && proDialog.isShowing()){
	    					proDialog.cancel();
	    				}
	    				backData = (String) msg.obj;
	    				// A null reply still dismisses the dialog but shows nothing.
	    				if (backData != null) {
	    					Log.i("SET_USER_PASS-->", backData);
		    			   	handleChangePass(backData);
	    				}
	    		        break;                    
	               // Each failure case dismisses the progress dialog first so the screen becomes
	               // usable again.
	               case ParmUtil.SOCKET_TIME_OUT: 
	       				if (proDialog!=null && proDialog.isShowing()){
	    					proDialog.cancel();
	    				}
		    			getComm.showText(getString(R.string.response_timeout));				     		
	       				break;	
	               case ParmUtil.ERROR_CONNECT_SERVER:
	       				if (proDialog!=null && proDialog.isShowing()){
	    					proDialog.cancel();
	    				}
		    					//连接服务器错误	    					
		    			getComm.showText(getString(R.string.error_connt_server));						   
	       				break;
	               case ParmUtil.ERROR_NETWORK:
	       				if (proDialog!=null && proDialog.isShowing()){
	    					proDialog.cancel();
	    				}						
						getComm.showText(getString(R.string.error_networt));						
	       				break;
	               case ParmUtil.BLE_CONNECTED:
	           			// Static flag, so the connection state is visible to other screens.
	           			ParmUtil.isConnectBle=true;
	           			getComm.showText(getString(R.string.tip_ble_connected));
	           			break;//ble连拉成功
	           		case ParmUtil.BLE_CLOSE:
	           			ParmUtil.isConnectBle=false;
	           			getComm.showText(getString(R.string.tip_ble_close));                			
	           			break;
	           		case ParmUtil.REC_MACHINE_DATA:	
	           			backData = (String) msg.obj;
	           			// Only the exact string "BREAK;" clears the Wi-Fi flag; other machine data
	           			// is ignored here.
	           			if (backData.equals("BREAK;")) {
	           				ParmUtil.isConnectWifi=false;			           				
			    			getComm.showText(getString(R.string.tip_wifi_close));
		    			}
			    		break;			
	               }
               }	    
        } 
	}
	
	@Override
	public boolean isBaseOnWidth() {
		// Screen sizes are adapted against a design height of 750 dp rather than a width.
		return false;
	}
	@Override
	public float getSizeInDp() {
		return 750;
	}
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Any requested orientation is replaced with portrait.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	//处理修改密码返回
	private	void	handleChangePass(String backData){
		try{				
				JSONObject jsonObject = new JSONObject(backData);
				// A missing or non-numeric "code" throws JSONException, which is caught below and
				// shows show_state77. Codes other than 100 and 107 do nothing.
				int code = jsonObject.getInt("code");
				switch (code) {
				case 100:
					    ParmUtil.isSendAccoutSucc=false;
					    getParam.setPass(pass);					    
					    getParam.setSharedPreferences(mContext, "pass",pass);	
					    getComm.showText(getString(R.string.show_state76));
					    
					    // Both tokens are reset to "0" after the change, and LoginActivity is then
					    // opened, so the user signs in again with the new password.
					    getParam.setSharedPreferences(mContext, "token","0");					    
					    getParam.setSharedPreferences(mContext, "ytoken","0");
						
					    Intent intent = new Intent(this, LoginActivity.class);
				        startActivity(intent);
				        finish();
						break;				
				case 107:
					// A 107 reply without "errorCode" also ends in the JSONException handler.
					int errorCode=jsonObject.getInt("errorCode");
				    showError.showError(errorCode);
					break;		
				}
			} catch (JSONException e) {
				e.printStackTrace();	
				getComm.showText(getString(R.string.show_state77));
			} catch (NumberFormatException e) {
                e.printStackTrace();
            };
	}
	

	//监听 退出事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back button so the system back key leads to the same ClassifyActivity
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle bundle = new Bundle();
			bundle.putInt("id", 2);			
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(this, ClassifyActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
    }
	
	
	//方法部分***********************************************************************************
		private	BroadcastReceiver stateChangeReceiver =new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// only the cutter's own link counts, not a headset or any other device
				if (ParmUtil.device == null || !ParmUtil.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
					return;
				}
				// The action is checked only after the device test above, so events for other
				// devices never reach mHandler.
				if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
					Message message = new Message();  
					message.what=ParmUtil.BLE_CLOSE;
					mHandler.sendMessage(message); 					
					
	            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
	            	Message message = new Message();  
					message.what=ParmUtil.BLE_CONNECTED;
					mHandler.sendMessage(message); 
	            }
				 
			}
		};

	    /**
	     * Registered in onCreate and unregistered in onDestroy. These two calls must stay paired,
	     * because unregistering a receiver that is not registered throws IllegalArgumentException.
	     */
	    private 	void	registerBoradcastReceiver(){
			IntentFilter intentFilter =new IntentFilter();
			intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		    intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		    registerReceiver(stateChangeReceiver, intentFilter);
		}
	
	
	
	
	//注销
	@Override	
	protected void	onDestroy(){		
		super.onDestroy();		
	 	if (proDialog!=null && proDialog.isShowing()){
	 			proDialog.cancel();
	 			// The dialog is nulled only when it was still showing; otherwise the reference is
	 			// kept.
	 			proDialog=null;
	 	}	 	
		isInpage=false;		
		// Drops any queued messages so nothing runs on this activity after it is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(stateChangeReceiver); //销毁时取消注册
	}
}
