/*
 * Shows the custom-outline shape picker and sends the user to the editor screen for the chosen
 * shape. initView reads the product type from ParmUtil. For TYPE_PHONE the preview bitmaps are
 * turned a quarter turn by rotateBitmap and the trapezoid entry is hidden and disabled; for any
 * other type the unrotated previews and the trapezoid entry are shown. Bluetooth ACL broadcasts
 * for the device held in ParmUtil.device become MyHandler messages, and while isInpage is true the
 * handler updates ParmUtil's shared connection flags and shows a notice through CommonTool. Every
 * navigation, the back key included, starts the next screen and finishes this one.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;

import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * 异形选择
 */
public class CustomPLT1Activity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    private LinearLayout layout_back;
    private LinearLayout layout_rounded_rectangle;
    private LinearLayout layout_rectangle;
    private LinearLayout layout_circle;
    private LinearLayout layout_trapezoid;
    private LinearLayout layout_drop_shape;
    private LinearLayout layout_bangs;
    private ImageView iv_rounded_rectangle;
    private ImageView iv_rectangle;
    private ImageView iv_trapezoid;
    private ImageView iv_drop_shape;
    private ImageView iv_bangs;
    private TextView textView4;
    /**
     * Created in initParm before the receiver is registered, so no broadcast can reach a null
     * handler.
     */
    private MyHandler mHandler;
    private CommonTool getComm;
    /**
     * Cleared in onDestroy. The handler checks it, so messages still queued after destruction
     * change no flag and show no text.
     */
    private boolean isInpage = true;
    /**
     * A fresh ParmUtil per screen; only its product-type getter is read here.
     */
    private ParmUtil getParam = new ParmUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds content, so this call
        // stays above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//防止软键盘弹出时跳动
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_custom_plt1);

        // initParm must run before registerBoradcastReceiver, because the receiver posts to the
        // mHandler that initParm creates.
        initParm();
        initView();
        registerBoradcastReceiver();

    }

    /**
     * Ignores the value passed in and always requests portrait, so no caller can rotate this
     * screen.
     */
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * AutoSize callback: returning false makes the library scale the layout by screen height
     * instead of width.
     */
    public boolean isBaseOnWidth() {
        return false;
    }

    /**
     * Design size for the height-based scaling, so 750 dp of layout spans the full screen height.
     */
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
        this.mHandler = new MyHandler(CustomPLT1Activity.this);

    }

    //View初始化
    private void initView() {
        layout_back = findViewById(R.id.layout_back);
        layout_rounded_rectangle = findViewById(R.id.layout_rounded_rectangle);
        layout_rectangle = findViewById(R.id.layout_rectangle);
        layout_circle = findViewById(R.id.layout_circle);
        layout_trapezoid = findViewById(R.id.layout_trapezoid);
        layout_drop_shape = findViewById(R.id.layout_drop_shape);
        layout_bangs = findViewById(R.id.layout_bangs);
        iv_rounded_rectangle = findViewById(R.id.iv_rounded_rectangle);
        iv_rectangle = findViewById(R.id.iv_rectangle);
        iv_trapezoid = findViewById(R.id.iv_trapezoid);
        iv_drop_shape = findViewById(R.id.iv_drop_shape);
        iv_bangs = findViewById(R.id.iv_bangs);
        textView4 = findViewById(R.id.textView4);

        layout_bangs.setOnClickListener(this);
        layout_drop_shape.setOnClickListener(this);
        layout_trapezoid.setOnClickListener(this);

        layout_back.setOnClickListener(this);
        layout_rounded_rectangle.setOnClickListener(this);
        layout_rectangle.setOnClickListener(this);
        layout_circle.setOnClickListener(this);

        // On phones the previews are the same artwork turned 90 degrees. The trapezoid tile's
        // image is hidden, its label blanked and its layout disabled, so its click listener never
        // fires. The else branch sets all three explicitly.
        if(getParam.getTypeProduct() == ParmUtil.TYPE_PHONE){
            iv_rounded_rectangle.setImageBitmap(rotateBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.custom_rounded_rectangle1), 90));
            iv_rectangle.setImageBitmap(rotateBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.custom_rectangle1), 90));
            iv_drop_shape.setImageBitmap(rotateBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.custom_water_drop_screen1), 90));
            iv_bangs.setImageBitmap(rotateBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.custom_bangs_screen1), 90));
            iv_trapezoid.setVisibility(View.GONE);
            textView4.setText("");
            layout_trapezoid.setEnabled(false);
        }else{
            iv_trapezoid.setVisibility(View.VISIBLE);
            layout_trapezoid.setEnabled(true);
            textView4.setText(getString(R.string.trapezoid));
            iv_rounded_rectangle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.custom_rounded_rectangle1));
            iv_rectangle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.custom_rectangle1));
            iv_trapezoid.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.custom_trapezoid1));
            iv_drop_shape.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.custom_water_drop_screen1));
            iv_bangs.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.custom_bangs_screen1));
        }
    }

    //bitmap rotate by the given angle
    private Bitmap rotateBitmap(Bitmap origin, float angle) {
        // A null source, such as a failed decodeResource, is passed through as null, and
        // setImageBitmap then shows no image.
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        // Rotation about the origin; createBitmap computes the new bounds from the matrix, so a
        // 200x100 source turned 90 degrees yields a 100x200 bitmap.
        matrix.setRotate(angle);
        // 围绕原地进行旋转
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // createBitmap can return the source object itself when no new bitmap is needed. Recycling
        // it then would free the image being returned, so only a distinct source is recycled.
        if (newBM.equals(origin)) {
            return newBM;
        }
        // The source serves only as input, so its pixel memory is released as soon as the rotated
        // copy exists.
        origin.recycle();
        return newBM;
    }

    /**
     * Keeps only a weak reference to the screen; handleMessage returns early once it has been
     * collected.
     */
    private class MyHandler extends Handler {
        private WeakReference<CustomPLT1Activity> mWeakReference;
        public MyHandler(CustomPLT1Activity activity) {
            mWeakReference = new WeakReference<CustomPLT1Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final CustomPLT1Activity theActivity = mWeakReference.get();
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
                        // For this code obj must be a String. Only the exact text BREAK; marks the
                        // Wi-Fi link as lost; any other text is ignored.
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
            // The cutter's ACL events are forwarded as code 0 or 1 so
            // the flag and toast are handled on the handler's thread.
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
        // Each shape tile opens its own editor and finishes this screen, so this screen is not
        // left on the back stack. The back tile opens the product-type picker instead.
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
            case R.id.layout_circle:
                {
                    Intent intent = new Intent(this, CircleActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.layout_trapezoid:
                {
                    Intent intent = new Intent(this, TrapezoidActivity.class);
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
        // Mirrors the back tile. Returning true consumes the key, so the default back handling
        // does not run as well.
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
        // Set after super.onDestroy so MyHandler ignores anything still queued. The receiver
        // registered once in onCreate is removed here, keeping registration paired with this
        // instance's lifetime.
        isInpage = false;
        unregisterReceiver(stateChangeReceiver);
    }

}
