/*
 * Sends the user's feedback text and email address to the server. Each edit to the content field
 * toggles the send button and refreshes a length counter. Tapping send copies both fields into a
 * FeedbackInfo and passes it through ApiManager.fillParams. It then queues the feedback call with
 * a callback that shows the reply in a toast and clears the content.
 */
package com.dalnolin.jiuxue.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnolin.jiuxue.R;
import com.dalnolin.jiuxue.model.FeedbackInfo;
import com.dalnolin.jiuxue.network.ApiManager;
import com.dalnolin.jiuxue.network.ResultCallback;

import java.net.HttpURLConnection;

public class FeedbackActivity extends BaseActivity implements TextWatcher {

    private TextView contentNumText;
    EditText contentEdit;
    private EditText addressEdit;
    private Button sendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("意见反馈");

        contentEdit = findViewById(R.id.etContent);
        contentNumText = findViewById(R.id.tvContentNum);
        addressEdit = findViewById(R.id.etAddress);
        sendButton = findViewById(R.id.btnSend);

        sendButton.setOnClickListener(this);
        // Only the content field is watched, so the address field never affects the send button.
        contentEdit.addTextChangedListener(this);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSend:
                FeedbackInfo feedbackInfo = new FeedbackInfo();
                // Both values are sent exactly as typed, without trimming; an empty email goes out
                // as an empty string.
                feedbackInfo.content = contentEdit.getText().toString();
                feedbackInfo.email = addressEdit.getText().toString();
                ApiManager apiManager = ApiManager.getInstance();
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The cast assumes the callback delivers a FeedbackInfo whose res field
                        // carries the text to show.
                        FeedbackInfo response = (FeedbackInfo) result;
                        Toast.makeText(FeedbackActivity.this, response.res.content, Toast.LENGTH_SHORT).show();
                        contentEdit.setText("");
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // The content is cleared only when the error code equals HTTP 200; every
                        // error still shows its message in a toast.
                        if (errorCode == HttpURLConnection.HTTP_OK) {
                            contentEdit.setText("");
                        }
                        Toast.makeText(FeedbackActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                };
                // fillParams works on feedbackInfo before the request is built from it.
                ApiManager.fillParams(feedbackInfo);
                // The call is queued and onClick returns at once; the callback methods run later,
                // once the result arrives.
                apiManager.updateAPI.feedback(feedbackInfo).enqueue(apiManager.createCallback(callback));
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s.toString())) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }
        // The counter shows the current length against 300; for example 42 characters gives
        // "42/300". This method does not enforce the limit.
        contentNumText.setText(s.length() + "/300");
    }
}
