package com.ixderex.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ixderex.thread.ConnectDevicesThread;
import com.ixderex.thread.SleepThread;
import com.ixderex.vivancut3pro.R;
import com.ixderex.vivancut3pro.SearchBleActivity;
import com.ixderex.vivancut3pro.WiFiConnectActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helpers shared by the screens; every method is called on the UI thread.
 */
public class CommonTool {

    // one writer for all screens, so commands reach the cutter in the order sent
    private static final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();

    private Activity mActivity;
    private ParmUtil getParam = new ParmUtil();

    public CommonTool(Activity activity) {
        this.mActivity = activity;
    }

    public void showText(String text) {
        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
    }

    // writes the command (GBK) to the current link; no-op when it is not open
    public void sendCmd(final String cmd) {
        final OutputStream os = getParam.getBleState() ? ParmUtil.bleOs : ParmUtil.wifiOs;
        if (os == null) {
            return;
        }
        sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    os.write(cmd.getBytes("gbk"));
                    os.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = mActivity.getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    // msg 9 arrives after 3 s (test) or 1.5 s
    public void onDelay(Handler mHandler, boolean isTest) {
        new Thread(new SleepThread(mHandler, isTest)).start();
    }

    public void connectDevice(Handler mHandler) {
        new Thread(new ConnectDevicesThread(mHandler)).start();
    }

    // asks to connect the cutter; OK opens the Bluetooth or the Wi-Fi connect screen
    public void showConnDeviceDialog(final boolean isBle) {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.tip)
                .setMessage(isBle ? R.string.tip_ble_disconnect : R.string.tip_wifi_disconnect)
                .setPositiveButton(R.string.ok_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.startActivity(new Intent(mActivity,
                                isBle ? SearchBleActivity.class : WiFiConnectActivity.class));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public List<String> removeListLast(List<String> list) {
        return getParam.removeListLast(list);
    }

    // true when the server's versionCode is above the installed one
    public boolean isNeedUpdate(int serverVersionCode, Activity activity) {
        try {
            int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            return serverVersionCode > versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
