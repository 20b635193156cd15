/*
 * Shows the page served by the print machine at its stored IP on port 8081, in English when the
 * English flag is set. If the main page fails to load, the print IP is set to "0", a toast is
 * shown and CustomPicPrintServerActivity opens; the back row and back key take that same route. A
 * file picked for the page returns through onActivityResult with request code 2 and goes to the
 * web view. The receiver turns Bluetooth ACL events for ParmUtil.device into MyHandler messages,
 * which update shared ParmUtil flags and show a tip while isInpage is true.
 */
package com.ixderex.vivancut3pro;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.ProgressWebView;

import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

public class UploadPictureWebActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    //获取一些配置参数
    private ParmUtil getParam = new ParmUtil();

    //界面元素
    private LinearLayout LinearLayout_back;
    /**
     * Read for the print IP and English flag when the URL is built, and written by getParam when a
     * page load fails.
     */
    private ProgressWebView mWebView;

    //添加一些公共工具类自定义类
    private CommonTool getComm;

    //实例化Handler
    private MyHandler mHandler;//创建对象

    /**
     * Cleared in onDestroy so that handler messages still queued afterwards do nothing.
     */
    private boolean isInpage = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_upload);

        // initParm must run first because it creates mHandler, which the receiver registered below
        // posts to.
        initParm();
        initView();
        loadUrlToView();

        //广播注册
        registerBoradcastReceiver();
    }

    private void initParm() {
        // 注册crashHandler
        CrashHandler.getInstance().init(getApplicationContext(), this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        getComm = new CommonTool(this);
        mHandler = new MyHandler(this);
    }

    private void initView() {
        LinearLayout_back = findViewById(R.id.LinearLayout_back);
        LinearLayout_back.setOnClickListener(this);

        //初始化webView
        mWebView = findViewById(R.id.webView1);
        WebViewClient mWebViewClient = new WebViewClient() {
            // Lacks @Override and delegates to the default, which returns false so the WebView
            // loads the URL itself.
            @RequiresApi(api = Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 the platform calls the request-based overload below, whose super
                // call forwards main-frame errors to this method; returning here keeps one failure
                // from being handled twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }

                // The stored print IP is reset to "0" before switching back to the server screen.
                getParam.setPrintIp("0");

                Toast.makeText(UploadPictureWebActivity.this, getString(R.string.faile_load_tip), Toast.LENGTH_LONG).show();
                //界面跳转
                Intent intent = new Intent(UploadPictureWebActivity.this, CustomPicPrintServerActivity.class);
                startActivity(intent);
                finish();
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the page itself leaves the screen; a failed image, script or
                // other sub-resource is ignored.
                if (request.isForMainFrame()) {
                    getParam.setPrintIp("0");

                    Toast.makeText(UploadPictureWebActivity.this, getString(R.string.faile_load_tip), Toast.LENGTH_LONG).show();
                    //界面跳转
                    Intent intent = new Intent(UploadPictureWebActivity.this, CustomPicPrintServerActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };

        mWebView.setWebViewClient(mWebViewClient);
    }

    private void loadUrlToView() {
        String url = "http://" + getParam.getPrintIp() + ":8081";
        if (getParam.getEnglishState() == true) {
            mWebView.loadUrl(url + "/en");
        } else {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onActivityResult ( int requestCode , int resultCode , Intent data )
    {
        // Only successful results with request code 2 are handled; a cancelled pick or any other
        // code falls through.
        if ( resultCode == RESULT_OK )
        {
            switch ( requestCode )
            {
                case 2:
                    // A null intent returns quietly, while an intent that carries no URI shows a
                    // toast instead.
                    if ( data == null )
                    {
                        return;
                    }
                    Uri uri=data.getData();
                    if ( uri == null )
                    {
                        Toast.makeText ( this, "data null!", Toast.LENGTH_LONG ).show ( );
                    }
                    else
                    {
                        // The picked URI is handed to the web view through its own callback.
                        mWebView.onActivityCallBack ( uri );
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick ( View v )
    {
        switch ( v.getId ( ) )
        {
            case R.id.LinearLayout_back :
                //界面跳转
                Intent intent = new Intent(UploadPictureWebActivity.this, CustomPicPrintServerActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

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


    //广播函数
    private void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // ACL events arrive for every Bluetooth device; the receiver filters them by address.
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);

        registerReceiver(stateChangeReceiver, intentFilter);
    }

    // 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //KEYCODE_BACK表示回退
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            //界面跳转
            Intent intent = new Intent(UploadPictureWebActivity.this, CustomPicPrintServerActivity.class);
            startActivity(intent);
            finish();
        }
        // Returns false for every key without calling super; by this point back has already
        // started the server screen and finished.
        return false;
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

    /**
     * Created in onCreate on the main thread, so its messages are handled on the main looper,
     * where touching views is allowed.
     */
    private class MyHandler extends Handler {

        private WeakReference<UploadPictureWebActivity> mWeakReference;
        private String backData;

        public MyHandler(UploadPictureWebActivity activity) {
            mWeakReference = new WeakReference<UploadPictureWebActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages are skipped once the weak reference is cleared or once the screen has
            // passed onDestroy.
            if (mWeakReference.get() == null) {
                return;
            }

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
                    // The payload must be a String; only the exact text "BREAK;" marks the Wi-Fi
                    // link down, and any other text is ignored.
                    if (((String) msg.obj).equals("BREAK;")) {
                        ParmUtil.isConnectWifi = false;
                        getComm.showText(getString(R.string.tip_wifi_close));
                    }
                    break;
                case 9:
                    // Same exit as a page load error, except that the print IP is left unchanged.
                    Toast.makeText(UploadPictureWebActivity.this, getString(R.string.faile_load_tip), Toast.LENGTH_LONG).show();
                    //界面跳转
                    Intent intent = new Intent(UploadPictureWebActivity.this, CustomPicPrintServerActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    }
}
