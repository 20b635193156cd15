/*
 * Lets the user enter a width, height and corner radius, builds cut data for that rounded
 * rectangle on the device, and sends it to a connected cutter over Bluetooth or Wi-Fi. Each edit
 * of the three fields rebuilds getPltData through RectangleConfig. The cut button checks the input
 * and the machine state, confirms with a dialog, records the cut in three history files and asks
 * the server for permission. If the server accepts, handlePLT reshapes the local data, writes it
 * to file1 and posts SEND_FILE_DATA so that MyHandler sends the file. Force and test commands
 * share the isSetOk and isRunning flags, which stay locked until the handler receives SLEEP_OVER.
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.PLTFileHandle;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.RectangleConfig;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.ServerReturnErrorUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.CommonDialog;
import com.ixderex.view.ProDialogView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * 圆角矩形
 */
public class RoundedRectangleActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
    private Button bt_force_add, bt_force_less, bt_cut, bt_test;
    private LinearLayout layout_back;
    private ImageView imageView;
    private PLTFileHandle getPlt = new PLTFileHandle();
    private String appPathstr;
    private EditText ed_width, ed_height, ed_radius, ed_force;
    /**
     * Last trimmed text of each input field, kept by the text watchers; each stays null until its
     * own field is first edited.
     */
    private String width, height, radius;
    private ParmUtil getParam = new ParmUtil();
    private TextView tv_show_width, tv_show_height, tv_show_radius;
    private ProDialogView proDialog = new ProDialogView();
    private ServerReturnErrorUtil showError;
    /**
     * Gate for force, test and cut actions; sendForceDelay clears it and only the SLEEP_OVER
     * message sets it back to true.
     */
    private boolean isSetOk = true;
    /**
     * getPltData is the locally built cut data for the current W/H/R and is null whenever the
     * inputs are incomplete or fail to parse; pltData is the reshaped text written to file1.
     */
    private String pltData, getPltData;
    /**
     * True while a progress dialog and delay started by sendForceDelay are pending, so a second
     * tap cannot start another one.
     */
    private boolean isRunning = false;
    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
    private List<String> ListTemp = new ArrayList<>();
    private Context mContext;
    private MyHandler mHandler;
    /**
     * Cleared in onDestroy so that MyHandler ignores messages that arrive after the page has gone.
     */
    private boolean isInpage = true;
    /**
     * Held as a field because the dialog's own button listeners must reach it to dismiss it.
     */
    private AlertDialog tempDialog;

    //统计的剩余下载次数
    private int usableNum = 0;
    /**
     * Working value for the plus and minus buttons, parsed from ParmUtil.nowForce on each press.
     */
    private int forceNum = 0;
    private CommonTool getComm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initParm creates getComm and mHandler, which getParm and the broadcast
        // receiver then use.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_rounded_rectangle);
        initParm();
        initView();
        getParm();
        registerBoradcastReceiver();
    }

    private void getParm() {
        // The request is sent only while a link is up; the reply is handled in handleMachineData,
        // which fills the force field.
        if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
            getComm.sendCmd("GETVF;");
        }
    }

    private void initParm() {
        //获取app private 文件路径
        appPathstr = this.getFilesDir().toString();

        CrashHandler.getInstance().init(getApplicationContext(), RoundedRectangleActivity.this);

        //手机状态栏设置APP背景颜色
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);

        showError = new ServerReturnErrorUtil(this);
        getComm = new CommonTool(this);
        // Created before anything that posts to it, because the receiver and the network and delay
        // helpers all report back through this handler.
        mHandler = new MyHandler(this);
        mContext = getApplicationContext();
        // The receiving thread is given this screen's handler so that its messages arrive in
        // MyHandler.handleMessage.
        new ReceiverDevicesThread(mHandler);
        getComm.hideInput();
    }

    private void initView() {
        ed_force = findViewById(R.id.ed_force);
        bt_test = findViewById(R.id.bt_test);
        bt_force_add = findViewById(R.id.bt_force_add);
        bt_force_less = findViewById(R.id.bt_force_less);
        layout_back = findViewById(R.id.layout_back);
        bt_cut = findViewById(R.id.bt_cut);

        ed_width = findViewById(R.id.ed_width);
        ed_height = findViewById(R.id.ed_height);
        ed_radius = findViewById(R.id.ed_radius);

        tv_show_width = findViewById(R.id.tv_show_width);
        tv_show_height = findViewById(R.id.tv_show_height);
        tv_show_radius = findViewById(R.id.tv_show_radius);

        imageView = findViewById(R.id.imageView1);

        bt_test.setOnClickListener(this);
        bt_force_add.setOnClickListener(this);
        bt_force_less.setOnClickListener(this);
        layout_back.setOnClickListener(this);
        bt_cut.setOnClickListener(this);

        ed_force.setOnClickListener(this);
        // With TYPE_NULL no soft keyboard opens on the field itself; a tap reaches onClick, which
        // shows showInputForceDialog.
        ed_force.setInputType(InputType.TYPE_NULL);

        // The preview image is chosen by product type, and the same type later decides how
        // handlePLT orients the data.
        if (getParam.getTypeProduct() == ParmUtil.TYPE_PHONE) {
            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.custom_rounded_rectangle2));
        } else {
            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.custom_rounded_rectangle3));
        }

        initEditTextState();
    }

    private Bitmap rotateBitmap(Bitmap origin, float angle) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(angle);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }

    /**
     * Adds one watcher per field, and the three watchers follow the same steps. Each stores its
     * trimmed text, updates its label, clears getPltData and rebuilds it only when all three
     * stored strings are non-empty. Because getPltData is cleared first, a stale shape is never
     * kept after an edit that fails to parse, such as a lone "-".
     */
    private void initEditTextState() {

        ed_width.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    width = ed_width.getText().toString().trim();
                    tv_show_width.setText("W = " + width + " mm");
                    getPltData = null;

                    if (width != null && width.length() != 0 && height != null && height.length() != 0 && radius != null && radius.length() != 0) {
                        // The entered radius is halved before it reaches RectangleConfig; for
                        // example, R = 10 is passed as 5. Data is rebuilt only when all three
                        // fields are non-empty. An empty field or a parse error leaves getPltData
                        // null.
                        RectangleConfig rectangleConfig = new RectangleConfig(Double.parseDouble(radius) / 2, 30, Double.parseDouble(width), Double.parseDouble(height));
                        getPltData = rectangleConfig.blist();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ed_height.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The other two dimensions come from the width and radius fields, not from the
                    // views, so a height typed before any width leaves getPltData null until the
                    // width is entered.
                    height = ed_height.getText().toString().trim();
                    tv_show_height.setText("H = " + height + " mm");
                    getPltData = null;

                    if (width != null && width.length() != 0 && height != null && height.length() != 0 && radius != null && radius.length() != 0) {
                        // For example, W = 150, H = 80 and R = 20 build RectangleConfig(10, 30,
                        // 150, 80).
                        RectangleConfig rectangleConfig = new RectangleConfig(Double.parseDouble(radius) / 2, 30, Double.parseDouble(width), Double.parseDouble(height));
                        getPltData = rectangleConfig.blist();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ed_radius.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    // Editing the radius last completes the shape if width and height are already
                    // set; clearing it back to empty leaves getPltData null.
                    radius = ed_radius.getText().toString().trim();
                    tv_show_radius.setText("R = " + radius + " mm");
                    getPltData = null;

                    if (width != null && width.length() != 0 && height != null && height.length() != 0 && radius != null && radius.length() != 0) {
                        RectangleConfig rectangleConfig = new RectangleConfig(Double.parseDouble(radius) / 2, 30, Double.parseDouble(width), Double.parseDouble(height));
                        getPltData = rectangleConfig.blist();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 动态注册的广播接收器
     */
    private void registerBoradcastReceiver() {
        // Both ACL connect and disconnect events are received, and stateChangeReceiver turns each
        // into a handler message.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(stateChangeReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaving the page opens the list screen that matches the product type
            // (CustomPLT2Activity for computer, otherwise CustomPLT1Activity) and finishes this
            // one. The hardware back key in onKeyDown does the same.
            case R.id.layout_back:
                startActivity(getParam.getTypeProduct() == ParmUtil.TYPE_COMPUTER ? new Intent(RoundedRectangleActivity.this, CustomPLT2Activity.class)
                        : new Intent(RoundedRectangleActivity.this, CustomPLT1Activity.class));
                finish();
                break;
            case R.id.ed_force:
                showInputForceDialog(v);
                break;
            case R.id.bt_cut:
                // Empty data means the three fields do not all hold values that
                // RectangleConfig accepts.
                if (getPltData == null || getPltData.length() <= 0) {
                    getComm.showText(getString(R.string.tip_input_empty));
                } else {
                    String mRadius = ed_radius.getText().toString().trim();
                    String mHeight = ed_height.getText().toString().trim();
                    try {
                        double temp_height = Double.parseDouble(mHeight);
                        double temp_radius = Double.parseDouble(mRadius);

                        // The radius may be at most half the height: with H = 80, R = 40 passes
                        // and R = 41 shows custom_tip. The width is not compared here, and a parse
                        // failure simply does nothing.
                        if (!(temp_radius <= (temp_height / 2))) {
                            getComm.showText(getString(R.string.custom_tip));
                        } else {
                            handleClickCutModel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            case R.id.bt_force_add:
                if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                    // A press while the machine is unlinked does nothing, and a press while a
                    // delay is pending is ignored inside changeForce.
                    changeForce(true);
                }

                break;
            case R.id.bt_force_less:
                if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                    changeForce(false);
                }
                break;
            case R.id.bt_test:
                // The test command is sent only when linked and not locked. isSetOk is cleared at
                // once, and sendForceDelay(true) starts the wait that unlocks it.
                if ((ParmUtil.isConnectWifi || ParmUtil.isConnectBle) && isSetOk) {
                    getComm.sendCmd("THCT;");
                    isSetOk = false;
                    sendForceDelay(true);
                }
                break;
        }
    }

    /**
     * Builds and shows the force input dialog. The 200 ms timer shows the soft keyboard on the
     * timer's own thread once the dialog is up, and then cancels itself. OK copies any non-empty
     * entry into ed_force and hands it to sendEditTextForce. Empty input only closes the dialog.
     */
    private void showInputForceDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.input_force_dialog, null);
        builder.setView(dialogView);

        EditText ed_in_force = dialogView.findViewById(R.id.ed_in_force);
        Button bt_cancel = dialogView.findViewById(R.id.bt_cancel);
        Button bt_ok = dialogView.findViewById(R.id.bt_ok);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempDialog.dismiss();
            }
        });

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempDialog.dismiss();
                getComm.hideInput();
                String forceStr = ed_in_force.getText().toString().trim();
                if (forceStr != null && forceStr.length() > 0) {
                    ed_force.setText(forceStr);
                    sendEditTextForce(forceStr);
                }
            }
        });

        tempDialog = builder.create();
        tempDialog.setView(dialogView, 0, 0, 0, 0);

        ed_in_force.setFocusable(true);
        ed_in_force.setFocusableInTouchMode(true);
        ed_in_force.requestFocus();

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //显示键盘
                InputMethodManager inputManager = (InputMethodManager) ed_in_force.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(ed_in_force, 0);
                // ends the Timer's thread
                timer.cancel();
            }
        }, 200);
        tempDialog.show();
    }

    /**
     * When no link is up, the field is reset to "0" and the message is chosen by getBleState.
     * Otherwise, if unlocked, the value is stored as the current force and sent as "THCF<value>;"
     * (150 becomes "THCF150;"). It is kept per model type: types 1 and 4 use force A and key
     * a_force, 2 uses B and b_force, and 3 uses C and c_force. For any other type, only nowForce
     * changes and no command is sent.
     */
    private void sendEditTextForce(String sendForce) {
        if (!ParmUtil.isConnectBle && !ParmUtil.isConnectWifi) {
            ed_force.setText("0");
            ed_force.setSelection(ed_force.length());

            if (getParam.getBleState()) {
                getComm.showText(getString(R.string.tip_ble_disconnect));
            } else {
                getComm.showText(getString(R.string.tip_wifi_disconnect));
            }
        } else {
            if (isSetOk) {
                // plus and minus step on from the force sent here
                ParmUtil.nowForce = sendForce;
                if (getParam.getTypeModel() == 1 || getParam.getTypeModel() == 4) {
                    getParam.setForceA(String.valueOf(sendForce));
                    ed_force.setText(getParam.getForceA());
                    ed_force.setSelection(ed_force.length());

                    String sendData = "THCF" + getParam.getForceA() + ";";
                    getComm.sendCmd(sendData);
                    getParam.setSharedPreferences(mContext, "a_force", getParam.getForceA());
                } else if (getParam.getTypeModel() == 2) {
                    getParam.setForceB(String.valueOf(sendForce));
                    ed_force.setText(getParam.getForceB());
                    ed_force.setSelection(ed_force.length());

                    String sendData = "THCF" + getParam.getForceB() + ";";
                    getComm.sendCmd(sendData);
                    getParam.setSharedPreferences(mContext, "b_force", getParam.getForceB());
                } else if (getParam.getTypeModel() == 3) {
                    getParam.setForceC(String.valueOf(sendForce));
                    ed_force.setText(getParam.getForceC());
                    ed_force.setSelection(ed_force.length());

                    String sendData = "THCF" + getParam.getForceC() + ";";
                    getComm.sendCmd(sendData);
                    getParam.setSharedPreferences(mContext, "c_force", getParam.getForceC());
                }
            }

            // Runs even when isSetOk was already false; the lock is kept, and no second progress
            // dialog starts while isRunning is true.
            sendForceDelay(false);
        }
    }

    /**
     * Steps the force by 10 from ParmUtil.nowForce, which must hold an integer string. For
     * example, 200 becomes 210 or 190. The limit check comes before the step, so 995 goes up to
     * 1005, 1000 stays 1000, 15 goes down to 5, and 10 stays 10. The new value is shown and sent
     * as a THCF command.
     */
    private void changeForce(boolean isAdd) {
        if (isSetOk) {
            forceNum = Integer.parseInt(ParmUtil.nowForce);
            if (isAdd) {
                if (forceNum < 1000) {
                    forceNum = forceNum + 10;
                }
            } else {
                if (forceNum > 10) {
                    forceNum = forceNum - 10;
                }
            }
            ParmUtil.nowForce = String.valueOf(forceNum);
            ed_force.setText(ParmUtil.nowForce);
            ed_force.setSelection(ed_force.length());

            String sendData = "THCF" + ParmUtil.nowForce + ";";
            getComm.sendCmd(sendData);
        }

        sendForceDelay(false);
    }

    /**
     * Locks force, test and cut actions while a link is up. Only the first call in a locked period
     * shows the progress dialog and calls getComm.onDelay with the handler; the SLEEP_OVER case
     * later closes it and unlocks.
     */
    private void sendForceDelay(boolean isTest) {
        if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
            isSetOk = false;
            if (!isRunning) {
                proDialog.init(this, "......", false);
                proDialog.start();
                getComm.onDelay(mHandler, isTest);
                isRunning = true;
            }
        }
    }

    /**
     * Final checks before the confirm dialog. Nothing happens while locked. When unlinked, the
     * matching message appears along with the connect dialog. When isFastClick returns false,
     * show_state80 appears. When no user is matched, tip_no_match_machine appears.
     */
    private void handleClickCutModel() {
        if (isSetOk) {
            if (!ParmUtil.isConnectWifi && !ParmUtil.isConnectBle) {
                if (getParam.getBleState()) {
                    getComm.showText(getString(R.string.tip_ble_disconnect));
                } else {
                    getComm.showText(getString(R.string.tip_wifi_disconnect));
                }
                getComm.showConnDeviceDialog(getParam.getBleState());
            } else {
                if (getParam.isFastClick()) {
                    if (ParmUtil.isNowMatchUser) {
                        try {
                            // Remaining count warnings: with getUseVersionState true, a warning
                            // shows for 1 to 10 left; otherwise only at exactly 1. A value that
                            // fails to parse skips the warning but still leads to the dialog.
                            usableNum = Integer.parseInt(getParam.getUsable());
                            if (getParam.getUseVersionState()) {
                                if (usableNum < 11 && usableNum > 0) {
                                    getComm.showText(getString(R.string.show_state78) + String.valueOf(usableNum) + getString(R.string.show_state46));
                                }
                            } else {
                                if (usableNum < 2 && usableNum > 0) {
                                    getComm.showText(getString(R.string.show_state82) + String.valueOf(usableNum) + getString(R.string.show_state45));
                                }
                            }
                        } catch (Exception e) {
                        }

                        showTipDialog();
                    } else {
                        getComm.showText(getString(R.string.tip_no_match_machine));
                    }
                } else {
                    getComm.showText(getString(R.string.show_state80));
                }
            }
        }
    }

    /**
     * Shows the entered W, H and R for confirmation; only the positive button goes on to
     * requestPltData.
     */
    private void showTipDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(getString(R.string.custom_tip4) + "\r\n\r\nW=" + width + "mm   H=" + height + "mm\r\n\r\nR=" + radius + "mm").setTitle(getString(R.string.tip)).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                requestPltData();
            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Records the cut and then asks the server for permission. The history list is replaced in
     * place by removeListLast's result, so other holders of that list see the change. A date entry
     * and a product entry are added, all three lists are written to disk, and the progress dialog
     * stays open until a reply or error message reaches MyHandler.
     */
    private void requestPltData() {
        String catName = "其它";
        String brandName = "DIY";
        String modelName = "150-80-A";
        String modelShowName = "150-80-A";
        ListTemp.clear();
        ListTemp = getComm.removeListLast(getParam.getCutHistoryRecode());
        getParam.getCutHistoryRecode().clear();
        getParam.getCutHistoryRecode().addAll(ListTemp);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added; month index 2 is written as 3, giving
        // entries such as "Y-3-5" with no zero padding.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String time = year + "-" + month + "-" + day;
        getParam.getCutTime().add(time);

        getParam.getCutProduct().add(modelShowName + "<" + brandName + ">");
        saveValueState();

        proDialog.init(this, getString(R.string.show_state35) + "...", false);
        proDialog.start();

        // The fourth request argument is "1" or "2", chosen by getUseVersionState; the same flag
        // decides whether handleGetPltDataBackData lowers the usable count.
        if (getParam.getUseVersionState()) {
            getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(), "1", catName, brandName, modelName);
        } else {
            getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(), "2", catName, brandName, modelName);
        }

    }

    /**
     * Writes each non-empty list to its own file in the app folder, one entry per line ending in
     * CRLF and encoded as UTF-8. Each file is overwritten, not appended. A null or empty list
     * leaves its existing file unchanged.
     */
    private void saveValueState() {
        if (getParam.getCutProduct() != null && getParam.getCutProduct().size() > 0) {
            try {
                File fs = new File(appPathstr, "statistics");
                FileOutputStream os = new FileOutputStream(fs);
                OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");

                for (int i = 0; i < getParam.getCutProduct().size(); i++) {
                    writer.write(getParam.getCutProduct().get(i));
                    writer.write("\r\n");
                }
                writer.flush();
                writer.close();
                os.close();

            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (getParam.getCutHistoryRecode() != null && getParam.getCutHistoryRecode().size() > 0) {
            try {
                File fs = new File(appPathstr, "history");
                FileOutputStream os = new FileOutputStream(fs);
                OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");

                for (int i = 0; i < getParam.getCutHistoryRecode().size(); i++) {
                    writer.write(getParam.getCutHistoryRecode().get(i));
                    writer.write("\r\n");
                }
                writer.flush();
                writer.close();
                os.close();

            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (getParam.getCutTime() != null && getParam.getCutTime().size() > 0) {
            try {
                File fs = new File(appPathstr, "cut_time");
                FileOutputStream os = new FileOutputStream(fs);
                OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");

                for (int i = 0; i < getParam.getCutTime().size(); i++) {
                    writer.write(getParam.getCutTime().get(i));
                    writer.write("\r\n");
                }
                writer.flush();
                writer.close();
                os.close();

            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理PLT数据，写入文件后通知发送给机器
     */
    private void handlePLT(String plt) {
        // Processing steps, in order: the points are loaded and their minimum found, the data is
        // moved by iMinX and iMinY, mirrored, re-read from OutputMiddlePLTData and then placed.
        // The static minimum fields are read only after GetPointMinMax has run on the new points,
        // so that call must stay first.
        pltData = "";
        getPlt.ReadFiletoPoint(plt);
        getPlt.GetPointMinMax();
        getPlt.OffsetOrigin(PLTFileHandle.iMinX, PLTFileHandle.iMinY);

        if (getParam.getTypeProduct() == ParmUtil.TYPE_PHONE) {
            // The phone layout mirrors on both axes and then exchanges X and Y; the computer
            // branch below mirrors the same way without the exchange.
            getPlt.DataMirror(0, 1);

            getPlt.DataMirror(1, 0);
            getPlt.ExChangeXY();

            getPlt.ReadFiletoPoint(getPlt.OutputMiddlePLTData());
            if (getParam.getCentertShowState()) {
                // Centring applies only to small shapes on phone: H below 174 and W below 100. For
                // example, W = 80 and H = 150 is centred, while W = 110 takes Offset3mm. The width
                // and height strings are assumed to parse, because the cut button has already
                // checked getPltData.
                if (Double.parseDouble(height) < 174 && Double.parseDouble(width) < 100) {
                    getPlt.OffsetCenter(PLTFileHandle.MaxXLenght, PLTFileHandle.MaxYLenght, 1, true);
                } else {
                    getPlt.Offset3mm();
                }
            } else {
                getPlt.Offset3mm();
            }

        } else {
            getPlt.DataMirror(0, 1);
            getPlt.DataMirror(1, 0);

            getPlt.ReadFiletoPoint(getPlt.OutputMiddlePLTData());
            if (getParam.getCentertShowState()) {
                // The computer limits are H below 160 and W below 114, and the max lengths are
                // passed in swapped order compared with the phone branch. W = 110 and H = 150 is
                // centred here.
                if (Double.parseDouble(height) < 160 && Double.parseDouble(width) < 114) {
                    getPlt.OffsetCenter(PLTFileHandle.MaxYLenght, PLTFileHandle.MaxXLenght, 1, false);
                } else {
                    getPlt.Offset3mm();
                }
            } else {
                getPlt.Offset3mm();
            }
        }

        pltData = getPlt.OutputNowPLTData();

        String filePath = appPathstr + "/file1";
        File fs = new File(filePath);
        // The old file is removed first so that the new data fully replaces it. The send itself is
        // posted to the handler as SEND_FILE_DATA and reads the same appPathstr + "/file1" path.
        if (fs.exists()) {
            fs.delete();
        }

        try {
            FileOutputStream os = new FileOutputStream(fs);
            os.write(pltData.getBytes());
            os.close();

            Message endRecv = new Message();
            endRecv.what = ParmUtil.SEND_FILE_DATA;
            mHandler.sendMessage(endRecv);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            getComm.showText(getString(R.string.show_state50));
        } catch (IOException e) {
            e.printStackTrace();
            getComm.showText(getString(R.string.show_state50));
        }
    }

    /**
     * With AutoSize's CustomAdapt, false plus 750 scales layouts so that the screen height counts
     * as 750 dp.
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 750;
    }

    /**
     * Handles the server reply to requestPltData. The progress dialog is closed first on every
     * path. Code 107 shows error_long_distance_login. For code 100, two exact data strings map to
     * their own messages, and any other data lets the cut go on. Other codes show nothing. The
     * file sent is built from the local getPltData; the reply content is not used for it.
     */
    private void handleGetPltDataBackData(String backData) {
        if (proDialog != null) {
            if (proDialog.isShowing()) {
                proDialog.cancel();
            }
        }

        if (backData != null) {
            try {
                JSONObject jsonObject = JSONObject.parseObject(backData);
                // A missing "code" or malformed JSON falls into the catch, which shows
                // show_state50; the progress dialog has already been closed above.
                int code = jsonObject.getInteger("code");
                if (code == 107) {
                    getComm.showText(getString(R.string.error_long_distance_login));
                } else if (code == 100) {
                    String data = jsonObject.getString("data");
                    if (data.equals("{\"name\":\"getpltdata\",\"return\":\"file does not exist\"}")) {
                        getComm.showText(getString(R.string.error_model_unexit));
                    } else if (data.equals("{\"name\":\"getpltdata\",\"return\":\"Insufficient Balance\"}")) {
                        getComm.showText(getString(R.string.error_insufficient_downloads));
                    } else {
                        if (getParam.getUseVersionState()) {
                            // The local count is lowered only when getUseVersionState is true, and
                            // it starts from the value parsed in handleClickCutModel.
                            usableNum = usableNum - 1;
                            getParam.setUsable(String.valueOf(usableNum));
                        }
                        handlePLT(getPltData);
                    }

                }
            } catch (Exception e) {
                getComm.showText(getString(R.string.show_state50));
            }
        }
    }

    /**
     * 处理机器返回的数据
     */
    private void handleMachineData(String backData) {

        // "BREAK;" marks Wi-Fi as dropped; the checks below still run on the same text.
        if (backData.equals("BREAK;")) {
            ParmUtil.isConnectWifi = false;
            getComm.showText(getString(R.string.tip_wifi_close));
        }

        // Reads speed and force from a reply holding V, F and ";". For example, "V200;F150;" gives
        // speed "200" (from after V up to the first ";") and force "150" (from after F up to the
        // last character). The values are stored globally so that the plus and minus buttons step
        // from the machine's value.
        if (backData.indexOf("V") != -1 && backData.indexOf("F") != -1 && backData.indexOf(";") != -1) {
            String speedStr = backData.substring((backData.indexOf("V") + 1), backData.indexOf(";"));
            String forceStr = backData.substring((backData.indexOf("F") + 1), backData.length() - 1);
            ParmUtil.nowForce = forceStr;
            ParmUtil.nowSpeed = speedStr;
            ed_force.setText(forceStr);
            ed_force.setSelection(ed_force.length());
        }

        // Matching is by substring, so any reply containing FAIL or OK shows its message; one
        // holding both shows both.
        if (backData.equals("FAIL;") || backData.indexOf("FAIL") != -1) {
            getComm.showText(getString(R.string.show_state50));
        }
        if (backData.equals("OK;") || backData.indexOf("OK") != -1) {
            getComm.showText(getString(R.string.show_state52));
        }
    }

    /**
     * 固定为竖屏
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Whatever orientation is requested, portrait is applied instead.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(getParam.getTypeProduct() == ParmUtil.TYPE_COMPUTER ? new Intent(RoundedRectangleActivity.this, CustomPLT2Activity.class)
                    : new Intent(RoundedRectangleActivity.this, CustomPLT1Activity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 监听器，监听蓝牙的链接或断开
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // only the cutter's own link counts, not a headset or any other device
            if (ParmUtil.device == null || !ParmUtil.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                return;
            }
            // Both events are passed on as messages so that the flag change and the message on
            // screen happen in MyHandler.handleMessage.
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
     * Activity destroy时调用
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (proDialog != null) {
            if (proDialog.isShowing()) {
                proDialog.cancel();
                proDialog = null;
            }
        }

        // The page flag is cleared and pending messages removed so that replies from the network
        // or the delay helper arriving later do nothing. Unregistering pairs with
        // registerBoradcastReceiver in onCreate.
        isInpage = false;
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(stateChangeReceiver);
    }

    /**
     * Receives every asynchronous result for this screen: Bluetooth state, machine replies, the
     * end of the force delay, the server reply to the cut request, and network errors. It uses the
     * page's fields directly, so it does nothing once the weak reference is cleared or isInpage is
     * false.
     */
    private class MyHandler extends Handler {
        private WeakReference<RoundedRectangleActivity> mWeakReference;

        public MyHandler(RoundedRectangleActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        /**
         * Reused by the machine-reply and server-reply cases; each case sets it from msg.obj
         * before use, and a null payload is skipped.
         */
        String backData;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() == null) {
                return;
            }
            if (!isInpage) {
                return;
            }
            switch (msg.what) {
                case ParmUtil.BLE_CLOSE://蓝牙断开
                    // Only the Bluetooth flag changes here; a Wi-Fi drop is handled by the
                    // "BREAK;" reply in handleMachineData.
                    ParmUtil.isConnectBle = false;
                    getComm.showText(getString(R.string.tip_ble_close));
                    break;
                case ParmUtil.BLE_CONNECTED:
                    ParmUtil.isConnectBle = true;
                    getComm.showText(getString(R.string.tip_ble_connected));
                    break;
                case ParmUtil.REC_MACHINE_DATA:
                    backData = (String) msg.obj;
                    if (backData != null) {
                        handleMachineData(backData);
                    }
                    break;
                // End of the wait started by sendForceDelay: the progress dialog closes and both
                // the isSetOk lock and the isRunning guard are released together.
                case ParmUtil.SLEEP_OVER:
                    if (proDialog != null) {
                        if (proDialog.isShowing() && proDialog.isShowing()) {
                            proDialog.cancel();
                        }
                    }

                    isSetOk = true;
                    isRunning = false;
                    break;
                case ParmUtil.SEND_FILE_DATA:
                    String filePath = appPathstr + "/file1";
                    // The path must match the file that handlePLT wrote before posting this
                    // message.
                    getParam.sendFileToMachine(filePath, RoundedRectangleActivity.this);
                    break;
                case ParmUtil.GET_PLT_DATA:
                    backData = (String) msg.obj;
                    if (backData != null) {
                        handleGetPltDataBackData(backData);
                    }
                    break;
                // Each of the three error cases closes any progress dialog and shows its own
                // message. isSetOk is left unchanged, so a later cut is not blocked by these
                // errors.
                case ParmUtil.SOCKET_TIME_OUT:
                    if (proDialog != null) {
                        if (proDialog.isShowing()) {
                            proDialog.cancel();
                        }
                    }
                    getComm.showText(getString(R.string.response_timeout));
                    break;
                case ParmUtil.ERROR_NETWORK:
                    if (proDialog != null) {
                        if (proDialog.isShowing()) {
                            proDialog.cancel();
                        }
                    }
                    getComm.showText(getString(R.string.error_networt));
                    break;
                case ParmUtil.ERROR_CONNECT_SERVER:
                    if (proDialog != null) {
                        if (proDialog.isShowing()) {
                            proDialog.cancel();
                        }
                    }
                    getComm.showText(getString(R.string.error_connt_server));
                    break;

            }
        }
    }
}
