/*
 * Builds a message dialog from dialog_message. Callers set the text through chained setters, each
 * of which returns the dialog. They also set positiveListener and negativeListener before the user
 * taps, and onClick routes each button to its listener.
 */
package com.dalnolin.jiuxue.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalnolin.jiuxue.R;

/**
 * A question with a negative (取消) and a positive (确定) button. Either button closes the dialog
 * and then calls its listener with the button, whose id is btnCancel or btnSubmit.
 */
public final class MessageDialog extends Dialog implements View.OnClickListener {
    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    /**
     * Public; only the positive button has a text setter below.
     */
    public final Button negativeButton;
    /**
     * Either listener may be null, in which case the button only closes the dialog.
     */
    public View.OnClickListener positiveListener;
    public View.OnClickListener negativeListener;

    public MessageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        titleView = findViewById(R.id.tvDialogTitle);
        messageView = findViewById(R.id.tvMessage);
        positiveButton = findViewById(R.id.btnSubmit);
        negativeButton = findViewById(R.id.btnCancel);
        // Both buttons report to onClick, which picks the listener by the button tapped.
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    public MessageDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public MessageDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public MessageDialog setPositiveButton(String text) {
        positiveButton.setText(text);
        return this;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, so a listener may open another dialog.
        dismiss();
        // Any view other than positiveButton counts as the negative button.
        View.OnClickListener listener = v == positiveButton ? positiveListener : negativeListener;
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
