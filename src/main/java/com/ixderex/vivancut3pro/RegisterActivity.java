/*
 * Runs the registration screen. It checks the typed account fields, asks the server for a captcha
 * image and uid, and shows them in a dialog. It then sends the typed captcha with the saved fields
 * to register the user. Server replies come back as messages to MyHandler, which closes the
 * progress dialog and sends the JSON to handlerRegisterCode or handleRegisterUserData. A broadcast
 * receiver turns Bluetooth ACL events for ParmUtil.device into handler messages. The isInpage flag
 * and onDestroy cleanup stop late messages from reaching a finished screen.
 */
package com.ixderex.vivancut3pro;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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
 * @Description: 注册界面
 */

public class RegisterActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener{

    private final String TAG = "Register";
    /**
     * Gives the version flag that picks the "1" or "2" argument for server calls, and stores the
     * credentials after a successful registration.
     */
    private ParmUtil getParam = new ParmUtil();
    private Context mContext;
    private Button bt_register;
    private Button bt_scan;
    private Button bt_back;
    private EditText ed_user;
    private EditText ed_name;
    private EditText ed_phone;
    private EditText ed_key;
    private EditText ed_pass;
    private EditText ed_passok;
    /**
     * These six values are copied from the inputs only when register is tapped. The captcha dialog
     * and the success handler read these copies, not the live text fields.
     */
    private String user;
    private String name;
    private String phone;
    private String key;
    private String pass;
    private String passok;
    /**
     * Set from the code-100 captcha reply and sent back with the typed captcha. It stays null
     * until the first captcha reply succeeds.
     */
    private String uid;
    /**
     * Server replies and Bluetooth events all arrive here. It is created in initParm, so nothing
     * may post to it before onCreate has run that step.
     */
    private MyHandler mHandler;                                 //创建消息处理器对象
    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
    private ProDialogView proDialog = new ProDialogView();
    private CommonTool getComm;
    private boolean isClick = false;
    /**
     * onActivityResult checks this value to pick out the scanner's reply.
     */
    private static final int REQUEST_CODE_SCAN = 0;             //扫描二维码
    /**
     * Holds the captcha dialog shown last. Each showUidInputDialog call replaces it, and the
     * dialog's button and image listeners dismiss whatever is stored here when they run.
     */
    private AlertDialog  alertDialog;
    /**
     * Cleared in onDestroy. MyHandler ignores every message while it is false.
     */
    private boolean isInpage = true;
    private ServerReturnErrorUtil showError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);        //进入页面时隐藏软键盘，弹出时平移页面
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // This feature request must come before setContentView, or the window rejects it.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);             //取消标题栏
        setContentView(R.layout.activity_register);
        initParm();                                                     //初始化参数
        InitView();                                                     //初始化组件
        // The receiver forwards events to mHandler, so it is registered only after initParm has
        // created the handler.
        registerBoradcastReceiver();                                    //注册广播接收者
    }

    /*
     * 初始化参数
     * */
    private void initParm(){
        CrashHandler.getInstance().init(getApplicationContext(),this);     //初始化异常崩溃
        StatusBarUtil.setRootViewFitsSystemWindows(this,true);      //设置状态栏铺满全屏
        StatusBarUtil.setTranslucentStatus(this);                   //设置全透明
        getComm = new CommonTool(this);                         //获取通用对象
        // The handler keeps this activity only through a weak reference.
        mHandler=new MyHandler(this);                               //传参
        showError = new ServerReturnErrorUtil(this);
        // The application context is what handleRegisterUserData passes when saving the
        // credentials to shared preferences.
        mContext = getApplicationContext();
    }

    /*
     * 初始化组件
     * */
    private void InitView(){
        //1-获取组件
        bt_register = findViewById(R.id.bt_register);
        bt_scan = findViewById(R.id.bt_scan);
        bt_back = findViewById(R.id.bt_back);
        ed_user = findViewById(R.id.ed_user);
        ed_name = findViewById(R.id.ed_name);
        ed_phone = findViewById(R.id.ed_phone);
        ed_key = findViewById(R.id.ed_key);
        ed_pass = findViewById(R.id.ed_pass);
        ed_passok = findViewById(R.id.ed_passok);
        //2-添加事件
        bt_register.setOnClickListener(this);
        bt_scan.setOnClickListener(this);
        bt_back.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or a null intent leaves the key field unchanged.
        if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The scanner returns its decoded text in the "result" extra. It replaces
                    // whatever was typed in the key field.
                    String content = data.getStringExtra("result");
                    ed_key.setText(content);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch is chosen by the id of the button that was tapped.
        switch (v.getId()){
            case R.id.bt_register:                              //注册
                handlerRegister();
                break;
            case R.id.bt_scan:                                  //扫描二维码
                //跳转到二维码扫描界面
                Intent scanIntent = new Intent(this,CaptureActivity.class);
                // The scan result comes back through onActivityResult with REQUEST_CODE_SCAN.
                startActivityForResult(scanIntent,REQUEST_CODE_SCAN);
                break;
            case R.id.bt_back:                                  //返回登录页面
                // Both this button and the hardware back key start LoginActivity and finish this
                // screen.
                Intent loginIntent = new Intent(this,LoginActivity.class);
                startActivity(loginIntent);
                finish();
                break;
        }
    }

    /*
     * 展示验证码图片和输入框
     * */
    private void showUidInputDialog(String data){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_show_img, null);
        builder.setView(view);

        ImageView ItemImage = view.findViewById(R.id.ItemImage);
        final EditText edittext = view.findViewById(R.id.edittext);
        final Button positiveButton = view.findViewById(R.id.positiveButton);
        final Button negativeButton = view.findViewById(R.id.negativeButton);

        //将字符串转换成图片
        String imgData="";
        // The image arrives as a data URI. Stripping the "data:image/png;base64," prefix leaves
        // only the Base64 payload to decode. If decoding throws, the error is logged and the
        // dialog still opens with an empty image.
        try{
            imgData=data.replace("\r\n", "");
            imgData=data.replace("data:image/png;base64,", "");             //解码字符串
            byte[] decodedString = Base64.decode(imgData, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ItemImage.setImageBitmap(decodedByte);
        }catch (Exception e){
            Log.e("error==",e.toString()+imgData);
        }

        //点击图片重新获取验证码
        ItemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();                                     //隐藏对话框

                proDialog.init(RegisterActivity.this,getString(R.string.show_state35)+"...",true);   //设置属性
                proDialog.start();              //启动线程

                // A true flag sends "1" and a false one sends "2". All three server calls in this
                // class use the same choice.
                if(getParam.getUseVersionState()){
                    getNewOrder.getRegisterCode(mHandler,user,"1");                 //获取注册验证码
                }else{
                    getNewOrder.getRegisterCode(mHandler,user,"2");                 //获取注册验证码
                }
            }
        });

        // This button only closes the dialog and hides the keyboard. It sends nothing.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();                      //关闭弹窗
                getComm.hideInput();
            }
        });

        // This button submits the captcha.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = edittext.getText().toString().trim();

                // A blank entry shows a toast and leaves the dialog open so the user can type
                // again.
                if (input == null || input.length() <= 0) {
                    getComm.showText(getString(R.string.tip_input_empty));
                } else {
                    alertDialog.dismiss();
                    getComm.hideInput();

                    proDialog.init(RegisterActivity.this,getString(R.string.show_state35)+"...",true);   //设置属性
                    proDialog.start();              //启动线程

                    if(getParam.getUseVersionState()){
                        // Sends the uid from the latest captcha reply, the typed code, and the
                        // fields saved at the register tap. The reply arrives as REGISTER_USER.
                        getNewOrder.registerUser(mHandler,user,"1",uid,input,name,
                                phone,key,pass);
                    }else{
                        getNewOrder.registerUser(mHandler,user,"2",uid,input,name,
                                phone,key,pass);
                    }
                }

            }
        });

        // show() both creates and displays the dialog. The result is stored so the listeners above
        // can dismiss it when they fire later.
        alertDialog = builder.show();
    }

    /*
     * 处理注册
     * */
    private void handlerRegister(){
        user = ed_user.getText().toString().trim();
        name = ed_name.getText().toString().trim();
        phone = ed_phone.getText().toString().trim();
        key = ed_key.getText().toString().trim();
        pass = ed_pass.getText().toString().trim();
        passok = ed_passok.getText().toString().trim();

        // Every field, including the confirmation, must be non-empty. This check runs first, so
        // two empty password fields never reach the equality test.
        if(user.isEmpty()||name.isEmpty()||phone.isEmpty()||key.isEmpty()||pass.isEmpty()||passok.isEmpty()){
            getComm.showText(getString(R.string.show_state71));      //请将信息填写完整
        }else if(!pass.equals(passok)){
            getComm.showText(getString(R.string.show_state70));      //密码不一致
        }else{
            //显示进度条
            proDialog.init(this,getString(R.string.show_state35)+"...",true);   //设置属性
            proDialog.start();              //启动线程

            if(getParam.getUseVersionState()){
                getNewOrder.getRegisterCode(mHandler,user,"1");                 //获取注册验证码
            }else{
                getNewOrder.getRegisterCode(mHandler,user,"2");                 //获取注册验证码
            }
        }
    }

    //固定屏幕方向不能切横屏，否则改变屏幕大小
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // The requested value is ignored, so every call locks the screen to portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean isBaseOnWidth() {
        // Returning false makes AndroidAutoSize scale from the screen height, with 750 dp below as
        // the design height.
        return false;
    }

    /*
     * 获取最接近目标屏幕的sizeInDp
     * */
    @Override
    public float getSizeInDp() {
        return 750;
    }


    /*
     * 处理注册uid
     * */
    private void handlerRegisterCode(String backData){
        // Code 100 carries the image and uid, and code 107 carries an errorCode. Any other code is
        // ignored without feedback.
        try {
            JSONObject jsonObject = new JSONObject(backData);
            int code = jsonObject.getInt("code");

            switch (code){      //根据接口的数据来执行操作
                case 100:       //如果是能够执行
                    // A missing "image" or "uid" key throws JSONException. The catch below turns
                    // that into the register-failed toast.
                    String imgData = jsonObject.getString("image");
                    // The uid is stored before the dialog opens, so a submit from that dialog
                    // sends it.
                    uid = jsonObject.getString("uid");
                    showUidInputDialog(imgData);
                    break;
                case 107:       //接口返回错误
                    int errorCode = jsonObject.getInt("errorCode");
                    showError.showError(errorCode);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            getComm.showText(getString(R.string.error_register_fails));
        }catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /*
     * 处理接收到注册信息
     * */
    private void handleRegisterUserData(String backData){
        try {
            JSONObject jsonObject = new JSONObject(backData);
            int code = jsonObject.getInt("code");

            switch (code){      //根据接口的数据来执行操作
                case 100:       //如果是能够执行
                    getComm.showText(getString(R.string.show_state69));  //注册成功
                    // The credentials are kept both in ParmUtil and in shared preferences under
                    // "user" and "pass" before the login screen opens.
                    getParam.setUser(user);                         //保存用户和密码
                    getParam.setPass(pass);
                    getParam.setSharedPreferences(mContext,"user",user);    //保存用户密码
                    getParam.setSharedPreferences(mContext,"pass",pass);    //保存用户密码
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
            break;
                case 107:       //接口返回错误
                    int errorCode = jsonObject.getInt("errorCode");
                    // Error code 3 gets its own incorrect-captcha toast. Other codes go to
                    // showError.
                    if(errorCode==3){
                        getComm.showText(getString(R.string.error_incorrect_verification_code));  //验证码错误
                    }else{
                        showError.showError(errorCode);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            getComm.showText(getString(R.string.error_register_fails));
        }catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key. Other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * 创建自定义Handler子类
     * */
    private class MyHandler extends Handler {
        private WeakReference<RegisterActivity> mWeakReference;
        /**
         * One field is reused by every case and overwritten by each message that carries data.
         */
        private String backData;

        public MyHandler(RegisterActivity activity) {
            mWeakReference = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message is dropped once the activity has been garbage collected.
            final RegisterActivity mActivity = mWeakReference.get();
            if (mActivity == null) {
                return;
            }

            // Every message type, Bluetooth ones included, is ignored after onDestroy.
            if(isInpage==true){
                switch (msg.what) {

                    case ParmUtil.BLE_CLOSE:      //蓝牙关闭
                        // The flag is static on ParmUtil, so the link state outlives this screen.
                        ParmUtil.isConnectBle = false;
                        getComm.showText(getString(R.string.tip_ble_close));     //蓝牙已关闭
                        break;

                    case ParmUtil.BLE_CONNECTED:         //蓝牙开启
                        ParmUtil.isConnectBle = true;
                        getComm.showText(getString(R.string.tip_ble_connected));    //蓝牙已连接
                        break;

                    case ParmUtil.REC_MACHINE_DATA:         //WiFi的数据
                        backData = (String) msg.obj;
                        // Only the exact text "BREAK;" marks a WiFi drop. Any other machine data
                        // is ignored here.
                        if (backData.equals("BREAK;")) {
                            ParmUtil.isConnectWifi = false;
                            getComm.showText(getString(R.string.tip_wifi_close));     //WiFi断开
                        }
                        break;

                    case ParmUtil.GET_REGISTER_CODE:         //获取用户注册的uid和图片
                        // Each server reply or network error closes the progress dialog first, so
                        // it never stays up after a response.
                        if(proDialog!=null&&proDialog.isShowing()){
                            proDialog.cancel();
                        }
                        backData = (String) msg.obj;
                        // A null reply is skipped without a message. The progress dialog has
                        // already closed.
                        if (backData != null) {
                            handlerRegisterCode(backData);
                        }
                        break;

                    case ParmUtil.REGISTER_USER:         //注册用户
                        if(proDialog!=null&&proDialog.isShowing()){
                            proDialog.cancel();
                        }
                        backData = (String) msg.obj;
                        Log.e("REGISTER_USER-->","接收到数据:" + backData);
                        if (backData != null) {
                            handleRegisterUserData(backData);
                        }
                        break;

                    case ParmUtil.ERROR_CONNECT_SERVER:        //连接服务器错误
                        if(proDialog!=null&&proDialog.isShowing()){
                            proDialog.cancel();
                        }
                        getComm.showText(getString(R.string.error_connt_server));
                        break;

                    case ParmUtil.SOCKET_TIME_OUT:     //服务器超时
                        if(proDialog!=null&&proDialog.isShowing()){
                            proDialog.cancel();
                        }
                        getComm.showText(getString(R.string.response_timeout));
                        break;

                    case ParmUtil.ERROR_NETWORK:        //无网络
                        if(proDialog!=null&&proDialog.isShowing()){
                            proDialog.cancel();
                        }
                        getComm.showText(getString(R.string.error_networt));
                        break;
                }
            }
        }
    }

    /**
     * 注册广播接受者
     */
    private void registerBoradcastReceiver(){
        // The filter covers only ACL connect and disconnect events. The receiver then discards
        // events for any device except ParmUtil.device.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);    //蓝牙断开
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);       //蓝牙连接
        //注册广播接收者
        registerReceiver(stateChangeReceiver, intentFilter);
    }

    /*
     * 定义广播接收者的类，接收与蓝牙相关的操作
     * */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // only the cutter's own link counts, not a headset or any other device
            if (ParmUtil.device == null || !ParmUtil.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                return;
            }
            // The event is posted to the handler, so the toast and flag update run on the
            // handler's thread and pass the isInpage gate.
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {           //蓝牙断开
                Message msg = new Message();
                msg.what = ParmUtil.BLE_CLOSE;
                mHandler.sendMessage(msg);
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {       //蓝牙连接
                Message msg = new Message();
                msg.what = ParmUtil.BLE_CONNECTED;
                mHandler.sendMessage(msg);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is cancelled, and the field cleared, only if it is still showing.
        if (proDialog != null && proDialog.isShowing()) {          //如果显示则关闭
            proDialog.cancel();
            proDialog=null;
        }
        isInpage = false;                                           //页面退出，不处理数据
        // This drops all pending messages. Any message posted afterwards is still ignored because
        // isInpage is now false.
        mHandler.removeCallbacksAndMessages(null);
        // Matches the registration made in onCreate, so the receiver stops calling the handler
        // after this screen ends.
        unregisterReceiver(stateChangeReceiver);                    //取消注册
    }
}
