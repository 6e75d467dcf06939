/*
 * Fills the create-subject form and checks what its submit button does and when it is enabled. The
 * first test reads the stored row back through the subject DAO after the click. It expects the
 * type trimmed, the subject active and held in the main database, and the next screen started with
 * that same subject before the form finishes. The second test edits the three fields in turn to
 * show that the button depends on all three together, not on the last field touched.
 */
package com.dalnolin.jiuxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.dalnolin.jiuxue.activity.CreateSubjectActivity;
import com.dalnolin.jiuxue.activity.SubjectActivity;
import com.dalnolin.jiuxue.db.MainDatabase;
import com.dalnolin.jiuxue.db.Subject;

import org.junit.Test;

import java.util.List;

/** Making an own study group. */
public class CreateSubjectTest extends AppTest {

    @Test
    public void submitStoresOwnSubjectAndOpensIt() {
        CreateSubjectActivity form = launch(CreateSubjectActivity.class);
        // The spaces around the type let the stored value show that it was trimmed.
        fill(form, R.id.etType, " 英语 ");
        fill(form, R.id.etName, "单词");
        fill(form, R.id.etDesc, "四级");

        form.findViewById(R.id.btnSubmit).performClick();

        MainDatabase db = mainDb();
        // getMySubject lists own subjects, so a single row shows that the click stored exactly
        // one.
        List<Subject> own = db.getSubjectDao().getMySubject();
        db.close();
        assertEquals(1, own.size());
        Subject stored = own.get(0);
        assertEquals("英语", stored.type);
        assertEquals("单词", stored.name);
        assertEquals("四级", stored.desc);
        assertEquals("main", stored.dbName);
        assertEquals(1, stored.active);
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(SubjectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(stored, next.getSerializableExtra("subject"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void submitEnabledOnlyWhileAllThreeHoldText() {
        CreateSubjectActivity form = launch(CreateSubjectActivity.class);
        Button submit = form.findViewById(R.id.btnSubmit);
        assertFalse(submit.isEnabled());
        fill(form, R.id.etDesc, "d");
        fill(form, R.id.etName, "n");
        assertFalse(submit.isEnabled());
        fill(form, R.id.etType, "t");
        assertTrue(submit.isEnabled());
        fill(form, R.id.etName, "");
        assertFalse(submit.isEnabled());
        fill(form, R.id.etType, "t2"); // another field's edit does not enable it while one is empty
        assertFalse(submit.isEnabled());
        fill(form, R.id.etName, "n");
        assertTrue(submit.isEnabled());
    }

    private static void fill(CreateSubjectActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }
}
