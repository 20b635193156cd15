package com.ixderex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Dialog showing a given content view with a given theme; width and height are used when > 0.
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context, int width, int height, View content, int themeResId) {
        super(context, themeResId);
        setContentView(content);
        if (width > 0 && height > 0) {
            getWindow().setLayout(width, height);
        }
    }
}
