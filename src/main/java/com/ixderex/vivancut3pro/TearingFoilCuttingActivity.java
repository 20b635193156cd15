/*
 * Drives the cutting screen for one selected model: it shows the model preview, lets the user pick
 * a cutting force, run a test, enter a peep parameter and toggle centre and Y-mirror options, and
 * on a cut request fetches the model's PLT data from the server. The downloaded data is decrypted,
 * transformed according to the saved settings, written to file1 and sent to the machine, whose OK
 * or FAIL reply decides whether to resend or leave the screen. MyHandler is the single message
 * hub: server replies, machine replies, delay ends and Bluetooth link changes all arrive there as
 * messages. The isSetOk and isRunning flags keep force, test and cut actions from overlapping.
 */
package com.ixderex.vivancut3pro;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import java.util.Timer;
import java.util.TimerTask;

import me.jessyan.autosize.internal.CustomAdapt;

public class TearingFoilCuttingActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    private CheckBox cb_cut_center, cb_y_mirror;
    private TextView tv_name;
    private LinearLayout LinearLayout_back;
    private Button bt_cut, bt_test, bt_force200, bt_force250, bt_force300, bt_force350, bt_force400, bt_force450, bt_peep_parm;
    private ImageView ItemImage;
    private final String TAG = "ModelImage";
    private MyHandler mHandler;
    /**
     * Counts FAIL replies from the machine; it is never reset in this class, so it counts across
     * every cut sent from one instance of the screen.
     */
    private int failNum = 0;
    /**
     * Reassigned in requestPltData to the list returned by removeListLast, so it does not keep the
     * instance it was created with.
     */
    private List<String> ListTemp = new ArrayList<>();
    private Context mContext;
    private ProDialogView proDialog = new ProDialogView();
    private Bitmap bitmap;
    private String appPathstr, strDataLen, packagePath, pltData;
    private AlertDialog tempDialog, alertDialog;
    /**
     * isSetOk is false while a force or test command is in progress; only the SLEEP_OVER message
     * sets it back to true. isYmirror is the screen's own Y-mirror toggle and is not saved.
     */
    private boolean isClickBack = false, isYmirror = false, isSetOk = true;
    private ParmUtil getParam = new ParmUtil();
    private CommonTool getComm;
    private ServerReturnErrorUtil showError;
    private PLTFileHandle getPlt = new PLTFileHandle();
    private String modelShowName, catName, brandName, modelName, brandEnName;
    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();//从服务器下载
    /**
     * isRunning stops a second progress dialog and delay from starting while one is active.
     * isInpage turns false in onDestroy, after which MyHandler ignores every message.
     */
    private boolean isRunning = false, isInpage = true;
    /**
     * usableNum holds the remaining-use count parsed in handleClickCutModel;
     * handleGetPltDataBackData later decrements this value, not a fresh read.
     */
    private int selectId = 0, usableNum = 0;
    /**
     * Peep parameter from the dialog; it is applied as a rotation only when it is above zero, so
     * zero, negative and unparsable input all leave the drawing unrotated.
     */
    private Double rotateNum = 0.00;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_PAN); //禁止直接弹出键盘及超出屏幕上移
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕长亮
        setContentView(R.layout.activity_tearing_foil_cutting);
        // initParm must run first because it creates getComm and mHandler, which getState and
        // sendForceDelay use. The view lookups in initView must come before selectCBox and
        // setForceState, which write to those views.
        initParm();
        initView();
        // finish() inside setForceState does not end onCreate, so the receiver registration and
        // image load below still run even when the screen is about to close.
        selectCBox();
        getState();
        setForceState();
        registerBoradcastReceiver();
        showPng();
    }

    private void getState() {
        // Sent only while a Bluetooth or Wi-Fi link flag is set; without a link no force button is
        // highlighted until the user picks one.
        if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
            getComm.sendCmd("GETVF;");
        }
    }

    private void initView() {
        cb_cut_center = findViewById(R.id.cb_cut_center);
        cb_y_mirror = findViewById(R.id.cb_y_mirror);
        tv_name = findViewById(R.id.tv_model);
        LinearLayout_back = findViewById(R.id.LinearLayout_back);
        bt_cut = findViewById(R.id.bt_cut);
        bt_test = findViewById(R.id.bt_test);
        bt_peep_parm = findViewById(R.id.bt_peep_parm);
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
        bt_force200.setText(getString(R.string.force) + "200");
        bt_force250.setText(getString(R.string.force) + "250");
        bt_force300.setText(getString(R.string.force) + "300");
        bt_force350.setText(getString(R.string.force) + "350");
        bt_force400.setText(getString(R.string.force) + "400");
        bt_force450.setText(getString(R.string.force) + "450");

        LinearLayout_back.setOnClickListener(this);
        bt_cut.setOnClickListener(this);
        cb_y_mirror.setOnClickListener(this);
        cb_cut_center.setOnClickListener(this);
        bt_peep_parm.setOnClickListener(this);
        bt_test.setOnClickListener(this);
    }

    private void initParm() {//初始化参数
        appPathstr = this.getFilesDir().toString();
        CrashHandler.getInstance().init(getApplicationContext(), this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);

        showError = new ServerReturnErrorUtil(this);

        getComm = new CommonTool(this);
        getParam = new ParmUtil();
        mContext = getApplicationContext();
        mHandler = new MyHandler(this);
        // The thread object is handed the handler and not stored in any field here.
        new ReceiverDevicesThread(mHandler);
    }

    private void selectCBox() {

        // The saved Y-mirror state only seeds the local toggle; clicking the checkbox later
        // changes isYmirror without writing it back to ParmUtil.
        if (getParam.getYmirrorState()) {
            isYmirror = true;
        } else {
            isYmirror = false;
        }

        if (isYmirror) {
            cb_y_mirror.setChecked(true);
        } else {
            cb_y_mirror.setChecked(false);
        }

        // The centre checkbox reflects the saved centre state, which the click handler also
        // persists through shared preferences.
        if (getParam.getCentertShowState()) {//中心版状态
            cb_cut_center.setChecked(true);
        } else {
            cb_cut_center.setChecked(false);
        }
    }

    /**
     * Copies the chosen model's identifiers out of ParmUtil's static fields. If any of catName,
     * brandName or modelName is null, the server request cannot be built, so the app restarts at
     * the splash screen.
     */
    private void setForceState() {
        tv_name.setText(ParmUtil.modelShowName);
        modelShowName = ParmUtil.modelShowName;
        catName = ParmUtil.catName;
        brandName = ParmUtil.brandName;
        modelName = ParmUtil.modelName;
        brandEnName = ParmUtil.brandEnName;
        //判断catName是否为空
        if (catName == null || brandName == null || modelName == null) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            TearingFoilCuttingActivity.this.finish();
        }
    }

    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null when the window's decor view has not been created yet, so
        // there is no window token to use.
        View v = getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Marks the screen busy and shows a progress dialog while getComm.onDelay waits. isSetOk stays
     * false until SLEEP_OVER arrives, even when isRunning blocks a second dialog.
     */
    private void sendForceDelay(boolean isTest) {//延时发送
        if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
            isSetOk = false;
            if (!isRunning) {
                proDialog.init(TearingFoilCuttingActivity.this, "......", false);
                proDialog.start();
                getComm.onDelay(mHandler, isTest);
                isRunning = true;
            }
        }
    }

    /**
     * Resets all six force buttons to the normal style and then highlights the one matching
     * forceStr. A value such as "275" matches none, so every button is left unhighlighted.
     */
    private void showButtonState(String forceStr) {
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
     * Without a link it offers the connect dialog. While a previous command is still pending
     * (isSetOk false) the press is silently dropped. Otherwise it highlights the button and sends
     * the command; for "250" the string sent is "THCF250;".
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

    private void showInputPeepParmDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.input_rotate_dialog, null);
        builder.setView(dialogView);
        TextView tv_title = dialogView.findViewById(R.id.tv_title);
        EditText ed_in_force = dialogView.findViewById(R.id.ed_in_force);
        Button bt_cancel = dialogView.findViewById(R.id.bt_cancel);
        Button bt_ok = dialogView.findViewById(R.id.bt_ok);
        tv_title.setText(getString(R.string.peep_parm_tip));
        // Number and decimal flags allow input such as 1.5 but no minus sign from the keypad.
        ed_in_force.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);//小数
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tempDialog is assigned further down, after the listeners; the listeners read the
                // field only when clicked, by which time it holds this dialog.
                tempDialog.dismiss();
                rotateNum = 0.00;
            }
        });

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempDialog.dismiss();
                hideInput();
                String peepParmStr = ed_in_force.getText().toString().trim();
                try {
                    // For input "1.5" rotateNum becomes 1.5; empty or malformed text throws
                    // NumberFormatException and falls back to 0.
                    rotateNum = Double.parseDouble(peepParmStr);
                } catch (Exception e) {
                    rotateNum = 0.00;
                }
            }
        });

        tempDialog = builder.create();
        tempDialog.setView(dialogView, 0, 0, 0, 0);
        ed_in_force.setFocusable(true);
        ed_in_force.setFocusableInTouchMode(true);
        ed_in_force.requestFocus();
        // The keyboard is requested 200 ms after setup so the dialog's field can take focus first;
        // the Timer runs on its own thread, which cancel() ends once the request is made.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) ed_in_force.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(ed_in_force, 0);
                // ends the Timer's thread
                timer.cancel();
            }
        }, 200);
        tempDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LinearLayout_back://返回
                // The flag is cleared before navigating, and isClickBack blocks a second launch of
                // BrandImageActivity. This screen is not finished on this path.
                if (ParmUtil.isBackBrand) {
                    ParmUtil.isBackBrand = false;
                    if (!isClickBack) {
                        isClickBack = true;
                        Bundle mBundle = new Bundle();
                        Intent intent = new Intent(TearingFoilCuttingActivity.this, BrandImageActivity.class);
                        mBundle.putBoolean("IS_BACK_MAIN_POSITION", true); //压入数据
                        intent.putExtras(mBundle);
                        startActivity(intent);
                    }
                } else {
                    Intent go_model = new Intent(TearingFoilCuttingActivity.this, ClassifyModelShowActivity.class);
                    startActivity(go_model);
                    TearingFoilCuttingActivity.this.finish();
                }
                break;
            case R.id.bt_peep_parm:
                showInputPeepParmDialog(v);//输入窥视镜参数
                break;
            case R.id.bt_force200://200
                setButtonForce("200");
                break;
            case R.id.bt_force250://250
                setButtonForce("250");
                break;
            case R.id.bt_force300://300
                setButtonForce("300");
                break;
            case R.id.bt_force350://350
                setButtonForce("350");
                break;
            case R.id.bt_force400://400
                setButtonForce("400");
                break;
            case R.id.bt_force450://450
                setButtonForce("450");
                break;
            case R.id.bt_cut://切割
                handleClickCutModel();
                break;
            case R.id.bt_test://测试 start
                if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
                    // isSetOk is cleared here before sendForceDelay, which clears it again, so a
                    // second test tap is ignored until SLEEP_OVER.
                    if (isSetOk) {
                        getComm.sendCmd("THCT;");
                        isSetOk = false;
                        sendForceDelay(true);
                    }
                }
                break;
            case R.id.cb_cut_center: { //中心版
                // The preference stores "1" when the centre option is switched off and "0" when it
                // is switched on, the inverse of the boolean state kept alongside it.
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
            }
            case R.id.cb_y_mirror: { //启用Y镜像
                // Only the in-memory toggle changes; handleGetPltDataBackData uses it solely when
                // the model type is 3.
                if (isYmirror) {
                    cb_y_mirror.setChecked(false);
                    isYmirror = false;
                } else {
                    cb_y_mirror.setChecked(true);
                    isYmirror = true;
                }
                break;
            }
            default:
                break;
        }


    }

    /**
     * Checks run in this order: no pending force or test command, an active link, isFastClick
     * returning true, and a matched user. Only then is the PLT download started.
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
                            // With the version state on, a warning appears when 1 to 10 uses
                            // remain; otherwise only when exactly 1 remains. A parse failure is
                            // swallowed and the request still goes ahead.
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
     * The V/F, FAIL and OK checks are separate ifs, so one reply can trigger more than one branch.
     * For a reply shaped like "V10;F250;", speed is the text between V and the first ';' ("10"),
     * and force is from after F up to the last character ("250").
     */
    private void handleMachineData(String backData) {
        if (backData.indexOf("V") != -1 && backData.indexOf("F") != -1 && backData.indexOf(";") != -1) { //设置速度和压力反馈
            String speedStr = backData.substring(backData.indexOf("V") + 1, backData.indexOf(";"));
            String forceStr = backData.substring(backData.indexOf("F") + 1, backData.length() - 1);
            ParmUtil.nowForce = forceStr;
            ParmUtil.nowSpeed = speedStr;
            // Any reported force other than 300 is set back to 300, which sends a new force
            // command and starts the busy delay.
            if (!forceStr.equals("300")) {
                setButtonForce("300");
            } else {
                showButtonState(forceStr);
            }
        }
        if (backData.equals("FAIL;") || backData.indexOf("FAIL") != -1) {//发送失败
            failNum++;
            // On the first FAIL the file is resent after a delay; when the count reaches 2 the
            // user is told and the screen navigates away.
            if (failNum == 2) {
                getComm.showText(getString(R.string.show_state50));
                if (ParmUtil.isBackBrand) {
                    Bundle mBundle = new Bundle();
                    Intent intent = new Intent(TearingFoilCuttingActivity.this, BrandImageActivity.class);
                    mBundle.putBoolean("IS_BACK_MAIN_POSITION", true); //压入数据
                    intent.putExtras(mBundle);
                    startActivity(intent);
                    ParmUtil.isBackBrand = false;
                } else {
                    Intent intent = new Intent(TearingFoilCuttingActivity.this, ClassifyModelShowActivity.class);
                    startActivity(intent);
                    TearingFoilCuttingActivity.this.finish();
                }
            } else {
                getComm.showText(getString(R.string.show_state51));
                // resent after 6 s without holding the main thread
                Message msg = new Message();
                msg.what = ParmUtil.SEND_FILE_DATA;
                // The delayed SEND_FILE_DATA is dropped if onDestroy runs first, because
                // removeCallbacksAndMessages(null) clears pending messages.
                mHandler.sendMessageDelayed(msg, 6000);
            }
        }
        if (backData.equals("OK;") || backData.indexOf("OK") != -1) {
            getComm.showText(getString(R.string.show_state52));
            if (ParmUtil.isBackBrand) {
                ParmUtil.isBackBrand = false;
                Bundle mBundle = new Bundle();
                Intent intent = new Intent(TearingFoilCuttingActivity.this, BrandImageActivity.class);
                mBundle.putBoolean("IS_BACK_MAIN_POSITION", true); //压入数据
                intent.putExtras(mBundle);
                startActivity(intent);

            } else {
                Intent intent = new Intent(TearingFoilCuttingActivity.this, ClassifyModelShowActivity.class);
                startActivity(intent);
                TearingFoilCuttingActivity.this.finish();
            }
        }
    }

    /**
     * Records the cut before downloading. The label is modelShowName followed by the brand in
     * angle brackets, with the English brand added only when it differs; for "X", "A", "B" that is
     * "X<A B>". History and product entries are skipped when brandEnName is null, but a time entry
     * is always added.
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
        // The history list is replaced in place with removeListLast's result, because other code
        // holds the list through getCutHistoryRecode.
        ListTemp = getComm.removeListLast(getParam.getCutHistoryRecode());
        getParam.getCutHistoryRecode().clear();
        getParam.getCutHistoryRecode().addAll(ListTemp);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1. Month and day are not zero-padded.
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
        proDialog.init(TearingFoilCuttingActivity.this, getString(R.string.show_state35) + "...", false);
        proDialog.start();
        if (getParam.getUseVersionState()) {
            // The fourth argument is "1" when the version state is on and "2" otherwise; the reply
            // comes back to mHandler as GET_PLT_DATA.
            getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(), "1", catName, brandName, modelName);
        } else {
            getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(), "2", catName, brandName, modelName);
        }
    }

    private void showPng() {
        GlideApp.with(mContext).load(ParmUtil.modelUrl)
                .apply(new RequestOptions().placeholder(R.mipmap.no_preview2).dontAnimate())
                .into(ItemImage);
    }

    /**
     * Rewrites the statistics, history and cut_time files in the app's files directory from the
     * in-memory lists, UTF-8 with one CRLF-terminated entry per line. An empty or null list skips
     * its file, so the old file is left as it was.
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
            } catch (FileNotFoundException e) {
                e.printStackTrace();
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
            } catch (FileNotFoundException e) {
                e.printStackTrace();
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
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and follows the same routes as the on-screen back
        // control, but without the isClickBack guard.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ParmUtil.isBackBrand) {
                ParmUtil.isBackBrand = false;
                Bundle mBundle = new Bundle();
                Intent intent = new Intent(TearingFoilCuttingActivity.this, BrandImageActivity.class);
                mBundle.putBoolean("IS_BACK_MAIN_POSITION", true); //压入数据
                intent.putExtras(mBundle);
                startActivity(intent);
            } else {
                Intent go_model = new Intent(TearingFoilCuttingActivity.this, ClassifyModelShowActivity.class);
                startActivity(go_model);
                TearingFoilCuttingActivity.this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED); //蓝牙断开或连接
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);//蓝牙断开或连接
        registerReceiver(stateChangeReceiver, intentFilter);
    }

    @Override //固定竖屏
    public void setRequestedOrientation(int requestedOrientation) {
        // Whatever orientation is requested, portrait is applied.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean isBaseOnWidth() {
        // For AndroidAutoSize, false means scaling follows the screen height, and 750 is the
        // design size in dp along that axis.
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 750;
    }

    /**
     * Handles the server reply. Only code 100 with real data produces file1 and message 10. Any
     * exception while parsing or transforming shows show_state50, and pltData stays "".
     * A failed write of file1 shows the same.
     */
    private void handleGetPltDataBackData(String backData) {
        // The download dialog is closed before parsing, so it goes away on every outcome,
        // including parse errors.
        if (proDialog != null) {
            if (proDialog.isShowing()) {
                proDialog.cancel();
            }
        }
        pltData = "";
        if (backData != null) {
            try {
                JSONObject jsonObject = JSONObject.parseObject(backData);
                // If the reply has no code field, getInteger returns null, and unboxing it throws;
                // the outer catch turns that into the generic failure message.
                int code = jsonObject.getInteger("code");
                switch (code) {
                    case 100:
                        String data = jsonObject.getString("data");
                        if (data.equals("{\"name\":\"getpltdata\",\"return\":\"file does not exist\"}")) {
                            getComm.showText(getString(R.string.error_model_unexit));
                        } else if (data.equals("{\"name\":\"getpltdata\",\"return\":\"Insufficient Balance\"}")) {
                            getComm.showText(getString(R.string.error_insufficient_downloads));
                        } else {
                            if (getParam.getUseVersionState()) {
                                // Decrements the count read when the cut was requested and stores
                                // the result.
                                usableNum--;
                                getParam.setUsable(String.valueOf(usableNum));
                            }
                            String decData = EasyAES.dencryptStringOld(data);
                            getPlt.ReadFiletoPoint(decData);
                            if (rotateNum > 0) {
                                getPlt.Rotate(rotateNum);//窥视镜参数
                            }
                            // The bounds must be computed before OffsetOrigin, which uses the
                            // static minimum fields just filled to shift the drawing to the
                            // origin.
                            getPlt.GetPointMinMax();
                            getPlt.OffsetOrigin(PLTFileHandle.iMinX, PLTFileHandle.iMinY);

                            if (getParam.getXmirrorState()) {//X方向镜像
                                getPlt.DataMirror(0, 1);
                            }
                            // For model type 3 the screen's own checkbox decides the Y mirror; for
                            // every other type the saved Y-mirror setting does.
                            if (getParam.getTypeModel() == 3) {
                                if (isYmirror) {
                                    getPlt.DataMirror(1, 0);//Y
                                }
                            } else if (getParam.getYmirrorState()) {//Y方向镜像
                                getPlt.DataMirror(1, 0);//Y
                            }
                            long offset_x, offset_y;
                            // The exchange setting both swaps X and Y in the points and picks
                            // which maximum length serves as the horizontal centring offset, so
                            // the centre offset matches the swapped axes.
                            if (getParam.getExchangeOutState()) {//XY反向
                                offset_x = PLTFileHandle.MaxXLenght;
                                offset_y = PLTFileHandle.MaxYLenght;
                                getPlt.ExChangeXY();
                            } else {
                                offset_x = PLTFileHandle.MaxYLenght;
                                offset_y = PLTFileHandle.MaxXLenght;
                            }

                            // Re-reading the intermediate output rebuilds the point data from the
                            // transformed result, so the centring and later steps start from the
                            // mirrored and swapped drawing.
                            getPlt.ReadFiletoPoint(getPlt.OutputMiddlePLTData());
                            if (getParam.getCentertShowState()) {//中心版状态
                                getPlt.OffsetCenter(offset_x, offset_y, 1, getParam.getExchangeOutState()); //偏移到中心
                            } else {
                                getPlt.Offset3mm();//向左下偏移
                            }

                            if (ParmUtil.isClickHistory) {
                                // lastIndexOf != -1 only tests that "-DA" appears anywhere in the
                                // model name. From history any such model is offset; otherwise
                                // only when the model type is 4.
                                if (modelName.lastIndexOf("-DA") != -1) {
                                    getPlt.OffsetDA(PLTFileHandle.MaxXLenght);
                                }
                            } else {
                                if (modelName.lastIndexOf("-DA") != -1) {
                                    if (getParam.getTypeModel() == 4) {
                                        getPlt.OffsetDA(PLTFileHandle.MaxXLenght);
                                    }
                                }
                            }

                            if (getParam.getSortOutState()) {
                                getPlt.Sort();//优化开关
                            }

                            // Values at or below 0.1 count as off and are saved as 0.0. The rest
                            // are scaled by 40 and truncated, so an angle of 0.5 gives 20 and a
                            // closed value of 0.05 gives 0.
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

                            String filePath = appPathstr + "/file1";
                            File fs = new File(filePath);
                            // Any earlier file1 is deleted, so a failed write below leaves no
                            // stale drawing to resend.
                            if (fs.exists()) {
                                fs.delete();
                            }
                            try {
                                FileOutputStream os = new FileOutputStream(fs);
                                // getBytes() uses the platform default charset.
                                os.write(pltData.getBytes());
                                os.close();
                                Message msg = new Message();
                                msg.what = ParmUtil.SEND_FILE_DATA;
                                mHandler.sendMessage(msg);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                getComm.showText(getString(R.string.show_state50));
                            } catch (IOException e) {
                                e.printStackTrace();
                                getComm.showText(getString(R.string.show_state50));
                            }
                        }
                        break;
                    case 107:
                        // Code 107 gets its own message; any other code apart from 100 is ignored
                        // without feedback.
                        getComm.showText(getString(R.string.error_long_distance_login));
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                getComm.showText(getString(R.string.show_state50));
            }
        }
    }

    /**
     * A Handler built with the no-argument constructor binds to the looper of the thread that
     * creates it, here the main thread in initParm, so every case runs on the UI thread.
     */
    private class MyHandler extends Handler {
        private WeakReference<TearingFoilCuttingActivity> mWeakReference;

        public MyHandler(TearingFoilCuttingActivity activity) {
            this.mWeakReference = new WeakReference<TearingFoilCuttingActivity>(activity);
        }

        /**
         * Shared by the REC_MACHINE_DATA and GET_PLT_DATA cases; each case overwrites it before
         * use.
         */
        private String backData;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TearingFoilCuttingActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }

            if (isInpage) {
                switch (msg.what) {
                    case ParmUtil.BLE_CLOSE:
                        ParmUtil.isConnectBle = false;
                        getComm.showText(getString(R.string.tip_ble_close));
                        break;
                    case ParmUtil.BLE_CONNECTED:
                        ParmUtil.isConnectBle = true;
                        getComm.showText(getString(R.string.tip_ble_connected));
                        break;
                    case ParmUtil.REC_MACHINE_DATA:
                        backData = (String) msg.obj;//机器返回信息
                        Log.e("REC_DATA-->", "接收到数据:" + backData);
                        if (backData != null) {
                            handleMachineData(backData);
                        }
                        break;
                    case ParmUtil.SEND_FILE_DATA:
                        String filePath1 = appPathstr + "/file1";//发送plt文件
                        // Used both right after file1 is written and for the delayed resend after
                        // a FAIL reply.
                        getParam.sendFileToMachine(filePath1, TearingFoilCuttingActivity.this);
                        break;
                    case ParmUtil.SLEEP_OVER: //停止等待
                        if (proDialog != null) {
                            if (proDialog.isShowing()) {
                                if (proDialog.isShowing()) {
                                    proDialog.cancel();
                                }
                            }
                        }
                        // This is the only place that clears the busy flags set by sendForceDelay
                        // and the test button.
                        isSetOk = true;
                        isRunning = false;
                        break;
                    case ParmUtil.SOCKET_TIME_OUT: //机器返回超时
                        // Unlike SLEEP_OVER, a timeout leaves isSetOk and isRunning unchanged.
                        if (proDialog != null) {
                            if (proDialog.isShowing()) {
                                proDialog.cancel();
                            }
                        }
                        getComm.showText(getString(R.string.response_timeout));
                        break;
                    case ParmUtil.GET_PLT_DATA: //获取文件
                        backData = (String) msg.obj;
                        if (backData != null) {
                            handleGetPltDataBackData(backData);
                        }
                        break;
                    case ParmUtil.ERROR_NETWORK: //网络错误
                        if (proDialog != null) {
                            if (proDialog.isShowing()) {
                                proDialog.cancel();
                            }
                        }
                        getComm.showText(getString(R.string.error_networt));
                        break;
                    case ParmUtil.ERROR_CONNECT_SERVER: //连接服务器失败
                        if (proDialog != null) {
                            if (proDialog.isShowing()) {
                                proDialog.cancel();
                            }
                        }
                        getComm.showText(getString(R.string.error_connt_server));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // only the cutter's own link counts, not a headset or any other device
            if (ParmUtil.device == null || !ParmUtil.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                return;
            }
            // Link changes are posted to the handler rather than handled here, so the connection
            // flag and the toast change together on the UI thread.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // proDialog is set to null only when it was still showing.
        if (proDialog != null) {
            if (proDialog.isShowing()) {
                proDialog.cancel();
                proDialog = null;
            }
        }
        isInpage = false;
        // Pending messages, including a delayed resend, are dropped so none run against the
        // destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(stateChangeReceiver);
    }
}
