/*
 * Lists nearby Bluetooth devices whose names start with V or v, pairs with the one the user taps,
 * connects to it and then moves to ClassifyActivity. onCreate builds the list, registers bTReceive
 * for discovery, bond and disconnect broadcasts, and starts a scan through searchBle. A tap goes
 * through bondBT, which either starts pairing or, if the device is already bonded, records it and
 * asks CommonTool to connect. Results come back as broadcasts to bTReceive and as messages to
 * MyHandler. Connection state is shared through static ParmUtil fields (adapter, socket, streams,
 * flags), while isClick and isInpage gate this screen's own reactions.
 */
package com.ixderex.vivancut3pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.adapter.MyBleAdapter;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.jessyan.autosize.internal.CustomAdapt;

public class SearchBleActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
    private CommonTool getComm;

    private ProgressDialog progressDialog;
    private ListView mLvBle;

    private MyBleAdapter mAdapter;
    /**
     * Backing list for mAdapter; the position from a list tap indexes straight into it, so items
     * must only be added or removed together with a notifyDataSetChanged on the adapter.
     */
    private List<BluetoothDevice> mDeviceList = new ArrayList<>();
    protected ProgressDialog mProgressDlg;
    private MyHandler mHandler;
    private Button search,back;
    /**
     * Used to keep the chosen device's name and address, both in fields and in shared preferences
     * under the keys deviceAddress and deviceName.
     */
    private ParmUtil getParam = new ParmUtil();
    /**
     * isInpage turns false in onDestroy so MyHandler ignores messages that arrive later; isClick
     * marks a pairing or connection started by a tap, and only while it is set does a BOND_BONDED
     * broadcast lead to a connection.
     */
    private boolean isInpage = true,isClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initParm creates mHandler and getComm before anything can use them,
        // initView finds mLvBle before initBleState attaches the adapter, and the receiver is
        // registered before searchBle so the discovery-started broadcast is not missed.
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Window features must be requested before setContentView, so this stays above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_buletooth);
        initParm();
        initView();

        registerBTReceiver();
        initBleState();
    }

    private void initView() {
        mLvBle = findViewById(R.id.lv_ble);
        search = findViewById(R.id.ib_ble_update);
        back = findViewById(R.id.ib_ble_back);
        // The dialog only offers to open location settings; the screen carries on setting up
        // whether or not the user accepts.
        if (!isLocationEnabled(this)) {
            toOpenGPS(this);
        }
        back.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    private void initBleState() {
        mDeviceList.clear();

        mAdapter = new MyBleAdapter(this);
        mAdapter.setData(mDeviceList);
        mLvBle.setAdapter(mAdapter);
        mLvBle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A running scan is stopped before pairing so discovery does not keep going during
                // the bond and connect steps.
                if (ParmUtil.mBTAdapter != null && ParmUtil.mBTAdapter.isDiscovering()) {
                    ParmUtil.mBTAdapter.cancelDiscovery();
                }
                BluetoothDevice device = mDeviceList.get(position);
                // Allows one pairing attempt at a time. isClick is cleared on BOND_NONE, when
                // pairing cannot start, on connection failure, and on a disconnect that does not
                // reconnect.
                if(!isClick) {
                    isClick = true;
                    bondBT(device);
                }
            }
        });
        searchBle();
    }

    private void initParm() {
        // Installs the crash handler and makes the status bar translucent while the root view
        // still fits system windows, so content is not drawn under it.
        CrashHandler.getInstance().init(getApplicationContext(), this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);

        getComm = new CommonTool(this);
        // The handler is built here and passed to CommonTool.connectDevice, which is how
        // connection results reach this screen.
        mHandler = new MyHandler(this);
    }

    /**
     * Removes the bond from every paired device. If the adapter is STATE_OFF, it is
     * enabled first and the calling thread sleeps for 3 seconds.
     */
    private static void removePairDevice() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
            mBluetoothAdapter.enable(); // turn on
            try {
                Thread.sleep(3000); // 休眠3秒等待蓝牙打开,这里一定要加延时代码，否则就算蓝牙打开了也不能马上执行下面的代码，因为要使用bluetoothservice对象就要开启服务，此操作不是马上就完成的要一点时间。等待手机状态
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (mBluetoothAdapter != null) {
            //得到目前所有配对过的蓝牙对象
            Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
            //循环
            for (BluetoothDevice device : devices) {
                //取消配对
                unpairDevice(device);
            }
        }
    }

    /**
     * removeBond is not public API, so it is reached by reflection; any exception, including the
     * method being absent, is swallowed so the loop in removePairDevice moves on to the next
     * device.
     */
    private static void unpairDevice(BluetoothDevice device) {
        try {
            //通过反射得到removeBond方法
            Method removeBondMethod = device.getClass().getMethod("removeBond", (Class[]) null);
            //执行此Method对象对应的方法，和该类的反射中invoke得到的方法的效果相同
            removeBondMethod.invoke(device, (Object[]) null);
        } catch (Exception e) {

        }
    }

    /**
     * 判断定位功能是否开启
     *
     * @param context
     * @return true 表示开启
     */
    public static boolean isLocationEnabled(Context context) {
        // From KitKat on, a LOCATION_MODE of 0 is LOCATION_MODE_OFF, so any other value counts as
        // enabled and a missing setting counts as disabled; older versions treat a non-empty list
        // of allowed providers as enabled.
        int locationMode = 0;
        String locationProviders;
        //大于等于Android4.4
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != 0;
            //Android4.4以下
        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }

    }

    public static void toOpenGPS(Activity activity) {

        // Cancel has a null listener and only closes the dialog; OK opens the system location
        // settings, and nothing re-checks the setting when the user comes back.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.tip))
                .setMessage(activity.getString(R.string.show_state84))
                .setNegativeButton(activity.getString(R.string.cancel), null)

                // 打开设置界面
                .setPositiveButton(activity.getString(R.string.ok_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .show();
    }


    //搜索可用蓝牙
    private void searchBle() {
        // The default adapter is fetched once into the shared static field; on a device with no
        // Bluetooth it stays null and this method does nothing.
        if (ParmUtil.mBTAdapter == null)
            ParmUtil.mBTAdapter = BluetoothAdapter.getDefaultAdapter();

        if (ParmUtil.mBTAdapter != null) {
            // When Bluetooth is off, enable() is only requested and no scan starts in this call; a
            // later call, such as tapping the refresh button, starts discovery.
            if (!ParmUtil.mBTAdapter.isEnabled()) {
                ParmUtil.mBTAdapter.enable();
            } else {
                runOnUiThread(() -> {
                    mDeviceList.clear();
                });
                mAdapter.notifyDataSetChanged();
                // Any running scan is cancelled so startDiscovery begins a fresh one, and the list
                // was emptied so devices found again are not dropped as duplicates of stale
                // entries.
                if (ParmUtil.mBTAdapter != null && ParmUtil.mBTAdapter.isDiscovering()) {
                    ParmUtil.mBTAdapter.cancelDiscovery();
                }
                ParmUtil.mBTAdapter.startDiscovery();
            }
        }

    }

    public void registerBTReceiver() {
        //注册广播接收者，本类中有此广播接收的具体实现方法
        IntentFilter filter = new IntentFilter();
        // Must stay paired with unregisterReceiver in onDestroy; the actions here are the ones
        // bTReceive branches on.
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(bTReceive, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Discovery stops whenever the screen leaves the foreground, including when it moves on to
        // ClassifyActivity, and restarts only through searchBle.
        if (ParmUtil.mBTAdapter != null && ParmUtil.mBTAdapter.isDiscovering()) {
            ParmUtil.mBTAdapter.cancelDiscovery();
        }
    }

    private BroadcastReceiver bTReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    // A new device is dropped if any listed item has an empty name or address, if
                    // the new device has a non-null but empty name or address, or if an item
                    // matches it on both name and address; so a second report of "V3" at the same
                    // address is ignored.
                    for (BluetoothDevice item : mDeviceList) {
                        if (item.getName() != null && item.getAddress() != null) {
                            if (item.getName().length() == 0 || item.getAddress().length() == 0) {
                                return;
                            }
                        }
                        if (device.getName() != null && device.getAddress() != null) {
                            if (device.getName().length() != 0 && device.getAddress().length() != 0) {
                                if (item.getName().equals(device.getName()) && item.getAddress().equals(device.getAddress())) {
                                    return;
                                }
                            } else {
                                return;
                            }
                        }
                    }
                    // Only names longer than one character whose first letter is V or v get
                    // listed: "V3" and "vPro" are added, while "V" alone or "Cutter" are not.
                    if (device.getName() != null)
                    {
                        if(device.getName().length() > 1)
                        {
                           char headerName = device.getName().charAt(0);
                            if (headerName == 'V' || headerName == 'v') {
                                // The first listed device closes the search dialog so the list is
                                // visible while discovery goes on.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                                mDeviceList.add(device);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice blnDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (blnDevice != null) {
                    // Switches on the device's current bond state as read from the device, not on
                    // the state carried in the broadcast extras.
                    switch (blnDevice.getBondState()) {
                        case BluetoothDevice.BOND_BONDING:
                            break;
                        // Pairing failed or the bond was removed, so a new tap is allowed, and the
                        // list is refreshed if the device is shown.
                        case BluetoothDevice.BOND_NONE:
                            isClick = false;
                            for (BluetoothDevice item : mDeviceList) {
                                if (item != null) {
                                    if (item.getName().equalsIgnoreCase(blnDevice.getName())) {
                                        mAdapter.notifyDataSetChanged();
                                        return;
                                    }
                                }
                            }

                            break;
                        // Mirrors the BOND_BONDED branch of bondBT: the device is recorded and
                        // saved in every case, but a connection only follows when the bond came
                        // from a tap here.
                        case BluetoothDevice.BOND_BONDED:
                            mAdapter.notifyDataSetChanged();
                            ParmUtil.device = blnDevice;
                            getParam.setDeviceAddress(blnDevice.getAddress());
                            getParam.setDeviceName(blnDevice.getName());
                            getParam.setSharedPreferences(getApplicationContext(), "deviceAddress", blnDevice.getAddress());
                            getParam.setSharedPreferences(getApplicationContext(), "deviceName", blnDevice.getName());
                            if (isClick) {
                                // An existing connection is closed first, with isNeedReconnect
                                // set, so that when BLE_CLOSE arrives MyHandler connects again
                                // instead of reporting the closure.
                                if (ParmUtil.isConnectBle) {
                                    disconnectBle();
                                }
                                else{
                                    getComm.connectDevice(mHandler);
                                }
                            }
                            break;
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                if (ParmUtil.mBTAdapter != null && ParmUtil.mBTAdapter.isDiscovering()) {
                    ParmUtil.mBTAdapter.cancelDiscovery();
                }
                // Closes the search dialog if discovery ends without any V device having been
                // found.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                //扫描开始
                if (progressDialog != null && progressDialog.isShowing()) {
                    // Any earlier dialog is cancelled first so repeated scans do not stack
                    // dialogs; the new one is cancelable, and cancelling it does not stop the
                    // scan.
                    progressDialog.cancel();
                }
                progressDialog = new ProgressDialog(SearchBleActivity.this);
                progressDialog.setTitle(getString(R.string.ble_match));
                progressDialog.setMessage(getString(R.string.search) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
            else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))
            {
                // Every ACL disconnect is forwarded as BLE_CLOSE without checking which device
                // dropped.
                Message msg = new Message();
                msg.what = ParmUtil.BLE_CLOSE;
                mHandler.sendMessage(msg);
            }
        }
    };

    private void bondBT(BluetoothDevice device) {
        // For BOND_BONDING nothing is done here and isClick stays set, so the later BOND_BONDED
        // broadcast completes the connection.
        switch (device.getBondState()) {
            case BluetoothDevice.BOND_BONDING:
                break;
            case BluetoothDevice.BOND_NONE:
                try {
                    // createBond is reached by reflection. On a failure no bond broadcast follows,
                    // so isClick is cleared to let a later tap try again.
                    Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                    createBondMethod.invoke(device);

                } catch (Exception e) {
                    e.printStackTrace();
                    isClick = false;
                }

                break;
            // An already bonded device sends no bond broadcast, so it is recorded and connected
            // directly here.
            case BluetoothDevice.BOND_BONDED:
                if (device != null) {
                    ParmUtil.device = device;
                    getParam.setDeviceAddress(device.getAddress());
                    getParam.setDeviceName(device.getName());
                    getParam.setSharedPreferences(getApplicationContext(), "deviceAddress", device.getAddress());
                    getParam.setSharedPreferences(getApplicationContext(), "deviceName", device.getName());

                    if (isClick) {
                        if (ParmUtil.isConnectBle) {
                            disconnectBle();
                        }
                        else{
                            getComm.connectDevice(mHandler);
                        }

                    }
                }
                break;
        }
    }

    private void disconnectBle()
    {
        // Set before closing so the BLE_CLOSE that follows makes MyHandler reconnect instead of
        // clearing isClick.
        ParmUtil.isNeedReconnect = true;
        // Socket, output stream and input stream are closed independently, and each field is set
        // to null only when its close succeeds.
        if (ParmUtil.bTSocket != null) {
            try {
                ParmUtil.bTSocket.close();
                ParmUtil.bTSocket = null;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        if (ParmUtil.bleOs != null) {
            try {
                ParmUtil.bleOs.close();
                ParmUtil.bleOs = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (ParmUtil.bleIs != null) {
            try {
                ParmUtil.bleIs.close();
                ParmUtil.bleIs = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

       getComm.showText(getString(R.string.show_state83));
    }

    private class MyHandler extends Handler {

        /**
         * Lets handleMessage bail out once the activity has been collected.
         */
        private WeakReference<SearchBleActivity> mWeakReference;

        public MyHandler(SearchBleActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mWeakReference.get() == null) {
                return;
            }

            // After onDestroy, isInpage is false and every message is ignored.
            if (isInpage) {
                switch (msg.what) {
                    // Marks the link as up and leaves for the main screen, ending this activity.
                    case ParmUtil.BLE_CONNECTED: //蓝牙已连接
                        ParmUtil.isConnectBle = true;
                        getComm.showText(getString(R.string.tip_ble_connected));
                        startActivity();
                        break;
                    case ParmUtil.BLE_CLOSE: //蓝牙断开
                        ParmUtil.isConnectBle = false;
                        // A reconnect was requested by disconnectBle; otherwise the link was lost,
                        // so a new tap is allowed.
                        if(ParmUtil.isNeedReconnect)
                        {
                          getComm.connectDevice(mHandler);
                        }
                        else
                        {
                            isClick = false;
                            getComm.showText(getString(R.string.tip_ble_close));
                        }
                        break;
                    case ParmUtil.BLE_CONNECTFAILE: //蓝牙连接失败
                        isClick = false;
                        ParmUtil.isConnectBle = false;
                        getComm.showText(getString(R.string.tip_ble_connect_faile));
                        break;
                    case ParmUtil.REC_MACHINE_DATA: //收到数据
                        // For this code msg.obj is expected to be a String; "BREAK;" clears the
                        // Wi-Fi connection flag.
                        String buff = (String) msg.obj;

                        if (buff.equals("BREAK;")) {
                            ParmUtil.isConnectWifi = false;
                            getComm.showText(getString(R.string.tip_wifi_close));
                        }
                        break;
                }
            }
        }
    }

    /**
     * Overloads the framework's startActivity(Intent) with a no-argument private version; it
     * finishes this screen so back does not return to it.
     */
    private void startActivity() {
        ParmUtil.isChangeReconnect = true;
        Intent intent = new Intent(this, ClassifyActivity.class);//跳转到主页
        this.startActivity(intent);
        finish();
    }


    /**
     * Back goes to ClassifyActivity with extra id set to 1 and finishes this screen, the same as
     * the back button in onClick, instead of the default finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                Bundle bundle = new Bundle();
                bundle.putInt("id", 1);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(SearchBleActivity.this, ClassifyActivity.class);//跳转到主页
                this.startActivity(intent);
                finish();
                return true;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_ble_back:
                Bundle bundle = new Bundle();
                bundle.putInt("id", 1);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(getApplicationContext(), ClassifyActivity.class);//跳转到主页
                this.startActivity(intent);
                finish();
                break;
            case R.id.ib_ble_update:
                // Refresh either requests Bluetooth on or restarts the scan, depending on the
                // adapter state.
                searchBle();
                break;
        }

    }

    /**
     * Any requested orientation is replaced with portrait, so this screen stays portrait.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * With AutoSize, returning false bases scaling on screen height, with getSizeInDp giving 750
     * as the design height.
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 750;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag and the cleared queue together stop MyHandler from acting on anything after
        // destruction; the receiver is unregistered to match registerBTReceiver in onCreate.
        isInpage = false;
        mHandler.removeCallbacksAndMessages(null);
        if (ParmUtil.mBTAdapter != null && ParmUtil.mBTAdapter.isDiscovering()) {
            ParmUtil.mBTAdapter.cancelDiscovery();
        }
        unregisterReceiver(bTReceive);
    }
}
