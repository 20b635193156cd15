/*
 * Runs the login screen. It fills the fields from saved credentials and refuses blank input. It
 * then shows a progress dialog and sends the login through ServerDataRequestUtil, whose reply
 * arrives as a Message on MyHandler on the main thread. The handler closes the dialog and
 * dispatches on msg.what. A reply with code 100 stores the token, user and password in ParmUtil
 * and SharedPreferences and opens ClassifyActivity, while code 107 shows the error for its
 * errorCode. Each way out through goTo finishes this screen, and onDestroy clears isInpage and
 * drops queued messages so that late replies are ignored.
 */
package com.ixderex.vivancut3pro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.ServerReturnErrorUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.ProDialogView;

import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    private ParmUtil getParam = new ParmUtil();
    private Context mContext;
    private EditText ed_user;
    private EditText ed_pass;
    /**
     * user and pass are captured when login is pressed, so handleLoginData saves exactly the
     * values that were sent, even if the fields change before the reply.
     */
    private String user;
    private String pass;
    private MyHandler mHandler;
    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
    private ProDialogView proDialog = new ProDialogView();
    private CommonTool getComm;
    private ServerReturnErrorUtil showError;
    /**
     * Stays true until onDestroy. MyHandler drops every message once it is false.
     */
    private boolean isInpage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Window features have to be requested before setContentView installs the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // initParm must run first because it sets mContext, which initView passes to
        // getSharedPreferences.
        initParm();
        initView();
    }

    private void initParm() {
        CrashHandler.getInstance().init(getApplicationContext(), this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        getComm = new CommonTool(this);
        mHandler = new MyHandler(this);
        showError = new ServerReturnErrorUtil(this);
        mContext = getApplicationContext();
    }

    private void initView() {
        ed_user = findViewById(R.id.ed_user);
        ed_pass = findViewById(R.id.ed_pass);
        Button bt_login = findViewById(R.id.bt_login);
        Button bt_register = findViewById(R.id.bt_register);
        TextView tv_terms = findViewById(R.id.tv_terms);
        TextView tv_privacy = findViewById(R.id.tv_privacy);
        // 已保存的账号密码
        String savedUser = getParam.getSharedPreferences(mContext, "user");
        String savedPass = getParam.getSharedPreferences(mContext, "pass");
        // Each value is null-checked, so when nothing has been saved the field keeps its layout
        // text.
        if (savedUser != null) {
            ed_user.setText(savedUser);
        }
        if (savedPass != null) {
            ed_pass.setText(savedPass);
        }
        bt_login.setOnClickListener(this);
        bt_register.setOnClickListener(this);
        tv_terms.setOnClickListener(this);
        tv_privacy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view id fall through and do nothing.
        switch (v.getId()) {
            case R.id.bt_login:
                handlerLogin();
                break;
            case R.id.bt_register:
                goTo(RegisterActivity.class);
                break;
            case R.id.tv_terms:
                goTo(TermsActivity.class);
                break;
            case R.id.tv_privacy:
                goTo(PrivacyPolicyActivity.class);
                break;
        }
    }

    private void goTo(Class<?> cls) {
        startActivity(new Intent(this, cls));
        // The screen finishes after starting the next one, so Back does not return to it. The
        // terms and privacy screens start a new LoginActivity to come back.
        finish();
    }

    private void handlerLogin() {
        // Input is trimmed first, so a field holding only spaces counts as empty and is refused
        // with show_state71.
        user = ed_user.getText().toString().trim();
        pass = ed_pass.getText().toString().trim();
        if (user.isEmpty() || pass.isEmpty()) {
            getComm.showText(getString(R.string.show_state71));
            return;
        }
        getComm.hideInput();
        proDialog.init(this, getString(R.string.show_state35) + "...", true);
        proDialog.start();
        // Sends "1" when getUseVersionState is true and "2" otherwise. The result comes back on
        // mHandler as LOGIN_USER or as one of the network-failure messages.
        getNewOrder.loginUser(mHandler, user, pass, getParam.getUseVersionState() ? "1" : "2");
    }

    /**
     * Codes other than 100 and 107 are ignored. Malformed JSON is printed and dropped, which
     * leaves the user on this screen with the dialog already closed by the handler.
     */
    private void handleLoginData(String backData) {
        try {
            JSONObject jsonObject = new JSONObject(backData);
            switch (jsonObject.getInt("code")) {
                case 100:
                    String token = jsonObject.getString("token");
                    getParam.setToken(token);
                    getParam.setUser(user);
                    getParam.setPass(pass);
                    // The token goes under "token" or "ytoken" according to the version state, the
                    // same key choice TestHost.signIn makes.
                    getParam.setSharedPreferences(mContext, getParam.getUseVersionState() ? "token" : "ytoken", token);
                    getParam.setSharedPreferences(mContext, "user", user);
                    getParam.setSharedPreferences(mContext, "pass", pass);
                    // ClassifyActivity then fetches this account's balance
                    ParmUtil.isGetAccoutSucc = false;
                    goTo(ClassifyActivity.class);
                    break;
                case 107:
                    showError.showError(jsonObject.getInt("errorCode"));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts the
     * reply. The activity is held only weakly.
     */
    private class MyHandler extends Handler {
        private WeakReference<LoginActivity> mWeakReference;

        public MyHandler(LoginActivity activity) {
            super(Looper.getMainLooper());
            mWeakReference = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() == null || !isInpage) {
                return;
            }
            // The dialog is closed for every message that gets past the guard, including what
            // values that no case handles.
            if (proDialog != null && proDialog.isShowing()) {
                proDialog.cancel();
            }
            switch (msg.what) {
                case ParmUtil.LOGIN_USER:
                    // A LOGIN_USER reply with no body closes the dialog and shows nothing.
                    if (msg.obj != null) {
                        handleLoginData((String) msg.obj);
                    }
                    break;
                case ParmUtil.SOCKET_TIME_OUT:
                    getComm.showText(getString(R.string.response_timeout));
                    break;
                case ParmUtil.ERROR_NETWORK:
                    getComm.showText(getString(R.string.error_networt));
                    break;
                case ParmUtil.ERROR_CONNECT_SERVER:
                    getComm.showText(getString(R.string.error_connt_server));
                    break;
            }
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
    protected void onDestroy() {
        super.onDestroy();
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.cancel();
            proDialog = null;
        }
        isInpage = false;
        // Passing null removes every pending message and callback, so a reply queued before
        // destruction never reaches handleMessage.
        mHandler.removeCallbacksAndMessages(null);
    }
}
