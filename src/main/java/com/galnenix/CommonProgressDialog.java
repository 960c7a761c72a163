package com.galnenix;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog that the self-update download shows.
 */
public class CommonProgressDialog extends ProgressDialog {
    /**
     * Behaves as a plain ProgressDialog on the given context.
     */
    public CommonProgressDialog(Context context) {
        super(context);
    }
}
