/*
 * Checks MessageDialog's two buttons one at a time. For the submit id and then the cancel id, it
 * builds a dialog whose listeners record into lists, clicks the button, and expects three things:
 * the dialog closed, exactly the matching call, and the clicked view handed to that listener. It
 * then repeats the click on a dialog with no listeners at all.
 */
package com.dalnolin.jiuxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.dalnolin.jiuxue.view.MessageDialog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** MessageDialog's buttons: each closes the dialog and calls only its own listener. */
public class MessageDialogTest extends AppTest {

    @Test
    public void eachButtonDismissesAndCallsOnlyItsOwnListener() {
        Activity activity = launch(Activity.class);
        // Each pass builds a fresh dialog and fresh lists, so calls made for one button cannot
        // leak into the other button's check.
        for (int buttonId : new int[]{R.id.btnSubmit, R.id.btnCancel}) {
            List<String> calls = new ArrayList<>();
            List<View> clicked = new ArrayList<>();
            MessageDialog dialog = new MessageDialog(activity).setTitle("温馨提示").setMessage("m").setPositiveButton("删除");
            // The listeners are assigned straight to the dialog's fields rather than through a
            // setter; each records which side ran and the View it was given.
            dialog.positiveListener = v -> { calls.add("positive"); clicked.add(v); };
            dialog.negativeListener = v -> { calls.add("negative"); clicked.add(v); };
            dialog.show();
            assertEquals("删除", ((Button) dialog.findViewById(R.id.btnSubmit)).getText().toString());

            View button = dialog.findViewById(buttonId);
            button.performClick();
            assertFalse(dialog.isShowing());
            assertEquals(List.of(buttonId == R.id.btnSubmit ? "positive" : "negative"), calls);
            assertEquals(List.of(button), clicked);

            // without listeners a click only closes the dialog
            MessageDialog plain = new MessageDialog(activity);
            plain.show();
            plain.findViewById(buttonId).performClick();
            assertFalse(plain.isShowing());
        }
    }
}
