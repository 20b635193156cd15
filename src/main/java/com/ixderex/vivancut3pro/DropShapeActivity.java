/*
 * Builds a custom drop-notch outline from seven millimetre sizes the user types, checks them
 * against fixed geometric limits, turns them into plotter data and sends that data to a cutting
 * machine over Bluetooth or Wi-Fi. Each size field's watcher copies its text into a String field
 * and a label. cutHandler then builds the path through NotchConfig and goes through
 * handleClickCutModel and a confirmation dialog to requestPltData. The server reply arrives on
 * MyHandler, and only after a successful reply is the locally generated path reshaped by
 * handlePLT, written to a file and handed to the machine. Force and test commands share the
 * isSetOk and isRunning flags, which block new commands until the handler receives SLEEP_OVER.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.NotchConfig;
import com.ixderex.util.PLTFileHandle;
import com.ixderex.util.ParmUtil;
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

public class DropShapeActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
    private PLTFileHandle getPlt = new PLTFileHandle();//获取转换PLT文件类

    private Button bt_test, bt_force_add, bt_force_less, bt_cut;
    private EditText ed_force;
    private LinearLayout layout_back;
    private CommonTool getComm;
    private ParmUtil getParam = new ParmUtil();
    private MyHandler mHandler;
    private Context mContext;

    private ProDialogView proDialog = new ProDialogView();//发送数据时的等待框
    /**
     * Cleared whenever a force or test command starts, and set back only when MyHandler receives
     * SLEEP_OVER; while it is false, the test, force and cut actions send nothing new.
     */
    private boolean isSetOk = true;
    /**
     * Stops a second sendForceDelay during the same wait from opening another dialog and starting
     * another delay; it is reset together with isSetOk on SLEEP_OVER.
     */
    private boolean isRunning = false;
    private String appPathstr;//APK的文件目录
    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();//向服务器请求应答类
    private List<String> ListTemp = new ArrayList<>();//用来删除数组最后一个数据的临时队列
    private ServerReturnErrorUtil showError;

    /**
     * Shaped plotter text produced by handlePLT; this is the content written to file1 for sending.
     */
    private String pltData;

    /**
     * Raw path from NotchConfig.nlist, generated in cutHandler and kept until the server confirms
     * the download, then passed to handlePLT.
     */
    private String getPltData;
    /**
     * Set false in onDestroy so that MyHandler ignores any message still delivered afterwards.
     */
    private boolean isInpage = true;

    private int usableNum = 0;//存储本地剩余切割次数
    /**
     * Working force value parsed from ParmUtil.nowForce and stepped by 10 in changeForce.
     */
    private int forceNum = 0;
    /**
     * Current force input dialog; its button listeners dismiss it through this field, so it is
     * assigned before the dialog is shown.
     */
    private AlertDialog tempDialog;

    private TextView tv_top_radius;
    private TextView tv_btm_radius;
    private TextView tv_radius;
    private TextView tv_height;
    private TextView tv_width;
    private TextView tv_notch_width;
    private TextView tv_notch_height;

    private EditText ed_top_radius;
    private EditText ed_btm_radius;
    private EditText ed_width;
    private EditText ed_height;
    private EditText ed_radius;
    private EditText ed_notch_width;
    private EditText ed_notch_height;

    /**
     * Latest trimmed text of each size field, copied in by the TextWatchers; each is null until
     * its field changes once, and cutHandler treats null or empty as missing input.
     */
    private String top_radius;
    private String btm_radius;
    private String width;
    private String height;
    private String radius;
    private String notch_width;
    private String notch_height;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initParm runs first because it creates getComm and mHandler, which the field listeners
        // and getParm use; the receiver is registered last and unregistered in onDestroy.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard hidden on entry, and pans the layout rather than resizing it
        // when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_drop_shape);
        initParm();
        initView();
        getParm();
        registerBoradcastReceiver();
    }

    /**
     * 获取机器当前的设置参数
     */
    private void getParm() {
        // Asks only when a link is up; handleMachineData parses a reply that contains V, F and a
        // semicolon into the current speed and force.
        if ((ParmUtil.isConnectWifi) || (ParmUtil.isConnectBle)) {
            getComm.sendCmd("GETVF;");
        }
    }

    /**
     * 初始化参数
     */
    private void initParm() {
        // Private files directory; the statistics, history, cut_time and file1 files are all
        // written here.
        appPathstr = this.getFilesDir().toString();

        //异常捕获
        CrashHandler.getInstance().init(getApplicationContext(), this);

        //设置状态栏透明
        StatusBarUtil.setRootViewFitsSystemWindows(DropShapeActivity.this, true);//设置状态栏透明
        StatusBarUtil.setTranslucentStatus(DropShapeActivity.this);//设置状态栏透明

        showError = new ServerReturnErrorUtil(this);
        getComm = new CommonTool(this);
        mHandler = new MyHandler(this);
        // Application context, used for the SharedPreferences writes of the force values.
        mContext = getApplicationContext();
        // The thread receives mHandler, which is why mHandler must be created on the line above;
        // the thread object itself is not kept in a field.
        new ReceiverDevicesThread(mHandler);
        getComm.hideInput();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ed_force = findViewById(R.id.ed_force);
        bt_test = findViewById(R.id.bt_test);
        bt_force_add = findViewById(R.id.bt_force_add);
        bt_force_less = findViewById(R.id.bt_force_less);
        layout_back = findViewById(R.id.layout_back);
        bt_cut = findViewById(R.id.bt_cut);

        tv_btm_radius = findViewById(R.id.tv_btm_radius);
        tv_top_radius = findViewById(R.id.tv_top_radius);
        tv_radius = findViewById(R.id.tv_radius);
        tv_height = findViewById(R.id.tv_height);
        tv_width = findViewById(R.id.tv_width);
        tv_notch_height = findViewById(R.id.tv_notch_height);
        tv_notch_width = findViewById(R.id.tv_notch_width);

        ed_btm_radius = findViewById(R.id.ed_btm_radius);
        ed_top_radius = findViewById(R.id.ed_top_radius);
        ed_radius = findViewById(R.id.ed_radius);
        ed_height = findViewById(R.id.ed_height);
        ed_width = findViewById(R.id.ed_width);
        ed_notch_height = findViewById(R.id.ed_notch_height);
        ed_notch_width = findViewById(R.id.ed_notch_width);

        imageView = findViewById(R.id.imageView1);

        bt_test.setOnClickListener(this);
        bt_force_add.setOnClickListener(this);
        bt_force_less.setOnClickListener(this);
        layout_back.setOnClickListener(this);
        bt_cut.setOnClickListener(this);
        ed_force.setOnClickListener(this);
        // TYPE_NULL keeps the keyboard from opening on the force field; a tap instead opens the
        // force dialog through onClick.
        ed_force.setInputType(InputType.TYPE_NULL);

        // Picks the reference picture of the shape by product type: one for the phone type, one
        // for the tablet type and a third for any other type.
        if (getParam.getTypeProduct() == ParmUtil.TYPE_PHONE) {//100是HC100的产品类型
            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.custom_water_drop_screen2));
        } else if (getParam.getTypeProduct() == ParmUtil.TYPE_IPAD) {//102是HC160的产品类型
            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.custom_water_drop_screen3));
        } else {
            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.custom_water_drop_screen5));
        }
        // Must follow the findViewById calls, because it attaches watchers to these fields and
        // fills their defaults.
        initEditTextState();
    }

    /**
     * 图片旋转的方法
     *
     * @param origin
     * @param angle
     * @return
     */
    @Nullable
    private Bitmap rotateBitmap(Bitmap origin, float angle) {
        // Returns origin rotated by angle degrees, or null for null input.
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(angle);
        // 围绕原地进行旋转
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // createBitmap can return the source object itself when nothing changes, so origin is
        // recycled only when a separate bitmap was made; recycling the returned object would
        // destroy the result.
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }

    /**
     * 初始化EditText 状态
     */
    private void initEditTextState() {
        //默认初始化数据
        tv_top_radius.setText("TOP_R = " + 3 + " mm");
        tv_btm_radius.setText("BOT_R = " + 3 + " mm");
        tv_notch_width.setText("W1 = " + 6 + " mm");
        tv_notch_height.setText("H1 = " + 6 + " mm");
        // The W2, H2 and R labels show 50, 100 and 5, but their fields get no default text, so
        // width, height and radius stay null and cutHandler refuses to cut until the user types
        // them.
        tv_width.setText("W2 = " + 50 + " mm");
        tv_height.setText("H2 = " + 100 + " mm");
        tv_radius.setText("R = " + 5 + " mm");

        // Each watcher copies its trimmed text into the matching String field and label; the R,
        // notch width and notch height watchers also warn with custom_tip2 when a value breaks a
        // limit that cutHandler checks again before cutting.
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
                    radius = ed_radius.getText().toString().trim();
                    tv_radius.setText("R = " + radius + " mm");
                    if ((radius != null) && (radius.length() > 0)) {
                        height = ed_height.getText().toString().trim();
                        if ((height != null) && (height.length() > 0)) {
                            // The check runs only when both R and H2 hold text, and non-numeric
                            // text ends in the catch. Example: R 30 with H2 50 gives 50 < 60, so
                            // the warning shows.
                            Double heiNum = Double.parseDouble(height);
                            Double rNum = Double.parseDouble(radius);

                            if (heiNum < (rNum * 2)) {//高度不能小于 R 的两倍
                                getComm.showText(getString(R.string.custom_tip2));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        ed_width.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                width = ed_width.getText().toString().trim();
                tv_width.setText("W2 = " + width + " mm");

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
                // Editing H2 only updates the field and label; the two-times-R check runs from the
                // R watcher and again in cutHandler.
                height = ed_height.getText().toString().trim();
                tv_height.setText("H2 = " + height + " mm");
            }
        });

        ed_btm_radius.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                btm_radius = ed_btm_radius.getText().toString().trim();
                tv_btm_radius.setText("BOT_R = " + btm_radius + " mm");

            }
        });

        ed_top_radius.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                top_radius = ed_top_radius.getText().toString().trim();
                tv_top_radius.setText("TOP_R = " + top_radius + " mm");
            }
        });

        ed_notch_height.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    notch_height = ed_notch_height.getText().toString().trim();
                    tv_notch_height.setText("H1 = " + notch_height + " mm");
                    if ((notch_height != null) && (notch_height.length() > 0)) {
                        // Reads both radius fields directly, which also refreshes btm_radius and
                        // top_radius in case their own watchers have not run yet.
                        btm_radius = ed_btm_radius.getText().toString().trim();
                        top_radius = ed_top_radius.getText().toString().trim();

                        // Needs both radii before it compares. Example: TOP_R 3, BOT_R 3 and H1 4
                        // give 4 - 3 - 3 = -2, below -1, so the warning shows; H1 5 gives -1 and
                        // passes.
                        if (((btm_radius != null) && (btm_radius.length() > 0))&&(( top_radius != null) && (top_radius.length() > 0))) {
                            Double notHeiNum= Double.parseDouble(notch_height);
                            Double btmRNum = Double.parseDouble(btm_radius);
                            Double topRNum = Double.parseDouble(top_radius);
                            if ((notHeiNum-topRNum-btmRNum)<-1) {//缺口高度不能比 TOP_R+BOT_R 小超过1
                                getComm.showText(getString(R.string.custom_tip2));
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        ed_notch_width.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    notch_width = ed_notch_width.getText().toString().trim();
                    tv_notch_width.setText("W1 = " + notch_width + " mm");
                    if ((notch_width != null) && (notch_width.length() > 0)) {
                        btm_radius = ed_btm_radius.getText().toString().trim();
                        if ((btm_radius != null) && (btm_radius.length() > 0)) {
                            // Example: BOT_R 3 requires W1 of at least 6; W1 5.9 triggers the
                            // warning and 6 does not.
                            Double notWidNum = Double.parseDouble(notch_width);
                            Double btmRNum = Double.parseDouble(btm_radius);
                            if (notWidNum < (btmRNum * 2)) {//缺口宽度不能小于 BOT_R * 2
                                getComm.showText(getString(R.string.custom_tip2));
                            }
                        }

                    }
                } catch (Exception e) {
                }
            }
        });

        // setText fires the watchers above, so these defaults also fill btm_radius, top_radius,
        // notch_width and notch_height. Both radii come before the notch values so the notch
        // checks can see them. The defaults pass both checks: 6 equals 2 × 3, and 6 - 3 - 3 = 0.
        ed_btm_radius.setText("3");
        ed_top_radius.setText("3");
        ed_notch_width.setText("6");
        ed_notch_height.setText("6");

    }


    /**
     * 注册蓝牙状态改变广播接收器
     */
    private void registerBoradcastReceiver() {
        // Listens for ACL link changes; onDestroy unregisters this same receiver, so it is
        // registered once per onCreate.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(stateChangeReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_test:
                // A test cut sends THCT; and then starts the same wait as a force change, so
                // nothing else is sent until SLEEP_OVER.
                if (((ParmUtil.isConnectWifi) || (ParmUtil.isConnectBle))) {
                    if (isSetOk) {
                        getComm.sendCmd("THCT;");
                        isSetOk = false;
                        sendForceDelay(true);
                    }
                }
                break;
            case R.id.bt_force_add:
                if (((ParmUtil.isConnectWifi) || (ParmUtil.isConnectBle))) {
                    changeForce(true);
                }
                break;
            case R.id.bt_force_less:
                if (((ParmUtil.isConnectWifi) || (ParmUtil.isConnectBle))) {
                    changeForce(false);
                }
                break;
            case R.id.layout_back://返回到上一页
                Intent intent;
                // Returns to the list screen that matches the product type and finishes this
                // screen rather than leaving it on the back stack; the back key does the same in
                // onKeyDown.
                if (getParam.getTypeProduct() == ParmUtil.TYPE_COMPUTER) {
                    intent = new Intent(this, CustomPLT2Activity.class);
                } else {
                    intent = new Intent(this, CustomPLT1Activity.class);
                }
                startActivity(intent);
                finish();
                break;
            case R.id.bt_cut:
                cutHandler();
                break;
            case R.id.ed_force:
                showInputForceDialog(v);
                break;
            default:
                break;
        }
    }

    /**
     * Validates all seven sizes, builds the path, checks the limits and only then starts the
     * download flow.
     */
    private void cutHandler() {
        // Two-stage emptiness test: if any of W2, H2 or R is missing, or any of the four notch
        // values is, tip_input_empty shows and nothing is built.
        if ((width != null) && (width.length() != 0) && (height != null) && (height.length() != 0) && (radius != null) && (radius.length() != 0)) {
            if ((top_radius == null) || (top_radius.length() == 0) || (btm_radius == null) || (btm_radius.length() == 0) || (notch_height == null) || (notch_height.length() == 0) || (notch_width == null) || (notch_width.length() == 0)) {
                getComm.showText(getString(R.string.tip_input_empty));
                return;
            }
        } else {
            getComm.showText(getString(R.string.tip_input_empty));
            return;
        }
        //生成PLT数据
        NotchConfig notchConfig;
        try {
            // For the tablet type, width and height, and notch width and notch height, are passed
            // to NotchConfig in the opposite order from other types.
            if (getParam.getTypeProduct() == ParmUtil.TYPE_IPAD) {//如果是HC160
                notchConfig = new NotchConfig(Double.parseDouble(radius), Double.parseDouble(btm_radius), Double.parseDouble(top_radius), Double.parseDouble(width),
                        Double.parseDouble(height), Double.parseDouble(notch_width), Double.parseDouble(notch_height));
            } else {
                notchConfig = new NotchConfig(Double.parseDouble(radius), Double.parseDouble(btm_radius), Double.parseDouble(top_radius), Double.parseDouble(height),
                        Double.parseDouble(width), Double.parseDouble(notch_height), Double.parseDouble(notch_width));
            }
            // The path is generated here and kept in getPltData; the server reply later decides
            // only whether this path is cut.
            getPltData = notchConfig.nlist();
            if (getPltData == null || getPltData.length() <= 0) {
                return;
            }
            // Re-reads the fields directly instead of using the watcher copies, so the limit check
            // uses what is on screen at this moment.
            String top_r= ed_top_radius.getText().toString().trim();//TOP_R
            String notch_w = ed_notch_width.getText().toString().trim();//W1
            String bot_r = ed_btm_radius.getText().toString().trim();//BOT_R
            String notch_h = ed_notch_height.getText().toString().trim();//H1
            String radius_str= ed_radius.getText().toString().trim();//R
            String height_str = ed_height.getText().toString().trim();//H2

            if ((top_r == null) || (top_r.length() <= 0)
                    || (notch_w == null) || (notch_w.length() <= 0)
                    || (bot_r == null) || (bot_r.length() <= 0)
                    || (notch_h == null) || (notch_h.length() <= 0)
                    || (radius_str== null) || (radius_str.length() <= 0)
                    || (height_str == null) || (height_str.length() <= 0)) {
                return;
            }

            Double notWidNum = Double.parseDouble(notch_w);
            Double notHeiNum = Double.parseDouble(notch_h);
            Double btmRNum = Double.parseDouble(bot_r);
            Double topRNum = Double.parseDouble(top_r);
            Double rNum = Double.parseDouble(radius_str);
            Double heiNum= Double.parseDouble(height_str);
            // These repeat the watcher checks as a hard stop. With the defaults TOP_R 3, BOT_R 3,
            // W1 6, H1 6 and R 5, H2 must be at least 10.
            if (notWidNum < (btmRNum * 2) //缺口宽度不能小于 BOT_R * 2
                    ||(notHeiNum-btmRNum-topRNum)<-1 //缺口高度不能比 BOT_R+TOP_R 小超过1
                    ||heiNum<(rNum*2)) //高度不能小于 R 的两倍
            {
                getComm.showText(getString(R.string.custom_tip2));
                return;
            }
            handleClickCutModel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showInputForceDialog(View view) {
        // Builds a small dialog with its own input: confirm copies the text into ed_force and
        // sends it, and cancel discards it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(DropShapeActivity.this);
        final View dialogView = LayoutInflater.from(DropShapeActivity.this).inflate(R.layout.input_force_dialog, null);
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
                if ((forceStr != null) && (forceStr.length() > 0)) {
                    ed_force.setText(forceStr);
                    sendEditTextForce(forceStr);
                }
            }
        });
        // tempDialog is set after the listeners are attached but before show, so the listeners
        // find it when a button is pressed.
        tempDialog = builder.create();
        tempDialog.setView(dialogView, 0, 0, 0, 0);
        ed_in_force.setFocusable(true);
        ed_in_force.setFocusableInTouchMode(true);
        ed_in_force.requestFocus();
        // The keyboard is requested after 200 ms, once the dialog window is up; the timer cancels
        // itself after its single run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) ed_in_force.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(ed_in_force, 0);
                // ends the Timer's thread
                timer.cancel();
            }
        }, 200);
        tempDialog.show();

    }

    /**
     * 当输入力度值的提示框点击确认后会进行沟通
     *
     * @param sendForce
     */
    private void sendEditTextForce(String sendForce) {
        String sendData = "";
        // Without a link, the field resets to 0 and the message names Bluetooth or Wi-Fi according
        // to getBleState.
        if (!(ParmUtil.isConnectBle || ParmUtil.isConnectWifi)) {
            ed_force.setText("0");
            ed_force.setSelection(ed_force.length());
            if (getParam.getBleState()) {
                getComm.showText(getString(R.string.tip_ble_disconnect));
            } else {
                getComm.showText(getString(R.string.tip_wifi_disconnect));
            }
        } else {
            if (isSetOk) {//如果当前不是正在发送力度值的过程
                // plus and minus step on from the force sent here
                ParmUtil.nowForce = sendForce;
                // Model types 1 and 4 share force A, 2 uses B and 3 uses C. Each branch stores the
                // value, sends THCF<value>; and saves it under its own preference key; for
                // example, 120 on model 2 sends THCF120; and saves b_force. For any other model,
                // nowForce is set but nothing is sent.
                if ((getParam.getTypeModel() == 1) || (getParam.getTypeModel() == 4)) {
                    getParam.setForceA(String.valueOf(sendForce));
                    ed_force.setText(getParam.getForceA());
                    ed_force.setSelection(ed_force.length());
                    sendData = "THCF" + getParam.getForceA() + ";";
                    getComm.sendCmd(sendData);
                    getParam.setSharedPreferences(mContext, "a_force", getParam.getForceA());
                } else if (getParam.getTypeModel() == 2) {
                    getParam.setForceB(String.valueOf(sendForce));
                    ed_force.setText(getParam.getForceB());
                    ed_force.setSelection(ed_force.length());
                    sendData = "THCF" + getParam.getForceB() + ";";
                    getComm.sendCmd(sendData);
                    getParam.setSharedPreferences(mContext, "b_force", getParam.getForceB());
                } else if (getParam.getTypeModel() == 3) {
                    getParam.setForceC(String.valueOf(sendForce));
                    ed_force.setText(getParam.getForceC());
                    ed_force.setSelection(ed_force.length());
                    sendData = "THCF" + getParam.getForceC() + ";";
                    getComm.sendCmd(sendData);
                    getParam.setSharedPreferences(mContext, "c_force", getParam.getForceC());
                }
            }
            // Starts the wait even when no command went out; if a wait is already running, this
            // only keeps isSetOk false.
            sendForceDelay(false);
        }
    }

    /**
     * 根据当前按下加减号键后会向机器发送力度值的指令
     *
     * @param isAdd
     */
    private void changeForce(boolean isAdd) {
        String sendData = "";
        if (isSetOk) {//如果当前不是正在发送力度值的过程
            // ParmUtil.nowForce must hold an integer string. It is filled from the machine reply
            // in handleMachineData, by a typed force and by this method.
            forceNum = Integer.parseInt(ParmUtil.nowForce);
            if (isAdd) {
                // Steps by 10 only inside the limits: on add, 990 becomes 1000 and 1000 stays
                // 1000; on subtract, 20 becomes 10 and 10 stays 10.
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
            sendData = "THCF" + ParmUtil.nowForce + ";";
            getComm.sendCmd(sendData);
        }
        sendForceDelay(false);
    }

    /**
     * 执行发送力度后的延时操作
     *
     * @param isTest
     */
    private void sendForceDelay(boolean isTest) {
        // Needs a link, otherwise isSetOk is left as it is. It marks a send in progress, and only
        // the first call while no wait is running opens the dialog and starts getComm.onDelay with
        // mHandler; SLEEP_OVER on that handler ends the wait.
        if (((true == ParmUtil.isConnectWifi) || (true == ParmUtil.isConnectBle))) {
            isSetOk = false;//设置为正在加/减力度的过程
            if (!isRunning) {
                proDialog.init(DropShapeActivity.this, "......", false);
                proDialog.start();
                getComm.onDelay(mHandler, isTest);
                isRunning = true;
            }
        }

    }

    /**
     * Turns ACL broadcasts into BLE_CLOSE or BLE_CONNECTED messages, so the link flag and its
     * toast are handled in MyHandler.
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // only the cutter's own link counts, not a headset or any other device
            if (ParmUtil.device == null || !ParmUtil.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                return;
            }
            Message msg;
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

    private void showTipDialog() {
        // Shows the stored sizes for confirmation; only the positive button goes on to
        // requestPltData, so no record is written and no download starts until the user confirms.
        CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(getString(R.string.custom_tip4)+
                "\r\n\r\nTOP_R="+top_radius+"mm   BOP_R="+btm_radius+"mm"+
                "\r\n\r\nW1="+notch_width+"mm   H1="+notch_height+"mm"+
                "\r\n\r\nW2="+width+"mm   H2="+height+"mm"+"\r\n\r\nR="+radius+"mm")
                .setTitle(getString(R.string.tip))
                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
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
     * 下载模板切割数据
     */
    private void handleClickCutModel() {
        // Does nothing at all while a force or test wait is running.
        if (isSetOk) {
            if ((ParmUtil.isConnectWifi) || (ParmUtil.isConnectBle)) {
                if (getParam.isFastClick()) {//防止快速点击
                    if (ParmUtil.isNowMatchUser) {//如果当前本地账号和机器账号匹配
                        try {
                            // If the usable count is not numeric, usableNum keeps its previous
                            // value.
                            usableNum = Integer.parseInt(getParam.getUsable());
                        } catch (Exception e) {
                        }
                        // In the regular version, a count from 1 to 10 is lowered locally and the
                        // remaining count shown; for example, 5 becomes 4. At 0 or above 10,
                        // nothing changes here. The free version only warns, and only when exactly
                        // 1 is left.
                        if (getParam.getUseVersionState()) {//如果是普通版
                            if ((usableNum < 11) && (usableNum > 0)) {
                                usableNum--;
                                getParam.setUsable(String.valueOf(usableNum));
                                getComm.showText(getString(R.string.show_state78) + String.valueOf(usableNum) + getString(R.string.show_state46));
                            }
                        } else {//免费版
                            if ((usableNum < 2) && (usableNum > 0)) {
                                getComm.showText(getString(R.string.show_state82) + String.valueOf(usableNum) + getString(R.string.show_state45));
                            }
                        }
                        showTipDialog();
                    } else {
                        getComm.showText(getString(R.string.tip_no_match_machine));
                    }
                } else {
                    getComm.showText(getString(R.string.show_state80));
                }
            } else {
                if (getParam.getBleState()) {
                    getComm.showText(getString(R.string.tip_ble_disconnect));
                } else {
                    getComm.showText(getString(R.string.tip_wifi_disconnect));
                }
                getComm.showConnDeviceDialog(getParam.getBleState());
            }
        }

    }

    /**
     * 请求下载PLT数据
     */
    private void requestPltData() {
        String catName = "\u5176\u5b83";//分类名
        // Fixed names sent with every request; the model and brand also go into the statistics
        // list.
        String brandName = "DIY";//品牌名
        String modelName = "150-80-A";//产品型号

        ListTemp.clear();
        // Drops the last entry of the cut history and writes the shortened list back into the same
        // list object that getCutHistoryRecode returns.
        ListTemp = getComm.removeListLast(getParam.getCutHistoryRecode());
        getParam.getCutHistoryRecode().clear();
        getParam.getCutHistoryRecode().addAll(ListTemp);

        // The date is stored as year-month-day without zero padding; Calendar months start at 0,
        // hence the + 1, so the fifth of March is stored with month 3 and day 5.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        String time = year + "-" + month + "-" + day;
        getParam.getCutTime().add(time);
        getParam.getCutProduct().add(modelName + "<" + brandName + ">");
        // The records are saved before the request is made, so they stay even if the download
        // later fails.
        saveValueState();
        proDialog.init(this, getString(R.string.show_state35) + "...", false);
        proDialog.start();
        // The version flag picks request type 1 for the regular version and 2 for the free one;
        // the reply is handled in the GET_PLT_DATA case of MyHandler.
        if (getParam.getUseVersionState()) {//如果是普通版
            getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(), "1", catName, brandName, modelName);
        } else {//如果是免费版
            getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(), "2", catName, brandName, modelName);
        }
    }

    /**
     * 保存相关的纪录
     */
    private void saveValueState() {
        //保存切割产品的统计记录
        if ((getParam.getCutProduct() != null) && (getParam.getCutProduct().size() > 0)) {
            // Each list overwrites its file completely, one entry per line ending in CRLF, in
            // UTF-8; a null or empty list leaves the old file as it is.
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
        if ((getParam.getCutHistoryRecode() != null) && (getParam.getCutHistoryRecode().size() > 0)) {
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
        //用来判断日历中第几次切割
        if ((getParam.getCutTime() != null) && (getParam.getCutTime().size() > 0)) {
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
     * 处理PLT数据
     *
     * @param plt
     */
    private void handlePLT(String plt) {
        // Pipeline: load the points, find the minimum corner and shift it to the origin, mirror
        // both axes, swap X and Y for the phone and other types, then re-read the intermediate
        // output and either centre the shape in the cutting area or apply the 3 mm offset.
        pltData = "";
        getPlt.ReadFiletoPoint(plt);
        getPlt.GetPointMinMax();
        getPlt.OffsetOrigin(PLTFileHandle.iMinX, PLTFileHandle.iMinY);
        if (getParam.getTypeProduct() == ParmUtil.TYPE_PHONE) {//HC100的X轴 Y轴 取反
            getPlt.DataMirror(0, 1);
            getPlt.DataMirror(1, 0);
            getPlt.ExChangeXY();
            getPlt.ReadFiletoPoint(getPlt.OutputMiddlePLTData());
            // Centring needs the user's centring setting and a shape inside the phone area. For
            // example, H2 90 and W2 170 fit under 94 and 174, while H2 94 falls back to the 3 mm
            // offset.
            if ((getParam.getCentertShowState()) && (Double.parseDouble(height) < 94) && (Double.parseDouble(width) < 174)) {//如果不超出可以切的范围则放到中间继续切割
                getPlt.OffsetCenter(PLTFileHandle.MaxXLenght, PLTFileHandle.MaxYLenght, 1, true);
            } else {//偏移3毫米
                getPlt.Offset3mm();
            }
        } else if (getParam.getTypeProduct() == ParmUtil.TYPE_IPAD) { //如果是HC160
            // The tablet type skips the XY swap, checks H2 against 160 and W2 against 114, and
            // passes the Y and X lengths to OffsetCenter in swapped order.
            getPlt.DataMirror(0, 1);
            getPlt.DataMirror(1, 0);
            getPlt.ReadFiletoPoint(getPlt.OutputMiddlePLTData());
            if ((getParam.getCentertShowState()) && (Double.parseDouble(height) < 160) && (Double.parseDouble(width) < 114)) {//如果不超出可以切的范围则放到中间继续切割
                getPlt.OffsetCenter(PLTFileHandle.MaxYLenght, PLTFileHandle.MaxXLenght, 1, false);
            } else {//偏移3毫米
                getPlt.Offset3mm();
            }
        } else {
            getPlt.DataMirror(0, 1);
            getPlt.DataMirror(1, 0);
            getPlt.ExChangeXY();
            getPlt.ReadFiletoPoint(getPlt.OutputMiddlePLTData());
            // Other types compare W2 with 160 and H2 with 114, and centre without the flag used
            // for the phone type.
            if ((getParam.getCentertShowState()) && (Double.parseDouble(width) < 160) && (Double.parseDouble(height) < 114)) {//如果不超出可以切的范围则放到中间继续切割
                getPlt.OffsetCenter(PLTFileHandle.MaxXLenght, PLTFileHandle.MaxYLenght, 1, false);
            } else {//偏移3毫米
                getPlt.Offset3mm();
            }
        }
        pltData = getPlt.OutputNowPLTData();
        // file1 is deleted and rewritten each time, and SEND_FILE_DATA then makes the handler send
        // the file from the same path.
        String fileName = appPathstr + "/file1";
        File fs = new File(fileName);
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

    @Override
    public void setRequestedOrientation(int requestedOrientation) {//固定为竖向显示
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * For the screen-size adaptation library, false means sizes scale by screen height, with 750
     * below as the design height in dp.
     */
    @Override
    public boolean isBaseOnWidth() {//横竖屏显示
        return false;
    }

    @Override
    public float getSizeInDp() {//横竖屏适配尺寸
        return 750;
    }

    private void handleGetPltDataBackData(String backData) {
        int resultCode = 0;
        // Closes the download wait dialog first, whatever the reply says.
        if ((proDialog != null) && (proDialog.isShowing())) {
            proDialog.cancel();
        }
        if (backData != null) {
            try {
                JSONObject jsonObject = JSONObject.parseObject(backData);
                // A missing or unparsable code throws into the catch, which shows show_state50.
                // Codes other than 100 and 107 are ignored silently.
                resultCode = jsonObject.getInteger("code");

                switch (resultCode) {
                    case 100://成功
                        String data = jsonObject.getString("data");
                        // Code 100 can still carry a failure: the data string is compared exactly
                        // with two fixed replies, one for a missing file and one for no balance,
                        // and anything else counts as success.
                        if (data.equals("{\"name\":\"getpltdata\",\"return\":\"file does not exist\"}")) {//文件不存在
                            getComm.showText(getString(R.string.error_model_unexit));
                        } else if (data.equals("{\"name\":\"getpltdata\",\"return\":\"Insufficient Balance\"}")) {
                            getComm.showText(getString(R.string.error_insufficient_downloads));
                        } else {
                            // In the regular version, a successful download lowers usableNum by
                            // one and stores the new count.
                            if (getParam.getUseVersionState()) {//如果是普通版则消耗1次
                                usableNum--;
                                getParam.setUsable(String.valueOf(usableNum));
                            }
                            // Cuts the path generated in cutHandler, not data taken from this
                            // reply.
                            handlePLT(getPltData);
                        }
                        break;
                    case 107://别的地方登录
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

    private void handleMachineData(String backData) {
        // A reply is checked against every rule below, not only the first that matches.
        if (backData.equals("BREAK;")) {
            ParmUtil.isConnectWifi = false;
            getComm.showText(getString(R.string.tip_wifi_close));
        }

        // Speed is taken from after the first V up to the first semicolon, and force from after
        // the first F up to the last character; for V200F120; the force is 120. The force is
        // stored in nowForce, which changeForce later parses as an integer.
        if (backData.indexOf("V") != -1 && backData.indexOf("F") != -1 && backData.indexOf(";") != -1) {
            String speedStr = backData.substring(backData.indexOf("V") + 1, backData.indexOf(";"));
            String forceStr = backData.substring(backData.indexOf("F") + 1, backData.length() - 1);
            ParmUtil.nowForce = forceStr;
            ParmUtil.nowSpeed = speedStr;
            ed_force.setText(forceStr);
            ed_force.setSelection(ed_force.length());
        }

        // Matches any reply that contains FAIL or OK anywhere, not just the exact strings.
        if ((backData.equals("FAIL;")) || (backData.indexOf("FAIL") != -1)) {
            getComm.showText(getString(R.string.show_state50));
        }
        if ((backData.equals("OK;")) || (backData.indexOf("OK") != -1)) {
            getComm.showText(getString(R.string.show_state52));
        }

    }

    /**
     * 按下Android设备的返回键需要执行的操作
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does the same as the back layout: it opens the list screen chosen by
        // product type and finishes this one; other keys go to the default handling.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dropped, isInpage cleared and pending messages removed, so a late server
        // or machine reply cannot act on this finished screen; the receiver is unregistered to
        // match its registration in onCreate.
        if ((proDialog != null) && (proDialog.isShowing())) {
            proDialog.cancel();
            proDialog = null;
        }
        isInpage = false;
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(stateChangeReceiver);
    }


    /**
     * Created in onCreate with the default Looper, so it runs on the main thread and carries
     * messages from the Bluetooth receiver, the force delay, handlePLT and the server and machine
     * links; a message is acted on only while the activity is still referenced and isInpage holds.
     */
    private class MyHandler extends Handler {
        private WeakReference<DropShapeActivity> mWeakReference;
        /**
         * Shared by the REC_MACHINE_DATA and GET_PLT_DATA cases, and overwritten by each new
         * message.
         */
        String backData;

        public MyHandler(DropShapeActivity activity) {
            mWeakReference = new WeakReference<DropShapeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() == null) {
                return;
            }
            if (isInpage) {
                switch (msg.what) {
                    case ParmUtil.BLE_CLOSE://SPP断开
                        ParmUtil.isConnectBle = false;
                        getComm.showText(getString(R.string.tip_ble_close));
                        break;
                    case ParmUtil.BLE_CONNECTED://SPP连接
                        ParmUtil.isConnectBle = true;
                        getComm.showText(getString(R.string.tip_ble_connected));

                        break;
                    case ParmUtil.REC_MACHINE_DATA://串口接收到的数据
                        backData = (String) msg.obj;
                        if (backData != null) {
                            handleMachineData(backData);
                        }
                        break;
                    // Ends the force or test wait: it closes the dialog and frees isSetOk and
                    // isRunning, so new commands and the cut flow can go out again.
                    case ParmUtil.SLEEP_OVER://发送数据结束
                        if ((proDialog != null) && (proDialog.isShowing())) {
                            if (proDialog.isShowing()) {
                                proDialog.cancel();
                            }
                        }
                        isSetOk = true;
                        isRunning = false;
                        break;
                    case ParmUtil.SEND_FILE_DATA:
                        // Sent by handlePLT once file1 has been written, so the file is complete
                        // before it is sent.
                        String filePath = appPathstr + "/" + "file1";
                        getParam.sendFileToMachine(filePath, DropShapeActivity.this);
                        break;
                    case ParmUtil.GET_PLT_DATA:
                        backData = (String) msg.obj;
                        if (backData != null) {
                            handleGetPltDataBackData(backData);
                        }
                        break;
                    // The timeout and error cases only close the dialog and show a message; the
                    // records already written by saveValueState stay.
                    case ParmUtil.SOCKET_TIME_OUT://连接超时
                        if ((proDialog != null) && (proDialog.isShowing())) {
                            proDialog.cancel();
                        }
                        getComm.showText(getString(R.string.response_timeout));
                        break;
                    case ParmUtil.ERROR_NETWORK://网络访问错误
                        if ((proDialog != null) && (proDialog.isShowing())) {
                            proDialog.cancel();
                        }
                        getComm.showText(getString(R.string.error_networt));
                        break;
                    case ParmUtil.ERROR_CONNECT_SERVER://连接服务器错误
                        if ((proDialog != null) && (proDialog.isShowing())) {
                            proDialog.cancel();
                        }
                        getComm.showText(getString(R.string.error_connt_server));
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
