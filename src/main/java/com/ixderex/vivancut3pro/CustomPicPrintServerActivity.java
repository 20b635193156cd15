/*
 * Sends the selected picture to a print server or a UV printer at an IP the user types in. Each
 * network button opens a progress dialog and posts a timeout message, then calls the request
 * helper with a main-looper handler. The first reply or the timeout closes the dialog, and a
 * successful connect saves the IP. An upload loads the picture with Glide on a worker thread and
 * passes it on as Base64 PNG; isInpage and onDestroy's cleanup drop replies that arrive after the
 * screen is gone.
 */
package com.ixderex.vivancut3pro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.GlideUtil;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.ProDialogView;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * 图案打印：选图，PC打印服务(8081)，UV打印机(8090)
 */
public class CustomPicPrintServerActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    private ParmUtil getParam = new ParmUtil();
    private Context mContext;
    private EditText ed_print_ip;
    private String ip;
    private MyHandler mHandler;
    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
    private ProDialogView proDialog = new ProDialogView();
    private CommonTool getComm;
    /**
     * Set to false in onDestroy; the handler ignores every message once it is false.
     */
    private boolean isInpage = true;
    // HRT posts nothing when 18/19/20 fail: give up after its longest wait (10 s + 10 s)
    private static final int WAIT_MS = 20000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan instead of resize keeps the layout fixed when the keyboard opens, and the keyboard
        // stays hidden on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before setContentView, which requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_custom_pic_print);
        CrashHandler.getInstance().init(getApplicationContext(), this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        getComm = new CommonTool(this);
        mHandler = new MyHandler(this);
        // The application context outlives this screen, so the worker thread and the preferences
        // write do not depend on the Activity.
        mContext = getApplicationContext();
        initView();
    }

    private void initView() {
        int[] ids = {R.id.LinearLayout_back, R.id.bt_gallery, R.id.bt_print_server,
                R.id.bt_uv_connect, R.id.bt_uv_upload, R.id.bt_uv_clean};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        ed_print_ip = findViewById(R.id.ed_print_ip);
        String printIp = getParam.getPrintIp();
        // A saved value of "0" is treated as no IP and leaves the field empty.
        if (printIp != null && !printIp.equals("0")) {
            ed_print_ip.setText(printIp);
        }
        // 已选图案，"" 为未选
        if (!ParmUtil.selectPicUrl.isEmpty()) {
            GlideUtil.GlideWithPlaceHolder(this, ParmUtil.selectPicUrl, false)
                    .into((ImageView) findViewById(R.id.iv_pic));
        }
    }

    @Override
    public void onClick(View v) {
        // Back and gallery are handled before the IP is read, so they work even when the field is
        // empty.
        switch (v.getId()) {
            case R.id.LinearLayout_back:
                goBack();
                return;
            case R.id.bt_gallery:
                Bundle bundle = new Bundle();
                bundle.putInt("IS_BACK_MAIN_POSITION", 0);
                Intent intent = new Intent(this, PhotoGalleryActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // This screen is finished, so it is not left on the back stack behind the gallery.
                finish();
                return;
        }
        // Trimmed so that spaces alone count as empty; kept in the ip field so saveIp stores the
        // address just used.
        ip = ed_print_ip.getText().toString().trim();
        if (ip.isEmpty()) {
            getComm.showText(getString(R.string.show_state74));
            return;
        }
        switch (v.getId()) {
            case R.id.bt_print_server:
                // The dialog and timeout are set up before the request starts; a reply is handled
                // on the main looper only after onClick returns, so it always finds them in place
                // to cancel.
                startWait();
                getNewOrder.checkConnectPrint(mHandler, ip);
                break;
            case R.id.bt_uv_connect:
                startWait();
                getNewOrder.checkConnectUV(mHandler, ip);
                break;
            case R.id.bt_uv_clean:
                startWait();
                getNewOrder.printTestClearInkUV(mHandler, "clean", ip);
                break;
            case R.id.bt_uv_upload:
                // Checks the selection before opening the dialog, so with no picture only a
                // message appears and there is no wait.
                if (ParmUtil.selectPicUrl.isEmpty()) {
                    getComm.showText(getString(R.string.pic_print_no_pic));
                    return;
                }
                startWait();
                uploadPicToUV(ParmUtil.selectPicUrl, ip);
                break;
        }
    }

    // 取已选图片，PNG 转 Base64 后上传
    private void uploadPicToUV(final String url, final String uvIp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // submit().get() blocks until Glide has decoded the image, which is why this
                    // runs on a new thread; a failed load throws and lands in the catch.
                    Bitmap bmp = Glide.with(mContext).asBitmap().load(url).submit().get();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless, so compress ignores the quality value.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    // Takes the text after the last '/', e.g. "a/b/cat.png" gives "cat.png"; a URL
                    // with no '/' is used whole because lastIndexOf returns -1.
                    String name = url.substring(url.lastIndexOf('/') + 1);
                    // NO_WRAP keeps the Base64 text on a single line with no line breaks.
                    getNewOrder.upLoadPicToUV(mHandler, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP),
                            "png", name, uvIp);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in loading, encoding or calling the helper posts the same
                    // upload-failure message, which the handler shows on the main thread.
                    mHandler.sendEmptyMessage(ParmUtil.UPLOAD_PIC_FAILE);
                }
            }
        }).start();
    }

    private void startWait() {
        // init cancels any earlier dialog first, so repeated taps replace it. Cancelable lets back
        // close the dialog, but the timeout message stays queued.
        proDialog.init(this, getString(R.string.show_state35) + "...", true);
        proDialog.start();
        // Removing before posting again leaves one pending timeout, counted from the latest
        // request.
        mHandler.removeMessages(ParmUtil.CHECK_IP_TIME_OUT);
        mHandler.sendEmptyMessageDelayed(ParmUtil.CHECK_IP_TIME_OUT, WAIT_MS);
    }

    private void saveIp() {
        getParam.setPrintIp(ip);
        // Kept in memory for this run and also written to shared preferences under the key
        // printIp.
        getParam.setSharedPreferences(mContext, "printIp", ip);
    }

    private void goBack() {
        // Back always starts BackFilmCuttingActivity afresh instead of returning through the back
        // stack.
        startActivity(new Intent(this, BackFilmCuttingActivity.class));
        finish();
    }

    private class MyHandler extends Handler {
        private WeakReference<CustomPicPrintServerActivity> mWeakReference;

        public MyHandler(CustomPicPrintServerActivity activity) {
            // The main looper makes handleMessage run on the UI thread, so replies posted from
            // worker threads can show toasts and start screens.
            super(Looper.getMainLooper());
            mWeakReference = new WeakReference<CustomPicPrintServerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // isInpage catches any message that is still delivered after onDestroy has cleared the
            // queue.
            if (mWeakReference.get() == null || !isInpage) {
                return;
            }
            // Any reply ends the wait, including a code not listed below: the timeout is removed
            // and the dialog is closed before the switch, and unlisted codes show nothing.
            removeMessages(ParmUtil.CHECK_IP_TIME_OUT);
            if (proDialog != null && proDialog.isShowing()) {
                proDialog.cancel();
            }
            switch (msg.what) {
                case ParmUtil.CHECK_CONNECT_PC:     // 19: /ip 返回的正是该IP
                    // Saves the ip from the last click, which is the address this request used.
                    saveIp();
                    startActivity(new Intent(CustomPicPrintServerActivity.this, UploadPictureWebActivity.class));
                    finish();
                    break;
                case ParmUtil.CHECK_CONNECT_UV:     // 20
                    saveIp();
                    getComm.showText(getString(R.string.pic_print_uv_connected));
                    break;
                case ParmUtil.UPLOAD_PIC:           // 21
                case ParmUtil.PRINT_TOOL:           // 18
                    getComm.showText(getString(R.string.pic_print_uv_sent));
                    break;
                case ParmUtil.UPLOAD_PIC_FAILE:     // 17
                    getComm.showText(getString(R.string.pic_print_uv_upload_fail));
                    break;
                case ParmUtil.CHECK_IP_TIME_OUT:    // 16
                    getComm.showText(getString(R.string.pic_print_no_reply));
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Ignores the requested value and always locks to portrait, whoever makes the call.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean isBaseOnWidth() {
        // AutoSize scales this screen by its height, with 750 dp as the design height.
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 750;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // proDialog is nulled only when a dialog was showing; the handler's null check covers that
        // case.
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.cancel();
            proDialog = null;
        }
        isInpage = false;
        // Passing null removes every pending message and callback, including the timeout.
        mHandler.removeCallbacksAndMessages(null);
    }
}
