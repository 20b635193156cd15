package com.ixderex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.ixderex.vivancut3pro.R;

/**
 * Modal progress dialog with a message. Created before a Context exists; init builds the dialog.
 */
public class ProDialogView {

    private Dialog dialog;

    public void init(Context context, String message, boolean cancelable) {
        // a new init replaces the dialog, so an old one still showing is closed first
        cancel();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        ((TextView) dialog.findViewById(R.id.tv_progress_message)).setText(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void start() {
        if (dialog != null) dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void cancel() {
        if (dialog != null) dialog.cancel();
    }
}
