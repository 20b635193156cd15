/*
 * Shows a bundled privacy policy page in a WebView that is built in code and placed into a
 * container. The Chinese page and button label are used when the system language is "zh", and the
 * default page and label otherwise. The button and the back key both open LoginActivity and finish
 * this screen. onDestroy detaches the WebView and destroys it.
 */
package com.ixderex.vivancut3pro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.util.AppUtil;
import com.ixderex.util.StatusBarUtil;

import me.jessyan.autosize.internal.CustomAdapt;

public class PrivacyPolicyActivity extends AppCompatActivity implements CustomAdapt {
    private static final String TAG=PrivacyPolicyActivity.class.getSimpleName();
    //控件
    private WebView web_view;
    private Button bt_back;
    private FrameLayout web_view_container;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //显示内容
        setContentView(R.layout.activity_privacy_policy);
        //实现根步局向上移动
        StatusBarUtil.setRootViewFitsSystemWindows(PrivacyPolicyActivity.this, true);
        //透明状态栏
        StatusBarUtil.setTranslucentStatus(PrivacyPolicyActivity.this);
        initView();
    }

    /**
     * The WebView is created with the application context and added to the container by hand, so
     * onDestroy can remove it from the container before destroying it.
     */
    private void initView() {
        bt_back = findViewById(R.id.bt_back);
        web_view_container = findViewById(R.id.web_view_container);
        //生成webview
        web_view = new WebView(getApplicationContext());
        //设置尺寸
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT on both sides makes the page fill the whole container.
        web_view.setLayoutParams(params);
        //设置在本地打开
        web_view.setWebViewClient(new WebViewClient());
        //显示
        web_view_container.addView(web_view);
        //获得当前语言
        String language= AppUtil.getSystemLanguage();
        // Only the exact code "zh" selects the Chinese page; every other language gets the default
        // page.
        Log.i(TAG, "当前语言：" + language);
        //加载网页
        if(language.equals("zh")){
            //加载网页
            web_view.loadUrl("file:///android_asset/privacy_policy_chinese.html");
            bt_back.setText(getResources().getString(R.string.read_ok_chinese));
        }
        else{
            web_view.loadUrl("file:///android_asset/privacy_policy.html");
            bt_back.setText(getResources().getString(R.string.read_ok));
        }
        // Accepting the policy and pressing back both lead to LoginActivity.
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PrivacyPolicyActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    //---------------------------------监听返回键---------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //判断是返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //跳转到登录界面
            Intent intent_back = new Intent(PrivacyPolicyActivity.this, LoginActivity.class);
            // The key is consumed, so the default back behaviour never runs on this screen.
            startActivity(intent_back);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    //退出时
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is detached before destroy() so it is no longer in the view tree when
        // destroyed.
        web_view_container.removeAllViews();
        web_view.destroy();
    }

    //宽度自适应
    @Override
    public boolean isBaseOnWidth() {
        // With false, AutoSize scales by screen height.
        return false;
    }
    //以这个为基础进行适配
    @Override
    public float getSizeInDp() {
        // The design height in dp that AutoSize scales to the screen.
        return 750;
    }
}
