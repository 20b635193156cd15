package com.ixderex.shape;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixderex.TestHost;
import com.ixderex.util.ParmUtil;
import com.ixderex.view.CommonDialog;
import com.ixderex.vivancut3pro.BangsActivity;
import com.ixderex.vivancut3pro.CircleActivity;
import com.ixderex.vivancut3pro.CustomPLT1Activity;
import com.ixderex.vivancut3pro.CustomTypeActivity;
import com.ixderex.vivancut3pro.DropShapeActivity;
import com.ixderex.vivancut3pro.R;
import com.ixderex.vivancut3pro.RectangleActivity;
import com.ixderex.vivancut3pro.RoundedRectangleActivity;
import com.ixderex.vivancut3pro.TrapezoidActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.cutter.CutterStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the shape screens, opened from CustomTypeActivity and CustomPLT1Activity, cut through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ShapeCutTest {

    private static final double[] PHONE_CENTRE = {87, 50}, TABLET_CENTRE = {57, 80};
    private CutterStandIn cutter;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        ParmUtil parm = new ParmUtil();
        parm.setCutProduct(new ArrayList<String>());
        parm.setCutTime(new ArrayList<String>());
        parm.setCutHistoryRecode(new ArrayList<String>());
        parm.setCentertShowState(true);
        parm.setBleState(false);
    }

    /** Opens the shape screen from CustomTypeActivity and CustomPLT1Activity; user null = no account and no cutter link. */
    private Activity open(String user, int balance, boolean phone, int item) throws Exception {
        if (user != null) {
            TestHost.signIn(user, balance);
            cutter = TestHost.wifiCutter();
        }
        CustomTypeActivity type = Robolectric.buildActivity(CustomTypeActivity.class).setup().get();
        type.findViewById(phone ? R.id.tv_phone : R.id.tv_ipad).performClick();
        CustomPLT1Activity menu = TestHost.next(type);
        menu.findViewById(item).performClick();
        return TestHost.next(menu);
    }

    /** Goes back from a shape screen to the menu and opens another one. */
    private static Activity other(Activity shape, int item) throws Exception {
        shape.findViewById(R.id.layout_back).performClick();
        CustomPLT1Activity menu = TestHost.next(shape);
        menu.findViewById(item).performClick();
        return TestHost.next(menu);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Typing the values breaks the rule: its tip shows, and so it does again on cut. */
    private static void breaks(Activity a, int field, String value, String rule) {
        ShadowToast.reset();
        type(a, field, value);
        assertEquals(rule, str(R.string.custom_tip2), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        a.findViewById(R.id.bt_cut).performClick();
        assertEquals(str(R.string.custom_tip2), ShadowToast.getTextOfLatestToast());
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps cut and confirms the dialog; false when no confirm dialog came up. */
    private static boolean confirmCut(Activity a) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.bt_cut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == before || !(d instanceof CommonDialog) || !d.isShowing()) {
            return false;
        }
        d.findViewById(R.id.bt_common_positive).performClick();
        return true;
    }

    private void cut(Activity a) throws InterruptedException {
        int jobs = cutter.getJobCount();
        assertTrue("no confirm dialog", confirmCut(a));
        assertTrue("no job reached the cutter", TestHost.await(() -> cutter.getJobCount() > jobs, 30000));
        assertTrue(cutter.isLastJobOk());
        TestHost.await(() -> !ParmUtil.isSending, 3000);
    }

    /** {width, height, min x, min y} in mm of the pen-down points of the last job. */
    private double[] job() {
        double[] size = cutter.getLastJobSizeMm();
        long x = Long.MAX_VALUE, y = Long.MAX_VALUE;
        for (long[] p : cutter.getLastJobPoints()) {
            if (p[2] == 1) {
                x = Math.min(x, p[0]);
                y = Math.min(y, p[1]);
            }
        }
        return new double[]{size[0], size[1], x / 40.0, y / 40.0};
    }

    private void assertCut(double w, double h, double[] centre) {
        double[] j = job();
        assertArrayEquals(new double[]{w, h}, Arrays.copyOf(j, 2), 0.1);
        if (centre == null) {
            assertArrayEquals(new double[]{3, 3}, new double[]{j[2], j[3]}, 0.01);
        } else {
            assertArrayEquals(centre, new double[]{j[2] + j[0] / 2, j[3] + j[1] / 2}, 0.05);
        }
    }

    private static String file(Activity a, String name) throws IOException {
        return new String(Files.readAllBytes(new File(a.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void rectangleTooWideToCentreCutsFrom3mm() throws Exception {
        Activity a = open("shape_rect", 5, true, R.id.layout_rectangle);
        type(a, R.id.ed_width, "100");
        type(a, R.id.ed_height, "30");
        assertEquals("W = 100 mm", text(a, R.id.tv_show_width));
        assertEquals("H = 30 mm", text(a, R.id.tv_show_height));
        cut(a);
        // phone: X and Y swapped; the outline has a 2 mm lead-in on each axis
        assertCut(32, 102, null);
        assertTrue(file(a, "statistics").contains("150-80-A<DIY>\r\n"));
        assertEquals(4, TestHost.vendor().balance("shape_rect"));
    }

    @Test
    public void roundedRectangleCutsFrom3mmWithCentringOff() throws Exception {
        new ParmUtil().setCentertShowState(false);
        Activity a = open("shape_round", 5, false, R.id.layout_rounded_rectangle);
        type(a, R.id.ed_width, "60");
        type(a, R.id.ed_height, "100");
        type(a, R.id.ed_radius, "10");
        assertEquals("R = 10 mm", text(a, R.id.tv_show_radius));
        cut(a);
        assertCut(60, 101, null);
        assertTrue(file(a, "cut_time").endsWith("\r\n"));
    }

    @Test
    public void circleSendsForceAndCutsCentredKeepingOneRecordPerLine() throws Exception {
        new ParmUtil().getCutProduct().add("X-1<Brand>");
        Activity a = open("shape_circle", 5, true, R.id.layout_circle);
        assertTrue(TestHost.await(() -> "300".equals(text(a, R.id.ed_force)), 5000));
        a.findViewById(R.id.bt_force_add).performClick();
        assertTrue(cutter.await(() -> "310".equals(cutter.getForce()), 10000));
        Dialog delay = ShadowDialog.getLatestDialog();
        assertTrue(TestHost.await(() -> !delay.isShowing(), 5000));
        type(a, R.id.ed_input, "80");
        assertEquals("D = 80 mm", text(a, R.id.tv_show_diameter));
        cut(a);
        assertCut(80, 80, PHONE_CENTRE);
        assertEquals("X-1<Brand>\r\n150-80-A<DIY>\r\n", file(a, "statistics"));
        assertTrue(file(a, "cut_time").matches("\\d{4}-\\d{1,2}-\\d{1,2}\r\n"));
    }

    @Test
    public void trapezoidOpensForTabletOnlyAndCutsCentred() throws Exception {
        CustomTypeActivity type = Robolectric.buildActivity(CustomTypeActivity.class).setup().get();
        type.findViewById(R.id.tv_phone).performClick();
        CustomPLT1Activity menu = TestHost.next(type);
        assertFalse(menu.findViewById(R.id.layout_trapezoid).isEnabled());
        assertEquals(View.GONE, menu.findViewById(R.id.iv_trapezoid).getVisibility());

        Activity a = open("shape_trap", 5, false, R.id.layout_trapezoid);
        assertTrue(TestHost.await(() -> "300".equals(text(a, R.id.ed_force)), 5000));
        a.findViewById(R.id.ed_force).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.ed_in_force)).setText("400");
        input.findViewById(R.id.bt_ok).performClick();
        assertTrue(cutter.await(() -> "400".equals(cutter.getForce()), 10000));
        Dialog delay = ShadowDialog.getLatestDialog();
        assertTrue(TestHost.await(() -> !delay.isShowing(), 5000));
        // plus steps on from the typed force
        a.findViewById(R.id.bt_force_add).performClick();
        assertTrue(cutter.await(() -> !"400".equals(cutter.getForce()), 10000));
        assertEquals("410", cutter.getForce());
        Dialog delay2 = ShadowDialog.getLatestDialog();
        assertTrue(TestHost.await(() -> !delay2.isShowing(), 5000));
        type(a, R.id.ed_top_lenth, "40");
        type(a, R.id.ed_buttom_lenth, "60");
        type(a, R.id.ed_height, "50");
        assertEquals("TOP_L = 40 mm", text(a, R.id.tv_show_top));
        assertEquals("BOT_L = 60 mm", text(a, R.id.tv_show_buttom));
        cut(a);
        // swapped: the height (1.25 mm lead-in) runs along X, the base (2.5 mm lead-out) along Y
        assertCut(51.25, 62.5, TABLET_CENTRE);
    }

    @Test
    public void dropShapeCutsCentredOnPhone() throws Exception {
        Activity a = open("shape_drop", 5, true, R.id.layout_drop_shape);
        type(a, R.id.ed_width, "150");
        type(a, R.id.ed_height, "80");
        type(a, R.id.ed_radius, "5");
        assertEquals("W2 = 150 mm", text(a, R.id.tv_width));
        assertEquals("H1 = 6 mm", text(a, R.id.tv_notch_height));
        cut(a);
        assertCut(151, 80, PHONE_CENTRE);
    }

    private static void bangsSizes(Activity a) {
        type(a, R.id.ed_notch_width, "10");
        type(a, R.id.ed_width, "60");
        type(a, R.id.ed_height, "120");
        type(a, R.id.ed_radius, "5");
    }

    @Test
    public void bangsCutCentredOnTablet() throws Exception {
        Activity a = open("shape_bangs", 5, false, R.id.layout_bangs);
        bangsSizes(a);
        assertEquals("W1 = 10 mm", text(a, R.id.tv_notch_width));
        assertEquals("H2 = 120 mm", text(a, R.id.tv_height));
        cut(a);
        assertCut(60, 121, TABLET_CENTRE);
    }

    @Test
    public void withoutBalanceTheCutIsRefusedAndNothingSent() throws Exception {
        Activity a = open("shape_nobal", 0, true, R.id.layout_rectangle);
        type(a, R.id.ed_width, "50");
        type(a, R.id.ed_height, "30");
        assertTrue(confirmCut(a));
        String refused = str(R.string.error_insufficient_downloads);
        assertTrue(TestHost.await(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 10000));
        TestHost.pass(300);
        assertEquals(0, cutter.getJobCount());
        assertFalse(new File(a.getFilesDir(), "file1").exists());
    }

    @Test
    public void bangsClosesItsDialogWhenTheServerIsUnreachable() throws Exception {
        Activity a = open("shape_neterr", 5, false, R.id.layout_bangs);
        bangsSizes(a);
        ProxySelector saved = ProxySelector.getDefault();
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        final Proxy dead = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("https".equals(uri.getScheme()) ? dead : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            assertTrue(confirmCut(a));
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            String error = str(R.string.error_connt_server);
            assertTrue(TestHost.await(() -> error.equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertFalse(progress.isShowing());
        } finally {
            ProxySelector.setDefault(saved);
        }
        assertEquals(0, cutter.getJobCount());
    }

    @Test
    public void sizeRulesShowTheirTipAndBlockTheCut() throws Exception {
        String passed = str(R.string.tip_wifi_disconnect);
        Activity a = open(null, 0, true, R.id.layout_rounded_rectangle);
        type(a, R.id.ed_width, "60");
        type(a, R.id.ed_height, "40");
        type(a, R.id.ed_radius, "21");
        a.findViewById(R.id.bt_cut).performClick();
        assertEquals(str(R.string.custom_tip), ShadowToast.getTextOfLatestToast());
        type(a, R.id.ed_radius, "20");
        a.findViewById(R.id.bt_cut).performClick();
        assertEquals(passed, ShadowToast.getTextOfLatestToast());

        for (int item : new int[]{R.id.layout_bangs, R.id.layout_drop_shape}) {
            a = other(a, item);
            type(a, R.id.ed_notch_width, "10");
            type(a, R.id.ed_width, "60");
            type(a, R.id.ed_height, "9");
            breaks(a, R.id.ed_radius, "5", "H2 < 2R");
            type(a, R.id.ed_height, "10");
            breaks(a, R.id.ed_notch_width, "5", "W1 < 2 BOT_R");
            type(a, R.id.ed_notch_width, "6");
            breaks(a, R.id.ed_notch_height, "1", "H1 < TOP_R + BOT_R - 1");
            type(a, R.id.ed_notch_height, item == R.id.layout_bangs ? "3" : "5");
            a.findViewById(R.id.bt_cut).performClick();
            assertEquals(passed, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void anotherBluetoothDeviceLinkingIsNotTakenForTheCutter() throws Exception {
        new ParmUtil().setBleState(true);
        new ParmUtil().setTypeProduct(101);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ParmUtil.device = adapter.getRemoteDevice("00:11:22:33:44:55");
        Intent headset = new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("66:77:88:99:AA:BB"));
        // each screen alone, as the menu that opened it has finished
        ActivityController<? extends Activity> c = null;
        for (Class<? extends Activity> shape : Arrays.asList(RectangleActivity.class, RoundedRectangleActivity.class, CircleActivity.class,
                BangsActivity.class, DropShapeActivity.class, TrapezoidActivity.class)) {
            if (c != null) {
                c.destroy();
            }
            c = Robolectric.buildActivity(shape).setup();
            c.get().sendBroadcast(headset);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(shape.getSimpleName(), ParmUtil.isConnectBle);
        }
        Activity a = c.get();
        type(a, R.id.ed_top_lenth, "40");
        type(a, R.id.ed_buttom_lenth, "60");
        type(a, R.id.ed_height, "50");
        a.findViewById(R.id.bt_cut).performClick();
        assertEquals(str(R.string.tip_ble_disconnect), ShadowToast.getTextOfLatestToast());
        // the cutter's own link still counts
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, ParmUtil.device));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ParmUtil.isConnectBle);
    }

    @Test
    public void missingSizesAreRefused() throws Exception {
        String empty = str(R.string.tip_input_empty);
        Activity a = open(null, 0, false, R.id.layout_circle);
        a.findViewById(R.id.bt_cut).performClick();
        assertEquals(empty, ShadowToast.getTextOfLatestToast());
        int[][] partial = {{R.id.layout_rectangle, R.id.ed_width}, {R.id.layout_rounded_rectangle, R.id.ed_height},
                {R.id.layout_trapezoid, R.id.ed_top_lenth},
                {R.id.layout_drop_shape, R.id.ed_radius}, {R.id.layout_bangs, R.id.ed_width}};
        for (int[] p : partial) {
            a = other(a, p[0]);
            type(a, p[1], "50");
            ShadowToast.reset();
            a.findViewById(R.id.bt_cut).performClick();
            assertEquals(empty, ShadowToast.getTextOfLatestToast());
        }
        // all sizes typed, then the first cleared (rounded rectangle: mistyped): the old outline is not cut
        String passed = str(R.string.tip_wifi_disconnect);
        int[][] all = {{R.id.layout_circle, R.id.ed_input}, {R.id.layout_rectangle, R.id.ed_width, R.id.ed_height},
                {R.id.layout_rounded_rectangle, R.id.ed_width, R.id.ed_height, R.id.ed_radius},
                {R.id.layout_trapezoid, R.id.ed_top_lenth, R.id.ed_buttom_lenth, R.id.ed_height}};
        for (int[] p : all) {
            a = other(a, p[0]);
            for (int i = 1; i < p.length; i++) {
                type(a, p[i], i == 3 ? "20" : "60");
            }
            a.findViewById(R.id.bt_cut).performClick();
            assertEquals(passed, ShadowToast.getTextOfLatestToast());
            type(a, p[1], p[0] == R.id.layout_rounded_rectangle ? "." : "");
            ShadowToast.reset();
            a.findViewById(R.id.bt_cut).performClick();
            assertEquals(empty, ShadowToast.getTextOfLatestToast());
        }
    }
}
