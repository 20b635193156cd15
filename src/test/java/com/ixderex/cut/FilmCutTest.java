/*
 * Robolectric tests that open model A1's film screens and press cut against a CutterStandIn
 * reached over Wi-Fi or a shadow Bluetooth socket. They compare the points of its last job with
 * PHONE, transformed as the saved options require. setUp zeroes the cutting options in ParmUtil,
 * so each test switches on only the options it checks. openFilm drives the brand, model and
 * film-type screens and returns the cutting screen. pts, job and lastJob turn points into
 * "x,y,pen" strings, so expected and sent paths compare as plain lists. failingCutter rewrites the
 * cutter's OK; replies to drive the retry tests.
 */
package com.ixderex.cut;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixderex.TestHost;
import com.ixderex.util.BrandSortModel;
import com.ixderex.util.ParmUtil;
import com.ixderex.vivancut3pro.BackFilmCuttingActivity;
import com.ixderex.vivancut3pro.BrandImageActivity;
import com.ixderex.vivancut3pro.ClassifyModelShowActivity;
import com.ixderex.vivancut3pro.OtherFilmCuttingActivity;
import com.ixderex.vivancut3pro.R;
import com.ixderex.vivancut3pro.SearchBleActivity;
import com.ixderex.vivancut3pro.TearingFoilCuttingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiFunction;

