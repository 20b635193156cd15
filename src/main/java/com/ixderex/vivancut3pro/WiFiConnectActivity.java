/*
 * Edits where the app reaches the cutter over Wi-Fi. Fields start from the "ip" and "port"
 * preferences. OK switches to Wi-Fi mode, closes the sockets and streams held in ParmUtil's static
 * fields, and stores the trimmed input in both ParmUtil and the preferences. ClassifyActivity
 * opens only when an IP is set and the port is valid. The static fields and flags are shared with
 * other screens, so OK changes connection state app-wide. A receiver registered in onCreate and
 * removed in onDestroy turns ACL events for ParmUtil.device into MyHandler messages that set
 * isConnectBle and show a tip.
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

import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * Screen for entering the cutter's Wi-Fi IP and port. OK drops current connections, saves both values and
 * goes to ClassifyActivity. Back goes to ClassifyActivity with id 1.
 */
public class WiFiConnectActivity extends AppCompatActivity implements CustomAdapt,View.OnClickListener {
    //添加一些公共工具类自定义类
    private CommonTool getComm;

    //获取一些配置参数
    private ParmUtil getParam = new ParmUtil();

    //界面元素
    private Button bt_ok;
    private Button bt_back;

    private EditText ed_ip;
    private EditText ed_port;

    /**
     * Application context, set in initParm and used for every preference read and write on this
     * screen.
     */
    private Context mContext;

    /**
     * Cleared in onDestroy so that handler messages still queued afterwards do nothing.
     */
    private boolean isInpage = true;

    //实例化Handler
    private MyHandler mHandler;//创建对象

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden when the screen opens, and the window pans rather than
        // resizing when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wifi_connect);

