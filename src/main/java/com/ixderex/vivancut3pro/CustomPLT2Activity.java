/*
 * Shows a reduced shape picker with rounded-rectangle, rectangle, drop-shape and bangs entries,
 * each opening its editor screen. onCreate sets up the window, then initParm creates the handler
 * the Bluetooth receiver posts to, then initView wires the tiles, and only then is the receiver
 * registered. The receiver forwards ACL connect and disconnect events for ParmUtil.device to
 * MyHandler, which sets ParmUtil.isConnectBle and shows a notice while isInpage is true. Every
 * navigation, the back key included, starts another screen and finishes this one, and onDestroy
 * unregisters the receiver.
 */
package com.ixderex.vivancut3pro;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;

import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

//异形选择
public class CustomPLT2Activity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    private LinearLayout layout_back;
    private LinearLayout layout_rounded_rectangle;
    private LinearLayout layout_rectangle;
    private LinearLayout layout_drop_shape;
    private LinearLayout layout_bangs;
    private MyHandler mHandler;
    private CommonTool getComm;
    /**
     * Cleared in onDestroy so messages delivered afterwards are ignored by MyHandler.
     */
    private boolean isInpage = true;
    private ParmUtil getParam = new ParmUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//防止软键盘弹出时跳动
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_custom_plt2);

        // This order matters: mHandler must exist before registerBoradcastReceiver lets broadcasts
        // arrive.
        initParm();
        initView();
        registerBoradcastReceiver();

    }

    /**
     * Always forces portrait, whatever value is requested.
     */
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * AutoSize scales this screen by height, with a 750 dp design size.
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
        this.mHandler = new MyHandler(CustomPLT2Activity.this);

    }

    //View初始化
    private void initView() {
        // All five ids must be present in activity_custom_plt2. A missing one leaves its field
        // null, and setOnClickListener below would throw.
        layout_back = findViewById(R.id.layout_back);
        layout_rounded_rectangle = findViewById(R.id.layout_rounded_rectangle);
        layout_rectangle = findViewById(R.id.layout_rectangle);
        layout_drop_shape = findViewById(R.id.layout_drop_shape);
        layout_bangs = findViewById(R.id.layout_bangs);

        layout_bangs.setOnClickListener(this);
        layout_drop_shape.setOnClickListener(this);

        layout_back.setOnClickListener(this);
        layout_rounded_rectangle.setOnClickListener(this);
        layout_rectangle.setOnClickListener(this);

    }

    //bitmap rotate by the given angle
    private Bitmap rotateBitmap(Bitmap origin, float angle) {
        // Returns a copy turned by angle degrees about the origin, or null for a null source.
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(angle);
        // 围绕原地进行旋转
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // createBitmap may hand back the source object itself; recycling would then free the
        // returned image, so the method returns early.
        if (newBM.equals(origin)) {
            return newBM;
        }
        // A distinct copy was made, so the source is recycled to free its memory right away.
        origin.recycle();
        return newBM;
    }

    private class MyHandler extends Handler {
        private WeakReference<CustomPLT2Activity> mWeakReference;
        public MyHandler(CustomPLT2Activity activity) {
            mWeakReference = new WeakReference<CustomPLT2Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stops if the weakly held screen has already been collected.
            final CustomPLT2Activity theActivity = mWeakReference.get();
            if(theActivity == null){
                return;
            }
            if(isInpage){
                // Only the two Bluetooth codes are acted on; any other what value passes through
                // the switch unchanged.
                switch (msg.what) {
                    case ParmUtil.BLE_CLOSE://ble断开
                        ParmUtil.isConnectBle = false;
                        getComm.showText(getString(R.string.tip_ble_close));
                        break;

                    case ParmUtil.BLE_CONNECTED://ble连接
                        ParmUtil.isConnectBle = true;
                        getComm.showText(getString(R.string.tip_ble_connected));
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
            // The cutter's link change is forwarded as 0 or 1 to update
            // the shared flag on the handler's thread.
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
        // Each tile starts its target screen and then calls finish(), so going back never returns
        // to this picker.
        switch (v.getId()) {
            case R.id.layout_back:
                {
                    Intent intent = new Intent(this, CustomTypeActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.layout_rounded_rectangle:
                {
                    Intent intent = new Intent(this, RoundedRectangleActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.layout_rectangle:
                {
                    Intent intent = new Intent(this, RectangleActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.layout_drop_shape:
                {
                    Intent intent = new Intent(this, DropShapeActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.layout_bangs:
                {
                    Intent intent = new Intent(this, BangsActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Consumes the back key and goes to the type picker, matching the back tile.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, CustomTypeActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Unregisters the receiver added in onCreate. The flag is cleared first so queued messages
        // are dropped.
        isInpage = false;
        unregisterReceiver(stateChangeReceiver);
    }

}