import standin.cutter.CutterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cutting a catalogue model on the back film, other film and tearing foil screens, over Wi-Fi and Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class FilmCutTest {

    // stubs/data/vendor/plt/phone.plt (model A1): a 70 x 150 mm outline, a camera window, then PU0,0
    private static final long[][] PHONE = {{200, 0, 0}, {2600, 0, 1}, {2800, 200, 1}, {2800, 5800, 1}, {2600, 6000, 1},
            {200, 6000, 1}, {0, 5800, 1}, {0, 200, 1}, {200, 0, 1}, {2000, 5000, 0}, {2400, 5000, 1}, {2400, 5800, 1},
            {2000, 5800, 1}, {2000, 5000, 1}, {0, 0, 0}};

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // The options are set through a new ParmUtil instance, yet the tests expect them to hold
        // for the screens opened later.
        ParmUtil parm = new ParmUtil();
        parm.setCentertShowState(false);
        parm.setXmirrorOutState(false);
        parm.setYmirrorOutState(false);
        parm.setExchangeOutState(false);
        parm.setSortOutState(false);
        parm.setAgNum(0.0);
        parm.setCsNum(0.0);
    }

    /** Opens model A1 of brand Alpha (phone) on a film tab, through the brand, model and film-type screens. */
    private static Activity openFilm(int tab) throws Exception {
        ParmUtil.catName = "手机";
        ParmUtil.catShowName = "Mobile";
        new ParmUtil().setTypeProduct(100);
        // The extra is set false, as the home screen does for a category tap.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandImageActivity.class).putExtra("IS_BACK_MAIN_POSITION", false);
        Activity brands = Robolectric.buildActivity(BrandImageActivity.class, intent).setup().get();
        AdapterView<?> grid = brands.findViewById(R.id.grid_brand);
        // The loop below skips positions 0 to 2 and casts the rest to BrandSortModel, so the grid
        // must hold more than three items first.
        assertTrue(TestHost.await(() -> grid.getCount() > 3, 10000));
        for (int p = 3; p < grid.getCount(); p++) {
            // The brand matches by either its Chinese or its English name.
            if (((BrandSortModel) grid.getItemAtPosition(p)).getName().matches("阿尔法|Alpha")) {
                grid.performItemClick(null, p, 0);
            }
        }
        Activity models = TestHost.next(brands);
        AdapterView<?> list = models.findViewById(R.id.listView1);
        assertTrue(TestHost.await(() -> list.getCount() > 0, 10000));
        list.performItemClick(null, 0, 0);
        Activity types = TestHost.next(models);
        // The tab chooses which cutting screen the first film opens.
        types.findViewById(tab).performClick();
        AdapterView<?> films = types.findViewById(R.id.gridview);
        assertTrue(TestHost.await(() -> films.getCount() > 0, 5000));
        films.performItemClick(null, 0, 0);
        return TestHost.next(types);
    }

    /** The points of PHONE from..to, each through t, as the cutter stand-in lists them. */
    private static List<String> pts(BiFunction<Long, Long, long[]> t, int from, int to) {
        List<String> out = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            // Worked example: with t as the identity and from..to as 0..1, this gives "200,0,0"
            // and "2600,0,1".
            long[] p = t.apply(PHONE[i][0], PHONE[i][1]);
            out.add(p[0] + "," + p[1] + "," + PHONE[i][2]);
        }
        return out;
    }

    /** The whole phone path through t, then the job's closing PU0,0. */
    private static List<String> job(BiFunction<Long, Long, long[]> t) {
        // Indices 0 to 14 cover all of PHONE, including its final pen-up at 0,0.
        List<String> out = pts(t, 0, 14);
        out.add("0,0,0");
        return out;
    }

    private static List<String> lastJob(CutterStandIn cutter) {
        List<String> out = new ArrayList<>();
        for (long[] p : cutter.getLastJobPoints()) {
            out.add(p[0] + "," + p[1] + "," + p[2]);
        }
        return out;
    }

    private static void cutAndWait(Activity film, CutterStandIn cutter, int jobs) throws Exception {
        film.findViewById(R.id.bt_cut).performClick();
        // A cut counts as done only when enough jobs have reached the cutter and the screen has
        // begun finishing.
        assertTrue(TestHost.await(() -> cutter.getJobCount() >= jobs && film.isFinishing(), 20000));
    }

    /** A Bluetooth cutter that answers FAIL; instead of OK; while fails counts down above 0, noting when in failedAt. */
    private static CutterStandIn failingCutter(AtomicInteger fails, AtomicLong failedAt) throws Exception {
        ShadowBluetoothSocket socket = TestHost.btPair();
        CutterStandIn cutter = new CutterStandIn(null);
        // The replies the cutter writes back pass through this wrapper before they reach the app's
        // input feeder.
        cutter.attach(socket.getOutputStreamSink(), new FilterOutputStream(socket.getInputStreamFeeder()) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                String r = new String(b, off, len, "GBK");
                // getAndDecrement lets exactly fails replies be rewritten: with 1, the first OK;
                // becomes FAIL; and the later ones pass. Integer.MAX_VALUE rewrites every reply in
                // practice.
                if (r.equals("OK;") && fails.getAndDecrement() > 0) {
                    failedAt.set(System.currentTimeMillis());
                    r = "FAIL;";
                }
                out.write(r.getBytes("GBK"));
            }
        });
        // Reconnecting after attach makes the app's link use the wrapped socket.
        TestHost.btReconnect();
        return cutter;
    }

    /** Taps cut on a failing cutter: the screen takes the failure at once and sends the job again only after 6 s. */
    private static void cutThatFails(Activity film, CutterStandIn cutter, AtomicLong failedAt) throws Exception {
        int jobs = cutter.getJobCount();
        ShadowToast.reset();
        film.findViewById(R.id.bt_cut).performClick();
        assertTrue(TestHost.await(() -> ShadowToast.showedToast(getString(R.string.show_state51)), 20000));
        // the main thread is not held during the wait
        assertTrue(System.currentTimeMillis() - failedAt.get() < 3000);
        // Five seconds after the failure the job count has risen only by the failed job, so no
        // resend has happened yet.
        TestHost.pass(5000);
        assertEquals(jobs + 1, cutter.getJobCount());
        // This makes 6 s in all, after which the screen may send the job again.
        TestHost.pass(1000);
    }

    private static String text(Activity a, String file) throws IOException {
        return new String(Files.readAllBytes(new File(a.getFilesDir(), file).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void openingShowsTheModelAndSetsTheForceTheCutterReports() throws Exception {
        TestHost.signIn("cut_open", 3);
        CutterStandIn cutter = TestHost.btCutter();
        // Writing THCF250; straight to the Bluetooth stream sets the force to 250 before the
        // screen opens, so the change to 300 is visible.
        ParmUtil.bleOs.write("THCF250;".getBytes());
        assertTrue(cutter.await(() -> cutter.getForce().equals("250"), 10000));
        Activity film = openFilm(R.id.bt_b);
        assertTrue(film instanceof BackFilmCuttingActivity);
        assertEquals("A1-B", ((TextView) film.findViewById(R.id.tv_model)).getText().toString());
        assertTrue(TestHost.await(() -> cutter.getForce().equals("300"), 10000));
        List<String> sent = cutter.getCommands();
        // Opening the back film screen sends GETVF; and then THCF300; as its last two commands.
        assertEquals("THCF300;", sent.get(sent.size() - 1));
        assertEquals("GETVF;", sent.get(sent.size() - 2));
        // The 300 button is drawn with btn2_style, the style for the force in use.
        assertEquals(R.drawable.btn2_style, shadowOf(film.findViewById(R.id.bt_force300).getBackground()).getCreatedFromResId());
        ImageView picture = film.findViewById(R.id.ItemImage);
        // The model's picture replaces the no_preview2 placeholder once it loads.
        assertTrue(TestHost.await(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.mipmap.no_preview2, 5000));
    }

    @Test
    public void forceAndTestCutAreSentAndLockTheScreenForTheirWait() throws Exception {
        TestHost.signIn("cut_force", 3);
        CutterStandIn cutter = TestHost.btCutter();
        Activity film = openFilm(R.id.bt_c);
        long t = System.currentTimeMillis();
        film.findViewById(R.id.bt_force350).performClick();
        film.findViewById(R.id.bt_test).performClick();
        // The second and third taps fall inside the first tap's wait and reach the cutter as
        // nothing: the commands end THCF350; THCT; and the force stays 350.
        film.findViewById(R.id.bt_force200).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(TestHost.await(() -> !wait.isShowing(), 5000));
        // Setting the force keeps its wait dialog up for at least 1.5 s.
        assertTrue(System.currentTimeMillis() - t >= 1500);
        long t2 = System.currentTimeMillis();
        film.findViewById(R.id.bt_test).performClick();
        Dialog testWait = ShadowDialog.getLatestDialog();
        assertTrue(TestHost.await(() -> !testWait.isShowing(), 8000));
        // A test cut keeps its wait dialog up for at least 3 s.
        assertTrue(System.currentTimeMillis() - t2 >= 3000);
        assertEquals("350", cutter.getForce());
        List<String> sent = cutter.getCommands();
        assertEquals("[THCF350;, THCT;]", sent.subList(sent.size() - 2, sent.size()).toString());
    }

    @Test
    public void backFilmCutOverWifiFollowsTheSavedOptionsAndRecordsIt() throws Exception {
        TestHost.signIn("cut_back", 3);
        ParmUtil parm = new ParmUtil();
        parm.setExchangeOutState(true);
        parm.setCentertShowState(true);
        parm.setXmirrorOutState(true);
        CutterStandIn cutter = TestHost.wifiCutter();
        Activity film = openFilm(R.id.bt_b);
        cutAndWait(film, cutter, 1);
        // X mirrored in its 70 mm, X and Y exchanged, centred in 174 x 100 mm
        assertEquals(job((x, y) -> new long[]{y + 480, 3400 - x}), lastJob(cutter));
        assertTrue(cutter.isLastJobOk());
        // The account started with 3, so one cut is charged.
        assertEquals(2, TestHost.vendor().balance("cut_back"));
        assertEquals("2", new ParmUtil().getUsable());
        assertEquals(getString(R.string.show_state52), ShadowToast.getTextOfLatestToast());
        // After a good cut the screen goes back to the film-type screen.
        assertEquals(ClassifyModelShowActivity.class.getName(), shadowOf(film).getNextStartedActivity().getComponent().getClassName());
        Calendar now = Calendar.getInstance();
        // The history and statistics files record the model with both brand names, and cut_time
        // ends with today's date without zero padding.
        assertTrue(text(film, "history").contains("A1-B<阿尔法 Alpha>\r\n"));
        assertTrue(text(film, "statistics").contains("A1-B<阿尔法 Alpha>\r\n"));
        assertTrue(text(film, "cut_time").endsWith(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH) + "\r\n"));
    }

    @Test
    public void otherFilmCutOverBluetoothRotatesMirrorsSortsAndClosesThePaths() throws Exception {
        TestHost.signIn("cut_other", 3);
        ParmUtil parm = new ParmUtil();
        parm.setYmirrorOutState(true);
        parm.setSortOutState(true);
        parm.setCsNum(0.5);
        CutterStandIn cutter = TestHost.btCutter();
        Activity film = openFilm(R.id.bt_a);
        assertTrue(film instanceof OtherFilmCuttingActivity);
        film.findViewById(R.id.bt_peep_parm).performClick();
        AlertDialog angle = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) angle.findViewById(R.id.ed_in_force)).setText("90");
        angle.findViewById(R.id.bt_ok).performClick();
        cutAndWait(film, cutter, 1);
        // rotated 90 degrees, Y mirrored, 3 mm off the origin; the nearer window first, each closed path cut on 0.5 mm
        BiFunction<Long, Long, long[]> t = (x, y) -> new long[]{6120 - y, 2920 - x};
        List<String> want = pts(t, 9, 13);
        // The window starts at 1120,920 and its first edge runs toward 1120,520, so 1120,900
        // repeats 20 units (0.5 mm) of that edge to close the path.
        want.add("1120,900,1");
        want.addAll(pts(t, 0, 8));
        // The outline starts at 6120,2720 and runs toward 6120,320, so 6120,2700 overlaps it by
        // the same 20 units.
        want.add("6120,2700,1");
        want.addAll(pts(t, 14, 14));
        want.add("0,0,0");
        assertEquals(want, lastJob(cutter));
        assertTrue(cutter.isLastJobOk());
        assertEquals(getString(R.string.show_state52), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tearingFoilCutThatFailsIsResentOnceThenGivenUp() throws Exception {
        TestHost.signIn("cut_fail", 3);
        ParmUtil parm = new ParmUtil();
        parm.setExchangeOutState(true);
        parm.setCentertShowState(true);
        AtomicLong failedAt = new AtomicLong();
        // a cutter that fails every job
        CutterStandIn cutter = failingCutter(new AtomicInteger(Integer.MAX_VALUE), failedAt);
        Activity film = openFilm(R.id.bt_c);
        assertTrue(film instanceof TearingFoilCuttingActivity);
        // The screen's own Y mirror checkbox is used here instead of the saved option.
        film.findViewById(R.id.cb_y_mirror).performClick();
        cutThatFails(film, cutter, failedAt);
        assertTrue(TestHost.await(() -> cutter.getJobCount() >= 2 && film.isFinishing(), 20000));
        // Exactly two jobs arrive: the first one and a single resend, after which the screen gives
        // up.
        assertEquals(2, cutter.getJobCount());
        // Y mirrored (the screen's box), exchanged, centred in 174 x 100 mm
        assertEquals(job((x, y) -> new long[]{6480 - y, x + 600}), lastJob(cutter));
        assertTrue(ShadowToast.showedToast(getString(R.string.show_state51)));
        assertEquals(getString(R.string.show_state50), ShadowToast.getTextOfLatestToast());
        assertEquals(ClassifyModelShowActivity.class.getName(), shadowOf(film).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherAndBackFilmCutThatFailsOnceIsResentAndEndsWell() throws Exception {
        TestHost.signIn("cut_retry", 3);
        AtomicInteger fails = new AtomicInteger();
        AtomicLong failedAt = new AtomicLong();
        CutterStandIn cutter = failingCutter(fails, failedAt);
        for (int tab : new int[]{R.id.bt_a, R.id.bt_b}) {
            // The counter is set back to 1 before each screen, so each one fails exactly once.
            fails.set(1);
            Activity film = openFilm(tab);
            int jobs = cutter.getJobCount();
            cutThatFails(film, cutter, failedAt);
            // The failed job and its resend make two new jobs, the second of which succeeds.
            assertTrue(TestHost.await(() -> cutter.getJobCount() == jobs + 2 && film.isFinishing(), 20000));
            assertTrue(cutter.isLastJobOk());
            assertEquals(getString(R.string.show_state52), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void noLinkOpensTheConnectDialogAndNoBalanceSendsNothing() throws Exception {
        // The account is signed in with a balance of 0.
        TestHost.signIn("cut_nobal", 0);
        // Bluetooth mode is on with no cutter linked, so cut asks the user to connect instead of
        // sending.
        new ParmUtil().setBleState(true);
        Activity film = openFilm(R.id.bt_b);
        film.findViewById(R.id.bt_cut).performClick();
        assertEquals(getString(R.string.tip_ble_disconnect), ShadowToast.getTextOfLatestToast());
        AlertDialog connect = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's positive button leads to SearchBleActivity.
        connect.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestHost.await(() -> shadowOf(film).peekNextStartedActivity() != null, 10000));
        assertEquals(SearchBleActivity.class.getName(), shadowOf(film).getNextStartedActivity().getComponent().getClassName());
        CutterStandIn cutter = TestHost.btCutter();
        film.findViewById(R.id.bt_cut).performClick();
        // Once linked, cut checks the balance and refuses because it is zero.
        assertTrue(TestHost.await(() -> getString(R.string.error_insufficient_downloads).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // a second tap within 8 s is refused before any request
        film.findViewById(R.id.bt_cut).performClick();
        assertEquals(getString(R.string.show_state80), ShadowToast.getTextOfLatestToast());
        // The wait confirms that no job went out later, either.
        TestHost.pass(300);
        assertEquals(0, cutter.getJobCount());
        assertFalse(film.isFinishing());
    }

    @Test
    public void anotherBluetoothDeviceLinkingIsNotTakenForTheCutter() throws Exception {
        new ParmUtil().setBleState(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // ParmUtil.device is given one address, and the broadcast below names a different device.
        ParmUtil.device = adapter.getRemoteDevice("00:11:22:33:44:55");
        Intent headset = new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("66:77:88:99:AA:BB"));
        // each screen alone, as the screens that opened it have finished
        for (Class<? extends Activity> film : Arrays.asList(BackFilmCuttingActivity.class, OtherFilmCuttingActivity.class, TearingFoilCuttingActivity.class)) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(film).setup();
            c.get().sendBroadcast(headset);
            shadowOf(Looper.getMainLooper()).idle();
            // A link from any device other than ParmUtil.device must leave isConnectBle false.
            assertFalse(film.getSimpleName(), ParmUtil.isConnectBle);
            // Each screen is destroyed before the next is built.
            c.destroy();
        }
    }

    @Test
    public void cutterBoundToAnotherAccountRefuses() throws Exception {
        TestHost.signIn("cut_other_acct", 3);
        ShadowBluetoothSocket socket = TestHost.btPair();
        CutterStandIn cutter = new CutterStandIn(null);
        // The cutter reports a different bound user, which the app notices after reconnecting.
        cutter.setBoundUser("someone_else");
        cutter.attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        TestHost.btReconnect();
        assertTrue(TestHost.await(() -> !ParmUtil.isNowMatchUser, 10000));
        Activity film = openFilm(R.id.bt_a);
        ShadowToast.reset();
        film.findViewById(R.id.bt_cut).performClick();
        // Cut is refused at once with a toast, before any job is sent.
        assertEquals(getString(R.string.tip_no_match_machine), ShadowToast.getTextOfLatestToast());
        TestHost.pass(500);
        assertEquals(0, cutter.getJobCount());
        // The balance is unchanged, so nothing was charged.
        assertEquals(3, TestHost.vendor().balance("cut_other_acct"));
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
