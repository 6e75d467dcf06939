/*
 * Keeps at most one loading Dialog in a static field shared by all callers. show creates the
 * dialog and dismiss clears it.
 */
package com.dalnolin.jiuxue.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.dalnolin.jiuxue.R;

/**
 * The one loading indicator on screen: show replaces any earlier one, dismiss closes it.
 */
public final class LoadingDialog {
    private static Dialog dialog;

    public static void show(Context context) {
        // The previous dialog is closed first, so only one dialog is ever held.
        dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            // A dialog already closed some other way, such as by the back key, is no longer
            // showing but is still dropped here.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
