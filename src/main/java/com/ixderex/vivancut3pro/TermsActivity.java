/*
 * Shows the terms page from a bundled HTML asset in a WebView, choosing the Chinese page and
 * button label when the system language is "zh" and the default ones otherwise. The WebView is
 * built in code, placed in a layout container, and removed and destroyed again in onDestroy. The
 * button and the back key both open LoginActivity and finish this screen, so it does not stay on
 * the back stack.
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

public class TermsActivity extends AppCompatActivity implements CustomAdapt {
    private static final String TAG =TermsActivity.class.getSimpleName();
    private WebView web_view;
    private FrameLayout web_view_container;
    private Button bt_back;
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above that line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_terms);
        StatusBarUtil.setRootViewFitsSystemWindows(this,true);
        StatusBarUtil.setTranslucentStatus(this);
        initView();
    }
    private void initView() {
        bt_back=findViewById(R.id.bt_back);
        web_view_container = findViewById(R.id.web_view_container);
        // Built from the application context rather than the Activity, so the WebView does not
        // hold this screen; onDestroy detaches and destroys it.
        web_view = new WebView ( getApplicationContext ( ) );
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        web_view.setLayoutParams( params );
        // A plain WebViewClient makes links open inside this view instead of handing them to an
        // external browser.
        web_view.setWebViewClient(new WebViewClient());
        web_view_container.addView(web_view);
        String language =  AppUtil.getSystemLanguage();
        Log.i (TAG, "当前语言：" + language);
        // Only the exact code "zh" selects Chinese; "en", "fr" or any other value gets the default
        // page and label.
        if(language.equals("zh"))
        {
            web_view.loadUrl("file:///android_asset/terms_chinese.html");
            bt_back.setText(getResources().getString(R.string.read_ok_chinese));
        }
        else
        {
            web_view.loadUrl("file:///android_asset/terms.html");
            bt_back.setText(getResources().getString(R.string.read_ok));
        }
        bt_back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(TermsActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    // 设置回退
    // 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent intent = new Intent(TermsActivity.this,LoginActivity.class);
            startActivity(intent);
            finish();
            // Returning true consumes back, so the default finish is skipped and LoginActivity is
            // opened in its place.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is detached from its container first, so it is no longer in the layout when
        // destroy() runs.
        web_view_container.removeAllViews();
        web_view.destroy();
    }
    /**
     * For AutoSize, false scales this screen by its height, and 750 is the design size in dp.
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 750;
    }
}
