/*
 * Shows a fixed instruction text on a portrait screen, and either button or the Back key returns
 * to AboutActivity. While it is open, it listens for Bluetooth ACL connect and disconnect
 * broadcasts about ParmUtil.device. It forwards each one as a message to MyHandler on the main
 * thread, which updates the shared static connection flags in ParmUtil and shows a tip. onCreate
 * must create the handler before it registers the receiver, and onDestroy clears the page flag,
 * the message queue and the registration.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;

import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

public class InstructionsActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener{
    private TextView tv_tip;
    private Button bt_back, bt_ok;
    private boolean isInpage = true;//标志是否还在本页面，用以判断当接收到蓝牙回传值时是否需要弹出提示
    /*
     * 工具类
     * */
    private CommonTool getComm;
    /*
     * Handler
     * */
    private MyHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is kept from sleeping for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Window features must be requested before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_instructions);
        // initParm runs first so that getComm and mHandler exist before anything uses them, and
        // initView must come before initTipText, which writes into tv_tip.
        initParm();
        initView();
        initTipText();
        // This is registered last, after mHandler is assigned, because the receiver posts straight
        // to it.
        registerBoradcastReceiver();//动态注册广播接收器
    }

    /*
     * 初始化工具类、Handler等
     * */
    private void initParm() {
        CrashHandler.getInstance().init(getApplicationContext(), this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        getComm = new CommonTool(this);
        mHandler = new MyHandler(this);
    }

    /*
     * 初始化提示文本
     * */
    private void initTipText() {
        // The text is built by concatenation: four dashed rulers split it into groups of 5, 3, 1
        // and 2 string resources, and every line ends in CRLF.
        String tipText = "";
        tipText += "------------------------------------------------\r\n";
        tipText += getString(R.string.show_state93) + "\r\n";
        tipText += getString(R.string.show_state94) + "\r\n";
        tipText += getString(R.string.show_state95) + "\r\n";
        tipText += getString(R.string.show_state96) + "\r\n";
        tipText += getString(R.string.show_state97) + "\r\n";
        tipText += "------------------------------------------------\r\n";
        tipText += getString(R.string.show_state98) + "\r\n";
        tipText += getString(R.string.show_state99) + "\r\n";
        tipText += getString(R.string.show_state100)+ "\r\n";
        tipText += "------------------------------------------------\r\n";
        tipText += getString(R.string.show_state101)+ "\r\n";
        tipText += "------------------------------------------------\r\n";
        tipText += getString(R.string.show_state102)+ "\r\n";
        tipText += getString(R.string.show_state103)+ "\r\n";
        tv_tip.setText(tipText);
    }

    private void initView() {
        tv_tip = findViewById(R.id.tv_tip);
        bt_back = findViewById(R.id.bt_back);
        bt_ok = findViewById(R.id.bt_ok);
        /*
        * 添加点击事件
        * */
        bt_back.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons act the same way: they open AboutActivity and finish this one, so it is not
        // left on the back stack.
        if (id == R.id.bt_back) {
            Intent it_back = new Intent(InstructionsActivity.this, AboutActivity.class);
            startActivity(it_back);
            finish();
        } else if (id == R.id.bt_ok) {
            Intent intent = new Intent(InstructionsActivity.this, AboutActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Whatever orientation is requested is ignored and replaced by portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
    }

    /**
     * For AndroidAutoSize's CustomAdapt, false means the screen is scaled by height, and
     * getSizeInDp gives that design height as 750 dp.
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 750;
    }

    //按下返回键回到AboutActivity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (true is returned), so instead of only finishing, the activity reopens
        // AboutActivity and then finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(InstructionsActivity.this, AboutActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * 处理返回广播数据的Handler
     * */
    private class MyHandler extends Handler {
        private WeakReference<InstructionsActivity> mWeakReference;

        public MyHandler(InstructionsActivity activity){
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has already been collected, the message is dropped.
            if (mWeakReference.get() == null) {
                return;
            }
            // Once onDestroy has cleared isInpage, any message still delivered is ignored.
            if(isInpage){
                switch (msg.what) {
                    /*
                     * 蓝牙已断开
                     * */
                    case ParmUtil.BLE_CLOSE:
                        // The ParmUtil flags are static, so this change is seen by any code that
                        // reads them later.
                        ParmUtil.isConnectBle = false;
                        getComm.showText(getString(R.string.tip_ble_close));
                        break;
                    /*
                     * 蓝牙已连接
                     * */
                    case ParmUtil.BLE_CONNECTED:
                        ParmUtil.isConnectBle = true;
                        getComm.showText(getString(R.string.tip_ble_connected));
                        break;
                    case ParmUtil.REC_MACHINE_DATA:
                        // Only the exact payload BREAK; clears the Wi-Fi flag and shows a tip, and
                        // any other payload is ignored here.
                        if(((String) (msg.obj)).equals("BREAK;")){
                            ParmUtil.isConnectWifi = false;
                            getComm.showText(getString(R.string.tip_wifi_close));
                        }
                        break;
                }
            }
        }
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // only the cutter's own link counts, not a headset or any other device
            if (ParmUtil.device == null || !ParmUtil.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                return;
            }
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                // Both actions are handed to the handler, so flag updates and tips happen only in
                // handleMessage and respect isInpage.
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

    /**
     * 动态注册蓝牙广播接收器 ---------------------------------------------------------------
     */
    private void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Only the ACL link-level connect and disconnect actions are matched.
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);//监听蓝牙的断开与连接
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(stateChangeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that handleMessage ignores anything it still receives.
        isInpage = false;
        mHandler.removeCallbacksAndMessages(null);//清空Handler消息
        // This pairs with the registration in onCreate, and Android throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(stateChangeReceiver);//解绑
    }
}
