/*
 * Checks the feedback screen's content counter, when the send button is enabled, and what a failed
 * send leaves on screen. The send test clicks with text in both fields and waits for a toast. It
 * expects the toast to show the server's 400 reason phrase, the add_feedback request to appear
 * among the requests since the click, and the content to stay in place.
 */
package com.dalnolin.jiuxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.dalnolin.jiuxue.activity.FeedbackActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 意见反馈: the content counter, the send button and sending (add_feedback). */
public class FeedbackTest extends AppTest {

    @Test
    public void refusedFeedbackShowsTheErrorAndKeepsTheText() {
        FeedbackActivity feedback = launch(FeedbackActivity.class);
        // The mark is taken after launch, so only the requests caused by the send are counted.
        int mark = server.requests().size();
        ((EditText) feedback.findViewById(R.id.etContent)).setText("希望增加夜间模式");
        ((EditText) feedback.findViewById(R.id.etAddress)).setText("me@mail.example");
        feedback.findViewById(R.id.btnSend).performClick();

        // the body goes out empty, so the stand-in answers 400 Bad Request
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Bad Request", ShadowToast.getTextOfLatestToast());
        assertTrue(since(mark).contains("POST /cx/add_feedback"));
        assertEquals("希望增加夜间模式", ((EditText) feedback.findViewById(R.id.etContent)).getText().toString());
    }

    @Test
    public void counterFollowsTheContentAndSendNeedsSome() {
        FeedbackActivity feedback = launch(FeedbackActivity.class);
        EditText content = feedback.findViewById(R.id.etContent);
        TextView count = feedback.findViewById(R.id.tvContentNum);
        assertEquals("0/300", count.getText().toString());
        assertFalse(feedback.findViewById(R.id.btnSend).isEnabled());

        content.append("好用");
        assertEquals("2/300", count.getText().toString());
        assertTrue(feedback.findViewById(R.id.btnSend).isEnabled());

        content.setText("");
        assertEquals("0/300", count.getText().toString());
        assertFalse(feedback.findViewById(R.id.btnSend).isEnabled());

        // For 301 characters set, the counter shows no more than 300.
        content.setText("字".repeat(301));
        assertEquals("300/300", count.getText().toString());
    }
}
