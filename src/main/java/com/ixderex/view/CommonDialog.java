/*
 * Builds a no-title confirm dialog from dialog_common and wires its two buttons to a
 * caller-supplied listener. The setters return the dialog so that calls can be chained before
 * show, and a click with no listener set does nothing.
 */
package com.ixderex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixderex.vivancut3pro.R;

/**
 * Confirm dialog: title, message and two buttons. The callers dismiss it themselves.
 */
public class CommonDialog extends Dialog {

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    private TextView tvTitle, tvMessage;
    private OnClickBottomListener listener;

    public CommonDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, because the framework throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        tvTitle = findViewById(R.id.tv_common_title);
        tvMessage = findViewById(R.id.tv_common_message);
        findViewById(R.id.bt_common_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, so setOnClickBottomListener works
                // whether it is called before or after show.
                if (listener != null) listener.onPositiveClick();
            }
        });
        findViewById(R.id.bt_common_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onNegtiveClick();
            }
        });
    }

    public CommonDialog setMessage(String message) {
        tvMessage.setText(message);
        return this;
    }

    /**
     * Takes a String, so it overloads Dialog.setTitle(CharSequence) rather than overriding it, and
     * writes to the layout's own title view because the window title bar is removed.
     */
    public CommonDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public CommonDialog setOnClickBottomListener(OnClickBottomListener listener) {
        this.listener = listener;
        return this;
    }
}
