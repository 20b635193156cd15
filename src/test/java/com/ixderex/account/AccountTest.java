/*
 * Robolectric tests of the account flows: start-up through the splash, login, registration,
 * password change, recharge and the Me tab. They run against the shared vendor server from
 * TestHost, and a ProxySelector can send requests to local ports instead. Tests type into fields
 * and click views, then use TestHost.await or pass to let the main looper and the app's network
 * threads finish. After that they check toasts, saved preferences, ParmUtil values and the next
 * started activity.
 */
package com.ixderex.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderex.TestHost;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.MyDatabaseHelper;
import com.ixderex.util.ParmBaseUtil;
import com.ixderex.util.ParmUtil;
import com.ixderex.vivancut3pro.AboutActivity;
import com.ixderex.vivancut3pro.ChangePassActivity;
import com.ixderex.vivancut3pro.ClassifyActivity;
import com.ixderex.vivancut3pro.CutStatisticsActivity;
import com.ixderex.vivancut3pro.LoginActivity;
import com.ixderex.vivancut3pro.PrivacyPolicyActivity;
import com.ixderex.vivancut3pro.R;
import com.ixderex.vivancut3pro.RechargeAccountActivity;
import com.ixderex.vivancut3pro.RegisterActivity;
import com.ixderex.vivancut3pro.SizeSetActivity;
import com.ixderex.vivancut3pro.SplashActivity;
import com.ixderex.vivancut3pro.TermsActivity;
import com.google.zxing.activity.CaptureActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads back what the app stored through ParmUtil, including the preferences under the
     * application context.
     */
    private final ParmUtil parm = new ParmUtil();

    @Before
    public void setUp() throws Exception {
        // Clears the app's process-wide state before the vendor server is started, so no link or
        // flag is carried over from the test before.
        TestHost.reset();
        TestHost.vendor();
        ParmUtil.isSendAccoutSucc = false;
        ParmUtil.nowTotalData = "0";
        ParmUtil.nowUsable = "0";
        AppStatusManager.getInstance().setAppStatus(1);
        // Clearing the toast record makes toast() see only this test's toasts.
        ShadowToast.reset();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Polls up to 5 s for the latest toast to match. An earlier toast with the same text would
     * also match, so each check here expects a message different from the one before it.
     */
    private boolean toastIs(int res) throws InterruptedException {
        return TestHost.await(() -> app.getString(res).equals(toast()), 5000);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * TestHost.next throws an AssertionError when the click started nothing. Otherwise it returns
     * the created, resumed screen.
     */
    private static Activity clickNext(Activity a, int id) throws Exception {
        click(a, id);
        return TestHost.next(a);
    }

    // the Me tab of a signed-in main screen, as the user opens it
    private static ClassifyActivity meTab() throws Exception {
        ClassifyActivity main = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
        click(main, R.id.id_tab_me);
        // 100 ms lets the tab switch and MeFragment's showInfo run on the main looper.
        TestHost.pass(100);
        return main;
    }

    // Robolectric's free-running vsync plays the Splash's 2 s fade to its end inside setup(), racing the account
    // reply; paused vsync holds the fade (after one frame, whose layout barrier would block the reply) until it is in
    private static SplashActivity splash(BooleanSupplier replied) throws Exception {
        ShadowChoreographer.setPaused(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        assertTrue(TestHost.await(replied, 5000));
        ShadowChoreographer.setPaused(false);
        // Runs the 2 s fade plus 100 ms of slack, as 42 steps of 50 ms each.
        TestHost.pass(2100);
        return splash;
    }

    @Test
    public void startUpWithBalanceOpensMainScreen() throws Exception {
        TestHost.signIn("account_start", 5);
        ParmUtil.nowUsable = "0";
        // The splash helper returns once the balance has been sent, so the usable and total values
        // asserted next are already in place.
        SplashActivity splash = splash(() -> ParmUtil.isSendAccoutSucc);
        assertEquals("5", parm.getUsable());
        assertEquals("1024", parm.getAllNum());
        assertEquals(ClassifyActivity.class, TestHost.next(splash).getClass());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startUpWaitsForABalanceReplyLaterThanTheFade() throws Exception {
        TestHost.signIn("account_late", 5);
        // The vendor server holds its balance reply. The finally clause releases it even if the
        // assertion fails, so later tests on the shared server are not left waiting.
        TestHost.vendor().holdBalance(true);
        SplashActivity splash;
        try {
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            TestHost.pass(2100);
            // The whole fade has run, yet the splash stays because the balance reply has not come.
            assertFalse(splash.isFinishing());
        } finally {
            TestHost.vendor().holdBalance(false);
        }
        // After the release the splash goes on within 5 s and opens the main screen.
        assertTrue(TestHost.await(splash::isFinishing, 5000));
        assertEquals(ClassifyActivity.class, TestHost.next(splash).getClass());
    }

    @Test
    public void startUpWithTheOtherVersionSavedReadsItsToken() {
        // saved by the other version: its flag, and the token under its key
        parm.setSharedPreferences(app, "time", "1");
        parm.setSharedPreferences(app, "ytoken", "token_of_version_2");
        parm.setSharedPreferences(app, "token", "token_of_version_1");
        // as SplashActivity loads the saved settings at start
        new ParmBaseUtil().init(app, app.getFilesDir().getPath());
        // With "1" saved under "time" the version state reads false, so the token is taken from
        // "ytoken". LoginActivity.handleLoginData uses the same key choice.
        assertFalse(parm.getUseVersionState());
        assertEquals("token_of_version_2", parm.getToken());
    }

    @Test
    public void accountSyncWaitsForASlowServer() throws Exception {
        TestHost.signIn("account_slow", 2);
        ParmUtil.isSendAccoutSucc = false;
        // the account server answers its /user post after 2 s
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            try {
                // Delays the reply by 2 s, well inside the 10 s wait below.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The reply is encoded as GBK bytes, and its length sets the Content-Length header.
            byte[] reply = "{\"code\":\"1\"}".getBytes("GBK");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        slow.start();
        ProxySelector old = ProxySelector.getDefault();
        try {
            // Only requests to "/user" go to the slow server. Every other request still goes
            // directly to the vendor server.
            proxy(slow.getAddress().getPort(), "/user");
            Robolectric.buildActivity(ClassifyActivity.class).setup();
            assertTrue(TestHost.await(() -> ParmUtil.isSendAccoutSucc, 10000));
        } finally {
            // Restores the default proxy selector and stops the server even when the wait fails,
            // so later tests reach the vendor server directly.
            ProxySelector.setDefault(old);
            slow.stop(0);
        }
    }

    @Test
    public void startUpWithStaleTokenOpensLoginWhichSignsIn() throws Exception {
        TestHost.signIn("account_login", 3);
        // Adding the account again returns the token that the test expects login to store at the
        // end, in place of the one signIn saved.
        String token = TestHost.vendor().addAccount("account_login", "pw123456");
        // The splash waits until the total "1024" has arrived. isGetAccoutSucc is then still
        // false, and the splash opens login.
        SplashActivity splash = splash(() -> "1024".equals(parm.getAllNum()));
        assertFalse(ParmUtil.isGetAccoutSucc);
        Activity login = TestHost.next(splash);
        assertEquals(LoginActivity.class, login.getClass());
        // Both fields come prefilled from the preferences signIn wrote.
        assertEquals("account_login", ((EditText) login.findViewById(R.id.ed_user)).getText().toString());
        assertEquals("pw123456", ((EditText) login.findViewById(R.id.ed_pass)).getText().toString());
        click(login, R.id.bt_login);
        // Login finishes only on a code 100 reply, the case in handleLoginData that also opens
        // ClassifyActivity.
        assertTrue(TestHost.await(login::isFinishing, 5000));
        assertEquals(ClassifyActivity.class, TestHost.next(login).getClass());
        assertEquals(token, parm.getToken());
        // Stored under "token", the key for the version state in effect here.
        assertEquals(token, parm.getSharedPreferences(app, "token"));
        assertEquals("account_login", parm.getSharedPreferences(app, "user"));
    }

    @Test
    public void loginRefusesEmptyFieldsUnknownAccountAndWrongPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.bt_login);
        assertTrue(toastIs(R.string.show_state71));
        type(login, R.id.ed_user, "account_nobody");
        click(login, R.id.bt_login);
        // 500 ms gives any server reply time to replace the toast. The toast is still
        // show_state71, so the blank password stopped the request.
        TestHost.pass(500);
        assertEquals(app.getString(R.string.show_state71), toast());
        type(login, R.id.ed_pass, "pw123456");
        click(login, R.id.bt_login);
        assertTrue(toastIs(R.string.error_account_unexit));
        // The field still holds "pw123456", which does not match this account's password
        // "right123".
        TestHost.vendor().addAccount("account_wrong", "right123");
        type(login, R.id.ed_user, "account_wrong");
        click(login, R.id.bt_login);
        assertTrue(toastIs(R.string.error_incorrect_pass));
        assertFalse(login.isFinishing());
        // Neither attempt got a code 100 reply, so no token was written.
        assertNull(parm.getSharedPreferences(app, "token"));
    }

    @Test
    public void loginShowsNetworkFailures() throws Exception {
        TestHost.vendor().addAccount("account_net", "pw123456");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.ed_user, "account_net");
        type(login, R.id.ed_pass, "pw123456");
        ProxySelector old = ProxySelector.getDefault();
        // the server out of reach: a closed port, then a peer that hangs up
        try (ServerSocket hangUp = new ServerSocket(0)) {
            int closed;
            // Binding a port and closing it right away leaves a port where nothing listens.
            try (ServerSocket s = new ServerSocket(0)) {
                closed = s.getLocalPort();
            }
            // A null path sends every request through the proxy on that port.
            proxy(closed, null);
            click(login, R.id.bt_login);
            // MyHandler shows error_connt_server for ERROR_CONNECT_SERVER.
            assertTrue(toastIs(R.string.error_connt_server));
            // Accepts each connection and closes it at once. The loop ends with an IOException
            // once try-with-resources closes hangUp.
            Thread peer = new Thread(() -> {
                try {
                    while (true) {
                        hangUp.accept().close();
                    }
                } catch (IOException e) {
                    // closed
                }
            });
            peer.start();
            proxy(hangUp.getLocalPort(), null);
            click(login, R.id.bt_login);
            // MyHandler shows error_networt for ERROR_NETWORK.
            assertTrue(toastIs(R.string.error_networt));
        } finally {
            ProxySelector.setDefault(old);
        }
        // A network failure leaves the login screen open.
        assertFalse(login.isFinishing());
    }

    // requests to that path (null: every request) go through a proxy on the port
    private static void proxy(int port, String path) {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(path != null && !path.equals(uri.getPath()) ? Proxy.NO_PROXY
                        : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    @Test
    public void restoredProcessGoesBackToSplashAndStoredLanguageApplies() throws Exception {
        // With status -1, ClassifyActivity finishes at once and starts SplashActivity.
        AppStatusManager.getInstance().setAppStatus(-1);
        ClassifyActivity restored = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
        assertTrue(restored.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
        AppStatusManager.getInstance().setAppStatus(1);
        MyDatabaseHelper db = new MyDatabaseHelper(app);
        ContentValues row = new ContentValues();
        // A saved row with lgState "zh" makes ClassifyActivity switch off English and use a zh
        // locale.
        row.put("lgState", "zh");
        db.insert(row);
        db.close();
        ClassifyActivity main = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
        assertFalse(main.isFinishing());
        assertFalse(parm.getEnglishState());
        assertEquals("zh", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void registerScansKeyAndEndsInKeyRefusal() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity register = clickNext(login, R.id.bt_register);
        assertEquals(RegisterActivity.class, register.getClass());
        // goTo finished login when it opened registration.
        assertTrue(login.isFinishing());
        click(register, R.id.bt_register);
        assertTrue(toastIs(R.string.show_state71));
        click(register, R.id.bt_scan);
        // The scan screen is started for a result, so its reply has to be passed back through
        // receiveResult.
        ShadowActivity.IntentForResult scan = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The capture screen's form is the first child of the content view. Its child 0 is the key
        // field and child 1 returns the key.
        ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("KEY-123");
        form.getChildAt(1).performClick();
        shadowOf(register).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("KEY-123", ((EditText) register.findViewById(R.id.ed_key)).getText().toString());
        type(register, R.id.ed_user, "account_new");
        type(register, R.id.ed_name, "Name");
        type(register, R.id.ed_phone, "123456");
        type(register, R.id.ed_pass, "pw123456");
        // A confirmation that differs from the password is refused with show_state70 before
        // anything is sent.
        type(register, R.id.ed_passok, "pw654321");
        click(register, R.id.bt_register);
        assertTrue(toastIs(R.string.show_state70));
        type(register, R.id.ed_passok, "pw123456");
        click(register, R.id.bt_register);
        // Waits up to 5 s for the captcha dialog, whose image must have loaded.
        assertTrue(TestHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        AlertDialog captcha = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(((ImageView) captcha.findViewById(R.id.ItemImage)).getDrawable());
        ((EditText) captcha.findViewById(R.id.edittext)).setText("abcd");
        // Clicking negativeButton with "abcd" typed leads to the registration-code error toast.
        captcha.findViewById(R.id.negativeButton).performClick();
        assertTrue(toastIs(R.string.error_register_code_unexit));
        assertFalse(register.isFinishing());
        // Refused registration saves no user.
        assertNull(parm.getSharedPreferences(app, "user"));
    }

    @Test
    public void termsAndPrivacyReturnToLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity terms = clickNext(login, R.id.tv_terms);
        assertEquals(TermsActivity.class, terms.getClass());
        assertTrue(login.isFinishing());
        // Back from the terms screen starts a new LoginActivity, because the first one has already
        // finished.
        Activity back = clickNext(terms, R.id.bt_back);
        assertEquals(LoginActivity.class, back.getClass());
        Activity privacy = clickNext(back, R.id.tv_privacy);
        assertEquals(PrivacyPolicyActivity.class, privacy.getClass());
        assertEquals(LoginActivity.class, clickNext(privacy, R.id.bt_back).getClass());
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void meTabShowsAccountAndOpensItsScreens() throws Exception {
        TestHost.signIn("account_me", 7);
        ParmUtil.nowUsable = "0";
        ClassifyActivity main = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
        // Waits up to 10 s for the main screen's account fetch to set total "1024" and balance
        // "7".
        assertTrue(TestHost.await(() -> "1024".equals(parm.getAllNum()) && "7".equals(parm.getUsable()), 10000));
        click(main, R.id.id_tab_me);
        TestHost.pass(100);
        assertEquals(app.getString(R.string.account) + "account_me", text(main, R.id.tv_me_user));
        assertEquals(app.getString(R.string.me_usable) + "7", text(main, R.id.tv_me_usable));
        assertEquals(app.getString(R.string.me_total) + "1024", text(main, R.id.tv_me_total));
        // buttons and screens are parallel arrays, in the order MeFragment.onClick maps them.
        int[] buttons = {R.id.bt_me_change_pass, R.id.bt_me_recharge, R.id.bt_me_statistics, R.id.bt_me_size, R.id.bt_me_about};
        Class<?>[] screens = {ChangePassActivity.class, RechargeAccountActivity.class, CutStatisticsActivity.class,
                SizeSetActivity.class, AboutActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            // getNextStartedActivity removes the intent it returns, so each pass through the loop
            // sees only its own click.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        // MeFragment.onClick finished the main screen on the first click, and the later clicks
        // still reach its views.
        assertTrue(main.isFinishing());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void changePasswordSavesItAndOpensLogin() throws Exception {
        TestHost.signIn("account_pass", 1);
        ClassifyActivity main = meTab();
        Activity change = clickNext(main, R.id.bt_me_change_pass);
        type(change, R.id.ed_change_pass, "newpass1");
        // Mismatched entries are refused with show_state70.
        type(change, R.id.ed_change_passok, "newpass2");
        click(change, R.id.bt_change_ok);
        assertTrue(toastIs(R.string.show_state70));
        type(change, R.id.ed_change_passok, "newpass1");
        click(change, R.id.bt_change_ok);
        assertTrue(TestHost.await(change::isFinishing, 5000));
        assertEquals("newpass1", parm.getSharedPreferences(app, "pass"));
        // After a successful change, the saved password is the new one and the token is stored as
        // "0".
        assertEquals("0", parm.getSharedPreferences(app, "token"));
        Activity login = TestHost.next(change);
        assertEquals(LoginActivity.class, login.getClass());
        // The new login screen is filled with the new password from preferences.
        assertEquals("newpass1", ((EditText) login.findViewById(R.id.ed_pass)).getText().toString());
        click(login, R.id.bt_login);
        // The login finishing shows that the vendor server accepts the new password.
        assertTrue(TestHost.await(login::isFinishing, 5000));
    }

    @Test
    public void rechargeRefusesEmptyAndEveryKey() throws Exception {
        TestHost.signIn("account_key", 2);
        ClassifyActivity main = meTab();
        Activity recharge = clickNext(main, R.id.bt_me_recharge);
        // A code of only spaces is refused with show_state59, so the input is checked after
        // trimming.
        type(recharge, R.id.ed_recharge_code, "  ");
        click(recharge, R.id.bt_ok);
        assertTrue(toastIs(R.string.show_state59));
        type(recharge, R.id.ed_recharge_code, "RECHARGE-1");
        click(recharge, R.id.bt_ok);
        assertTrue(toastIs(R.string.error_material_code_usable));
        // The refused key leaves the balance at 2, and the screen stays open.
        assertEquals(2, TestHost.vendor().balance("account_key"));
        assertFalse(recharge.isFinishing());
        Activity back = clickNext(recharge, R.id.bt_back);
        // The screen opened by Back carries 2 as its "id" extra.
        assertEquals(2, back.getIntent().getIntExtra("id", 0));
    }
}
