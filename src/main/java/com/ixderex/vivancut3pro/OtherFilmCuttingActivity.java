/*
 * Shows one cut model's preview and drives a cutter over Bluetooth or Wi-Fi: the user picks a
 * blade force, runs a test cut, sets a rotation angle, toggles centring, and starts a cut. A cut
 * records history, statistics and date files, then asks the server for the model's PLT data. The
 * encrypted reply is decrypted, transformed by PLTFileHandle, written to file1 and sent to the
 * machine. All asynchronous results come back as messages to MyHandler on the main thread:
 * Bluetooth link changes, server replies, machine replies and the end of a force delay. The
 * isSetOk and isRunning flags block new force, test or cut commands until the SLEEP_OVER message
 * clears them. Connection state and model identity live in static ParmUtil fields shared with
 * other screens.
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

public class OtherFilmCuttingActivity extends AppCompatActivity implements CustomAdapt,View.OnClickListener {
    private final String TAG = "ModelImage";

    private ServerReturnErrorUtil showError;
    private LinearLayout LinearLayout_back;
    private Context mContext;
    private Bitmap bitmap;
    private ImageView ItemImage;

    /**
     * pltData is the final PLT text written to file1. appPathstr is the app's internal files
     * directory, where file1 and the three record files are kept. The model fields are copied from
     * ParmUtil in setForceState.
     */
    private String pltData,strDataLen,appPathstr,catName,brandName,modelName,modelShowName,brandEnName,packagePath;

    private TextView  tv_name;
    /**
     * failNum counts machine replies containing FAIL, and the second one leaves the screen.
     * usableNum holds the remaining-use count parsed in handleClickCutModel, and it is decremented
     * after a paid download.
     */
    private int failNum = 0, usableNum = 0;

    /**
     * Holds the trimmed history list while the shared history list is cleared and refilled.
     */
    private List<String> ListTemp = new ArrayList<>();

    private CommonTool getComm;
    private AlertDialog alertDialog,tempDialog;

    private Button bt_force200, bt_force250, bt_force300, bt_force350, bt_force400, bt_force450,bt_cut,bt_test, bt_peep_parm;
    private ProDialogView proDialog = new ProDialogView();
    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();

    private static long lastClickTime;

    /**
     * isClickBack lets the back-to-brand navigation start only once. isYmirror is read only when
     * getTypeModel() is 3. isSetOk is false while a force or test command's delay is pending, and
     * it gates force, test and cut. isRunning stops a second progress dialog and delay from
     * starting.
     */
    private boolean isClickBack = false, isYmirror = false, isSetOk = true, isRunning = false;
    private MyHandler mHandler;
    private CheckBox cb_cut_center;
    private ParmUtil getParam = new ParmUtil();
    private PLTFileHandle getPlt = new PLTFileHandle();
    /**
     * Cleared in onDestroy so MyHandler ignores messages that arrive after the screen is gone.
     */
    private boolean isInpage = true;

    private int selectId = 1;
    /**
     * Rotation angle from the input dialog. Only a value above zero is applied in handlePLtData.
     */
    private Double rotateNum = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. initParm creates getComm, getParam and mHandler, which later steps
        // use. initView must run before selectCBox and setForceState because those touch views.
        // The receiver registered here is unregistered in onDestroy.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //屏蔽输入法弹出
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //activity 不自动灭屏
        setContentView(R.layout.activity_other_cutting);

        initParm();
        initView();
        selectCBox();

        getState();

        setForceState();//初始化型号信息
        registerBoradcastReceiver();

        showPng();
    }

    private void getState() {
        // Asks the machine for its speed and force. A reply containing V, F and ";" is parsed in
        // handleMachineData, which then moves the force to 300.
        if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
            getComm.sendCmd("GETVF;");
        }
    }
    private void initView() {
        cb_cut_center = findViewById(R.id.cb_cut_center);
        tv_name = findViewById(R.id.tv_model);//型号名称
        LinearLayout_back = findViewById(R.id.LinearLayout_back);//返回
        bt_cut = findViewById(R.id.bt_cut);
        bt_test = findViewById(R.id.bt_test);
        ItemImage = findViewById(R.id.ItemImage);
        bt_force200 = findViewById(R.id.bt_force200);
        bt_force250 = findViewById(R.id.bt_force250);
        bt_force300 = findViewById(R.id.bt_force300);
        bt_force350 = findViewById(R.id.bt_force350);
        bt_force400 = findViewById(R.id.bt_force400);
        bt_force450 = findViewById(R.id.bt_force450);
        bt_peep_parm = findViewById(R.id.bt_peep_parm);

        bt_peep_parm.setOnClickListener(this);
        bt_force200.setOnClickListener(this);
        bt_force250.setOnClickListener(this);
        bt_force300.setOnClickListener(this);
        bt_force350.setOnClickListener(this);
        bt_force400.setOnClickListener(this);
        bt_force450.setOnClickListener(this);

        // Each label is the force word plus the same number that setButtonForce sends for that
        // button.
        bt_force200.setText(getString(R.string.force) + "200");
        bt_force250.setText(getString(R.string.force) + "250");
        bt_force300.setText(getString(R.string.force) + "300");
        bt_force350.setText(getString(R.string.force) + "350");
        bt_force400.setText(getString(R.string.force) + "400");
        bt_force450.setText(getString(R.string.force) + "450");
        LinearLayout_back.setOnClickListener(this);
        bt_cut.setOnClickListener(this); //切割按钮单击事件
        cb_cut_center.setOnClickListener(this);

        bt_test.setOnClickListener(this);
    }

    private void initParm() {
        appPathstr = this.getFilesDir().toString();

        // Crash capture and status-bar setup run before any view lookups so that they cover the
        // rest of onCreate.
        CrashHandler.getInstance().init(getApplicationContext(), this);//以下用来捕获程序崩溃异常
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        getComm = new CommonTool(this);

        getParam = new ParmUtil();

        mContext = this.getApplicationContext();
        mHandler = new MyHandler(this);
        showError = new ServerReturnErrorUtil(this);

        // The thread is given mHandler, and no reference to the thread object is kept here.
        new ReceiverDevicesThread(mHandler);
    }
    private void selectCBox() { //获取中心线的固定值
        // Makes the checkbox match the stored centring state when the screen opens.
        if (getParam.getCentertShowState()) {
            cb_cut_center.setChecked(true);
        } else {
            cb_cut_center.setChecked(false);
        }
    }
    private void setForceState() { //初始化型号信息

        // Loads the model identity from ParmUtil. If the category, brand or model name is null, it
        // opens SplashActivity and finishes, because requestPltData needs all three. finish() does
        // not stop onCreate, so the receiver is still registered and the image still loads.
        tv_name.setText(ParmUtil.modelShowName);

        modelShowName = ParmUtil.modelShowName;//  model_showname
        catName = ParmUtil.catName;//type
        brandName = ParmUtil.brandName;//  brand_cnname
        modelName = ParmUtil.modelName;//  model_name
        brandEnName = ParmUtil.brandEnName;//  brand_enname
        if (catName == null || brandName == null || modelName == null) {//如果这三个数据任意一个出问题，就跳转到splash页
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

    protected void hideInput() {
        // Uses the decor view's window token. If there is no decor view yet, nothing happens.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = this.getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    //发送刀压后的延时等待
    private void sendForceDelay(boolean isTest)
    {
        // Only acts when a link is up. isSetOk is cleared on every call, but the dialog and
        // getComm.onDelay start only once until SLEEP_OVER, handled in MyHandler, clears isRunning
        // and sets isSetOk again.
        if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
            isSetOk = false;
            if (!isRunning) {
                proDialog.init(OtherFilmCuttingActivity.this, "......", false);
                proDialog.start();
                getComm.onDelay(mHandler, isTest);
                isRunning = true;
            }
        }
    }


    private void showInputPeepParmDialog(View view)//输入角度alert dialog
    {
        // Builds the angle dialog. Its result is kept in rotateNum and applied to the next PLT
        // transform.
        AlertDialog.Builder builder = new AlertDialog.Builder(OtherFilmCuttingActivity.this);
        View dialogView = LayoutInflater.from(OtherFilmCuttingActivity.this).inflate(R.layout.input_rotate_dialog, null);
        builder.setView(dialogView);
        TextView tv_title = dialogView.findViewById(R.id.tv_title);//标题栏
        final EditText ed_in_force = dialogView.findViewById(R.id.ed_in_force);//用户输入角度
        Button bt_cancel = dialogView.findViewById(R.id.bt_cancel);//取消按钮
        Button bt_ok = dialogView.findViewById(R.id.bt_ok);//确定按钮

        tv_title.setText(getString(R.string.peep_parm_tip));//标题栏
        // Allows digits and a decimal point but no sign.
        ed_in_force.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling resets the angle to 0, so no rotation is applied to the next cut.
                tempDialog.dismiss();
                rotateNum = 0.0;
            }
        });

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempDialog.dismiss();
                hideInput();

                // Empty or unparsable text falls back to 0. For example, "" throws
                // NumberFormatException and gives 0.0, while "12.5" gives 12.5. The input type has
                // no sign flag, so a minus sign cannot be typed.
                String peepParmStr = ed_in_force.getText().toString().trim();

                try{
                    rotateNum = Double.parseDouble(peepParmStr);
                }
                catch (Exception e){
                    rotateNum = 0.0;
                }
            }
        });

        tempDialog = builder.create();
        // Replaces the builder's view with zero spacing around it.
        tempDialog.setView(dialogView, 0, 0, 0, 0);

        ed_in_force.setFocusable(true);
        ed_in_force.setFocusableInTouchMode(true);
        ed_in_force.requestFocus();
        // The keyboard is shown 200 ms later on the Timer's thread, because show() is called only
        // after this task is scheduled.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) ed_in_force.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(ed_in_force,0);
                // ends the Timer's thread
                timer.cancel();
            }

        }, 200);
        tempDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LinearLayout_back:
                // When the flag is set, it is cleared first and BrandImageActivity opens without
                // finishing this screen. Because the flag is already cleared, a second tap takes
                // the else branch to ClassifyModelShowActivity.
                if (ParmUtil.isBackBrand) {
                    ParmUtil.isBackBrand = false;

                    if (!isClickBack) {
                        isClickBack = true;
                        Bundle mBundle = new Bundle();
                        Intent intent = new Intent(OtherFilmCuttingActivity.this, BrandImageActivity.class);
                        mBundle.putBoolean("IS_BACK_MAIN_POSITION", true);
                        intent.putExtras(mBundle);
                        startActivity(intent);
                    }
                }
                else
                {
                    Intent go_model = new Intent(OtherFilmCuttingActivity.this, ClassifyModelShowActivity.class);
                    startActivity(go_model);
                    finish();
                }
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

            case R.id.bt_cut:
                handleClickCutModel();
                break;
            case R.id.bt_peep_parm:
                showInputPeepParmDialog(v);
                break;
            case R.id.bt_test:
                // The test cut sends THCT; and then starts the same delay as a force change, with
                // isTest true.
                if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) { //已经连接了wifi或者已经连接了蓝牙
                    if (isSetOk) {
                        getComm.sendCmd("THCT;");//  测试
                        isSetOk = false;
                        sendForceDelay(true);
                    }
                }
                break;
            case R.id.cb_cut_center:
                // A click has already toggled the widget, so the code sets the checked state
                // explicitly from the stored state instead. Turning centring off stores "1" under
                // center_cut, and turning it on stores "0".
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
    }

    private void setButtonForce(String forceStr) {
        // For example, "250" sends "THCF250;". While a delay is pending (isSetOk false), the click
        // is silently ignored. With no link, only the connect dialog appears.
        if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) { //已经连接了wifi或者已经连接了蓝牙
            if (isSetOk) {
                showButtonState(forceStr);

                String sendData = "THCF" + forceStr + ";";

                getComm.sendCmd(sendData);
                sendForceDelay(false);
            }
        }
        else
        {
            getComm.showConnDeviceDialog(getParam.getBleState());//弹框提示连接刀
        }
    }

    private void showButtonState(String forceStr) { //把各刀压按钮样式处理
        // Every button is reset before one is highlighted. A force that matches none of the six
        // leaves all of them unhighlighted.
        bt_force200.setBackgroundResource(R.drawable.btn7_style);//每一次设置之前，将所有按钮设为btn7样式
        bt_force250.setBackgroundResource(R.drawable.btn7_style);
        bt_force300.setBackgroundResource(R.drawable.btn7_style);
        bt_force350.setBackgroundResource(R.drawable.btn7_style);
        bt_force400.setBackgroundResource(R.drawable.btn7_style);
        bt_force450.setBackgroundResource(R.drawable.btn7_style);
        if (forceStr.equals("200")) {
            bt_force200.setBackgroundResource(R.drawable.btn2_style);//把当前刀压的按钮设为btn2样式
        }
        if (forceStr.equals("250")) {
            bt_force250.setBackgroundResource(R.drawable.btn2_style);//把当前刀压的按钮设为btn2样式
        }
        if (forceStr.equals("300")) {
            bt_force300.setBackgroundResource(R.drawable.btn2_style);//把当前刀压的按钮设为btn2样式
        }
        if (forceStr.equals("350")) {
            bt_force350.setBackgroundResource(R.drawable.btn2_style);//把当前刀压的按钮设为btn2样式
        }
        if (forceStr.equals("400")) {
            bt_force400.setBackgroundResource(R.drawable.btn2_style);//把当前刀压的按钮设为btn2样式
        }
        if (forceStr.equals("450")) {
            bt_force450.setBackgroundResource(R.drawable.btn2_style);//把当前刀压的按钮设为btn2样式
        }
    }

    private void handleClickCutModel()//处理点击切割model后对切割机的前期判断处理
    {
        // The checks run in this order: no pending force delay, an active link,
        // getParam.isFastClick() returning true, and a matched machine. Only then are the
        // low-count warnings shown and the PLT data requested.
        if (isSetOk) {
            if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle)//已经连接了wifi或者已经连接了蓝牙
            {

                if(getParam.isFastClick())
                {

                    if(ParmUtil.isNowMatchUser)//是否已匹配机器
                    {
                        try{
                            // With version state on, counts from 1 to 10 warn. With it off, only 1
                            // warns. For example, "5" warns only in version state, and "0" never
                            // warns. If parsing throws, the warnings are skipped and usableNum
                            // keeps its previous value, but the request still goes out below.
                            usableNum = Integer.parseInt(getParam.getUsable());
                        if (getParam.getUseVersionState())//可用次数不足提示
                        {
                            if(usableNum < 11 && usableNum > 0)
                            {
                                getComm.showText(getString(R.string.show_state78) + String.valueOf(usableNum) + getString(R.string.show_state46));
                            }
                        }
                        else
                        {
                            if (usableNum < 2 && usableNum > 0) {
                                String new_str = getString(R.string.show_state82) + String.valueOf(usableNum) + getString(R.string.show_state45);
                                getComm.showText(new_str);
                            }
                        }
                        }catch (Exception e){}

                        requestPltData();
                    }
                    else
                    {
                        getComm.showText(getString(R.string.tip_no_match_machine));
                    }
                }
                else
                {
                    getComm.showText(getString(R.string.show_state80));
                }
            } else//未联网或未连接刀
            {
                if (getParam.getBleState()) {
                    getComm.showText(getString(R.string.tip_ble_disconnect));
                }
                else
                {
                    getComm.showText(getString(R.string.tip_wifi_disconnect));
                }

                getComm.showConnDeviceDialog(getParam.getBleState());//弹框提示连接刀
            }
        }//是否正在发送刀压
        else {
            // A cut tap while a force delay is pending is only logged.
            Log.e("Force set","setting...");
        }
    }

    private void handleMachineData(String backData)//处理切割机的数据反馈
    {
        // A BREAK; reply means the Wi-Fi link closed, so the flag is cleared. The later checks
        // still run on the same string.
        if (backData.equals("BREAK;")) {
            ParmUtil.isConnectWifi = false;
            getComm.showText(getString(R.string.tip_wifi_close));//通知用户wifi断开
        }
        if (backData.indexOf("V") != -1 && backData.indexOf("F") != -1 && backData.indexOf(";") != -1 ) {

            // For a reply such as "V20;F300;", speed is the text from after V up to the first ";"
            // ("20"). Force is the text from after F up to the last character ("300").
            String speedStr = backData.substring(backData.indexOf("V") + 1,
                    backData.indexOf(";"));
            String forceStr = backData.substring(backData.indexOf("F") + 1,
                    backData.length() - 1);

            ParmUtil.nowForce = forceStr;
            ParmUtil.nowSpeed = speedStr;

            // The force is pushed to 300 whenever the machine reports another value.
            // setButtonForce sends only while isSetOk is true. A 300 reply just highlights its
            // button.
            if(!forceStr.equals("300"))
            {
                setButtonForce("300");//设置300刀压
            }
            else
            {
                showButtonState(forceStr);
            }
        }
        // Any reply containing FAIL counts as a failure. The first failure queues message 10 to
        // resend file1 6 s later, without holding the main thread. Only the second failure shows
        // show_state50 and leaves the screen. These checks are separate ifs, not else-ifs, so one
        // reply can match more than one branch.
        if (backData.equals("FAIL;") || backData.indexOf("FAIL") != -1) {

            // failNum is a field, so failures from separate cut attempts on this screen add up.
            failNum++;

            if (failNum == 2)//切割失败两次
            {
                getComm.showText(getString(R.string.show_state50));

                if (ParmUtil.isBackBrand) {
                    Bundle mBundle = new Bundle();
                    Intent intent = new Intent(OtherFilmCuttingActivity.this, BrandImageActivity.class);
                    mBundle.putBoolean("IS_BACK_MAIN_POSITION", true);
                    intent.putExtras(mBundle);
                    startActivity(intent);

                    ParmUtil.isBackBrand = false;
                } else {
                    Intent intent = new Intent(OtherFilmCuttingActivity.this, ClassifyModelShowActivity.class);
                    startActivity(intent);
                    finish();
                }

            } else {
                getComm.showText(getString(R.string.show_state51));//弹出切割失败,反馈给用户
                // The 6 s wait is removed if the screen is destroyed first, because onDestroy
                // clears mHandler's queue.
                Message msg = new Message();
                msg.what = ParmUtil.SEND_FILE_DATA;//再次向切割机发送文件
                mHandler.sendMessageDelayed(msg, 6000);
            }

        }

        // Any reply containing OK counts as success. It leaves the screen the same way the back
        // key does.
        if (backData.equals("OK;") || backData.indexOf("OK") != -1) {
            getComm.showText(getString(R.string.show_state52));
            if (ParmUtil.isBackBrand) {
                Bundle mBundle = new Bundle();
                Intent intent = new Intent(OtherFilmCuttingActivity.this, BrandImageActivity.class);
                mBundle.putBoolean("IS_BACK_MAIN_POSITION", true);
                intent.putExtras(mBundle);
                startActivity(intent);

                ParmUtil.isBackBrand = false;
            } else {
                Intent go_model = new Intent(OtherFilmCuttingActivity.this, ClassifyModelShowActivity.class);
                startActivity(go_model);
                finish();
            }
        }
    }

    //记录切割历史和统计信息，然后向服务器请求plt数据
    private void requestPltData() {


        // For example, show name "A1", brand "X" and English brand "Y" give "A1<X Y>". If the two
        // brand names are equal, the entry is "A1<X>". A null English brand adds nothing.
        if (brandEnName != null)//向历史记录数据集中添加数据格式 : "modelShowName<brandName brandEnName>"
        {
            if(!brandEnName.equals(brandName))
            {
                //向历史记录数据集中添加数据
                getParam.getCutHistoryRecode().add(modelShowName + "<" + brandName + " " + brandEnName + ">");
            }
            else
            {
                //向历史记录数据集中添加数据
                getParam.getCutHistoryRecode().add(modelShowName + "<" + brandName + ">");
            }
        }
        ListTemp.clear();
        // The history passes through getComm.removeListLast, and its result replaces the shared
        // list's contents in place.
        ListTemp = getComm.removeListLast(getParam.getCutHistoryRecode());
        getParam.getCutHistoryRecode().clear();
        getParam.getCutHistoryRecode().addAll(ListTemp);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH) ;
        // Calendar months start at 0, hence the +1. There is no zero padding, so month index 2
        // with day 5 ends in "-3-5".
        String time = year+"-"+(month+1) + "-" + day;
        getParam.getCutTime().add(time);

        if (brandEnName != null)//向统计数据集中添加数据格式 : "modelShowName<brandName brandEnName>"
        {
            if(!brandEnName.equals(brandName))
            {
                //向统计数据集中添加数据
                getParam.getCutProduct().add(modelShowName + "<" + brandName + " " + brandEnName + ">");
            }
            else
            {
                getParam.getCutProduct().add(modelShowName + "<" + brandName + ">");
            }
        }

        //保存统计信息
        saveValueState();

        proDialog.init(OtherFilmCuttingActivity.this, getString(R.string.show_state35) + "...", false);
        proDialog.start();

        // Version state requests type "1", otherwise type "2". The reply is handled in MyHandler
        // under GET_PLT_DATA.
        if (getParam.getUseVersionState()) {
            getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(), "1", catName, brandName, modelName);
        }
        else//请求普通版切割文件
        {
            getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(), "2", catName, brandName, modelName);
        }
    }
    private void showPng() {
        // The placeholder shows while ParmUtil.modelUrl loads, and dontAnimate skips the
        // crossfade.
        GlideApp.with(mContext)//显示切割库中的切割文件图片
                .load(ParmUtil.modelUrl)
                .apply(new RequestOptions().placeholder(R.mipmap.no_preview2).dontAnimate())
                .into(ItemImage);
    }
    private void saveValueState() {

        //保存统计信息
        if (getParam.getCutProduct() != null && getParam.getCutProduct().size() > 0) {

            File fs = null;
            FileOutputStream os = null;
            try {
                fs = new File(appPathstr, "statistics");
                os = new FileOutputStream(fs);
                OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");//使用utf-8避免跨平台中文乱码；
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

        //保存历史记录
        if (getParam.getCutHistoryRecode() != null && getParam.getCutHistoryRecode().size() > 0) {

            File fs = null;
            FileOutputStream os = null;
            try {
                fs = new File(appPathstr, "history");
                os = new FileOutputStream(fs);
                OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");//使用utf-8避免跨平台中文乱码；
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

        //保存时间
        if (getParam.getCutTime() != null && getParam.getCutTime().size() > 0) {

            File fs = null;
            FileOutputStream os = null;
            try {
                fs = new File(appPathstr, "cut_time");
                os = new FileOutputStream(fs);
                OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");//使用utf-8避免跨平台中文乱码；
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
        // Does the same as the on-screen back control but without the isClickBack guard. Returning
        // true stops the default back handling from also finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ParmUtil.isBackBrand) {
                ParmUtil.isBackBrand = false;
                Bundle mBundle = new Bundle();
                Intent intent = new Intent(OtherFilmCuttingActivity.this, BrandImageActivity.class);
                mBundle.putBoolean("IS_BACK_MAIN_POSITION", true);
                intent.putExtras(mBundle);
                startActivity(intent);
            } else {
                Intent go_model = new Intent(this, ClassifyModelShowActivity.class);
                startActivity(go_model);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }
    @Override
    public float getSizeInDp() {
        return 750;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Any requested orientation is replaced with portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Dispatches every asynchronous result for this screen. It is created in onCreate, so it runs
     * on the main thread. Messages are dropped once isInpage is false or the weakly held activity
     * has been collected.
     */
    private class MyHandler extends Handler {

        private WeakReference<OtherFilmCuttingActivity> mWeakReference;
        /**
         * Reused for both machine replies and server replies.
         */
        private String backData;

        public MyHandler(OtherFilmCuttingActivity activity) {
            mWeakReference = new WeakReference<OtherFilmCuttingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final OtherFilmCuttingActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }
            if (isInpage) {
                switch (msg.what) {
                    case ParmUtil.BLE_CLOSE://蓝牙连接断开
                        ParmUtil.isConnectBle = false;
                        getComm.showText(getString(R.string.tip_ble_close));
                        break;

                    case ParmUtil.BLE_CONNECTED://蓝牙连接成功
                        ParmUtil.isConnectBle = true;
                        getComm.showText(getString(R.string.tip_ble_connected));
                        break;

                    case ParmUtil.REC_MACHINE_DATA: //切割机返回的数据
                        backData = (String) msg.obj;
                        if (backData != null) {
                            handleMachineData(backData);
                        }
                        break;
                    //刀压设置延时结束
                    case ParmUtil.SLEEP_OVER:
                        // End of the force or test delay. It closes the dialog and re-enables
                        // force, test and cut.
                        if (proDialog != null && proDialog.isShowing()) {
                            proDialog.cancel();
                        }

                        isSetOk = true;
                        isRunning = false;
                        break;
                    //向切割机发送文件
                    case ParmUtil.SEND_FILE_DATA:
                        // Used for both the first send from handlePLtData and the 6 s retry after
                        // a failure. It always sends the current file1.
                        String filePath1 = appPathstr + "/" + "file1";
                        getParam.sendFileToMachine(filePath1, OtherFilmCuttingActivity.this);
                        break;
                    case ParmUtil.GET_PLT_DATA://服务器返回的plt数据
                        backData = (String) msg.obj;
                        if (backData != null) {
                            handleGetPltDataBackData(backData);
                        }
                        break;
                    case ParmUtil.SOCKET_TIME_OUT://服务器连接超时
                        // Every failure case below closes the progress dialog, so the user is not
                        // left behind it.
                        if (proDialog != null && proDialog.isShowing()) {
                            proDialog.cancel();
                        }
                        getComm.showText(getString(R.string.response_timeout));
                        break;
                    case ParmUtil.ERROR_NETWORK://网络异常
                        if (proDialog != null && proDialog.isShowing()) {
                            proDialog.cancel();
                        }
                        getComm.showText(getString(R.string.error_networt));
                        break;
                    case ParmUtil.ERROR_CONNECT_SERVER://服务器异常
                        if (proDialog != null && proDialog.isShowing()) {
                            proDialog.cancel();
                        }
                        getComm.showText(getString(R.string.error_connt_server));
                        break;
                }
            }
        }
    }

    /**
     * Only code 100 and code 107 are acted on, and any other code is ignored. Any parse or
     * decryption exception shows show_state50, and nothing is sent to the machine.
     */
    private void handleGetPltDataBackData(String backData)
    {
        if(proDialog != null && proDialog.isShowing())
        {
            proDialog.cancel();
        }
        if(backData != null)
        {
            try {
                JSONObject jsonObject = JSONObject.parseObject(backData);//把json格式的字符串转换为json对象便于解析
                //获取服务器返回的code码
                int code = jsonObject.getInteger("code");
                switch (code)
                {
                    case 100:
                        String data = jsonObject.getString("data");//获取返回数据
                        // Two fixed JSON texts signal a missing file or too few downloads. Any
                        // other data is treated as the encrypted PLT payload.
                        if (data.equals("{\"name\":\"getpltdata\",\"return\":\"file does not exist\"}"))
                        {
                            getComm.showText(getString(R.string.error_model_unexit));//型号文件不存在
                        } else if (data.equals("{\"name\":\"getpltdata\",\"return\":\"Insufficient Balance\"}")) {
                            getComm.showText(getString(R.string.error_insufficient_downloads));//下载次数不足
                        }
                        else
                        {
                            if(getParam.getUseVersionState())
                            {
                                // Decrements the count parsed when the cut was tapped, for example
                                // 5 becomes "4". This happens only in version state, and before
                                // decryption.
                                usableNum--;
                                getParam.setUsable(String.valueOf(usableNum));
                            }

                            String decData = EasyAES.dencryptStringOld(data);
                            handlePLtData(decData);//处理plt数据

                        }
                        break;

                    case 107://异地登录
                        getComm.showText(getString(R.string.error_long_distance_login));
                        break;
                }

            }
            catch (Exception e){
                getComm.showText(getString(R.string.show_state50));
            }

        }
    }

    private void handlePLtData(String decData)//处理plt数据
    {
        // The transform steps run in order on getPlt's shared point data. Rotation runs before
        // GetPointMinMax, so the static iMinX and iMinY read next reflect the rotated points and
        // OffsetOrigin shifts them by those minimums.
        pltData = "";

        getPlt.ReadFiletoPoint(decData);
        if(rotateNum > 0)
        {
            getPlt.Rotate(rotateNum);
        }
        
        getPlt.GetPointMinMax();
        getPlt.OffsetOrigin ( PLTFileHandle.iMinX, PLTFileHandle.iMinY );

        if ( getParam.getXmirrorState()) {
            getPlt.DataMirror ( 0, 1 );
        }

        // When getTypeModel() is 3, the Y mirror follows isYmirror instead of the stored Y-mirror
        // setting.
        if(getParam.getTypeModel() == 3)
        {
            if(isYmirror)
            {
                getPlt.DataMirror(1,0);
            }
        }
        else
        {
            if(getParam.getYmirrorState())
            {
                getPlt.DataMirror(1,0);
            }
        }

        long offset_x, offset_y;
        // With the exchange setting on, offset_x takes MaxXLenght and offset_y takes MaxYLenght
        // before ExChangeXY runs. With it off, the two are swapped.
        if ( getParam.getExchangeOutState()) { //横纵向刀走向
            offset_x = PLTFileHandle.MaxXLenght;
            offset_y = PLTFileHandle.MaxYLenght;

            getPlt.ExChangeXY ();
        } else {
            offset_x = PLTFileHandle.MaxYLenght;
            offset_y = PLTFileHandle.MaxXLenght;
        }

        // Re-reads the intermediate output, so the centring, DA, sort and angle steps work on the
        // transformed data.
        getPlt.ReadFiletoPoint ( getPlt.OutputMiddlePLTData() );

        if ( getParam.getCentertShowState()) {
            getPlt.OffsetCenter ( offset_x, offset_y, 1, getParam.getExchangeOutState());
        } else {
            getPlt.Offset3mm ();
        }

        // lastIndexOf != -1 just means "-DA" appears anywhere in the name. Entry from history
        // applies OffsetDA for any such name, and otherwise only when getTypeModel() is 4.
        if ( ParmUtil.isClickHistory)//判断是否 从 切割历史进入的
        {
            if ( modelName.lastIndexOf( "-DA" ) != -1) {
                getPlt.OffsetDA ( PLTFileHandle.MaxXLenght );
            }
        } else {
            if ( modelName.lastIndexOf( "-DA" ) != -1 && getParam.getTypeModel () == 4) {
                getPlt.OffsetDA ( PLTFileHandle.MaxXLenght);
            }
        }
        if ( getParam.getSortOutState()) {
            getPlt.Sort();
        }

        // Either value above 0.1 triggers processing, and a value at or below 0.1 is set to 0.0.
        // Both are scaled by 40 and truncated, so 0.5 gives 20 and 0.33 gives 13.
        if ( getParam.getAgNum() > 0.1 || getParam.getCsNum() > 0.1 )
        {
            if ( getParam.getAgNum() <= 0.1 ) { getParam.setAgNum( 0.0 ); }
            if ( getParam.getCsNum() <= 0.1 ) { getParam.setCsNum( 0.0 ); }

            int m_uiAngleParam = (int)( getParam.getAgNum() * 40 );
            int m_uiClosedParam = (int)( getParam.getCsNum() * 40 );
            pltData = getPlt.ProcAngleClosed( m_uiAngleParam, m_uiClosedParam );
        }
        else
        {
            pltData = getPlt.OutputNowPLTData();
        }

        // The old file1 is deleted and rewritten using the platform's default charset. The send
        // message follows at once. On a write error, show_state50 is shown and nothing is sent.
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

        }
        catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
            getComm.showText(getString(R.string.show_state50));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            getComm.showText(getString(R.string.show_state50));
        }

    }

    /**
     * An empty or null tag or message logs nothing. Up to 3072 characters are logged as one entry.
     * Longer text is logged in 3072-character pieces with the remainder last, so a 7000-character
     * message with no repeated piece gives 3072, 3072 and 856.
     */
    public static void logE(String tag, String msg) {
        if (tag == null || tag.length() == 0
                || msg == null || msg.length() == 0) {
            return;
        }
        int segmentSize = 3 * 1024;
        long length = msg.length();
        if (length <= segmentSize) { // 长度小于等于限制直接打印
            Log.e(tag, msg);
        } else {
            while (msg.length() > segmentSize) { // 循环分段打印日志
                String logContent = msg.substring(0, segmentSize);
                msg = msg.replace(logContent, "");
                Log.e(tag, logContent);
            }
            Log.e(tag, msg); // 打印剩余日志
        }
    }

    /**
     * A Bluetooth ACL connect or disconnect of the cutter is forwarded as message 1 or 0.
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {//蓝牙连接与断开的动态广播接收器

        @Override
        public void onReceive(Context context, Intent intent) {

            // A null ParmUtil.device means no event is forwarded.
            String action = intent.getAction();
            // only the cutter's own link counts, not a headset or any other device
            if (ParmUtil.device == null || !ParmUtil.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                return;
            }

            // Link events are posted to mHandler, so flag changes and toasts happen on the main
            // thread.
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

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // proDialog is set to null only when it was showing.
        if(proDialog != null && proDialog.isShowing())
        {
            proDialog.cancel();
            proDialog = null;
        }

        // Clearing isInpage and the queue drops pending work, including a delayed file resend. The
        // unregister pairs with the register in onCreate.
        isInpage = false;
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(stateChangeReceiver);
    }
    private void registerBoradcastReceiver() {
        // Receives ACL events for every device. onReceive keeps only ParmUtil.device.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED); // 用BroadcastReceiver来取得结果
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(stateChangeReceiver, intentFilter);
    }
}
