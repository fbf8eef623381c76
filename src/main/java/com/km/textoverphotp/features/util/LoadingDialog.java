/*
 * Wraps ProgressDialog so a single constructor call shows the dialog and disables back-button and
 * outside-tap cancelling, leaving dismissal to the caller.
 */
package com.km.textoverphotp.features.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A spinner shown over the activity from the moment it is made until dismiss().
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Activity activity) {
        super(activity);
        setCancelable(false);
        show();
    }
}
