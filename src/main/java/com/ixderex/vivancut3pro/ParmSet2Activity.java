/*
 * Settings screen for a cutting device: it loads two numeric fields and six toggles from ParmUtil,
 * edits and saves them, and runs a dialog to unbind the device's user. onCreate wires things up in
 * order: a CommonTool and a MyHandler, then the views with their saved values, then a "DEVID;"
 * query if a link is up, then a Bluetooth connection receiver. Device replies reach MyHandler and
 * then handleMachineData, which fills id and bind_user for showPasswordDialog and reacts to the
 * unbind result. Receiver events for ParmUtil.device become handler messages that update
 * ParmUtil.isConnectBle. Leaving by OK, the back button or the hardware back key opens
 * ClassifyActivity with id 1 and finishes this screen.
 */
package com.ixderex.vivancut3pro;

import android.app.AlertDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.jessyan.autosize.internal.CustomAdapt;

public class ParmSet2Activity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
    private Button bt_back,bt_ok,bt_reset_user,bt_scale;
    private CheckBox cb_sort,cb_rotate,cb_180center,cb_auto_pad_past,cb_xmirror,cb_ymirror;
    private Context mContext;
    private CommonTool getComm;
    private boolean isEnterError1=false;
    private boolean isEnterError2=false;  //是否输入错误前进距离
    private boolean isEnterError3=false;  //是否输入错误间隔
    private EditText ed_ag, ed_cs;
    /**
     * Holds the agNum/csNum values and the toggle states; the toggle getters are read both when
     * loading views and in onClick, so they decide what each checkbox shows.
     */
    private ParmUtil getParam = new ParmUtil();
    private MyHandler mHandler;
    /**
     * Only true in this class, so MyHandler always handles messages while this screen exists.
     */
    private boolean isInpage = true; //用于此页面是否需要进行过度页面的重连导致的数据接收，例如蓝牙连接的提示
    /**
     * id and bind_user are filled from device replies and shown by showPasswordDialog; they stay
     * null until the device answers.
     */
    private String id,bind_user,pass;

    /**
     * Assigned from builder.show() so the dialog's button listeners, which only run after showing,
     * can dismiss it.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //软键盘始终隐藏，页面平移
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        //页面高亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must come before setContentView, or Android throws because content
        // has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setContentView(R.layout.activity_parmset2);
        // initParm must run first: initView reads mContext, and getState uses getComm.
        initParm();
        initView();
        getState();
        registerBoradcastReceiver();  //注册蓝牙断开连接广播
    }

    //主动获取设备信息
    private void getState() {
        // The ID request is only sent over an open BLE or Wi-Fi link; without one, id stays null
        // and the dialog shows a bare "ID:".
        if(ParmUtil.isConnectBle||ParmUtil.isConnectWifi){
            getComm.sendCmd("DEVID;");
        }
    }

    //初始化参数
    private void initParm() {
        //全局获取异常信息
        CrashHandler.getInstance().init(getApplicationContext(),this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        //设置沉浸的状态栏
        StatusBarUtil.setTranslucentStatus(this);
        // The handler is passed to ReceiverDevicesThread so that device data arrives as
        // REC_MACHINE_DATA messages in MyHandler.
        getComm=new CommonTool(this);
        mHandler=new MyHandler(this);
        mContext = getApplicationContext();
        //设备数据接收线程
        new ReceiverDevicesThread(mHandler);
    }

    //初始化布局
    private void initView() {
        bt_scale = findViewById(R.id.bt_scale);
        bt_reset_user = findViewById(R.id.bt_reset_user);
        bt_ok = findViewById(R.id.bt_ok);
        bt_back = findViewById(R.id.bt_back);
        ed_cs = findViewById(R.id.ed_cs);
        ed_ag = findViewById(R.id.ed_ag);
        cb_sort = findViewById(R.id.sort);
        cb_rotate = findViewById(R.id.rotate);
        cb_xmirror = findViewById(R.id.xmirror);
        cb_ymirror = findViewById(R.id.ymirror);
        cb_180center = findViewById(R.id.cb_cut_center);
        cb_auto_pad_past = findViewById(R.id.cb_auto_pad_past);
        bt_scale.setOnClickListener(this);
        bt_reset_user.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        cb_sort.setOnClickListener(this);
        cb_rotate.setOnClickListener(this);
        cb_auto_pad_past.setOnClickListener(this);
        cb_xmirror.setOnClickListener(this);
        cb_ymirror.setOnClickListener(this);
        cb_180center.setOnClickListener(this);

        //回显前进距离
        if (getParam.getSharedPreferences(mContext, "agNum") == null) {
            getParam.setAgNum(0.0);
            ed_ag.setText("");
        } else {
            getParam.setAgNum(Double.parseDouble(getParam.getSharedPreferences(mContext, "agNum")));
            ed_ag.setText(getParam.getSharedPreferences(mContext, "agNum"));
        }

        //回显间隔
        if (getParam.getSharedPreferences(mContext, "csNum") == null) {
            getParam.setCsNum(0.0);
            ed_cs.setText("");
        } else {
            getParam.setCsNum(Double.parseDouble(getParam.getSharedPreferences(mContext, "csNum")));
            ed_cs.setText(getParam.getSharedPreferences(mContext, "csNum"));
        }

        //回显交换方向
        if (getParam.getExchangeOutState()) {
            cb_rotate.setChecked(true);
        } else {
            cb_rotate.setChecked(false);
        }

        //回显排序方向
        if (getParam.getSortOutState()) {
            cb_sort.setChecked(true);
        } else {
            cb_sort.setChecked(false);
        }

        //回显x轴镜像
        if (getParam.getXmirrorState()) {
            cb_xmirror.setChecked(true);
        } else {
            cb_xmirror.setChecked(false);
        }

        //回显y轴镜像
        if (getParam.getYmirrorState()) {
            cb_ymirror.setChecked(true);
        } else {
            cb_ymirror.setChecked(false);
        }

        //回显居中
        if (getParam.getCentertShowState()) {
            cb_180center.setChecked(true);
        } else {
            cb_180center.setChecked(false);
        }

        //回显略过自动裁切
        if (getParam.getAutoState()) {
            cb_auto_pad_past.setChecked(true);
        } else {
            cb_auto_pad_past.setChecked(false);
        }
    }

    //非负数，最多两位小数
    public boolean isDouble(String str) {
        // Accepts a whole part with no leading zero (a lone 0 is allowed), optionally followed by
        // a dot and up to two digits. For example "0.25" and "3." match, while "01", ".5", "-1"
        // and "1.234" do not.
        Pattern pattern = Pattern.compile("^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$");
        Matcher match = pattern.matcher(str);
        return match.matches();
    }

    @Override
    public void onClick(View v) {
        // Checkbox clicks already flip the box; each toggle branch then resets the box from the
        // ParmUtil state it flips, so the stored state, not the click, decides what is shown.
        switch (v.getId()) {
            case R.id.bt_scale:
                // Goes to the scale screen and finishes this one, without saving the text fields.
                Intent intent2=new Intent(this,ScaleSetActivity.class);
                startActivity(intent2);
                finish();
                break;
            case R.id.bt_back:
                // Returns to ClassifyActivity with id 1 without saving the text fields; toggles
                // are already saved when clicked.
                Bundle bundle = new Bundle();
                bundle.putInt("id", 1);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(v.getContext(), ClassifyActivity.class);
                v.getContext().startActivity(intent);
                finish();
                break;
            case R.id.bt_ok:
                //设置文本框参数
                String tx_agNum = ed_ag.getText().toString().trim();
                String tx_csNum = ed_cs.getText().toString().trim();
                // Both fields are checked and saved together; navigation happens inside
                // handleSetParm only if both are valid.
                handleSetParm(tx_agNum, tx_csNum);
                break;
            case R.id.sort:
                if (getParam.getSortOutState()) {
                    // Turning sort off stores "0" and turning it on stores "1"; the xmirror and
                    // auto toggles follow the same pattern.
                    getParam.setSharedPreferences(mContext, "sort", "0");
                    cb_sort.setChecked(false);
                    getParam.setSortOutState(false);
                } else {
                    cb_sort.setChecked(true);
                    getParam.setSharedPreferences(mContext, "sort", "1");
                    getParam.setSortOutState(true);
                }
                break;
            case R.id.rotate:
                // The rotate, ymirror and center toggles store "1" when turning off and "0" when
                // turning on.
                if (getParam.getExchangeOutState()) {
                    getParam.setSharedPreferences(mContext, "rotate", "1");
                    cb_rotate.setChecked(false);
                    getParam.setExchangeOutState(false);
                } else {
                    getParam.setSharedPreferences(mContext, "rotate", "0");
                    cb_rotate.setChecked(true);
                    getParam.setExchangeOutState(true);
                }
                break;
            case R.id.xmirror:
                if (getParam.getXmirrorState()) {
                    getParam.setSharedPreferences(mContext, "xmirror", "0");
                    cb_xmirror.setChecked(false);
                    getParam.setXmirrorOutState(false);
                } else {
                    getParam.setSharedPreferences(mContext, "xmirror", "1");
                    cb_xmirror.setChecked(true);
                    getParam.setXmirrorOutState(true);
                }
                break;
            case R.id.ymirror:
                if (getParam.getYmirrorState()) {
                    getParam.setSharedPreferences(mContext, "ymirror", "1");
                    cb_ymirror.setChecked(false);
                    getParam.setYmirrorOutState(false);
                } else {
                    getParam.setSharedPreferences(mContext, "ymirror", "0");
                    cb_ymirror.setChecked(true);
                    getParam.setYmirrorOutState(true);
                }
                break;
            case R.id.cb_cut_center:
                if (getParam.getCentertShowState()) {
                    getParam.setSharedPreferences(mContext, "center_cut", "1");
                    cb_180center.setChecked(false);
                    getParam.setCentertShowState(false);
                } else {
                    cb_180center.setChecked(true);
                    getParam.setSharedPreferences(mContext, "center_cut", "0");
                    getParam.setCentertShowState(true);
                }
                break;
            case R.id.cb_auto_pad_past:
                if (getParam.getAutoState()) {
                    getParam.setSharedPreferences(mContext, "auto", "0");
                    cb_auto_pad_past.setChecked(false);
                    getParam.setAutoState(false);
                } else {
                    getParam.setSharedPreferences(mContext, "auto", "1");
                    cb_auto_pad_past.setChecked(true);
                    getParam.setAutoState(true);
                }
                break;
            case R.id.bt_reset_user:
                // Opens the unbind dialog; the device's YES or NO reply comes back later through
                // handleMachineData.
                showPasswordDialog(v);
                break;
            default:
                break;
        }
    }

    //-----------------------------值处理--------------------------------
    //处理设置参数
    private void handleSetParm(String agNum, String csNum) {
        //如果有输入，设置ag
        if (agNum.length() > 0) {
            // Bad input sets the error flag, shows a toast and leaves the model and stored value
            // as they were. The cs field below is still processed, so one valid field can be saved
            // while the other is rejected.
            if (isDouble(agNum) == false) {
                isEnterError2 = true;
                getComm.showText(getString(R.string.tip_format_wrong));
            } else {
                isEnterError2 = false;
                getParam.setAgNum(Double.parseDouble(agNum));
                // Values above 0.5 are clamped. For example "2" becomes 0.5, and "0.5" is written
                // back to the field and stored. Values up to 0.5 are stored exactly as typed, so
                // "0.30" keeps its trailing zero.
                if (getParam.getAgNum() > 0.5) {
                    getParam.setAgNum(0.5);
                    String agNum2 = String.valueOf(getParam.getAgNum());
                    ed_ag.setText(agNum2);
                    getParam.setSharedPreferences(mContext, "agNum", agNum2);
                } else {
                    getParam.setSharedPreferences(mContext, "agNum", agNum);
                }
            }
        } else {
            getParam.setAgNum(0.0);
            ed_ag.setText("");
            getParam.setSharedPreferences(mContext, "agNum", "0");
        }
        //如果有输入，设置cs
        if (csNum.length() > 0) {
            if (isDouble(csNum) == false) {
                isEnterError3 = true;
                getComm.showText(getString(R.string.tip_format_wrong));
            } else {
                isEnterError3 = false;
                getParam.setCsNum(Double.parseDouble(csNum));
                if (getParam.getCsNum() > 0.5) {
                    getParam.setCsNum(0.5);
                    String csNum2 = String.valueOf(getParam.getCsNum());
                    ed_cs.setText(csNum2);
                    getParam.setSharedPreferences(mContext, "csNum", csNum2);
                } else {
                    getParam.setSharedPreferences(mContext, "csNum", csNum);
                }
            }
        } else {
            getParam.setCsNum(0.0);
            ed_cs.setText("");
            getParam.setSharedPreferences(mContext, "csNum", "0");
        }
        //如果有输入错误，不跳转，没有则跳转
        if (isEnterError1 || isEnterError2 || isEnterError3) {
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("id", 1);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(getApplicationContext(), ClassifyActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void showPasswordDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater =LayoutInflater.from(this);
        View  dialogView=  inflater.inflate(R.layout.reset_user_dialog,null);
        builder.setView(dialogView);// 设置弹出框加载的布局
        TextView tv_login_user = dialogView.findViewById(R.id.tv_login_user);
        TextView tv_bind_user = dialogView.findViewById(R.id.tv_bind_user);
        TextView tv_id = dialogView.findViewById(R.id.tv_id);
        EditText ed_pass = dialogView.findViewById(R.id.ed_pass);
        Button bt_cancel = dialogView.findViewById(R.id.bt_cancel);
        Button bt_ok = dialogView.findViewById(R.id.bt_ok);

        // With no ID reply yet, only the label is shown.
        if(id!=null){
            tv_id.setText("ID:"+id);
        }else {
            tv_id.setText("ID:");
        }
        if(bind_user!=null){
            // The device answers "USER:NULL;" when nobody is bound, so the literal "NULL" is shown
            // as an empty binding.
            if(bind_user.equals("NULL")){
                tv_bind_user.setText(getString(R.string.bind_user));
            }else {
                tv_bind_user.setText(getString(R.string.bind_user)+bind_user);
            }
        }else {
            tv_bind_user.setText(getString(R.string.bind_user));
        }
        // A stored user of "0" is treated as not logged in, and the account line keeps its layout
        // text.
        if(!getParam.getUser().equals("0")){
            tv_login_user.setText(getString(R.string.account)+getParam.getUser());
        }

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The dialog is dismissed and the keyboard hidden before sending, so the toast for
               // the device's reply is visible.
               alertDialog.dismiss();
               hideInput();
               pass =ed_pass.getText().toString().trim();
               // The password is only sent over an open link; otherwise OK just closes the dialog.
               if(ParmUtil.isConnectBle||ParmUtil.isConnectWifi){
                   getComm.sendCmd("USERREID:"+pass+";");
               }
            }
        });
       // show() both displays the dialog and returns the instance the listeners above dismiss.
       alertDialog =builder.show();
   }
    // 隐藏输入法
    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView may return null before the window is set up; then there is no token, and
        // the keyboard hide is skipped.
        View v = getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        //不管如何强制竖屏
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Returning false makes AndroidAutoSize scale by screen height.
     */
    @Override
    public boolean isBaseOnWidth() {
        //false高度适配，true宽度适配
        return false;
    }

    /**
     * With height-based scaling, the screen height is treated as 750dp.
     */
    @Override
    public float getSizeInDp() {
        //设计图尺寸dp，AndroidAutoSize会将屏幕等分为设计图上设置的dp值份
        return 750;
    }

    /**
     * The checks are independent ifs, not else-if, so one reply containing several markers
     * triggers each matching branch in turn.
     */
    private void handleMachineData(String data) {
        if(data.equals("BREAK;")){  //直接断开wifi
            ParmUtil.isConnectWifi =false;
            getComm.showText(getString(R.string.tip_wifi_close));
        }
        //10、ID:000; ID号回传
        if(data.indexOf("ID:")!=-1){
            if(data.indexOf(";")!=-1){
                id=data.substring(data.indexOf(":")+1,data.indexOf(";"));
            }else {
                id=data.substring(data.indexOf(":")+1,data.length());
            }
            getComm.sendCmd("GETUSER;");
        }
        //11、USER:NULL; 绑定用户回传：ID号\帐户
        if(data.indexOf("USER:")!=-1){
            if(data.indexOf(";")!=-1){
                bind_user=data.substring(data.indexOf(":")+1,data.indexOf(";"));
            }else {
                bind_user=data.substring(data.indexOf(":")+1,data.length());
            }
        }
        //12、NO;	密码错误，wifi不关闭
        if(data.indexOf("NO")!=-1){
            getComm.showText(getString(R.string.show_state57));
        }
        //13、YES;解绑成功，返回登陆页面，wifi断开
        if(data.indexOf("YES")!=-1){
            getComm.showText(getString(R.string.show_state58));
            Intent intent=new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    //物理返回建
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key navigates like bt_back; the call still falls through to super, and
        // finish() has already been called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", 1);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(getApplicationContext(), ClassifyActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs device, connect and disconnect events on the handler's thread, so toasts and field
     * updates happen there rather than on the receiver thread.
     */
    private class MyHandler extends Handler {
        private WeakReference<ParmSet2Activity> mWeakReference;
        private String backData;

        public MyHandler(ParmSet2Activity activity) {
            mWeakReference = new WeakReference<ParmSet2Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops messages once the weakly held activity has been collected.
            if (mWeakReference.get() == null) {
                return;
            }
            if(isInpage){
                switch (msg.what) {
                    case ParmUtil.REC_MACHINE_DATA:  //接收到设备数据
                        // Kept in a field only for the null check and log; each message overwrites
                        // it.
                        backData = (String) msg.obj;
                        Log.e("REC_DATA-->", "接收到数据:" + backData);
                        if (backData != null) {
                            handleMachineData(backData);
                        }
                        break;
                    case ParmUtil.BLE_CONNECTED:  //蓝牙连接
                        // Updates the shared flag that getState and the dialog's OK button check
                        // before sending commands.
                        ParmUtil.isConnectBle = true;
                        getComm.showText(getString(R.string.tip_ble_connected));
                        break;
                    case ParmUtil.BLE_CLOSE:  //蓝牙断开连接
                        ParmUtil.isConnectBle = false;
                        getComm.showText(getString(R.string.tip_ble_close));
                        break;
                }
            }
        }
    }

    //动态注册蓝牙通信监听广播:
    private void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        //注册广播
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
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                // The event is forwarded as a handler message instead of being handled here, so
                // flag and toast changes go through MyHandler's isInpage check.
                Message msg = new Message();
                msg.what = ParmUtil.BLE_CLOSE;
                mHandler.sendMessage(msg);
                return;
            }
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                Message msg = new Message();
                msg.what = ParmUtil.BLE_CONNECTED;
                mHandler.sendMessage(msg);
                return;
            }
        }

    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the receiver must be unregistered once here,
        // and unregistering twice would throw.
        super.onDestroy();
        // 解除蓝牙广播
        unregisterReceiver(stateChangeReceiver);
    }
}
