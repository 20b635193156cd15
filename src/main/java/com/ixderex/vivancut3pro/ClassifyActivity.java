/*
 * Runs a three-tab screen and manages a link to a machine over Bluetooth or Wi-Fi alongside
 * several server requests. onCreate sets up helpers and views, shows the tab named by the intent's
 * "id" extra, tries to reconnect, and starts the update, account and machine queries. Machine
 * replies, server replies and connection events arrive as Message objects on MyHandler, which
 * passes them to the handle* methods. Several of those methods send the next command or request,
 * so the exchanges run as chains. Connection flags and machine readings live in static ParmUtil
 * fields, while settings go through the ParmUtil instance.
 */
package com.ixderex.vivancut3pro;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.update.DownloadTask;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.StatusBarUtil;

import java.lang.ref.WeakReference;
import java.util.Set;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CustomAdapt so the autosize library reads this screen's scaling from isBaseOnWidth
 * and getSizeInDp, and OnClickListener so the three tab bars share one onClick.
 */
public class ClassifyActivity extends BaseActivity implements CustomAdapt, View.OnClickListener {
    private final String TAG = ClassifyActivity.this.getClass().getSimpleName();
    /**
     * setSelect creates each tab fragment the first time it is chosen and reuses it afterwards;
     * null means that tab has not been shown yet.
     */
    private Fragment tab1;
    private Fragment tab2;
    private Fragment tab3;
    private LinearLayout mTabHome;
    private LinearLayout mTabSet;
    private LinearLayout mTabMe;
    private ImageButton mTabHomeImg;
    private ImageButton mTabSetImg;
    private ImageButton mTabMeImg;
    private Context mContext;
    private TextView show_top, show_state;
    private BluetoothAdapter bluetoothAdapter;
    private MyHandler mHandler;
    /**
     * Cleared in onDestroy; MyHandler processes messages only while this is true, so replies
     * arriving after teardown do not touch views.
     */
    private boolean isInpage = true;
    private ParmUtil getParam = new ParmUtil();
    private CommonTool getComm;
    /**
     * Back-press guard for exit(): true during the 2000 ms window after a first press, reset by
     * the delayed EXIT_APP message.
     */
    private boolean isExit = false;
    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_classify);
        // Order matters: initParm creates getComm, getParam and mHandler, which checkConnState and
        // getState need, and restImg and setSelect use the image buttons that initView looks up.
        initParm();
        initView();
        initEvent();
        // Defaults to 0, the home tab; a value outside 0 to 2 leaves the content area empty
        // because setSelect adds no fragment for it.
        int id = getIntent().getIntExtra("id", 0);
        restImg();
        setSelect(id);
        checkConnState();
        getState();

        registerBoradcastReceiver();
    }

    /**
     * Starts three independent queries: the update check and the account requests go to the
     * server, and the machine query is sent only when a link is up.
     */
    private void getState() {
        checkApkUpdate();
        getAccountMenory();
        getMachineForce();
    }

    private void getMachineForce() {
        // GETVF; opens the machine exchange; handleMachineData answers its V/F reply with GETPSC;
        // and continues the chain from there.
        if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
            getComm.sendCmd("GETVF;");
        }
    }

    private MyBroadcastReceiver stateChangeReceiver = new MyBroadcastReceiver();

    private void getAccountMenory() {
        // The usable-amount query repeats on each creation of this screen until
        // handleGetUsableData sees code 100 and sets isGetAccoutSucc.
        if (!ParmUtil.isGetAccoutSucc) {
            // The version state selects the last argument, "1" or "2"; the same choice is made for
            // snedAccount below and in handleGetAllNum.
            if (getParam.getUseVersionState()) {
                getNewOrder.getUserUsable(mHandler, getParam.getUser(), getParam.getToken(), "1");
            } else {
                getNewOrder.getUserUsable(mHandler, getParam.getUser(), getParam.getToken(), "2");
            }
        }

        // Account sync runs while a user is stored and handleSendAccount has not yet recorded
        // success.
        if (getParam.getUser() != null && !ParmUtil.isSendAccoutSucc) {
            if (getParam.getUseVersionState()) {
                getNewOrder.snedAccount(mHandler, "http://api.vendor.example:9012/user", getParam.getUser(), getParam.getPass(),
                        "1");
            } else {
                getNewOrder.snedAccount(mHandler, "http://api.vendor.example:9012/user", getParam.getUser(), getParam.getPass(),
                        "2");
            }
        }
    }

    /**
     * 检测更新
     */
    private void checkApkUpdate() {
        // The flag is set before the request, so later checks are skipped while getCheckUpdate
        // returns true, even if this request fails.
        if (!getParam.getCheckUpdate()) {
            getParam.setCheckUpdate(true);
            getNewOrder.checkUpdateApp(mHandler, "http://files.vendor.example/app/product/VivanCut3%20Pro.txt");
        }
    }

    private void initParm() {
        // mHandler is handed to ReceiverDevicesThread and to the server and connection calls, so
        // it must exist before getState and checkConnState run.
        CrashHandler.getInstance().init(getApplicationContext(), ClassifyActivity.this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        mContext = getApplicationContext();
        getComm = new CommonTool(ClassifyActivity.this);
        getParam = new ParmUtil();
        mHandler = new MyHandler(ClassifyActivity.this);
        new ReceiverDevicesThread(mHandler);
    }

    private void initView() {
        show_top = findViewById(R.id.show_top);
        show_state = findViewById(R.id.show_state);
        mTabHome = findViewById(R.id.id_tab_home);
        mTabSet = findViewById(R.id.id_tab_set);
        mTabMe = findViewById(R.id.id_tab_me);
        mTabHomeImg = findViewById(R.id.id_tab_home_img);
        mTabSetImg = findViewById(R.id.id_tab_set_img);
        mTabMeImg = findViewById(R.id.id_tab_me_img);

        // Connected with a stored device in Bluetooth mode shows the device name; connected with
        // no device shows the Wi-Fi text; connected with a device but Bluetooth mode off leaves
        // the layout's text. When disconnected, the mode alone picks the text.
        if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
            if (ParmUtil.device != null) {
                if (getParam.getBleState()) {
                    show_state.setText(getString(R.string.ble_stat_connect) + ParmUtil.device.getName());
                }
            } else {
                show_state.setText(getString(R.string.wifi_stat_connect));
            }
        } else {
            if (getParam.getBleState()) {
                show_state.setText(getString(R.string.ble_stat_disconnect));
            } else {
                show_state.setText(getString(R.string.wifi_stat_disconnect));
            }
        }
        // Resets the static search strings to empty each time this screen is created.
        ParmUtil.searchBrandStr = "";
        ParmUtil.searchModelStr = "";
    }

    private void initEvent() {
        mTabHome.setOnClickListener(this);
        mTabSet.setOnClickListener(this);
        mTabMe.setOnClickListener(this);
    }

    /**
     * Hides every existing tab fragment, then either adds the chosen one on first use or shows it
     * again, all in one transaction, so at most one tab is visible and fragments keep their state
     * across switches. The pressed icon is set here only on first creation; onClick sets it for
     * later switches.
     */
    private void setSelect(int index) {
        FragmentManager fm = getSupportFragmentManager();
        // 开启Fragment事务
        FragmentTransaction trs = fm.beginTransaction();
        // 想隐藏掉所有的Fragment
        hideFragment(trs);
        switch (index) {
            case 0:
                if (tab1 == null) {
                    tab1 = new HomeFragment();
                    mTabHomeImg.setImageResource(R.mipmap.home_press);
                    trs.add(R.id.id_content, tab1);
                } else {
                    trs.show(tab1);
                }
                break;
            case 1:
                if (tab2 == null) {
                    tab2 = new ParmSetFragment();
                    mTabSetImg.setImageResource(R.mipmap.set_press);
                    trs.add(R.id.id_content, tab2);
                } else {
                    trs.show(tab2);
                }
                break;

            case 2:
                if (tab3 == null) {
                    tab3 = new MeFragment();
                    mTabMeImg.setImageResource(R.mipmap.me_press);
                    trs.add(R.id.id_content, tab3);
                } else {
                    trs.show(tab3);
                }
                break;
        }
        // commit is asynchronous, so the fragment change appears once the transaction runs on the
        // main thread.
        trs.commit();
    }

    /**
     * Null tabs are skipped because they have never been added to the container.
     */
    private void hideFragment(FragmentTransaction trs) {
        if (tab1 != null) {
            trs.hide(tab1);
        }
        if (tab2 != null) {
            trs.hide(tab2);
        }
        if (tab3 != null) {
            trs.hide(tab3);
        }
    }

    @Override
    public void onClick(View v) {
        // All three icons are reset first, so the pressed image set in the matching case is the
        // only highlighted one.
        restImg();
        switch (v.getId()) {
            case R.id.id_tab_home:
                setSelect(0);
                mTabHomeImg.setImageResource(R.mipmap.home_press);
                show_top.setText(R.string.home);
                break;
            case R.id.id_tab_set:
                setSelect(1);
                mTabSetImg.setImageResource(R.mipmap.set_press);
                show_top.setText(R.string.setting);
                break;
            case R.id.id_tab_me:
                setSelect(2);
                mTabMeImg.setImageResource(R.mipmap.me_press);
                show_top.setText(R.string.my_account);
                break;
        }
    }

    private void restImg() {
        mTabHomeImg.setImageResource(R.mipmap.home_normal);
        mTabSetImg.setImageResource(R.mipmap.set_normal);
        mTabMeImg.setImageResource(R.mipmap.me_normal);
    }

    /**
     * In Bluetooth mode a reconnect is tried when there is no link and isChangeReconnect is set;
     * the flag is cleared first, so one attempt is made per setting. In Wi-Fi mode a stored IP
     * longer than 5 characters and isNeedReconnect are required, and isNeedReconnect is cleared
     * after connectDevice is called.
     */
    private void checkConnState() {
        if (getParam.getBleState()) {
            if (!ParmUtil.isConnectBle && ParmUtil.isChangeReconnect) {
                ParmUtil.isChangeReconnect = false;
                reconnectBLE(mContext);
            }
        } else {
            if (!ParmUtil.isConnectWifi) {
                if (getParam.getIP() != null && getParam.getIP().length() > 5) {
                    if (ParmUtil.isNeedReconnect) {
                        getComm.showText(getString(R.string.tip_connect_device) + "...");
                        getComm.connectDevice(mHandler);
                        ParmUtil.isNeedReconnect = false;
                    }
                }
            }
        }
    }

    /**
     * With Bluetooth off it asks the adapter to turn on and returns without connecting, so the
     * next attempt must come from another call. It returns early while discovery is already
     * running. A bonded device must match both the stored address and the stored name; the first
     * match becomes the shared ParmUtil.device before connectDevice uses it.
     */
    private void reconnectBLE(Context mContext) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                // A stored address counts only when it is longer than 2 characters.
                if (getParam.getDeviceAddress() != null && getParam.getDeviceAddress().length() > 2) {
                    if (null != bluetoothAdapter) {
                        if (bluetoothAdapter.isDiscovering()) {
                            return;
                        }
                        bluetoothAdapter.startDiscovery();
                    }
                    Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                    if (pairedDevices.size() > 0) {
                        for (BluetoothDevice device : pairedDevices) {
                            if (device.getAddress().equals(getParam.getDeviceAddress()) && device.getName().equals(getParam.getDeviceName())) {
                                ParmUtil.device = device;
                                getComm.connectDevice(mHandler);
                                break;
                            }
                        }
                    }
                    if (bluetoothAdapter != null) {
                        bluetoothAdapter.cancelDiscovery();
                    }
                }
            } else {
                turnOnBluetooth();
            }
        }
    }

    /**
     * 处理从机器中返回的数据
     */
    private void handleMachineData(String backData) {
        // An exact BREAK; reply is treated as a Wi-Fi drop and routed through the handler's
        // WIFI_CLOSE case.
        if (backData.equals("BREAK;")) {
            Message msg = new Message();
            msg.what = ParmUtil.WIFI_CLOSE;
            mHandler.sendMessage(msg);
        }
        // Speed is the text between the first V and the first ;, and force is the text after the
        // first F up to the last character. For "V10;F200;" this gives speed "10" and force "200",
        // and GETPSC; is then sent if a link is up.
        if (backData.indexOf("V") != -1 && backData.indexOf("F") != -1 && backData.indexOf(";") != -1) {
            String speedStr = backData.substring(backData.indexOf("V") + 1, backData.indexOf(";"));
            String forceStr = backData.substring(backData.indexOf("F") + 1, backData.length() - 1);
            ParmUtil.nowForce = forceStr;
            ParmUtil.nowSpeed = speedStr;
            if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                getComm.sendCmd("GETPSC;");
            }
        }
        // For "PSC:1,25;" the state is "1", so nowPsc becomes "25" and the reaction state is
        // stored as true; any other state stores false and leaves nowPsc unchanged. The user id is
        // then sent unless no user is stored or the user is "0".
        if (backData.indexOf("PSC:") != -1 && backData.indexOf(",") != -1) {
            String pscState = backData.substring(backData.indexOf(":") + 1, backData.indexOf(","));
            String pscNum = backData.substring(backData.indexOf(",") + 1, backData.length() - 1);
            if (pscState.equals("1")) {
                ParmUtil.nowPsc = pscNum;
                getParam.setReactionState(true);
            } else {
                getParam.setReactionState(false);
            }
            if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                if (getParam.getUser() != null) {
                    if (!getParam.getUser().equals("0")) {
                        getComm.sendCmd("USERID:" + getParam.getUser() + ";");
                    }
                }
            }
        }
        // Exact replies NO and YES set isNowMatchUser; NO also shows a tip, and both then request
        // GETHOMEDIST;.
        if (backData.equals("NO")) {
            ParmUtil.isNowMatchUser = false;
            getComm.showText(getString(R.string.tip_no_match_machine));
            if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                getComm.sendCmd("GETHOMEDIST;");
            }
        }
        if (backData.equals("YES")) {
            ParmUtil.isNowMatchUser = true;
            if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                getComm.sendCmd("GETHOMEDIST;");
            }
        }
        // For "HOMEDIST:120;" the text between the first : and the first ; is "120", which is
        // stored as the back distance. These checks are separate ifs rather than else-ifs, so one
        // reply is tested against every pattern.
        if (backData.indexOf("HOMEDIST:") != -1 && backData.indexOf(";") != -1) {
            String homeDistStr = backData.substring(backData.indexOf(":") + 1, backData.indexOf(";"));
            getParam.setBackDistance(homeDistStr);
        }
    }

    /**
     * Reads all four keys first, so a missing key throws before updateList is cleared and the
     * previous list stays. Otherwise it picks the English or Chinese notes by the language
     * setting, splits them on CRLF into the shared updateList, and shows the dialog when
     * getComm.isNeedUpdate accepts versionCode.
     */
    private void handleCheckUpdate(String backData, Context mContext) {
        try {
            JSONObject jsonObject = new JSONObject(backData);
            int versionCode = jsonObject.getInt("versionCode");
            String versionName = jsonObject.getString("versionName");
            String cFunUpdate = jsonObject.getString("cFunUpdate");
            String eFunUpdate = jsonObject.getString("eFunUpdate");
            ParmUtil.updateList.clear();
            if (getParam.getEnglishState()) {
                String[] lines = eFunUpdate.split("\r\n");
                for (int i = 0; i < lines.length; i++) {
                    ParmUtil.updateList.add(lines[i]);
                }
            } else {
                String[] lines = cFunUpdate.split("\r\n");
                for (int i = 0; i < lines.length; i++) {
                    ParmUtil.updateList.add(lines[i]);
                }
            }
            if (getComm.isNeedUpdate(versionCode, this)) {
                if (ParmUtil.updateList != null) {
                    // Each note is followed by a blank line: notes "a" and "b" give "a\n\nb\n\n".
                    String content = "";
                    for (int i = 0; i < ParmUtil.updateList.size(); i++) {
                        content = content.concat(ParmUtil.updateList.get(i) + "\n");
                        content = content.concat("\n");
                    }
                    ShowDialog(versionName, content, "http://files.vendor.example/app/product/VivanCut3%20Pro.apk");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * The title joins the update label, " V:" and the version name; the positive button starts
     * DownloadTask on the given URL, and the negative button only dismisses.
     */
    private void ShowDialog(String newversion, String content, String url) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.tip_version_update) + " V:" + newversion).setMessage(content).setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DownloadTask downloadTask = new DownloadTask(ClassifyActivity.this);
                downloadTask.execute(url);
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Exiting takes two Back presses within 2000 ms. The first shows a tip and schedules EXIT_APP
     * to clear isExit. A second press inside that window launches the home screen, which moves the
     * app to the background rather than finishing this activity.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            getComm.showText(getString(R.string.tip_exit_app));
            mHandler.sendEmptyMessageDelayed(ParmUtil.EXIT_APP, 2000);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    /**
     * Created without a Looper in onCreate, so it runs on the main thread's looper and its cases
     * can update views. It stops processing once the weak reference is cleared or isInpage is
     * false.
     */
    private class MyHandler extends Handler {
        private WeakReference<ClassifyActivity> mWeakReference;

        public MyHandler(ClassifyActivity activity) {
            mWeakReference = new WeakReference<ClassifyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() == null) {
                return;
            }
            if (isInpage) {
                String backData = null;
                switch (msg.what) {
                    case ParmUtil.EXIT_APP:
                        isExit = false;
                        break;
                    // Also posted by MyBroadcastReceiver on an ACL disconnect. In Bluetooth mode
                    // with isChangeReconnect set, it clears the flag and makes one reconnect
                    // attempt to the stored device.
                    case ParmUtil.BLE_CLOSE:
                        ParmUtil.isConnectBle = false;
                        getComm.showText(getString(R.string.tip_ble_close));
                        if (getParam.getBleState()) {
                            show_state.setText(getString(R.string.ble_stat_disconnect));
                            if (ParmUtil.isChangeReconnect) {
                                ParmUtil.isChangeReconnect = false;
                                if (ParmUtil.device != null) {
                                    getComm.connectDevice(mHandler);
                                }
                            }
                        }
                        break;
                    // A new link starts the machine query chain with GETVF;, the same as
                    // getMachineForce.
                    case ParmUtil.BLE_CONNECTED:
                        ParmUtil.isConnectBle = true;
                        getComm.showText(getString(R.string.tip_ble_connected));
                        if (ParmUtil.device != null) {
                            show_state.setText(getString(R.string.ble_stat_connect) + ParmUtil.device.getName());
                        }
                        getComm.sendCmd("GETVF;");
                        break;
                    case ParmUtil.BLE_CONNECTFAILE:
                        ParmUtil.isConnectBle = false;
                        getComm.showText(getString(R.string.tip_ble_connect_faile));
                        show_state.setText(getString(R.string.ble_stat_disconnect));
                        break;
                    case ParmUtil.WIFI_CLOSE:
                        ParmUtil.isConnectWifi = false;
                        getComm.showText(getString(R.string.tip_wifi_close));
                        // The Wi-Fi status text is written only in Wi-Fi mode, so a Bluetooth
                        // status line is not overwritten.
                        if (!getParam.getBleState()) {
                            show_state.setText(getString(R.string.wifi_stat_disconnect));
                        }
                        break;
                    case ParmUtil.WIFI_CONNECTED:
                        ParmUtil.isConnectWifi = true;
                        getComm.showText(getString(R.string.tip_wifi_connected));
                        show_state.setText(getString(R.string.wifi_stat_connect));
                        getComm.sendCmd("GETVF;");
                        break;
                    case ParmUtil.WIFI_CONNECTFAILE:
                        ParmUtil.isConnectWifi = false;
                        getComm.showText(getString(R.string.tip_wifi_connect_faile));
                        show_state.setText(getString(R.string.wifi_stat_disconnect));
                        break;
                    case ParmUtil.SEND_ACCOUNT:
                        backData = (String) msg.obj;
                        handleSendAccount(backData);
                        break;
                    // Messages 1001 and 1011 carry JSON strings for handleGetUsableData and
                    // handleGetAllNum, both of which check for a null obj themselves.
                    case 1001:
                        backData = (String) msg.obj;
                        Log.i(TAG, "backData--->" + backData);
                        handleGetUsableData(backData);
                        break;
                    case 1011:
                        backData = (String) msg.obj;
                        Log.i(TAG, "backData--->" + backData);
                        handleGetAllNum(backData);
                        break;
                    case ParmUtil.CHECK_UPDATE:
                        backData = (String) msg.obj;
                        Log.i(TAG, "backData--->" + backData);
                        handleCheckUpdate(backData, mContext);
                        break;
                    // Null machine data is dropped here because handleMachineData calls methods on
                    // the string without checking it.
                    case ParmUtil.REC_MACHINE_DATA:
                        backData = (String) msg.obj;
                        Log.e("REC_DATA-->", "接收到数据:" + backData);
                        if (backData != null) {
                            handleMachineData(backData);
                        }
                        break;
                    case ParmUtil.ERROR_NETWORK:// 网络异常
                        getComm.showText(getString(R.string.error_networt));
                        break;
                    case ParmUtil.ERROR_CONNECT_SERVER:// 服务器异常
                        getComm.showText(getString(R.string.error_connt_server));
                        break;
                    case ParmUtil.SOCKET_TIME_OUT:// 响应超时
                        getComm.showText(getString(R.string.response_timeout));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Code 100 stores the money value and marks the query done; code 107 clears the flag so
     * getAccountMenory asks again; other codes leave the flag unchanged. getAllNum is requested
     * afterwards whatever the reply or parse outcome.
     */
    private void handleGetUsableData(String backData) {
        if (backData != null) {
            try {
                JSONObject jsonObject = new JSONObject(backData);
                int code = jsonObject.getInt("code");
                switch (code) {
                    case 100:
                        String money = jsonObject.getString("money");
                        getParam.setUsable(money);
                        ParmUtil.isGetAccoutSucc = true;
                        break;
                    case 107:
                        ParmUtil.isGetAccoutSucc = false;
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
//        获取所有
        getNewOrder.getAllNum(mHandler, "http://files.vendor.example/app/product/num.txt");
    }

    /**
     * Success is recorded only when code is the string "1"; other codes and parse errors leave
     * isSendAccoutSucc unchanged, so a false flag makes getAccountMenory retry next time.
     */
    private void handleSendAccount(String backData) {
        try {
            if (backData != null) {
                JSONObject jsonObject = new JSONObject(backData);
                String code = jsonObject.getString("code");
                if (code.equals("1")) {
                    ParmUtil.isSendAccoutSucc = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores getNum as the shared count, then syncs the account whenever a user is stored, even
     * when parsing failed or isSendAccoutSucc is already true.
     */
    private void handleGetAllNum(String backData) {
        if (backData != null) {
            try {
                JSONObject jsonObject = new JSONObject(backData);
                String showNum = jsonObject.getString("getNum");
                getParam.setAllNum(showNum);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
//        同步服务器账户信息
        if (getParam.getUser() != null) {
            if (getParam.getUseVersionState()) {
                getNewOrder.snedAccount(mHandler, "http://api.vendor.example:9012/user", getParam.getUser(), getParam.getPass(),
                        "1");
            } else {
                getNewOrder.snedAccount(mHandler, "http://api.vendor.example:9012/user", getParam.getUser(), getParam.getPass(),
                        "2");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to exit() and returns false without calling super, so the default back
        // handling is skipped; other keys fall through to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exit();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static, so it needs no activity. It returns false when there is no adapter, otherwise the
     * result of enable(), which only starts turning Bluetooth on.
     */
    public static boolean turnOnBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (null != adapter) {
            return adapter.enable();
        }
        return false;
    }

    /**
     * 注册一个广播接收者
     */
    private void registerBoradcastReceiver() {
        // 创建意图过滤对象
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED); //监听断开连接事件

        // 注册广播
        registerReceiver(stateChangeReceiver, intentFilter);
    }

    /**
     * Forwards ACL disconnects to mHandler as BLE_CLOSE, so the handler's disconnect logic also
     * covers links dropped at the Bluetooth level.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                // 连接断开
                Message msg = new Message();
                msg.what = ParmUtil.BLE_CLOSE;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 设置 竖屏
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Ignores the requested value and forces portrait on every call.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    /**
     * Returning false makes the autosize library scale this screen by its height rather than its
     * width.
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    /**
     * Design size in dp for the dimension chosen by isBaseOnWidth.
     */
    @Override
    public float getSizeInDp() {
        return 750;
    }

    /**
     * Clears isInpage and removes pending messages, including a pending EXIT_APP, then unregisters
     * the receiver that registerBoradcastReceiver added in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isInpage = false;
        // 移除handler
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(stateChangeReceiver);
    }
}
