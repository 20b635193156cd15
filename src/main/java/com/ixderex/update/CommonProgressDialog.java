package com.ixderex.update;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Progress dialog of the APK download (DownloadTask): the platform ProgressDialog, styled by the caller.
 */
public class CommonProgressDialog extends ProgressDialog {

    public CommonProgressDialog(Activity activity) {
        super(activity);
    }
}
