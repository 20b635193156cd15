/*
 * Lets the user read and set an RGB colour on the connected device with three sliders limited to
 * 0–255, on a portrait screen. On open it sends GETRGB; if a link flag in ParmUtil is set. A
 * REC_MACHINE_DATA reply reaching MyHandler is parsed by handleMachineData into the sliders, the
 * labels and the nowR/nowG/nowB strings. Slider moves update those strings after 50 ms, and
 * releasing a slider sends one SETRGB command built from all three. Bluetooth ACL broadcasts for
 * ParmUtil.device go through the same handler to update the shared flags, and Back, OK and the
 * Back key all return to ClassifyActivity.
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;

import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

public class LedControlActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener{
    private TextView tv_r,tv_g,tv_b;
    private SeekBar sb_r,sb_g,sb_b;
    private Button bt_back, bt_ok;
    /**
     * Current channel values as decimal strings, used as-is in SETRGB; each starts at 0 until a
     * reply or a slider move changes it.
     */
    private String nowR = "0", nowG = "0", nowB = "0";
    /**
     * Integer copies of nowR/nowG/nowB, always assigned together with them.
     */
    private int rNum = 0, gNum = 0, bNum = 0;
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
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_led_control);
        initParm();
        initView();
        // The request goes out before the receiver is registered, but its reply arrives through
        // mHandler, which initParm has already created.
        getState();
        registerBoradcastReceiver();//动态注册广播接收器
    }

    /*
     * 获取LED的RGB值
     * */
    private void getState() {
        // With neither link flag set nothing is sent, so the sliders and labels keep their layout
        // defaults.
        if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
            getComm.sendCmd("GETRGB;");
        }
    }

    /*
     * 初始化工具类、接收线程等
     * */
    private void initParm() {
        CrashHandler.getInstance().init(getApplicationContext(), this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        getComm = new CommonTool(this);//工具类
        mHandler = new MyHandler(this);//Handler
        // The object is not kept in a field, and it receives mHandler, so this line must stay
        // after the handler is created.
        new ReceiverDevicesThread(mHandler);//设备数据接收线程
    }

    private void initView() {
        bt_back = findViewById(R.id.bt_back);
        bt_ok = findViewById(R.id.bt_ok);
        tv_r = findViewById(R.id.tv_r);
        tv_g = findViewById(R.id.tv_g);
        tv_b = findViewById(R.id.tv_b);
        sb_r = findViewById(R.id.sb_r);
        sb_g = findViewById(R.id.sb_g);
        sb_b = findViewById(R.id.sb_b);
        /*
         * 添加点击事件
         * */
        bt_back.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
        // Each slider is capped at 255, so progress, and every value that reaches SETRGB, stays
        // within 0..255.
        sb_r.setMax(255);
        sb_g.setMax(255);
        sb_b.setMax(255);
        /**
         * 处理R通道数据
         */
        sb_r.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // When neither link is up, the slider still moves, but rNum, nowR and the R label
                // keep their old values.
                if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
                    // The update is posted to the main looper 50 ms later, and each post captures
                    // the progress it was called with, so the last post applied holds the latest
                    // value.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rNum = progress;
                            nowR = Integer.toString(rNum);
                            tv_r.setText("R：" + nowR);
                        }
                    }, 50);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The send is also delayed 50 ms but posted after the last progress update, so
                // that update runs first and nowR already holds the final value. For example,
                // releasing R at 200 with G at 10 and B at 0 sends SETRGB:200,10,0;.
                if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getComm.sendCmd("SETRGB:"+nowR+","+nowG+","+nowB+";");
                        }
                    }, 50);
                }
            }
        });

        /*
        * 处理G通道数据
        * */
        sb_g.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same delayed update as the R slider, applied to gNum, nowG and the G label.
                if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gNum = progress;
                            nowG = Integer.toString(gNum);
                            tv_g.setText("G：" + nowG);
                        }
                    }, 50);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
                    // The command again carries all three channels, so releasing G also resends
                    // the current R and B.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getComm.sendCmd("SETRGB:"+nowR+","+nowG+","+nowB+";");
                        }
                    }, 50);
                }
            }
        });

        /*
         * 处理B通道数据
         * */
        sb_b.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same delayed update as the R slider, applied to bNum, nowB and the B label.
                if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bNum = progress;
                            nowB = Integer.toString(bNum);
                            tv_b.setText("B：" + nowB);
                        }
                    }, 50);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
                    // As with R and G, all three current strings are sent, not only the channel
                    // that changed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getComm.sendCmd("SETRGB:"+nowR+","+nowG+","+nowB+";");
                        }
                    }, 50);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back and OK act the same way: each opens ClassifyActivity with the int extra id set to 1
        // and then finishes this screen.
        if (id == R.id.bt_back) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", 1);
            Intent it_back = new Intent();
            it_back.putExtras(bundle);
            it_back.setClass(LedControlActivity.this, ClassifyActivity.class);
            startActivity(it_back);
            finish();
        } else if (id == R.id.bt_ok) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", 1);
            Intent it_ok = new Intent();
            it_ok.putExtras(bundle);
            it_ok.setClass(LedControlActivity.this, ClassifyActivity.class);
            startActivity(it_ok);
            finish();
        }
    }

    /*
     * 处理设备返回的信息
     * */
    private void handleMachineData(String backData) {
        // BREAK; clears the Wi-Fi flag, and since it contains no RGB:, the parse below is skipped
        // for it.
        if(backData.equals("BREAK;")){
            ParmUtil.isConnectWifi = false;
            getComm.showText(getString(R.string.tip_wifi_close));
        }
        // A reply such as RGB:12,34,56; is read like this: R lies between the first colon and the
        // first comma (12), the text is cut to 34,56;, G lies up to the next comma (34), the text
        // is cut to 56;, and B lies up to the semicolon (56).
        if(backData.indexOf("RGB:") != -1
                && backData.indexOf(",") != -1
                && backData.indexOf(";") != -1){
            // This uses the first colon anywhere in the string, so any text before RGB: must not
            // contain a colon.
            nowR = backData.substring(backData.indexOf(":")+1,backData.indexOf(","));
            tv_r.setText("R:" + nowR);
            // Integer.parseInt throws NumberFormatException if a field is not a plain decimal
            // integer, for instance one with spaces around it.
            rNum = Integer.parseInt(nowR);
            // setProgress fires the slider listener, and if a link flag is set, 50 ms later it
            // rewrites nowR and relabels the text with a full-width colon.
            sb_r.setProgress(rNum);
            // Everything through the first comma is dropped, so G's trailing comma becomes the
            // first comma of the new string.
            backData = backData.substring(backData.indexOf(",")+1,backData.length());
            nowG = backData.substring(0,backData.indexOf(","));
            tv_g.setText("G:" + nowG);
            gNum = Integer.parseInt(nowG);
            sb_g.setProgress(gNum);
            backData = backData.substring(backData.indexOf(",")+1,backData.length());
            // B ends at the first semicolon after the second comma.
            nowB = backData.substring(0,backData.indexOf(";"));
            tv_b.setText("B:" + nowB);
            bNum = Integer.parseInt(nowB);
            sb_b.setProgress(bNum);
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Whatever orientation is requested is ignored and replaced by portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
    }

    /**
     * For AndroidAutoSize's CustomAdapt, false scales by screen height, and getSizeInDp gives that
     * design height as 750 dp.
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 750;
    }

    //按下返回键回到ClassifyActivity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and navigates to ClassifyActivity with id set to 1, exactly as the
        // buttons do.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle_back = new Bundle();
            bundle_back.putInt("id", 1);
            Intent it_back = new Intent();
            it_back.putExtras(bundle_back);
            it_back.setClass(LedControlActivity.this, ClassifyActivity.class);
            startActivity(it_back);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * 处理返回广播数据的Handler
     * */
    private class MyHandler extends Handler {
        private WeakReference<LedControlActivity> mWeakReference;
        /**
         * Holds the payload of the most recent REC_MACHINE_DATA message.
         */
        private String backData;

        public MyHandler(LedControlActivity activity){
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has already been collected, the message is dropped.
            if (mWeakReference.get() == null) {
                return;
            }
            // Messages that arrive after onDestroy has cleared isInpage are ignored.
            if(isInpage){
                switch (msg.what) {
                    /*
                     * 蓝牙已断开
                     * */
                    case ParmUtil.BLE_CLOSE:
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
                        // The payload is cast to String, and a null payload is skipped rather than
                        // parsed.
                        backData = (String) msg.obj;
                        // Every received payload is logged at error level under the tag
                        // REC_DATA-->.
                        Log.e("REC_DATA-->","接收到数据:"+backData);
                        if(backData != null){
                            handleMachineData(backData);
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
                // Both actions are handed to the handler, so flag changes and tips happen only in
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
