/*
 * Lets the user set the cutter's force, toggle centred cutting, run a test cut and cut the model
 * chosen on an earlier screen, whose names and image URL are read from static ParmUtil fields. A
 * cut click passes the checks in handleClickCutModel, then requestPltData records history to
 * private files and asks the server for PLT data. The reply comes back to MyHandler as
 * GET_PLT_DATA; handleGetPltDataBackData decrypts and reshapes it with PLTFileHandle according to
 * saved settings, writes file1 and posts SEND_FILE_DATA to send it. Machine replies come back as
 * REC_MACHINE_DATA and drive handleMachineData, which reads force and speed, resends once on
 * failure and leaves the screen on success or a second failure. The isSetOk and isRunning flags
 * block commands while a force or test delay runs, and the SLEEP_OVER message clears them.
 */
package com.ixderex.vivancut3pro;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.RequestOptions;
import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.EasyAES;
import com.ixderex.util.GlideApp;
import com.ixderex.util.MyDatabaseUtil;
import com.ixderex.util.PLTFileHandle;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.ServerReturnErrorUtil;
import com.ixderex.util.StatusBarUtil;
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

import me.jessyan.autosize.internal.CustomAdapt;

public class BackFilmCuttingActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    /**
     * The six force buttons are labelled 200 to 450 in steps of 50, and onClick passes the same
     * strings to setButtonForce.
     */
    private Button bt_custom, bt_cut, bt_force200, bt_force250, bt_force300, bt_force350;
    private Button bt_force400, bt_force450, bt_test;
    private TextView tv_name;
    private LinearLayout LinearLayout_back;
    // 蓝牙连接状态变化
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // only the cutter's own link counts, not a headset or any other device
            if (ParmUtil.device == null || !ParmUtil.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                return;
            }
            // The broadcast is posted to mHandler rather than handled here, so it passes through
            // the same isInpage check as every other message.
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Message msg = new Message();
                msg.what = ParmUtil.BLE_CLOSE;
                mHandler.sendMessage(msg);
                return;
            }
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                Message msg = new Message();
                msg.what = ParmUtil.BLE_CONNECTED;
                mHandler.sendMessage(msg);
                return;
            }
        }
    };
    /**
     * The app's private files directory; file1, statistics, history and cut_time are all created
     * under it.
     */
    private String appPathstr;
    private CheckBox cb_cut_center;
    private ImageView ItemImage;
    private final String TAG = "ModelImage";
    private Context mContext;

    /**
     * Counts FAIL replies from the machine; handleMachineData resends on the first and leaves the
     * screen on the second.
     */
    private int failNum = 0;
    private CommonTool getComm;
    /**
     * Holds the trimmed history list returned by removeListLast before it is copied back into the
     * shared list.
     */
    private List<String> ListTemp = new ArrayList<>();
    private ProDialogView proDialog = new ProDialogView();
    /**
     * Set on the first back tap that opens BrandImageActivity, so a second tap cannot start it
     * again.
     */
    private boolean isClickBack = false;
    /**
     * Consulted instead of the saved Y-mirror setting when getTypeModel() is 3.
     */
    private boolean isYmirror = false;

    /**
     * isSetOk is false while a force or test command settles, and the force, test and cut clicks
     * are ignored until SLEEP_OVER restores it. isRunning keeps a second progress dialog and delay
     * from starting during that time.
     */
    private boolean isSetOk = true, isRunning = false;
    private ParmUtil getParam = new ParmUtil();
    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
    private PLTFileHandle getPlt = new PLTFileHandle();

    private ServerReturnErrorUtil showError;
    private AlertDialog alertDialog;
    private AlertDialog tempDialog;
    private String strDataLen;
    /**
     * Final PLT text that is written to file1 and sent to the machine.
     */
    private String pltData;
    private MyHandler mHandler;
    private String modelName;
    private String modelShowName;
    private Bitmap bitmap;
    /**
     * Cleared in onDestroy so that messages arriving after that are dropped by MyHandler.
     */
    private boolean isInpage = true;
    private String catName;
    private String brandName;
    private String brandEnName;
    private int selectId = 1;
    /**
     * Remaining balance parsed in handleClickCutModel; it is decremented after a successful
     * download when getUseVersionState() is true.
     */
    private int usableNum = 0;
    private String packagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initParm creates getComm, mHandler and mContext, which getState and
        // showPng use, and showPng also needs ItemImage from initView. setForceState may finish
        // the screen, but the receiver is still registered, and onDestroy unregisters it.
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_back_film_cutting);
        initParm();
        initView();
        selectCBox();
        getState();
        setForceState();
        registerBoradcastReceiver();
        showPng();
    }

    private void getState(){
        // Asks the machine for its current speed and force; handleMachineData parses the reply and
        // sets the force buttons to match.
        if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
            getComm.sendCmd("GETVF;");
        }
    }

    private void initView() {
        bt_custom = findViewById(R.id.bt_custom);
        cb_cut_center = findViewById(R.id.cb_cut_center);
        tv_name = findViewById(R.id.tv_model);
        LinearLayout_back = findViewById(R.id.LinearLayout_back);
        bt_cut = findViewById(R.id.bt_cut);
        bt_test = findViewById(R.id.bt_test);
        ItemImage = findViewById(R.id.ItemImage);
        bt_force200 = findViewById(R.id.bt_force200);
        bt_force250 = findViewById(R.id.bt_force250);
        bt_force300 = findViewById(R.id.bt_force300);
        bt_force350 = findViewById(R.id.bt_force350);
        bt_force400 = findViewById(R.id.bt_force400);
        bt_force450 = findViewById(R.id.bt_force450);
        bt_force200.setOnClickListener(this);
        bt_force250.setOnClickListener(this);
        bt_force300.setOnClickListener(this);
        bt_force350.setOnClickListener(this);
        bt_force400.setOnClickListener(this);
        bt_force450.setOnClickListener(this);
        // Each label is the localized force word followed by the same number that onClick sends
        // for that button.
        bt_force200.setText(getString(R.string.force) + "200");
        bt_force250.setText(getString(R.string.force) + "250");
        bt_force300.setText(getString(R.string.force) + "300");
        bt_force350.setText(getString(R.string.force) + "350");
        bt_force400.setText(getString(R.string.force) + "400");
        bt_force450.setText(getString(R.string.force) + "450");
        LinearLayout_back.setOnClickListener(this);
        bt_custom.setOnClickListener(this);
        bt_cut.setOnClickListener(this);
        cb_cut_center.setOnClickListener(this);
        bt_test.setOnClickListener(this);
    }

    // 初始化参数
    private void initParm() {
        // Base path for every file this screen writes and sends.
        appPathstr = this.getFilesDir().toString();
        CrashHandler.getInstance().init(this.getApplicationContext(), this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        showError = new ServerReturnErrorUtil(this);
        getComm = new CommonTool(this);
        // The handler is created before ReceiverDevicesThread so the thread receives a working
        // target for machine data.
        mHandler = new MyHandler(this);
        mContext = getApplicationContext();
        // The thread object is not kept in a field; only the handler it receives ties it to this
        // screen.
        new ReceiverDevicesThread(mHandler);
        ParmUtil.selectPicUrl = "";
    }

    // 5. 更新页面显示的内容
    private void setForceState() {
        tv_name.setText(ParmUtil.modelShowName);
        modelShowName = ParmUtil.modelShowName;
        catName = ParmUtil.catName;
        brandName = ParmUtil.brandName;
        modelName = ParmUtil.modelName;
        brandEnName = ParmUtil.brandEnName;
        // Without category, brand and model name no cut request can be built, so the screen hands
        // over to SplashActivity and finishes. brandEnName may still be null, which only skips the
        // history and product entries in requestPltData.
        if (catName == null || brandName == null || modelName == null) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Looks up the brand's English name in the category's table of AllfilmData.db. The table name
     * is catName without spaces and with hyphens turned into underscores, so "Back Film-A" becomes
     * "BackFilm_A". The result is the brandEnName of the first row whose brandChName matches. It
     * is null when both names are equal, the table is missing, no row matches or the query throws.
     * Returning from inside the loop still runs the finally block, so the cursor and database are
     * closed.
     */
    private String getEnBrandName(boolean isEnglish, String nowBrandName) {
        MyDatabaseUtil myDatabaseUtil = new MyDatabaseUtil(BackFilmCuttingActivity.this, "AllfilmData.db", null, 1);
        SQLiteDatabase db = BackFilmCuttingActivity.this.openOrCreateDatabase("AllfilmData.db", Context.MODE_PRIVATE, null);
        String tabName = catName.replace(" ", "").replace("-", "_");
        Cursor cursor = null;
        if (myDatabaseUtil.tabIsExist(db, tabName)) {
            try {
                cursor = db.query(tabName, null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    do {
                        String getName = cursor.getString(cursor.getColumnIndex("brandChName"));
                        if (getName.equals(nowBrandName)) {
                            if (nowBrandName.equals(cursor.getString(cursor.getColumnIndex("brandEnName")))) {
                                return null;
                            } else {
                                return cursor.getString(cursor.getColumnIndex("brandEnName"));
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                db.close();
                myDatabaseUtil.close();
            }
        }
        return null;
    }

    // 6. 中心切割按钮
    private void selectCBox() {
        // Sets the checkbox from the in-memory centre-cut state rather than reading the
        // preference.
        if (getParam.getCentertShowState()) {
            cb_cut_center.setChecked(true);
        } else {
            cb_cut_center.setChecked(false);
        }
    }

    /**
     * 隐藏键盘
     */
    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Starts the settling period for a force or test command: isSetOk goes false and, unless a
     * delay is already running, a progress dialog appears and getComm.onDelay runs with mHandler.
     * SLEEP_OVER later closes the dialog and clears both flags. When no link is up, nothing
     * changes.
     */
    private void sendForceDelay(boolean isTest) {
        if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
            isSetOk = false;
            if (!isRunning) {
                proDialog.init(BackFilmCuttingActivity.this, "......", false);
                proDialog.start();
                getComm.onDelay(mHandler, isTest);
                isRunning = true;
            }
        }
    }

    // 7. 跳转到手工画模
    public void showList(View view) {
        // The type flag is set to false before the custom picture screen starts, and this screen
        // finishes.
        getParam.setTypePrint(false);
        Intent go_cut_pic = new Intent(this, CustomPicPrintServerActivity.class);
        startActivity(go_cut_pic);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LinearLayout_back:
                // Disabled at once so that repeated taps during the transition do nothing; the
                // screen finishes on both paths.
                LinearLayout_back.setEnabled(false);
                // isBackBrand chooses where back leads: BrandImageActivity with
                // IS_BACK_MAIN_POSITION true, or ClassifyModelShowActivity. The flag is cleared so
                // it is used only once. onKeyDown and handleMachineData make the same choice.
                if (ParmUtil.isBackBrand) {
                    ParmUtil.isBackBrand = false;
                    if (!isClickBack) {
                        isClickBack = true;
                        Bundle mBundle = new Bundle();
                        Intent intent = new Intent().setClass(BackFilmCuttingActivity.this, BrandImageActivity.class);
                        mBundle.putBoolean("IS_BACK_MAIN_POSITION", true);
                        intent.putExtras(mBundle);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Intent go_model = new Intent(this, ClassifyModelShowActivity.class);
                    startActivity(go_model);
                    finish();
                }
                break;
            case R.id.bt_custom:
                showList(v);
                break;
            case R.id.bt_cut:
                handleClickCutModel();
                break;
            case R.id.bt_force200:
                setButtonForce("200");
                break;
            case R.id.bt_force250:
                setButtonForce("250");
                break;
            case R.id.bt_force300:
                setButtonForce("300");
                break;
            case R.id.bt_force350:
                setButtonForce("350");
                break;
            case R.id.bt_force400:
                setButtonForce("400");
                break;
            case R.id.bt_force450:
                setButtonForce("450");
                break;
            case R.id.cb_cut_center:
                // The preference is stored as "0" when centred cutting turns on and "1" when it
                // turns off, and the checkbox and in-memory state flip together.
                if (getParam.getCentertShowState()) {
                    getParam.setSharedPreferences(mContext, "center_cut", "1");
                    cb_cut_center.setChecked(false);
                    getParam.setCentertShowState(false);
                } else {
                    cb_cut_center.setChecked(true);
                    getParam.setSharedPreferences(mContext, "center_cut", "0");
                    getParam.setCentertShowState(true);
                }
                break;
            case R.id.bt_test:
                // A test cut needs a live link and no pending setting; "THCT;" is sent, and the
                // delay runs with isTest true to block further commands.
                if ((ParmUtil.isConnectWifi || ParmUtil.isConnectBle) && isSetOk) {
                    getComm.sendCmd("THCT;");
                    isSetOk = false;
                    sendForceDelay(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * With no link, only the connect dialog is shown. With a link and no pending setting, the
     * button is highlighted and, for example, "300" is sent as "THCF300;", followed by the
     * settling delay. A click while a setting is pending is dropped, and the highlight does not
     * change.
     */
    private void setButtonForce(String forceStr) {
        if (!ParmUtil.isConnectBle && !ParmUtil.isConnectWifi) {
            getComm.showConnDeviceDialog(getParam.getBleState());
        } else {
            if (isSetOk) {
                showButtonState(forceStr);
                String sendData = "THCF" + forceStr + ";";
                getComm.sendCmd(sendData);
                sendForceDelay(false);
            }
        }
    }

    private void showButtonState(String forceStr) {
        // Every button is reset to the normal style first, so at most one stays highlighted; a
        // value outside the six leaves none highlighted.
        bt_force200.setBackgroundResource(R.drawable.btn7_style);
        bt_force250.setBackgroundResource(R.drawable.btn7_style);
        bt_force300.setBackgroundResource(R.drawable.btn7_style);
        bt_force350.setBackgroundResource(R.drawable.btn7_style);
        bt_force400.setBackgroundResource(R.drawable.btn7_style);
        bt_force450.setBackgroundResource(R.drawable.btn7_style);
        if (forceStr.equals("200")) {
            bt_force200.setBackgroundResource(R.drawable.btn2_style);
        }
        if (forceStr.equals("250")) {
            bt_force250.setBackgroundResource(R.drawable.btn2_style);
        }
        if (forceStr.equals("300")) {
            bt_force300.setBackgroundResource(R.drawable.btn2_style);
        }
        if (forceStr.equals("350")) {
            bt_force350.setBackgroundResource(R.drawable.btn2_style);
        }
        if (forceStr.equals("400")) {
            bt_force400.setBackgroundResource(R.drawable.btn2_style);
        }
        if (forceStr.equals("450")) {
            bt_force450.setBackgroundResource(R.drawable.btn2_style);
        }
    }

    /**
     * The checks run in order: while a setting is pending, the click is only logged. With no link,
     * a disconnect message and the connect dialog appear. When isFastClick() returns false,
     * show_state80 is shown. An unmatched machine gets tip_no_match_machine. Otherwise a
     * low-balance warning may appear and the download starts.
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
                            // A balance that fails to parse is ignored without a message; the
                            // request still goes out with usableNum unchanged.
                            usableNum = Integer.parseInt(getParam.getUsable());
                            // The warning ranges depend on the mode: with version state, balances
                            // 1 to 10 warn, so "7" shows a warning with 7. Otherwise only a
                            // balance of exactly 1 warns.
                            if (getParam.getUseVersionState()) {
                                if (usableNum < 11 && usableNum > 0) {
                                    //剩余点数不超过10点
                                    getComm.showText(getString(R.string.show_state78) + String.valueOf(usableNum) + getString(R.string.show_state46));
                                }
                            } else {
                                if (usableNum < 2 && usableNum > 0) {
                                    //剩余点数仅剩1点
                                    getComm.showText(getString(R.string.show_state82) + String.valueOf(usableNum) + getString(R.string.show_state45));
                                }
                            }
                        } catch (Exception e) {
                        }
                        requestPltData();
                    } else {
                        getComm.showText(getString(R.string.tip_no_match_machine));
                    }
                } else {
                    getComm.showText(getString(R.string.show_state80));
                }
            }
        } else {
            Log.e("Force set", "setting...");
        }
    }

    /**
     * The handler is created in onCreate on the main thread, so every message is handled there. It
     * dispatches by msg.what after checking that the activity is still referenced and on screen.
     */
    private class MyHandler extends Handler {
        private String backData;
        private WeakReference<BackFilmCuttingActivity> mWeakReference;

        public MyHandler(BackFilmCuttingActivity activity) {
            mWeakReference = new WeakReference<BackFilmCuttingActivity>(activity);
        }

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
                case ParmUtil.REC_MACHINE_DATA:
                    // backData is a shared field reused by both the REC_MACHINE_DATA and
                    // GET_PLT_DATA cases.
                    backData = (String) msg.obj;
                    Log.e("REC_DATA-->", "接收到数据:" + backData);
                    if (backData != null) {
                        handleMachineData(backData);
                    }
                    break;
                case ParmUtil.WIFI_CLOSE:
                    ParmUtil.isConnectWifi = false;
                    getComm.showText(getString(R.string.tip_wifi_close));
                    break;
                case ParmUtil.BLE_CONNECTED:
                    // 蓝牙已连接
                    ParmUtil.isConnectBle = true;
                    getComm.showText(getString(R.string.tip_ble_connected));
                    break;
                case ParmUtil.BLE_CLOSE:
                    // 蓝牙已断开
                    ParmUtil.isConnectBle = false;
                    getComm.showText(getString(R.string.tip_ble_close));
                    break;
                case ParmUtil.SLEEP_OVER:
                    // This ends the settling period started by sendForceDelay, so force, test and
                    // cut clicks are accepted again.
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.cancel();
                    }
                    isSetOk = true;
                    isRunning = false;
                    break;
                case ParmUtil.SEND_FILE_DATA:
                    //发送切割文件到机器
                    String filePath = appPathstr + "/file1";
                    getParam.sendFileToMachine(filePath, BackFilmCuttingActivity.this);
                    break;
                case ParmUtil.GET_PLT_DATA:
                    backData = (String) msg.obj;
                    if (backData != null) {
                        handleGetPltDataBackData(backData);
                    }
                    break;
                case ParmUtil.SOCKET_TIME_OUT:
                    // Timeouts and network errors only close the dialog and show a message;
                    // isSetOk is left as it is.
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.cancel();
                    }
                    getComm.showText(getString(R.string.response_timeout));
                    break;
                case ParmUtil.ERROR_NETWORK:
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.cancel();
                    }
                    getComm.showText(getString(R.string.error_networt));
                    break;
                case ParmUtil.ERROR_CONNECT_SERVER:
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.cancel();
                    }
                    getComm.showText(getString(R.string.error_connt_server));
                    break;
                default:
                    break;
            }
        }
    }

    private void handleMachineData(String backData) {
        String speedStr, forceStr;

        // The V, F and ";" must all be present. The speed runs from after the first V to the first
        // ";" and the force from after the first F to the last character. For "V10;F300;" the
        // speed is "10" and the force is "300". Because a V is required, "FAIL;" does not enter
        // this branch.
        if ((backData.indexOf("V") != -1) && (backData.indexOf("F") != -1) && (backData.indexOf(";") != -1)) {
            speedStr = backData.substring(backData.indexOf("V") + 1, backData.indexOf(";"));
            forceStr = backData.substring(backData.indexOf("F") + 1, backData.length() - 1);
            ParmUtil.nowForce = forceStr;
            ParmUtil.nowSpeed = speedStr;
            // Any reported force other than 300 is pushed back to 300 with a new THCF command; 300
            // is only highlighted.
            if (!forceStr.equals("300")) {
                setButtonForce("300");
            } else {
                showButtonState(forceStr);
            }
        }

        // "BREAK;" is turned into a WIFI_CLOSE message, which marks Wi-Fi as down and tells the
        // user.
        if (backData.equals("BREAK;")) {
            Message msg = new Message();
            msg.what = ParmUtil.WIFI_CLOSE;
            mHandler.sendMessage(msg);
        }

        //失败时重发一次，第二次失败则返回
        if (backData.equals("FAIL;") || (backData.indexOf("FAIL") != -1)) {
            // The first FAIL makes the count 1, shows show_state51 and schedules a resend; the
            // second makes it 2, shows show_state50 and leaves the screen.
            failNum++;
            if (failNum == 2) {
                getComm.showText(getString(R.string.show_state50));
                if (ParmUtil.isBackBrand) {
                    ParmUtil.isBackBrand = false;
                    Bundle mBundle = new Bundle();
                    Intent intent = new Intent().setClass(BackFilmCuttingActivity.this, BrandImageActivity.class);
                    mBundle.putBoolean("IS_BACK_MAIN_POSITION", true);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, ClassifyModelShowActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                getComm.showText(getString(R.string.show_state51));
                // resent after 6 s without holding the main thread
                Message msg = new Message();
                msg.what = ParmUtil.SEND_FILE_DATA;
                mHandler.sendMessageDelayed(msg, 6000);
            }
        }

        //数据全部接收完成
        if (backData.equals("OK;") || (backData.indexOf("OK") != -1)) {
            // Any reply containing "OK" counts as the end of the transfer and returns to the same
            // screen the back button would.
            getComm.showText(getString(R.string.show_state52));
            if (ParmUtil.isBackBrand) {
                ParmUtil.isBackBrand = false;
                Bundle mBundle = new Bundle();
                Intent intent = new Intent().setClass(BackFilmCuttingActivity.this, BrandImageActivity.class);
                mBundle.putBoolean("IS_BACK_MAIN_POSITION", true);
                intent.putExtras(mBundle);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, ClassifyModelShowActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Adds the model to the history and product lists as "model<brand english>", or "model<brand>"
     * when both brand names match, so "X1", "Foo" and "Bar" give "X1<Foo Bar>". Both entries are
     * skipped when brandEnName is null, but the date is always added. The lists are then saved and
     * the PLT data is requested.
     */
    private void requestPltData() {
        if (brandEnName != null) {
            if (!brandEnName.equals(brandName)) {
                getParam.getCutHistoryRecode().add(modelShowName + "<" + brandName + " " + brandEnName + ">");
            } else {
                getParam.getCutHistoryRecode().add(modelShowName + "<" + brandName + ">");
            }
        }
        ListTemp.clear();
        ListTemp = getComm.removeListLast(getParam.getCutHistoryRecode());
        // The shared list is cleared and refilled rather than replaced, so the object returned by
        // getCutHistoryRecode() holds the trimmed entries.
        getParam.getCutHistoryRecode().clear();
        getParam.getCutHistoryRecode().addAll(ListTemp);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the +1; the parts are not zero-padded, so the
        // fifth of March is written as year-3-5.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String time = year + "-" + month + "-" + day;
        getParam.getCutTime().add(time);

        if (brandEnName != null) {
            if (!brandEnName.equals(brandName)) {
                getParam.getCutProduct().add(modelShowName + "<" + brandName + " " + brandEnName + ">");
            } else {
                getParam.getCutProduct().add(modelShowName + "<" + brandName + ">");
            }
        }
        saveValueState();
        proDialog.init(BackFilmCuttingActivity.this, getString(R.string.show_state35) + "...", false);
        proDialog.start();
        // The version state only changes the mode argument, "1" or "2"; the reply arrives on
        // mHandler as GET_PLT_DATA.
        if (getParam.getUseVersionState()) {
            getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(), "1", catName, brandName, modelName);
        } else {
            getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(), "2",  catName, brandName, modelName);
        }
    }

    private void showPng(){
        // Shows the model image from ParmUtil.modelUrl, with no_preview2 as the placeholder and no
        // fade-in.
        GlideApp.with(mContext)
                .load(ParmUtil.modelUrl)
                .apply(new RequestOptions().placeholder(R.mipmap.no_preview2).dontAnimate())
                .into(ItemImage);

    }

    private void saveValueState() {
        //保存当前的应用使用的状态，不论当前的是否成功
        // 准备要存放的数据state
        if (getParam.getCutProduct() != null && getParam.getCutProduct().size() > 0) {

            try {
                File fs = new File(appPathstr, "statistics");
                FileOutputStream os = new FileOutputStream(fs);
                //用字符流写东西会方便很多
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

        if (getParam.getCutHistoryRecode()!=null&&getParam.getCutHistoryRecode().size()>0) {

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
        if (getParam.getCutTime()!=null&&getParam.getCutTime().size()>0) {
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and leads to the same screen as the on-screen back area.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ParmUtil.isBackBrand) {
                ParmUtil.isBackBrand = false;
                Bundle mBundle = new Bundle();
                Intent intent = new Intent().setClass(BackFilmCuttingActivity.this, BrandImageActivity.class);
                mBundle.putBoolean("IS_BACK_MAIN_POSITION", true);
                intent.putExtras(mBundle);
                startActivity(intent);
                finish();
            } else {
                Intent go_model = new Intent(this, ClassifyModelShowActivity.class);
                startActivity(go_model);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void registerBoradcastReceiver() {
        // Only ACL link changes are watched; stateChangeReceiver ignores every device other than
        // ParmUtil.device, and onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(stateChangeReceiver, intentFilter);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Whatever orientation is requested, portrait is applied.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制为竖屏
    }

    @Override
    public boolean isBaseOnWidth() {
        // With isBaseOnWidth false, AutoSize scales this screen against the screen height, using
        // the design size returned by getSizeInDp.
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 750;
    }

    /**
     * Code 100 carries data; two exact data strings mean a missing model or no balance, and
     * anything else is encrypted PLT data. Code 107 means the account is logged in elsewhere.
     * An exception while processing shows show_state50, and no file is sent.
     */
    private void handleGetPltDataBackData(String backData) {
        // The progress dialog started by requestPltData is closed before the reply is examined,
        // whatever the outcome.
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.cancel();
        }
        try {
            pltData = "";
            if (backData != null) {
                JSONObject jsonObject = JSONObject.parseObject(backData);
                // A reply without a code unboxes null and throws, which falls through to the outer
                // catch and shows show_state50.
                int code = jsonObject.getInteger("code");
                if (code == 100) {
                    String data = jsonObject.getString("data");
                    if (data.equals("{\"name\":\"getpltdata\",\"return\":\"file does not exist\"}")) {
                        getComm.showText(getString(R.string.error_model_unexit));
                    } else if (data.equals("{\"name\":\"getpltdata\",\"return\":\"Insufficient Balance\"}")) {
                        getComm.showText(getString(R.string.error_insufficient_downloads));
                    } else {
                        if (getParam.getUseVersionState()) {
                            // The local balance drops only in version-state mode and only for real
                            // file data, so a balance of 5 is stored as "4".
                            usableNum--;
                            getParam.setUsable(String.valueOf(usableNum));
                        }
                        String decData = EasyAES.dencryptStringOld(data);
                        // The decrypted text is parsed into points, and the minimum is found and
                        // shifted to the origin before mirroring.
                        getPlt.ReadFiletoPoint(decData);
                        getPlt.GetPointMinMax();
                        getPlt.OffsetOrigin(PLTFileHandle.iMinX, PLTFileHandle.iMinY);
                        // X mirroring always follows the saved setting. For Y, model type 3 uses
                        // isYmirror and every other type uses the saved setting.
                        if (getParam.getXmirrorState()) {
                            getPlt.DataMirror(0, 1);
                        }
                        if (getParam.getTypeModel() == 3) {
                            if (isYmirror) {
                                getPlt.DataMirror(1, 0);
                            }
                        } else {
                            if (getParam.getYmirrorState()) {
                                getPlt.DataMirror(1, 0);
                            }
                        }
                        long offset_x;
                        long offset_y;
                        // With exchange on, X and Y are swapped and offset_x takes the X maximum;
                        // without it, offset_x takes the Y maximum and offset_y the X maximum.
                        if (getParam.getExchangeOutState()) {
                            offset_x = PLTFileHandle.MaxXLenght;
                            offset_y = PLTFileHandle.MaxYLenght;
                            getPlt.ExChangeXY();
                        } else {
                            offset_x = PLTFileHandle.MaxYLenght;
                            offset_y = PLTFileHandle.MaxXLenght;
                        }

                        // The intermediate PLT text is parsed again, so the following offsets
                        // start from the mirrored and swapped points.
                        getPlt.ReadFiletoPoint(getPlt.OutputMiddlePLTData());
                        if (getParam.getCentertShowState()) {
                            getPlt.OffsetCenter(offset_x, offset_y, 1, getParam.getExchangeOutState());
                        } else {
                            getPlt.Offset3mm();
                        }

                        // Models whose name contains "-DA", such as "X1-DA", get the extra DA
                        // offset: always when opened from history, otherwise only for model type
                        // 4.
                        if (ParmUtil.isClickHistory) {
                            if (modelName.lastIndexOf("-DA") != -1) {
                                getPlt.OffsetDA(offset_x);
                            }
                        } else {
                            if (modelName.lastIndexOf("-DA") != -1) {
                                if (getParam.getTypeModel() == 4) {
                                    getPlt.OffsetDA(offset_x);
                                }
                            }
                        }

                        if (getParam.getSortOutState()) {
                            getPlt.Sort();
                        }
                        // Angle and closing processing runs when either value exceeds 0.1; the
                        // other is then saved as 0.0. Both are multiplied by 40 and truncated, so
                        // 0.5 gives 20. When neither exceeds 0.1, the points are output as they
                        // are.
                        if (getParam.getAgNum() > 0.1 || getParam.getCsNum() > 0.1) {
                            if (getParam.getAgNum() <= 0.1) {
                                getParam.setAgNum(0.0);
                            }
                            if (getParam.getCsNum() <= 0.1) {
                                getParam.setCsNum(0.0);
                            }
                            int m_uiAngleParam = (int) (getParam.getAgNum() * 40);
                            int m_uiClosedParam = (int) (getParam.getCsNum() * 40);
                            pltData = getPlt.ProcAngleClosed(m_uiAngleParam, m_uiClosedParam);
                        } else {
                            pltData = getPlt.OutputNowPLTData();
                        }
                        // Any old file1 is deleted before writing, and SEND_FILE_DATA is posted
                        // only after a write that does not throw, so a failed write sends nothing.
                        String filePath = appPathstr + "/" + "file1";
                        File fs = new File(filePath);
                        if (fs.exists()) {
                            fs.delete();
                        }

                        try {
                            FileOutputStream os = new FileOutputStream(fs);

                            os.write(pltData.getBytes());
                            os.close();
                            Message msg = new Message();
                            msg.what = ParmUtil.SEND_FILE_DATA;
                            mHandler.sendMessage(msg);
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                            getComm.showText(getString(R.string.show_state50));
                        } catch (IOException e) {
                            e.printStackTrace();
                            getComm.showText(getString(R.string.show_state50));
                        }
                    }
                } else if (code == 107) {
                    // Code 107 shows error_long_distance_login; any other code only closes the
                    // dialog, with no message.
                    getComm.showText(getString(R.string.error_long_distance_login));
                }
            }
        } catch (Exception e) {
            getComm.showText(getString(R.string.show_state50));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is cancelled so it does not outlive the window, and only a showing dialog is
        // released.
        if (proDialog != null && proDialog.isShowing()){
            proDialog.cancel();
            proDialog = null;
        }
        isInpage = false;
        // Clearing isInpage and the queue drops pending work, including a delayed SEND_FILE_DATA
        // resend, so nothing is sent after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(stateChangeReceiver);
    }
}
