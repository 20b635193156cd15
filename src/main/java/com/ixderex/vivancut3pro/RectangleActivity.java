/*
 * Lets the user type a rectangle's width and height in millimetres, turns them into a cut outline,
 * and sends that outline to a cutting machine linked by Wi-Fi or Bluetooth. Each edit rebuilds the
 * outline with RectConfig into getPltData. The cut button checks the link, the fast-click guard,
 * the machine match and the usage count, asks for confirmation, writes the history files and
 * requests a fixed model from the server. A success reply makes handlePLT reshape the locally
 * built outline, write it to file1 and post SEND_FILE_DATA so the handler hands the file to
 * ParmUtil. Test-cut and force commands share the isSetOk and isRunning gate: sending clears it
 * and a SLEEP_OVER message from the delay reopens it.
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
import com.ixderex.util.RectConfig;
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
 * Screen logic for the rectangle cut. Through CustomAdapt it tells the AutoSize library to scale
 * on height against a 750 dp design size.
 */
public class RectangleActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    private TextView tv_show_width, tv_show_height;
    private EditText ed_width, ed_height, ed_force;
    private Button bt_test, bt_force_add, bt_force_less;
    private Button bt_cut;
    private ImageView imageView;
    private LinearLayout layout_back;
    /**
     * Trimmed text of the two size fields, kept as strings. The confirm dialog and handlePLT read
     * them again, and handlePLT parses them as doubles.
     */
    private String width, height;
    private Context mContext;
    /**
     * Final outline text produced by handlePLT and written to file1.
     */
    private String pltData;
    private CommonTool getComm;
    private MyHandler mHandler;
    private PLTFileHandle getPlt = new PLTFileHandle();
    private ParmUtil getParam = new ParmUtil();
    private ProDialogView proDialog = new ProDialogView();
    /**
     * True while a new machine command may be sent. The test-cut button and sendForceDelay clear
     * it, and the SLEEP_OVER case in MyHandler sets it again.
     */
    private boolean isSetOk = true;
    /**
     * Set while a delay and its progress dialog are running, so a second delay does not start on
     * top of the first.
     */
    private boolean isRunning = false;
    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
    private List<String> ListTemp = new ArrayList<String>();
    /**
     * appPathstr is the app's internal files directory and the base for the statistics, history,
     * cut_time and file1 files. getPltData is the outline built from the current width and height.
     */
    private String appPathstr, getPltData;
    /**
     * Force-entry dialog. Its own buttons dismiss it through this field, which is assigned before
     * the dialog is shown.
     */
    private AlertDialog tempDialog;
    /**
     * Cleared in onDestroy. While it is false, MyHandler ignores every message.
     */
    private boolean isInpage = true;
    private ServerReturnErrorUtil showError;
    /**
     * usableNum keeps its last value when the stored usable count fails to parse. forceNum is the
     * working value for the plus and minus steps.
     */
    private int usableNum = 0;
    private int forceNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_rectangle);
        // initParm must run first: getParm and the click handlers use getComm and mHandler, which
        // it creates.
        initParm();
        initView();
        getParm();
        registerBoradcastReceiver();
    }

    /**
     * Sends GETVF; only while a Wi-Fi or Bluetooth link flag is set. With no link, nothing is sent
     * and no message is shown.
     */
    private void getParm() {
        if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
            getComm.sendCmd("GETVF;");
        }
    }

    /**
     * mHandler is built before ReceiverDevicesThread because the thread is given it. mContext
     * holds the application context, which is later used for shared preferences.
     */
    private void initParm() {
        appPathstr = getFilesDir().toString();
        CrashHandler.getInstance().init(getApplicationContext(), this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        showError = new ServerReturnErrorUtil(RectangleActivity.this);
        getComm = new CommonTool(this);
        mHandler = new MyHandler(this);
        mContext = getApplicationContext();
        new ReceiverDevicesThread(mHandler);
        getComm.hideInput();

    }

    /**
     * Looks up the views, wires the clicks, picks the preview picture and then attaches the size
     * watchers.
     */
    private void initView() {
        ed_force = findViewById(R.id.ed_force);
        bt_test = findViewById(R.id.bt_test);
        bt_force_add = findViewById(R.id.bt_force_add);
        bt_force_less = findViewById(R.id.bt_force_less);
        layout_back = findViewById(R.id.layout_back);
        ed_height = findViewById(R.id.ed_height);
        bt_cut = findViewById(R.id.bt_cut);
        tv_show_width = findViewById(R.id.tv_show_width);
        tv_show_height = findViewById(R.id.tv_show_height);
        ed_width = findViewById(R.id.ed_width);
        ed_height = findViewById(R.id.ed_height);
        imageView = findViewById(R.id.imageView1);

        bt_test.setOnClickListener(this);
        bt_force_add.setOnClickListener(this);
        bt_force_less.setOnClickListener(this);
        layout_back.setOnClickListener(this);
        bt_cut.setOnClickListener(this);


        ed_force.setOnClickListener(this);
        // With no input type, tapping the force field does not open the keyboard on it. The click
        // opens the entry dialog instead.
        ed_force.setInputType(InputType.TYPE_NULL);

        // The phone product type shows one preview image; every other product type shows the
        // other.
        if (getParam.getTypeProduct() == ParmUtil.TYPE_PHONE) {
            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.custom_rectangle2));
        } else {
            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.custom_rectangle3));
        }

        initEditTextState();
    }

    /**
     * Returns the bitmap rotated by angle degrees, or null for a null input. When the original is
     * not the result it is recycled, so the caller must not use origin afterwards.
     */
    private Bitmap rotateBitmap(Bitmap origin, float angle) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(angle);
        // 围绕原地进行旋转
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // Bitmap.createBitmap may hand back the source object itself, for example when the matrix
        // changes nothing. Recycling it then would destroy the result.
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();//回收原的位图文件
        return newBM;
    }


    private void initEditTextState() {

        // Both watchers rebuild the outline only when width and height are both non-empty. An
        // empty field, or text that does not parse as a double, leaves getPltData null, which the
        // cut button rejects.
        ed_width.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Catching here keeps a badly typed number from crashing the main thread during
                // typing.
                try {
                    // The value is read from the field rather than from s. The label shows the raw
                    // text, so an empty field shows "W =  mm".
                    width = ed_width.getText().toString().trim();
                    tv_show_width.setText("W" + " = " + width + " mm");
                    // Cleared before the rebuild so an outline from the previous size never
                    // outlives an edit. For example, width 150 and height 80 give
                    // RectConfig(150.0, 80.0).
                    getPltData = null;
                    if (width != null && width.length() != 0) {
                        if (height != null && height.length() != 0) {
                            RectConfig rectConfig = new RectConfig(Double.parseDouble(width), Double.parseDouble(height));
                            getPltData = rectConfig.rectlist();

                        }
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
                    // Mirror of the width watcher. Either field may be filled first, and the
                    // outline appears once the second one is filled.
                    height = ed_height.getText().toString().trim();
                    tv_show_height.setText("H" + " = " + height + " mm");
                    getPltData = null;
                    if (width != null && width.length() != 0) {
                        if (height != null && height.length() != 0) {
                            RectConfig rectConfig = new RectConfig(Double.parseDouble(width), Double.parseDouble(height));
                            getPltData = rectConfig.rectlist();

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Turns Bluetooth ACL broadcasts for the linked cutter into BLE_CLOSE or BLE_CONNECTED
     * messages. MyHandler then updates the link flag and shows a toast on the main thread.
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Message msg;
            String action = intent.getAction();
            // only the cutter's own link counts, not a headset or any other device
            if (ParmUtil.device == null || !ParmUtil.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                return;
            }
            // An intent with any other action sends nothing, although the filter only registers
            // these two.
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                msg = new Message();
                msg.what = ParmUtil.BLE_CLOSE;
                mHandler.sendMessage(msg);

            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                msg = new Message();
                msg.what = ParmUtil.BLE_CONNECTED;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Registered once in onCreate and unregistered in onDestroy, so the receiver lives exactly as
     * long as the screen.
     */
    private void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(stateChangeReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.bt_test:
                // isSetOk is cleared at once, and sendForceDelay(true) starts the wait. Repeat
                // taps before SLEEP_OVER arrives are ignored without a message.
                if (isSetOk && (ParmUtil.isConnectWifi || ParmUtil.isConnectBle)) {
                    getComm.sendCmd("THCT;");
                    isSetOk = false;
                    sendForceDelay(true);
                }

                break;

            case R.id.bt_force_less:
                // With no link, the force step buttons do nothing and show no message.
                if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                    changeForce(false);
                }

                break;

            case R.id.bt_force_add:
                if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                    changeForce(true);
                }
                break;

            case R.id.layout_back:
                Intent intent;
                // The computer product type goes back to CustomPLT2Activity and every other type
                // to CustomPLT1Activity. finish() removes this screen from the back stack.
                if (getParam.getTypeProduct() == ParmUtil.TYPE_COMPUTER) {
                    intent = new Intent(this, CustomPLT2Activity.class);
                } else {
                    intent = new Intent(this, CustomPLT1Activity.class);
                }

                startActivity(intent);
                finish();
                break;

            case R.id.bt_cut:
                // Without an outline, meaning an empty or unparsable size, only a tip is shown and
                // nothing is sent.
                if (getPltData != null && getPltData.length() > 0) {
                    handleClickCutModel();
                } else {
                    getComm.showText(getString(R.string.tip_input_empty));
                }
                break;
            case R.id.ed_force:
                showInputForceDialog(v);
                break;

            default:
                break;

        }

    }

    /**
     * Opens a small dialog with its own text field, because the force field itself takes no
     * keyboard input.
     */
    private void showInputForceDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.input_force_dialog, null);
        builder.setView(dialogView);
        final EditText ed_in_force = dialogView.findViewById(R.id.ed_in_force);
        final Button bt_cancel = dialogView.findViewById(R.id.bt_cancel);
        final Button bt_ok = dialogView.findViewById(R.id.bt_ok);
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
                final String forceStr = ed_in_force.getText().toString().trim();
                // Empty input closes the dialog without changing or sending anything. The field is
                // filled first, but sendEditTextForce may overwrite it with the stored value or
                // with 0.
                if (forceStr != null && forceStr.length() > 0) {
                    ed_force.setText(forceStr);
                    sendEditTextForce(forceStr);
                }

            }
        });

        tempDialog = builder.create();
        // Setting the view again with zero spacing removes the dialog's default padding around the
        // custom layout.
        tempDialog.setView(dialogView, 0, 0, 0, 0);
        ed_in_force.setFocusable(true);
        ed_in_force.setFocusableInTouchMode(true);
        ed_in_force.requestFocus();
        // After 200 ms the keyboard is requested for the dialog field, on the Timer's own thread.
        // By then show() below has put the field on screen and it holds focus.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) ed_in_force.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.showSoftInput(ed_in_force, 0);
                // ends the Timer's thread
                timer.cancel();
            }
        }, 200);
        tempDialog.show();

    }

    /**
     * Sends a typed force and stores it per model type. Types 1 and 4 share force A under a_force,
     * type 2 uses force B under b_force, and type 3 uses force C under c_force. For any other
     * type, only nowForce changes and nothing is sent. The value goes out as typed, without the 10
     * to 1000 limits that the step buttons keep.
     */
    private void sendEditTextForce(String sendForce) {
        if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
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

            // Runs even when isSetOk was already false. In that case isRunning is still set, so no
            // second delay or dialog starts.
            sendForceDelay(false);


        } else {
            // With no link, the field is reset to 0. getBleState picks whether the Bluetooth or
            // the Wi-Fi disconnect text is shown.
            ed_force.setText("0");
            ed_force.setSelection(ed_force.length());
            if (getParam.getBleState()) {
                getComm.showText(getString(R.string.tip_ble_disconnect));
            }else {
                getComm.showText(getString(R.string.tip_wifi_disconnect));
            }

        }
    }

   private void changeForce(boolean isAdd){
        if (isSetOk) {
            // nowForce must hold a whole number, because parseInt throws otherwise. It is filled
            // from the machine reply in handleMachineData and by a typed force. Steps are 10: 990
            // becomes 1000 and then stays; 20 becomes 10 and then stays.
            forceNum = Integer.parseInt(ParmUtil.nowForce);
            if (isAdd) {
                if (forceNum < 1000) {
                    forceNum += 10;
                }

            } else {
                if (forceNum > 10) {
                    forceNum -= 10;
                }

            }
            // Storing the new value back into nowForce makes the next tap step from it.
            ParmUtil.nowForce = String.valueOf(forceNum);
            ed_force.setText(ParmUtil.nowForce);
            ed_force.setSelection(ed_force.length());
            String sendData = "THCF" + ParmUtil.nowForce + ";";
            getComm.sendCmd(sendData);
        }
        // Called even when the gate was closed. It does nothing without a link, and the button
        // cases already require one.
        sendForceDelay(false);
   }


    /**
     * Closes the command gate and, unless a delay is already running, shows a progress dialog and
     * starts getComm.onDelay with isTest passed as given. Only the SLEEP_OVER case in MyHandler
     * sets isSetOk and isRunning back.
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
     * The checks run in order: gate open, link present, isFastClick passing, and then the machine
     * match. Only a closed gate fails silently; each other failure shows its own tip, and a
     * missing link also opens the connect dialog.
     */
    private void handleClickCutModel() {
        if (isSetOk) {
            if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
                if (getParam.isFastClick()) {
                    if (ParmUtil.isNowMatchUser) {
                        try {
                            usableNum = Integer.parseInt(getParam.getUsable());
                        } catch (Exception e) {

                        }
                        if (getParam.getUseVersionState()) {
                            // With the version state set, counts from 1 to 10 are lowered by one,
                            // stored and shown. For example, a count of 5 becomes 4. A count of 0
                            // or above 10 is left unchanged.
                            if (usableNum < 11 && usableNum > 0) {
                                usableNum--;
                                getParam.setUsable(String.valueOf(usableNum));
                                String hint78 = getString(R.string.show_state78);
                                String hint46 = getString(R.string.show_state46);
                                String hint = hint78 + String.valueOf(usableNum) + hint46;
                                getComm.showText(hint);
                            }
                        } else {
                            // Without the version state, the count is never lowered, and the
                            // warning appears only when exactly one use is left.
                            if (usableNum < 2 && usableNum > 0) {
                                String hint82 = getString(R.string.show_state82);
                                String hint45 = getString(R.string.show_state45);
                                String hint = hint82 + String.valueOf(usableNum) + hint45;
                                getComm.showText(hint);
                            }

                        }
                        // The confirmation opens whatever the count is, including zero.
                        showTipDialog();
                    } else {
                        String str = getString(R.string.tip_no_match_machine);
                        getComm.showText(str);
                    }

                } else {
                    String str = getString(R.string.show_state80);
                    getComm.showText(str);
                }
            } else {
                if (getParam.getBleState()) {
                    getComm.showText(getString(R.string.tip_ble_disconnect));
                }else {
                    getComm.showText(getString(R.string.tip_wifi_disconnect));
                }
                getComm.showConnDeviceDialog(getParam.getBleState());
            }

        }
    }

    /**
     * Shows the raw width and height strings for confirmation. Only the positive button goes on to
     * requestPltData.
     */
    private void showTipDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(getString(R.string.custom_tip4) + "\r\n\r\nW=" + width + "mm" + "   H=" + height + "mm")
                .setTitle(getString(R.string.tip)).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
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
     * The category, brand and model names are fixed, whatever the rectangle size. The server reply
     * only gates the cut, because the success path reshapes the locally built getPltData.
     */
    private void requestPltData() {
        String catName = "其它";
        String brandName = "DIY";
        String modelName = "150-80-A";
        String modelShowName = "150-80-A";

        // The history list is rebuilt from the result of removeListLast before the new entry is
        // recorded.
        ListTemp.clear();
        ListTemp = getComm.removeListLast(getParam.getCutHistoryRecode());
        getParam.getCutHistoryRecode().clear();
        getParam.getCutHistoryRecode().addAll(ListTemp);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added. The parts are joined with dashes and no
        // zero padding.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String time = year + "-" + month + "-" + day;
        getParam.getCutTime().add(time);

        // Records the entry as 150-80-A<DIY>.
        getParam.getCutProduct().add(modelShowName + "<" + brandName + ">");

        // The record files are written before the request, so they keep the entry even if the
        // request fails.
        saveValueState();

        proDialog.init(RectangleActivity.this, getString(R.string.show_state35) + "...", false);
        proDialog.start();
        // The version state selects the type argument 1 or 2 for the request.
        if (getParam.getUseVersionState()) {
            getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(), "1", catName, brandName, modelName);
        } else {
            getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(), "2", catName, brandName, modelName);
        }
    }

    /**
     * Rewrites each non-empty list to its own file in full, as UTF-8 with one entry per
     * CRLF-terminated line. An empty list leaves its file as it was, and write errors are only
     * printed.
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
     * Loads the outline into PLTFileHandle, finds its bounds and shifts it by the minimum X and Y.
     * It then applies product-specific steps, writes the result to file1 and asks the handler to
     * send it.
     */
    private void handlePLT(String plt) {
        pltData = "";
        getPlt.ReadFiletoPoint(plt);
        getPlt.GetPointMinMax();
        getPlt.OffsetOrigin(PLTFileHandle.iMinX, PLTFileHandle.iMinY);//原点偏置

        // The phone type runs both DataMirror calls, then ExChangeXY, and reloads the middle data.
        // It centres only when centring is on and the height is below 174 and the width below 100;
        // otherwise it uses Offset3mm.
        if (getParam.getTypeProduct() == ParmUtil.TYPE_PHONE) {
            getPlt.DataMirror(0, 1);
            getPlt.DataMirror(1, 0);
            getPlt.ExChangeXY();
            getPlt.ReadFiletoPoint(getPlt.OutputMiddlePLTData());
            if (getParam.getCentertShowState() && Double.parseDouble(height) < 174 && Double.parseDouble(width) < 100) {
                getPlt.OffsetCenter(PLTFileHandle.MaxXLenght, PLTFileHandle.MaxYLenght, 1, true);
            }else {
                getPlt.Offset3mm();
            }


        } else {
            getPlt.DataMirror(0, 1);
            getPlt.DataMirror(1, 0);
            getPlt.ReadFiletoPoint(getPlt.OutputMiddlePLTData());
            if (getParam.getCentertShowState() && Double.parseDouble(height) < 160 && Double.parseDouble(width) < 114) {
                getPlt.OffsetCenter(PLTFileHandle.MaxYLenght, PLTFileHandle.MaxXLenght, 1, false);
            }else {
                getPlt.Offset3mm();
            }
        }
        pltData = getPlt.OutputNowPLTData();

        // Any old file1 is deleted first. The text is written with getBytes in the platform
        // default charset.
        String filePath = appPathstr + "/file1";
        File fs = new File(filePath);
        if (fs.exists()) {
            fs.delete();
        }
        //写文件
        try {
            FileOutputStream os = new FileOutputStream(fs);
            os.write(pltData.getBytes());
            os.close();
            // Sending goes through the handler, so the SEND_FILE_DATA case passes the file to
            // ParmUtil only when the write succeeded and the screen is still active.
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

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Ignores the requested value and always locks the screen to portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean isBaseOnWidth() {
        // False makes AutoSize scale against the screen height.
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 750;
    }

    /**
     * Created in onCreate with the no-argument Handler constructor, so messages run on the main
     * thread and the cases may touch views. Messages are dropped once the reference is gone or
     * isInpage is false.
     */
    private class MyHandler extends Handler {
        private WeakReference<RectangleActivity> mWeakReference;
        String backData;

        public MyHandler(RectangleActivity activity) {
            mWeakReference = new WeakReference<RectangleActivity>(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() == null) {
                return;
            }
            if (isInpage) {
                switch (msg.what) {
                    // The link flags in ParmUtil are static, so these changes are seen by every
                    // screen that reads them.
                    case ParmUtil.BLE_CLOSE:
                        ParmUtil.isConnectBle = false;
                        getComm.showText(getString(R.string.tip_ble_close));
                        break;

                    case ParmUtil.BLE_CONNECTED:
                        ParmUtil.isConnectBle = true;
                        getComm.showText(getString(R.string.tip_ble_connected));
                        break;

                    case ParmUtil.ERROR_CONNECT_SERVER:
                        if (proDialog != null && proDialog.isShowing()) {
                            proDialog.cancel();
                        }
                        getComm.showText(getString(R.string.error_connt_server));
                        break;

                    case ParmUtil.ERROR_NETWORK:
                        if (proDialog != null && proDialog.isShowing()) {
                            proDialog.cancel();
                        }
                        getComm.showText(getString(R.string.error_networt));
                        break;

                    case ParmUtil.SOCKET_TIME_OUT://请求数据超时
                        if (proDialog != null && proDialog.isShowing()) {
                            proDialog.cancel();
                        }
                        getComm.showText(getString(R.string.response_timeout));
                        break;

                    // Reopens the command gate after the delay started by sendForceDelay. The
                    // progress dialog is closed if it is still showing.
                    case ParmUtil.SLEEP_OVER:
                        if (proDialog != null && proDialog.isShowing()) {
                            if (proDialog.isShowing()) {
                                proDialog.cancel();
                            }
                        }
                        isSetOk = true;//DELAY完成，允许发送

                        isRunning = false;
                        break;

                    // msg.obj must hold a String here, because any other type fails the cast.
                    case ParmUtil.REC_MACHINE_DATA:
                        backData = (String) msg.obj;
                        if (backData != null) {
                            handleMachineData(backData);
                        }

                        break;

                    case ParmUtil.GET_PLT_DATA:
                        backData = (String) msg.obj;
                        if (backData != null) {
                            handleGetPltDataBackData(backData);
                        }

                        break;

                    // Hands the file written by handlePLT to ParmUtil, which sends it to the
                    // machine.
                    case ParmUtil.SEND_FILE_DATA:
                        String filePath = appPathstr + "/file1";
                        getParam.sendFileToMachine(filePath, RectangleActivity.this);
                        break;

                    default:
                        break;
                }


            }


        }
    }

    /**
     * Code 100 counts as success unless the data equals the literal "file does not exist" or "Insufficient Balance" reply.
     * Code 107 is shown through its errorCode. Other codes are dropped without a message; JSON
     * that fails to parse shows show_state50.
     */
    private void handleGetPltDataBackData(String backData) {
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.cancel();
        }
        if (backData != null) {
            try {
                JSONObject jsonObject = JSONObject.parseObject(backData);
                // getInteger returns an Integer. A missing code unboxes to a NullPointerException,
                // which the catch turns into the show_state50 text.
                int code = jsonObject.getInteger("code");
                if (code == 100) {
                    // This local variable hides the pltData field. The server text is only
                    // compared against the two fixed replies.
                    String pltData = jsonObject.getString("data");
                    if (pltData.equals("{\"name\":\"getpltdata\",\"return\":\"file does not exist\"}")) {
                        getComm.showText(getString(R.string.error_model_unexit));
                    } else if (pltData.equals("{\"name\":\"getpltdata\",\"return\":\"Insufficient Balance\"}")) {
                        getComm.showText(getString(R.string.error_insufficient_downloads));
                    } else {
                        // The locally built outline is cut, not the data returned by the server.
                        handlePLT(getPltData);
                    }

                } else if (code == 107) {
                    int errorCode = jsonObject.getInteger("errorCode");
                    showError.showError(errorCode);
                }

            } catch (Exception e) {
                getComm.showText(getString(R.string.show_state50));
            }

        }
    }

    /**
     * The checks are not exclusive, so one reply can trigger several of them. For a reply such as
     * V100;F200;, the speed is the text between the first V and the first semicolon (100). The
     * force runs from after the first F up to, but not including, the last character (200).
     */
    private void handleMachineData(String backData) {
        if (backData.equals("BREAK;")) {
            ParmUtil.isConnectWifi = false;
            getComm.showText(getString(R.string.tip_wifi_close));
        }
        if (backData.indexOf("V") != -1 && backData.indexOf("F") != -1 && backData.indexOf(";") != -1) {
            String speedStr = backData.substring(backData.indexOf("V") + 1, backData.indexOf(";"));
            String forceStr = backData.substring(backData.indexOf("F") + 1, backData.length() - 1);
            ParmUtil.nowForce = forceStr;
            ParmUtil.nowSpeed = speedStr;
            ed_force.setText(forceStr);
            ed_force.setSelection(ed_force.length());
        }

        // Any reply containing FAIL shows the failure text, and any reply containing OK shows the
        // success text.
        if (backData.equals("FAIL;") || backData.indexOf("FAIL") != -1) {
            getComm.showText(getString(R.string.show_state50));
        }

        if (backData.equals("OK;") || backData.indexOf("OK") != -1) {
            getComm.showText(getString(R.string.show_state52));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same route as the on-screen back area.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent;
            if (getParam.getTypeProduct() == ParmUtil.TYPE_COMPUTER) {
                intent = new Intent(this, CustomPLT2Activity.class);
            } else {
                intent = new Intent(this, CustomPLT1Activity.class);
            }

            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A dialog that is still showing is cancelled and dropped. Pending handler messages are
     * removed, and the receiver registered in onCreate is released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.cancel();
            proDialog = null;
        }
        isInpage = false;
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(stateChangeReceiver);
    }
}
