/*
 * Drives the custom picture print screens under Robolectric against the shared servers started in
 * setUp: the print server page, the UV printer and cloud printing. Each test acts through clicks
 * or through PrintServerOrderUtil calls. It waits with TestHost.await, TestHost.pass or a looper
 * advance while the app's threads and the main looper run. Results are read from toasts, started
 * screens, ParmUtil values and what the servers recorded. The servers outlive each test, so counts
 * are taken before an action and compared after it.
 */
package com.ixderex.print;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixderex.TestHost;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.PictureServerDataUtil;
import com.ixderex.util.PrintServerOrderUtil;
import com.ixderex.vivancut3pro.BackFilmCuttingActivity;
import com.ixderex.vivancut3pro.CustomPicPrintServerActivity;
import com.ixderex.vivancut3pro.PhotoGalleryActivity;
import com.ixderex.vivancut3pro.R;
import com.ixderex.vivancut3pro.SeriesImagesActivity;
import com.ixderex.vivancut3pro.UploadPictureWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.print.CloudPrintStandIn;
import standin.print.PrintServerStandIn;
import standin.print.UvPrinterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicturePrintTest {
    /**
     * Clicking grid position 2 in the series screen selects PIC2; PIC1 is set directly as the
     * selected picture.
     */
    private static final String PIC1 = "http://images.example:9012/pic/img/pic1.png";
    private static final String PIC2 = "http://images.example:9012/pic/img/pic2.png";
    private UvPrinterStandIn uv;

    /**
     * Resets process-wide state, clears the picked picture and sets the print IP to "0", the value
     * the failure cases expect afterwards. English mode is turned on, and the print server test
     * expects the page path "/en". Toasts are cleared so the latest-toast checks see only this
     * test.
     */
    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.vendor();
        PrintServerStandIn.startShared();
        uv = UvPrinterStandIn.startShared();
        ParmUtil.selectPicUrl = "";
        ParmUtil parm = new ParmUtil();
        parm.setPrintIp("0");
        parm.setEnglishState(true);
        new PictureServerDataUtil().getTkImageEnNameList().clear();
        ShadowToast.reset();
    }

    private static CustomPicPrintServerActivity hub() {
        return Robolectric.buildActivity(CustomPicPrintServerActivity.class).setup().get();
    }

    /**
     * Null when no toast has been shown since the last reset; the unreachable-printer test relies
     * on this.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean toastIs(int id) {
        return RuntimeEnvironment.getApplication().getString(id).equals(toast());
    }

    /**
     * A null ip leaves the field as it was typed before. The toast reset stops a toast from an
     * earlier click from satisfying the next check, as with the two pic_print_uv_sent waits.
     */
    private static void click(Activity a, int id, String ip) {
        if (ip != null) {
            ((EditText) a.findViewById(R.id.ed_print_ip)).setText(ip);
        }
        ShadowToast.reset();
        a.findViewById(id).performClick();
    }

    @Test
    public void hubOpensFromBackFilmCustomButtonAndGoesBack() throws Exception {
        BackFilmCuttingActivity film = Robolectric.buildActivity(BackFilmCuttingActivity.class).setup().get();
        film.findViewById(R.id.bt_custom).performClick();
        CustomPicPrintServerActivity hub = TestHost.next(film);
        // Opening the hub finishes the back-film screen, so going back starts
        // BackFilmCuttingActivity anew, as asserted below.
        assertTrue(film.isFinishing());
        hub.findViewById(R.id.LinearLayout_back).performClick();
        assertEquals(BackFilmCuttingActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hub.isFinishing());
    }

    @Test
    public void galleryCategoryPictureReturnsToHubWithPicture() throws Exception {
        CustomPicPrintServerActivity hub = hub();
        hub.findViewById(R.id.bt_gallery).performClick();
        // peek leaves the intent queued, so TestHost.next can still build the gallery from it.
        assertEquals(0, shadowOf(hub).peekNextStartedActivity().getIntExtra("IS_BACK_MAIN_POSITION", -1));
        PhotoGalleryActivity gallery = TestHost.next(hub);
        AdapterView<?> list = gallery.findViewById(R.id.model_list);
        // The category list fills after the click returns; two entries are expected, the second
        // named Cartoon.
        assertTrue(TestHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
        assertEquals("Cartoon", list.getAdapter().getItem(1));
        list.performItemClick(null, 0, 0);
        SeriesImagesActivity series = TestHost.next(gallery);
        AdapterView<?> grid = series.findViewById(R.id.series_gridview);
        // page zero's picture, then page one's two
        assertTrue(TestHost.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3, 5000));
        // Picking PIC2 stores its URL and opens the hub again.
        grid.performItemClick(null, 2, 2);
        assertEquals(PIC2, ParmUtil.selectPicUrl);
        CustomPicPrintServerActivity back = TestHost.next(series);
        ImageView pic = back.findViewById(R.id.iv_pic);
        // the placeholder is a resource bitmap; the loaded picture is not
        assertTrue(TestHost.await(() -> pic.getDrawable() instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) pic.getDrawable()).getBitmap()).getCreatedFromResId() == -1, 5000));
    }

    @Test
    public void printServerIpKeptPageOpensAndLoadFailureReturns() throws Exception {
        CustomPicPrintServerActivity hub = hub();
        click(hub, R.id.bt_print_server, "127.0.0.1");
        // The page is started after the click returns, hence the wait before reading the saved IP.
        assertTrue(TestHost.await(() -> shadowOf(hub).peekNextStartedActivity() != null, 5000));
        ParmUtil parm = new ParmUtil();
        assertEquals("127.0.0.1", parm.getSharedPreferences(hub, "printIp"));
        UploadPictureWebActivity page = TestHost.next(hub);
        WebView web = page.findViewById(R.id.webView1);
        // The page URL is the typed IP on port 8081 with the /en path.
        assertEquals("http://127.0.0.1:8081/en", shadowOf(web).getLastLoadedUrl());
        // A failure outside the main frame neither leaves the page nor clears the IP.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(false), error());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("127.0.0.1", parm.getPrintIp());
        // A main-frame failure shows the load-failed toast, sets the print IP back to "0" and
        // starts the hub, whose IP field then comes up empty.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(true), error());
        assertTrue(toastIs(R.string.faile_load_tip));
        assertEquals("0", parm.getPrintIp());
        CustomPicPrintServerActivity again = TestHost.next(page);
        assertEquals("", ((EditText) again.findViewById(R.id.ed_print_ip)).getText().toString());
    }

    @Test
    public void uvPrinterConnectPrintPictureAndClean() throws Exception {
        ParmUtil.selectPicUrl = PIC1;
        CustomPicPrintServerActivity hub = hub();
        click(hub, R.id.bt_uv_connect, "127.0.0.1");
        // After the connected toast, the typed IP is stored as the print IP.
        assertTrue(TestHost.await(() -> toastIs(R.string.pic_print_uv_connected), 5000));
        assertEquals("127.0.0.1", new ParmUtil().getPrintIp());
        // The UV printer server keeps orders from earlier tests, so the count taken first is the
        // baseline.
        int orders = uv.getOrders().size();
        click(hub, R.id.bt_uv_upload, null);
        assertTrue(TestHost.await(() -> toastIs(R.string.pic_print_uv_sent), 10000));
        assertEquals(orders + 1, uv.getOrders().size());
        // The new order carries the picked picture's file name, its type and the image bytes as
        // Base64.
        Map<String, String> order = uv.getOrders().get(orders);
        assertEquals("pic1.png", order.get("imageName"));
        assertEquals("png", order.get("type"));
        assertTrue(Base64.decode(order.get("img"), Base64.NO_WRAP).length > 0);
        int tools = uv.getTools().size();
        click(hub, R.id.bt_uv_clean, null);
        assertTrue(TestHost.await(() -> toastIs(R.string.pic_print_uv_sent), 5000));
        // The clean command is recorded by name as the next tool entry.
        assertEquals("clean", uv.getTools().get(tools));
    }

    @Test
    public void cloudPrintRepliesComeBackUnderRequestCode() throws Exception {
        // Registers a device with its key and a printer numbered 7 under a display name; the calls
        // below use the same device id and key.
        CloudPrintStandIn cloud = CloudPrintStandIn.startShared();
        cloud.addDevice("print-dev1", "print-key1", "Office");
        cloud.addPrinter("print-dev1", 7, "PX-100", "print-office-printer");
        List<Message> got = new CopyOnWriteArrayList<>();
        // Replies arrive on the main looper. Each is copied with Message.obtain because the looper
        // recycles the original after handleMessage returns.
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        };
        PrintServerOrderUtil util = new PrintServerOrderUtil();
        util.getPrinterList(h, "print-dev1", "print-key1");
        assertTrue(TestHost.await(() -> got.size() == 1, 5000));
        // Each reply comes back under its request code: 1016 for the printer list, 1017 for a
        // commit, 8 for the printer enumeration and 14 for the page count. Its obj is JSON or
        // plain reply text.
        assertEquals(1016, got.get(0).what);
        assertEquals("print-office-printer", JSON.parseObject((String) got.get(0).obj)
                .getJSONArray("printers").getJSONObject(0).getString("printerName"));
        util.commitPrint(h, "Office", "print-dev1", "print-key1", "/files/a.pdf", "a.pdf", 1);
        assertTrue(TestHost.await(() -> got.size() == 2, 5000));
        assertEquals(1017, got.get(1).what);
        // The task id in the reply is the key under which the cloud service kept the job.
        int task = JSON.parseObject((String) got.get(1).obj).getIntValue("task_id");
        JSONObject job = cloud.getJobs().get(task);
        assertEquals("/files/a.pdf", job.getString("filePath"));
        assertEquals(1, job.getIntValue("isLocaSendPc"));
        util.getPrinterEnum(h);
        assertTrue(TestHost.await(() -> got.size() == 3, 5000));
        assertEquals(8, got.get(2).what);
        assertTrue(((String) got.get(2).obj).contains("PX-100"));

        // A minimal PDF whose page tree holds three page objects and /Count 3, written as
        // ISO-8859-1 so each character is one byte.
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "three.pdf");
        Files.write(pdf.toPath(), ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type/Page /Parent 2 0 R >> endobj\n"
                + "5 0 obj << /Type /Page /Parent 2 0 R >> endobj\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        util.getFilePages(h, "print-dev1", "print-key1", 0, 7, pdf.getPath(), 9, 1);
        assertTrue(TestHost.await(() -> got.size() == 4, 5000));
        assertEquals(14, got.get(3).what);
        assertEquals(3, JSON.parseObject((String) got.get(3).obj).getIntValue("pages"));
        // A path that does not exist still yields a reply, with code 1 in its JSON.
        util.getFilePages(h, "print-dev1", "print-key1", 0, 7, pdf.getPath() + ".missing", 9, 1);
        assertTrue(TestHost.await(() -> got.size() == 5, 5000));
        assertEquals(1, JSON.parseObject((String) got.get(4).obj).getIntValue("code"));
    }

    @Test
    public void missingIpMissingPictureAndUnreachablePrinter() throws Exception {
        CustomPicPrintServerActivity hub = hub();
        int orders = uv.getOrders().size();
        // An empty IP is refused with a toast within the click itself, with no wait.
        click(hub, R.id.bt_print_server, "");
        assertTrue(toastIs(R.string.show_state74));
        // With an IP but no picked picture, the upload is refused with the no-picture toast.
        click(hub, R.id.bt_uv_upload, "127.0.0.1");
        assertTrue(toastIs(R.string.pic_print_no_pic));
        // 999 is above 255, so this is not a valid IPv4 address; after 500 ms of real and looper
        // time there is still no toast.
        click(hub, R.id.bt_print_server, "999.0.0.1");
        TestHost.pass(500);
        assertNull(toast());
        // The no-reply toast appears only once the main looper clock is moved 20 s on; no screen
        // opens and the print IP is back to "0".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(toastIs(R.string.pic_print_no_reply));
        assertNull(shadowOf(hub).getNextStartedActivity());
        assertEquals("0", new ParmUtil().getPrintIp());
        click(hub, R.id.bt_uv_connect, null);
        TestHost.pass(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(toastIs(R.string.pic_print_no_reply));
        assertEquals("0", new ParmUtil().getPrintIp());
        // With a picture picked but the print IP at "0", the upload fails and the printer gets no
        // new order.
        ParmUtil.selectPicUrl = PIC1;
        click(hub, R.id.bt_uv_upload, null);
        assertTrue(TestHost.await(() -> toastIs(R.string.pic_print_uv_upload_fail), 10000));
        assertEquals(orders, uv.getOrders().size());
    }

    /**
     * Only isForMainFrame varies; it tells the client whether the whole page or only a part of it
     * failed.
     */
    private static WebResourceRequest request(boolean main) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("http://127.0.0.1:8081/en");
            }

            public boolean isForMainFrame() {
                return main;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }

    /**
     * One fixed error serves both calls, so the outcome depends on the request alone.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() {
                return -2;
            }

            public CharSequence getDescription() {
                return "unreachable";
            }
        };
    }
}
