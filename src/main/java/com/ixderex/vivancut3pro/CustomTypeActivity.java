/*
 * Lets the user pick which kind of product a custom shape is for, then opens the shape picker. The
 * phone label stores ParmUtil.TYPE_PHONE and the tablet label stores ParmUtil.TYPE_IPAD through
 * setTypeProduct, and both then start CustomPLT1Activity, which reads that type to choose its
 * previews. The back tile and the back key both return to ClassifyActivity with an id extra of 0.
 * Bluetooth ACL broadcasts for ParmUtil.device become MyHandler messages that update ParmUtil's
 * connection flags and show notices until onDestroy clears isInpage.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;

import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

//手机平板选择
public class CustomTypeActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    private LinearLayout layout_back;
    private TextView tv_phone;
    private TextView tv_ipad;
    private MyHandler mHandler;
    private CommonTool getComm;
    /**
     * False after onDestroy, which makes MyHandler drop any messages still queued.
     */
    private boolean isInpage = true;
    /**
     * Used only to store the chosen product type before the shape picker opens.
     */
    private ParmUtil getParam = new ParmUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this stays first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//防止软键盘弹出时跳动
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_custom_type);

        // initParm creates mHandler, which must exist before the receiver is registered two lines
        // below.
        initParm();
        initView();
        registerBoradcastReceiver();

    }

    /**
     * Ignores the argument and always locks the screen to portrait.
     */
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * AutoSize scales by screen height, with 750 dp as the design height.
     */
    public boolean isBaseOnWidth() {
        return false;
    }

    public float getSizeInDp() {
        return 750;
    }

    //parameters初始化
    private void initParm(){
        //页面顶部沉浸式显示
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);

        //注册崩溃信息接收器
        CrashHandler.getInstance().init(getApplicationContext(),this);

        this.getComm = new CommonTool(this);
        //接收数据
        this.mHandler = new MyHandler(CustomTypeActivity.this);

    }

    //View初始化
    private void initView() {
        layout_back = findViewById(R.id.layout_back);
        tv_phone = findViewById(R.id.tv_phone);
        tv_ipad = findViewById(R.id.tv_ipad);
        // The phone entry joins three strings with slashes: texts A, B and C display as A/B/C. The
        // tablet entry below joins two.
        tv_phone.setText(getString(R.string.phone) + "/" + getString(R.string.watch)
                + "/" + getString(R.string.camera));
        tv_ipad.setText(getString(R.string.ipad)+"/"+getString(R.string.car));

        tv_phone.setOnClickListener(this);
        tv_ipad.setOnClickListener(this);
        layout_back.setOnClickListener(this);

    }

    private class MyHandler extends Handler {
        private WeakReference<CustomTypeActivity> mWeakReference;
        public MyHandler(CustomTypeActivity activity) {
            mWeakReference = new WeakReference<CustomTypeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns early once the weakly held screen is gone.
            final CustomTypeActivity theActivity = mWeakReference.get();
            if(theActivity == null){
                return;
            }
            if(isInpage){
                switch (msg.what) {
                    case ParmUtil.BLE_CLOSE://ble断开
                        ParmUtil.isConnectBle = false;
                        getComm.showText(getString(R.string.tip_ble_close));
                        break;

                    case ParmUtil.BLE_CONNECTED://ble连接
                        ParmUtil.isConnectBle = true;
                        getComm.showText(getString(R.string.tip_ble_connected));
                        break;

                    case ParmUtil.REC_MACHINE_DATA://wifi状态
                        // For this code obj must be a String. Only the exact text BREAK; clears
                        // isConnectWifi and shows the Wi-Fi notice.
                        String backData = (String)msg.obj;
                        if(backData.equals("BREAK;")){
                            ParmUtil.isConnectWifi = false;
                            getComm.showText(getString(R.string.tip_wifi_close));
                        }
                        break;

                }
            }
        }
    }

    //注册蓝牙广播接收器
    private void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(stateChangeReceiver, intentFilter);
    }

    //定义广播接收器
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // only the cutter's own link counts, not a headset or any other device
            if (ParmUtil.device == null || !ParmUtil.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                return;
            }
            // Fires for the cutter's ACL link and is forwarded as code 0 or 1.
            if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){//断开
                Message msg = new Message();
                msg.what = ParmUtil.BLE_CLOSE;
                mHandler.sendMessage(msg);
            }
            else if(action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)){//链接
                Message msg = new Message();
                msg.what = ParmUtil.BLE_CONNECTED;
                mHandler.sendMessage(msg);
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                {
                    // Both exits build the same Bundle with id 0, so ClassifyActivity receives the
                    // same extra either way.
                    Bundle bundle = new Bundle();
                    bundle.putInt("id",0);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(v.getContext(),ClassifyActivity.class);
                    v.getContext().startActivity(intent);
                    finish();
                }
                break;
            case R.id.tv_phone:
                {
                    // Must happen before CustomPLT1Activity starts, because its initView reads the
                    // type once to pick rotated or upright previews and to show or hide the
                    // trapezoid.
                    this.getParam.setTypeProduct(ParmUtil.TYPE_PHONE);
                    Intent intent = new Intent(this, CustomPLT1Activity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.tv_ipad:
                {
                    // Any value other than TYPE_PHONE makes the shape picker show the upright
                    // previews and enable the trapezoid entry.
                    this.getParam.setTypeProduct(ParmUtil.TYPE_IPAD);
                    Intent intent = new Intent(this, CustomPLT1Activity.class);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Consumes the back key and returns to ClassifyActivity, matching the back tile.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            bundle.putInt("id",0);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(this,ClassifyActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Removes the receiver registered in onCreate. Clearing isInpage stops MyHandler from
        // acting on messages still queued.
        isInpage = false;
        unregisterReceiver(stateChangeReceiver);
    }

}
