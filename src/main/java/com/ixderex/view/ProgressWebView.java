/*
 * Adds a 3 dp horizontal progress bar as a child of the WebView, plus a chrome client that drives
 * the bar and answers file-input requests. Only one file request is pending at a time: a new
 * request first closes the old one with null. onActivityCallBack answers the stored callback once
 * and then clears it.
 */
package com.ixderex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * WebView with a thin loading bar on top. A page's file input opens a picker on the host
 * Activity (request code 2); the host hands the result back through onActivityCallBack.
 */
public class ProgressWebView extends WebView {

    private final ProgressBar progressBar;
    private ValueCallback<Uri[]> filePathCallback;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Converts 3 dp to pixels; at density 2.0 the bar is 6 px tall.
        int barHeight = (int) (3 * getResources().getDisplayMetrics().density);
        // WebView's own LayoutParams place the bar at x 0, y 0, over the top of the page.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, 0, 0));
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once loading reaches 100 and shows again on the next progress
                // value below 100.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
                                             FileChooserParams params) {
                // an unanswered earlier request must be closed before the page can ask again
                if (filePathCallback != null) filePathCallback.onReceiveValue(null);
                filePathCallback = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                ((Activity) getContext()).startActivityForResult(intent, 2);
                // Returning true tells the WebView the request is taken and its callback will be
                // answered later.
                return true;
            }
        });
    }

    public void onActivityCallBack(Uri uri) {
        if (filePathCallback != null) {
            // Clearing the field after replying means a second result for the same request is
            // ignored.
            filePathCallback.onReceiveValue(new Uri[]{uri});
            filePathCallback = null;
        }
    }
}