        // initParm must come before initView, which reads preferences through mContext; the
        // receiver is registered last because it posts to mHandler.
        initParm();
        initView();
        registerBoradcastReceiver();
    }

    private void initParm(){

        // 注册crashHandler
        CrashHandler.getInstance().init(getApplicationContext(), this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        mContext = getApplicationContext();
        getComm = new CommonTool(this);
        // Made on the main thread, so its messages run on the main looper where views can be
        // touched.
        mHandler = new MyHandler(this);
    }

    private void initView() {
        bt_ok = findViewById(R.id.bt_change_ok);
        bt_back = findViewById(R.id.bt_change_back);

        ed_ip = findViewById(R.id.ed_ip);
        ed_port = findViewById(R.id.ed_port);

        bt_ok.setOnClickListener(this);
        bt_back.setOnClickListener(this);

        //editText
        ed_ip.clearFocus();
        ed_port.clearFocus();

        // A missing "port" preference leaves the field empty; otherwise the saved text is shown,
        // read a second time for setText. The IP field below follows the same rule.
        if(getParam.getSharedPreferences(mContext,"port")==null)
        {
            ed_port.setText("");
        }
        else
        {
            ed_port.setText(getParam.getSharedPreferences(mContext,"port"));
        }

        if(getParam.getSharedPreferences(mContext,"ip")==null)
        {
            ed_ip.setText("");
        }
        else
        {
            ed_ip.setText(getParam.getSharedPreferences(mContext,"ip"));
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Opens ClassifyActivity with id 1 but, unlike the back key, does not call finish(),
            // so this screen stays beneath it.
            case R.id.bt_change_back:
                // 点击事件处理程序
                Bundle bundle = new Bundle();//传递信息包
                bundle.putInt("id", 1);
                Intent intent = new Intent();//Intent用于启动activity
                intent.putExtras(bundle);
                intent.setClass(v.getContext(), ClassifyActivity.class);
                v.getContext().startActivity(intent);
                break;
            case R.id.bt_change_ok:
                // Switches to Wi-Fi mode before any input is checked, so the flags change even if
                // the input is then rejected. closeConnect below gets the BLE state set false
                // here; when that reads back false, it closes the Wi-Fi and Bluetooth resources
                // alike.
                getParam.setBleState(false);
                getParam.setSharedPreferences(mContext,"bleflag","1");
                ParmUtil.isConnectWifi=false;
                ParmUtil.isConnectBle=false;
                //需要重新建立连接,那么就把这两个标志位更新为false
                ParmUtil.isNeedReconnect=true;

                //需要关闭那种连接？
                closeConnect(getParam.getBleState());

                // Only a bad port sets this; a blank port or blank IP leaves it false.
                boolean isEnterError=false;
                String get_port = ed_port.getText().toString().trim();
                String get_ip = ed_ip.getText().toString().trim();

                //检查输入的都有啥
                if (get_ip.length()>0)
                {
                    // Saved to both the preference and ParmUtil, so the next open of this screen
                    // prefills the field.
                    getParam.setSharedPreferences(mContext, "ip", get_ip);
                    getParam.setIP(get_ip);
                }
                else
                {
                    // A blank IP clears both the stored IP and the preference, which sends the
                    // check below to its tip.
                    getParam.setIP("");
                    getParam.setSharedPreferences(mContext, "ip", "");
                }

                //检查输入的端口号是否都是数字
                if (get_port.length() > 0)
                {
                    // The port must parse as an int in 0..65535. "9100" passes, while "91a0",
                    // "-1", "70000" and "99999999999" (int overflow) fail.
                    if (enterTypeRight(get_port)==-1)
                    {
                        // The earlier port preference is kept, since only a valid port is saved.
                        isEnterError=true;
                        getComm.showText (getString (R.string.tip_format_wrong));
                    }
                    else
                    {
                        isEnterError=false;
                        getParam.setSharedPreferences(mContext,"port",get_port);
                        getParam.setPort(get_port);
                    }
                }
                else
                {
                    // A blank port is stored as empty and is not treated as an error.
                    getParam.setPort("");
                    getParam.setSharedPreferences(mContext,"port","");
                }

                // isConnectWifi was cleared above, so this hinges on the stored IP. With IP "a"
                // and port "" the screen moves on; with IP "a" and port "abc" it stays after the
                // format tip; with an empty IP the show_state74 tip is shown.
                if (ParmUtil.isConnectWifi == false && getParam.getIP().length() > 0)
                {
                    if (isEnterError==false)
                    {
                        //界面跳转
                        Intent goClass = new Intent(WiFiConnectActivity.this, ClassifyActivity.class);
                        startActivity(goClass);
                        finish();
                    }
                }
                else
                {
                    getComm.showText(getString(R.string.show_state74));
                }
                break;
            default:
                break;
        }
    }

    //判断字符串是否只有数字组成
    private int enterTypeRight(String str) {
        // Integer.parseInt accepts a leading sign, so "+80" parses to 80 and passes; the caller
        // only passes trimmed, non-empty text.
        try {
            // The method returns 0 for a port number and -1 on any exception or a value out of range.
            int port = Integer.parseInt(str);
            return port < 0 || port > 65535 ? -1 : 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * With isBle false this closes the Wi-Fi socket and streams, then the Bluetooth socket and
     * streams; with true it closes only the Wi-Fi ones. Each field is closed and nulled on its
     * own, so one failing close does not stop the rest.
     */
    private void closeConnect(boolean isBle)
    {
        //先关闭已经在连接的东西
        if (isBle == false)
        {
            if(ParmUtil.socket!=null)
            {
                try
                {
                    // The field is nulled only after close succeeds; on IOException the reference
                    // stays set and the trace is printed.
                    ParmUtil.socket.close();
                    ParmUtil.socket=null;
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }

            if(ParmUtil.wifiOs!=null)
            {
                try
                {
                    ParmUtil.wifiOs.close();
                    ParmUtil.wifiOs=null;
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }

            if(ParmUtil.wifiIs!=null)
            {
                try
                {
                    ParmUtil.wifiIs.close();
                    ParmUtil.wifiIs=null;
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }

            if(ParmUtil.bTSocket !=null)
            {
                try
                {
                    ParmUtil.bTSocket.close();
                    ParmUtil.bTSocket=null;
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }

            if(ParmUtil.bleOs!=null)
            {
                try
                {
                    ParmUtil.bleOs.close();
                    ParmUtil.bleOs=null;
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }

            if(ParmUtil.bleIs!=null)
            {
                try
                {
                    ParmUtil.bleIs.close();
                    ParmUtil.bleIs=null;
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
            // Both tags are logged even when a close above has failed.
            Log.e("conn", "breakBle");
            Log.e("conn", "breakWifi");
        }
        else
        {
            //把Socket连接都断开了
            if(ParmUtil.socket!=null)
            {
                // This branch leaves bTSocket, bleOs and bleIs as they are.
                try
                {
                    ParmUtil.socket.close();
                    ParmUtil.socket=null;
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }

            if(ParmUtil.wifiOs!=null)
            {
                try
                {
                    ParmUtil.wifiOs.close();
                    ParmUtil.wifiOs=null;
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }

            if(ParmUtil.wifiIs!=null)
            {
                try
                {
                    ParmUtil.wifiIs.close();
                    ParmUtil.wifiIs=null;
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
            Log.e("conn", "breakWifi");
        }
    }

    // 设置回退
    // 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed: ClassifyActivity opens with id 1, this screen finishes, and the
        // default handling never runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Bundle bundle = new Bundle();//传递信息包
            bundle.putInt("id", 1);
            Intent intent = new Intent();//Intent用于启动activity
            intent.putExtras(bundle);
            intent.setClass(this, ClassifyActivity.class); //指明跳转的目标activity
            startActivity(intent); //启动activity
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void registerBoradcastReceiver() {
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
    public void setRequestedOrientation(int requestedOrientation) {
        // Any requested orientation is replaced with portrait, so calls from elsewhere cannot
        // rotate this screen.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * For AutoSize, false scales this screen by its height, and 750 is the design size in dp.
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
    protected void onDestroy() {
        super.onDestroy();
        isInpage = false;
        // Pending messages are dropped and the receiver registered in onCreate is removed, so
        // neither can reach this screen after it is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(stateChangeReceiver);
    }

    /**
     * Holds the Activity through a weak reference and checks it before each message is handled.
     */
    private class MyHandler extends Handler {
        private WeakReference<WiFiConnectActivity> mWeakReference;
        private String backData;

        public MyHandler(WiFiConnectActivity activity) {
            mWeakReference = new WeakReference<WiFiConnectActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(mWeakReference.get() == null){
                return;
            }

            // Messages are skipped once the screen has passed onDestroy.
            if (isInpage == false) {
                return;
            }
            switch (msg.what) {
                case ParmUtil.BLE_CLOSE:
                    //一些蓝牙状态更新的操作
                    ParmUtil.isConnectBle = false;
                    getComm.showText(getString(R.string.tip_ble_close));
                    break;
                case ParmUtil.BLE_CONNECTED:
                    //一些蓝牙状态更新的操作
                    ParmUtil.isConnectBle = true;
                    getComm.showText(getString(R.string.tip_ble_connected));
                    break;
                case ParmUtil.REC_MACHINE_DATA:
                    // The payload must be a String; only the exact text "BREAK;" clears
                    // isConnectWifi, and any other text is ignored.
                    if (((String) msg.obj).equals("BREAK;")) {
                        ParmUtil.isConnectWifi = false;
                        getComm.showText(getString(R.string.tip_wifi_close));
                    }
                    break;
            }
        }
    }

}
