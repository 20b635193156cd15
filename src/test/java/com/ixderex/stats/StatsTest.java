package com.ixderex.stats;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.ixderex.TestHost;
import com.ixderex.update.CommonProgressDialog;
import com.ixderex.util.ParmUtil;
import com.ixderex.vivancut3pro.AboutActivity;
import com.ixderex.vivancut3pro.ClassifyActivity;
import com.ixderex.vivancut3pro.InstructionsActivity;
import com.ixderex.vivancut3pro.R;
import com.ixderex.vivancut3pro.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.cutter.CutterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    /**
     * The current year, used to build expected dates ten and eleven years back and to check
     * whether day(-200) falls in this year.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        new ParmUtil().setIP("");
        TestHost.vendor();
        // Clears earlier toasts so that toast() only sees ones raised in this test.
        ShadowToast.reset();
    }

    private static File files() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    // cut records as the cutting screens save them (date "y-M-d", product "model<brand>"), loaded by the app's start
    private static void records(String... dateAndProduct) throws Exception {
        // Arguments come in date/product pairs and must be even in number, or dateAndProduct[i +
        // 1] runs past the end. Line n of cut_time belongs to line n of statistics, and each line
        // ends with CRLF.
        StringBuilder t = new StringBuilder(), p = new StringBuilder();
        for (int i = 0; i < dateAndProduct.length; i += 2) {
            t.append(dateAndProduct[i]).append("\r\n");
            p.append(dateAndProduct[i + 1]).append("\r\n");
        }
        Files.write(new File(files(), "cut_time").toPath(), t.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(new File(files(), "statistics").toPath(), p.toString().getBytes(StandardCharsets.UTF_8));
        // The files are written before SplashActivity starts, because starting it is what loads
        // them here.
        start();
    }

    private static void start() {
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        // Calendar months are zero-based, hence the + 1. Neither month nor day is zero-padded, so
        // month 3 day 5 ends in "-3-5".
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    /** Opens a screen from the Me tab's button. */
    private static <A extends Activity> A fromMe(int button) throws Exception {
        // Extra id 2 opens ClassifyActivity on its Me tab. The button is clicked in whichever
        // fragments are visible, and the result of TestHost.next(home) is returned with an
        // unchecked cast to the caller's type.
        ClassifyActivity home = Robolectric.buildActivity(ClassifyActivity.class, new Intent().putExtra("id", 2)).setup().get();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                f.getView().findViewById(button).performClick();
            }
        }
        return TestHost.next(home);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // taps a wheel far above (-id) or below (id) its middle, so it scrolls to its first or last item
    private static void tap(Dialog d, int wheel) throws Exception {
        // The sign of wheel picks the direction and its absolute value is the view id, so a
        // negative id selects the first item and a positive one the last.
        View v = d.findViewById(Math.abs(wheel));
        float y = wheel < 0 ? -100000 : 100000;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y, 0));
        // getSelectItem and the items list are read by reflection to learn where the scroll
        // stopped. invoke gets a null receiver, which only a static method accepts.
        Method item = v.getClass().getDeclaredMethod("getSelectItem", v.getClass());
        Field items = v.getClass().getDeclaredField("items");
        item.setAccessible(true);
        items.setAccessible(true);
        // The target index is 0 for the first item or size - 1 for the last.
        int target = wheel < 0 ? 0 : ((List<?>) items.get(v)).size() - 1;
        // Polls for up to 5 s while the scroll settles. Reflection errors are rethrown unchecked
        // so the lambda fits BooleanSupplier.
        assertTrue(until(() -> {
            try {
                return (int) item.invoke(null, v) == target;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 5000));
        TestHost.pass(150);
    }

    private static void pick(Activity a, int button, int... wheels) throws Exception {
        a.findViewById(button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Wheels move in the order given, year before month before day in the tests, and then
        // bt_date_ok confirms. With no wheels, the dialog is confirmed on its initial values.
        for (int w : wheels) {
            tap(d, w);
        }
        d.findViewById(R.id.bt_date_ok).performClick();
    }

    // waits with the app's clock running
    private static boolean until(BooleanSupplier c, long ms) throws Exception {
        // The condition is checked before each wait, so a true condition returns at once even with
        // ms 0. The deadline is wall-clock time, while each round advances the app by 50 ms
        // through TestHost.pass.
        for (long end = System.currentTimeMillis() + ms; !c.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            TestHost.pass(50);
        }
        return true;
    }

    private static String total(Activity a) throws Exception {
        // Clicking bt_reset_data and allowing 100 ms of app time is how the tests get tv_all_num
        // updated to the picked range.
        a.findViewById(R.id.bt_reset_data).performClick();
        TestHost.pass(100);
        return text(a, R.id.tv_all_num);
    }

    @Test
    public void statisticsListsTheRangeAndChartsTheMonths() throws Exception {
        // Three cuts today (two BrandA, one BrandB), one 200 days ago, and one on June 1 eleven
        // years back.
        records(day(0), "M1<BrandA>", day(0), "M1<BrandA>", day(0), "M2-B<BrandB>", day(-200), "M2-B<BrandB>",
                (year - 11) + "-6-1", "M3<BrandC>");
        Activity a = fromMe(R.id.bt_me_statistics);
        TestHost.pass(100);
        // On opening, the screen counts only today's three cuts, spread over 2 brand rows.
        assertEquals("Cuts(3)", text(a, R.id.tv_all_num));
        assertEquals(2, ((ListView) a.findViewById(R.id.list_show_brand)).getAdapter().getCount());
        // Putting every wheel on its first item sets the start to the earliest date offered,
        // January 1 ten years back. That range takes in the 200-day-old cut but not the one from
        // eleven years back, giving 4.
        pick(a, R.id.bt_start_time, -R.id.loop_year, -R.id.loop_month, -R.id.loop_day);
        assertEquals((year - 10) + "-01-01", text(a, R.id.tv_start_time));
        assertEquals("Cuts(4)", total(a));
        ListView rows = a.findViewById(R.id.list_show_brand);
        assertEquals(2, rows.getChildCount());
        // Moving the end to that same earliest date leaves no record in range, and the brand list
        // empties.
        pick(a, R.id.bt_end_time, -R.id.loop_year, -R.id.loop_month, -R.id.loop_day);
        assertEquals("Cuts(0)", total(a));
        assertEquals(0, rows.getChildCount());

        // layout_mooth switches to the monthly chart, whose data field is private and read by
        // reflection.
        a.findViewById(R.id.layout_mooth).performClick();
        TestHost.pass(100);
        Field f = LineChart.class.getDeclaredField("data");
        f.setAccessible(true);
        LineData data = (LineData) f.get(a.findViewById(R.id.chart));
        assertEquals(12, data.dataSet.values.size());
        int month = Calendar.getInstance().get(Calendar.MONTH);
        float sum = 0;
        for (int i = 0; i < 12; i++) {
            assertEquals(i + 1, data.dataSet.values.get(i).getX(), 0);
            sum += data.dataSet.values.get(i).getY();
        }
        // Today's three cuts fall on the current month's zero-based index. The 200-day-old cut
        // adds 1 to the sum only if it lies in this year, so the chart covers the calendar year
        // whatever range is picked.
        assertEquals(3, data.dataSet.values.get(month).getY(), 0);
        assertEquals(3 + (day(-200).startsWith(year + "-") ? 1 : 0), sum, 0);
    }

    @Test
    public void dateRangeIsInclusiveAndThePickerStopsAtToday() throws Exception {
        // Today plus December 31 and December 30 of the year ten back, so both ends of the range
        // can be tested.
        records(day(0), "M1<BrandA>", (year - 10) + "-12-31", "M2<BrandB>", (year - 10) + "-12-30", "M3<BrandC>");
        Activity a = fromMe(R.id.bt_me_statistics);
        // Zero-padded year-month-day, the form the start label is compared in, unlike the unpadded
        // records.
        String today = String.format("%1$tY-%1$tm-%1$td", Calendar.getInstance());
        // Every wheel on its last item lands on today, so the picker offers no later date.
        pick(a, R.id.bt_start_time, R.id.loop_year, R.id.loop_month, R.id.loop_day);
        assertEquals(today, text(a, R.id.tv_start_time));
        // Moving only the end year to its first value puts the end before the start. The count
        // stays at today's 1 and the latest toast is show_state41.
        pick(a, R.id.bt_end_time, -R.id.loop_year);
        assertEquals("Cuts(1)", total(a));
        assertEquals(a.getString(R.string.show_state41), toast());

        // First year, last month and last day give December 31 ten years back.
        pick(a, R.id.bt_start_time, -R.id.loop_year, R.id.loop_month, R.id.loop_day);
        assertEquals((year - 10) + "-12-31", text(a, R.id.tv_start_time));
        // Confirmed without moving a wheel: the count of 2 takes in the start day and today but
        // not December 30, so the start is inclusive.
        pick(a, R.id.bt_end_time);
        assertEquals("Cuts(2)", total(a));
        // Setting the end to the same December 31 still counts that day's cut, so the end is
        // inclusive too.
        pick(a, R.id.bt_end_time, -R.id.loop_year, R.id.loop_month, R.id.loop_day);
        assertEquals("Cuts(1)", total(a));
    }

    private static void addSize(Activity a, String w, String l) {
        a.findViewById(R.id.bt_add_size).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ed_w_size)).setText(w);
        ((EditText) d.findViewById(R.id.ed_l_size)).setText(l);
        // The dialog's negativeButton is the one that saves, as the later file checks show.
        d.findViewById(R.id.negativeButton).performClick();
    }

    private static ListView sizes(Activity a) {
        return a.findViewById(R.id.lv_size);
    }

    private static void clickSize(Activity a, int i) {
        ListView v = sizes(a);
        v.performItemClick(null, i, i);
    }

    private static String customSizes() throws Exception {
        File f = new File(files(), "custom_size");
        // Null means the file is absent; deleting the last custom size removes the file rather
        // than leaving it empty.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }

    @Test
    public void customSizeIsSavedReadBackAndDeleted() throws Exception {
        // SplashActivity runs first so the list starts from the six built-in sizes with no saved
        // file.
        start();
        Activity a = fromMe(R.id.bt_me_size);
        assertEquals(6, sizes(a).getAdapter().getCount());
        addSize(a, "100", "150");
        // Each size is saved as W;L followed by CRLF.
        assertEquals("100;150\r\n", customSizes());

        // Starting again reloads the file, so the seventh entry shows the size is read back as
        // well as written.
        start();
        a = fromMe(R.id.bt_me_size);
        assertEquals(7, sizes(a).getAdapter().getCount());
        assertEquals("W:100 L:150 mm", sizes(a).getAdapter().getItem(6));
        clickSize(a, 6);
        // Positive in the confirm dialog deletes the entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_common_positive).performClick();
        assertEquals(6, sizes(a).getAdapter().getCount());
        assertEquals(null, customSizes());
    }

    @Test
    public void sizeLimits() throws Exception {
        start();
        Activity a = fromMe(R.id.bt_me_size);
        // An empty L gives the tip_input_empty toast. An empty W adds nothing either, though its
        // toast is not checked.
        addSize(a, "100", "");
        assertEquals(a.getString(R.string.tip_input_empty), toast());
        addSize(a, "", "150");
        assertEquals(6, sizes(a).getAdapter().getCount());
        assertEquals(null, customSizes());
        addSize(a, "100", "150");
        addSize(a, "110", "160");
        // Toasts are cleared so the next one read belongs to this add click, which, with two
        // custom sizes present, shows size_delete_tip3.
        ShadowToast.reset();
        a.findViewById(R.id.bt_add_size).performClick();
        assertEquals(a.getString(R.string.size_delete_tip3), toast());
        // Index 5 is a built-in size, and clicking it only shows size_delete_tip1.
        clickSize(a, 5);
        assertEquals(a.getString(R.string.size_delete_tip1), toast());
        // Index 7 is the second custom size: negative keeps it (still 8 entries), while positive
        // deletes it and the file keeps only the first.
        clickSize(a, 7);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_common_negative).performClick();
        assertEquals(8, sizes(a).getAdapter().getCount());
        clickSize(a, 7);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_common_positive).performClick();
        assertEquals("100;150\r\n", customSizes());
        addSize(a, "120", "170");
        // bt_default drops every custom size, removes the file and empties
        // ParmUtil.customSizeMapList.
        a.findViewById(R.id.bt_default).performClick();
        assertEquals(6, sizes(a).getAdapter().getCount());
        assertEquals(null, customSizes());
        assertEquals(0, ParmUtil.customSizeMapList.size());
    }

    @Test
    public void aboutShowsTheCutterAndCyclesItsType() throws Exception {
        CutterStandIn cutter = TestHost.wifiCutter();
        // a Chinese account name, which the cutter sends in GBK
        cutter.setBoundUser("关于用户");
        Activity a = fromMe(R.id.bt_me_about);
        // The software version is the label plus "1.0". The bound user text arrives later, hence
        // the 5 s wait for it.
        assertEquals(a.getString(R.string.software_version) + "1.0", text(a, R.id.tv_version));
        assertTrue(until(() -> text(a, R.id.bind_user).endsWith("关于用户"), 5000));
        assertEquals(a.getString(R.string.machine_version) + "V9B12.0.2", text(a, R.id.tv_machine_version));
        assertEquals("230", text(a, R.id.bt_model));
        // Each click on bt_model moves to the next type, 230, 320, 350, 600 and then 180. Each
        // wait also needs GETUSER; as the last command, and the final type is sent as
        // SETTYPE:180;.
        String[] next = {"320", "350", "600", "180"};
        for (String t : next) {
            a.findViewById(R.id.bt_model).performClick();
            // the cutter's TYPE reply is read back before the next click
            assertTrue(cutter.getCommands() + " " + cutter.getReplies(), until(() -> t.equals(cutter.getType()) && cutter.getCommands().get(cutter.getCommands().size() - 1).equals("GETUSER;"), 10000));
            assertEquals(t, text(a, R.id.bt_model));
        }
        assertTrue(cutter.getCommands().contains("SETTYPE:180;"));

        // bt_oi opens InstructionsActivity, whose back button leads to an AboutActivity again.
        a.findViewById(R.id.bt_oi).performClick();
        Activity help = TestHost.next(a);
        assertTrue(help instanceof InstructionsActivity);
        help.findViewById(R.id.bt_back).performClick();
        assertTrue(TestHost.next(help) instanceof AboutActivity);
    }

    // the update dialog on top, else null
    private static AlertDialog offer() {
        // Null unless the latest dialog is a showing AlertDialog whose title starts with
        // tip_version_update.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getTitle().toString()
                .startsWith(d.getContext().getString(R.string.tip_version_update)) ? (AlertDialog) d : null;
    }

    @Test
    public void updateIsOfferedDownloadedAndInstalled() throws Exception {
        Activity a = fromMe(R.id.bt_me_about);
        // With no update set on the vendor, the check ends with the show_tip2 toast.
        a.findViewById(R.id.bt_check_update).performClick();
        assertTrue(TestHost.await(() -> a.getString(R.string.show_tip2).equals(toast()), 5000));
        try {
            // Offers version 2 with a fixed body; the finally block clears it so later tests see
            // no update.
            TestHost.vendor().setUpdate(2, "stand-in apk body");
            // isCheckUpdate is cleared before the home screen is built, after which the offer is
            // expected to appear.
            ParmUtil.isCheckUpdate = false;
            Activity home = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
            assertTrue(TestHost.await(() -> offer() != null, 5000));
            AlertDialog offer = offer();
            // A second home screen plus another second of app time must leave the same dialog on
            // top, so no second offer stacks over the first.
            Robolectric.buildActivity(ClassifyActivity.class).setup();
            TestHost.pass(1000);
            assertSame(offer, ShadowDialog.getLatestDialog());

            // Accepting the offer must start an ACTION_VIEW install intent from the first home
            // screen. The intent points through the app's file provider at files/Apk/<name>, which
            // holds the body.
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(TestHost.await(() -> shadowOf(home).peekNextStartedActivity() != null, 5000));
            Intent install = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("com.ixderex.vivancut3pro.fileprovider", install.getData().getAuthority());
            File apk = new File(files(), "Apk/" + install.getData().getLastPathSegment());
            assertEquals("stand-in apk body", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
            // The CommonProgressDialog is the latest dialog but is no longer showing.
            assertTrue(ShadowDialog.getLatestDialog() instanceof CommonProgressDialog);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // Checking again from About offers the update once more.
            a.findViewById(R.id.bt_check_update).performClick();
            assertTrue(TestHost.await(() -> offer() != null, 5000));
        } finally {
            TestHost.vendor().setUpdate(0, null);
        }
    }
}
