/*
 * Shows dialog_privacy and reports the user's choice through agreeListener or disagreeListener,
 * which the caller sets before a button is tapped.
 */
package com.dalnolin.jiuxue.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.dalnolin.jiuxue.R;

/**
 * Asks for consent to the privacy policy; only its two buttons close it.
 */
public final class PrivacyDialog extends Dialog implements View.OnClickListener {
    public View.OnClickListener agreeListener;
    public View.OnClickListener disagreeListener;

    public PrivacyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        // The back key and outside touches do not close it, so it ends only through onClick.
        setCancelable(false);
        findViewById(R.id.btnAgree).setOnClickListener(this);
        findViewById(R.id.btnDisagree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Chosen by view id; any id other than btnAgree counts as disagree.
        View.OnClickListener listener = v.getId() == R.id.btnAgree ? agreeListener : disagreeListener;
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
