package com.ixderex;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.ixderex.util.AppStatusManager;
import com.ixderex.util.ParmUtil;
import com.ixderex.vivancut3pro.ClassifyActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.cutter.CutterStandIn;
import standin.vendor.VendorServer;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-ins, a signed-in account, a cutter link and waiting on the app's threads. */
public final class TestHost {

    private TestHost() {
    }

    /** Clears the app's process-wide state that one test would otherwise leave to the next. */
    public static void reset() throws Exception {
        // a cut file still being sent would go on into the next test's link
        for (int t = 0; t < 400 && ParmUtil.isSending; t++) {
            Thread.sleep(50);
        }
        ParmUtil.socket = null;
        ParmUtil.wifiOs = null;
        // the old link's reader ends once it sees its stream gone
        ParmUtil.wifiIs = null;
        ParmUtil.bleOs = null;
        ParmUtil.bleIs = null;
        ParmUtil.bTSocket = null;
        ParmUtil.device = null;
        ParmUtil.isConnectWifi = false;
        ParmUtil.isConnectBle = false;
        ParmUtil.isNeedReconnect = true;
        ParmUtil.isChangeReconnect = true;
        ParmUtil.isSending = false;
        ParmUtil.isGetAccoutSucc = false;
        ParmUtil.isNowMatchUser = true;
        ParmUtil.isCheckUpdate = true;
        ParmUtil.isNum = true;
        new ParmUtil().setIP("");
        AppStatusManager.getInstance().setAppStatus(1);
    }

    public static VendorServer vendor() {
        return VendorServer.startShared();
    }

    /** Adds the account to the vendor stand-in with that balance and signs the app in as the login screen does. */
    public static void signIn(String user, int balance) {
        String token = vendor().addAccount(user, "pw123456");
        vendor().setBalance(user, balance);
        ParmUtil parm = new ParmUtil();
        parm.setUser(user);
        parm.setPass("pw123456");
        parm.setToken(token);
        parm.setUsable(String.valueOf(balance));
        parm.setSharedPreferences(RuntimeEnvironment.getApplication(), "user", user);
        parm.setSharedPreferences(RuntimeEnvironment.getApplication(), "pass", "pw123456");
        parm.setSharedPreferences(RuntimeEnvironment.getApplication(), parm.getUseVersionState() ? "token" : "ytoken", token);
    }

    /** Runs the main looper and the app's worker threads until the condition holds or the time is up. */
    public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Lets the app's clock run on (its Handler delays, animations, SleepThread) while its threads work. */
    public static void pass(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Creates, starts and resumes the screen that the activity started last, as the host does. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen started from " + from.getClass().getSimpleName());
        }
        Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A cutter stand-in on a TCP port, linked over Wi-Fi the way ClassifyActivity reconnects to a saved cutter. */
    public static CutterStandIn wifiCutter() throws Exception {
        CutterStandIn cutter = new CutterStandIn(0, "9999");
        ParmUtil parm = new ParmUtil();
        parm.setBleState(false);
        parm.setIP("127.0.0.1");
        parm.setPort(String.valueOf(cutter.getPort()));
        ParmUtil.isNeedReconnect = true;
        Robolectric.buildActivity(ClassifyActivity.class).setup();
        if (!await(() -> ParmUtil.isConnectWifi, 5000)) {
            throw new AssertionError("no Wi-Fi link to the cutter stand-in");
        }
        return cutter;
    }

    /** Pairs a Bluetooth cutter and saves it as the app's device; returns the RFCOMM socket the app will open to it. */
    public static ShadowBluetoothSocket btPair() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("V9-Cutter");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        ParmUtil parm = new ParmUtil();
        parm.setBleState(true);
        parm.setDeviceAddress(device.getAddress());
        parm.setDeviceName("V9-Cutter");
        return shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
    }

    /** Links the app over Bluetooth the way ClassifyActivity reconnects to the saved, paired cutter. */
    public static void btReconnect() throws Exception {
        ParmUtil.isChangeReconnect = true;
        Robolectric.buildActivity(ClassifyActivity.class).setup();
        if (!await(() -> ParmUtil.isConnectBle, 5000)) {
            throw new AssertionError("no Bluetooth link to the cutter stand-in");
        }
    }

    /** A cutter stand-in on the Bluetooth socket, linked as btReconnect does. */
    public static CutterStandIn btCutter() throws Exception {
        ShadowBluetoothSocket socket = btPair();
        CutterStandIn cutter = new CutterStandIn("9999");
        cutter.attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        btReconnect();
        return cutter;
    }
}
