/*
 * Collects a type, name and description for a new subject, stores it in the main database and then
 * opens it. All three fields report edits to afterTextChanged, which disables the submit button
 * when the edited field is emptied and enables it once all three hold text. onClick builds a
 * Subject with a generated id and inserts it through the DAO. Only when the insert returns a row
 * id other than -1 does it post refresh events, open SubjectActivity with the subject and finish.
 */
package com.dalnolin.jiuxue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalnolin.jiuxue.R;
import com.dalnolin.jiuxue.course.CourseFragment;
import com.dalnolin.jiuxue.db.MainDatabase;
import com.dalnolin.jiuxue.db.Subject;
import com.dalnolin.jiuxue.db.DatabaseManager;
import com.dalnolin.jiuxue.rxbus.Event;
import com.dalnolin.jiuxue.rxbus.RxBus;

import java.util.UUID;

/**
 * 创建学习组
 */
public class CreateSubjectActivity extends BaseActivity implements TextWatcher {

    private EditText typeEdit;
    private EditText nameEdit;
    private EditText descEdit;
    private Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("创建学习组");

        typeEdit = findViewById(R.id.etType);
        nameEdit = findViewById(R.id.etName);
        descEdit = findViewById(R.id.etDesc);
        submitButton = findViewById(R.id.btnSubmit);

        // The three fields share this activity as their TextWatcher, so afterTextChanged cannot
        // tell which field changed and rechecks all of them.
        typeEdit.addTextChangedListener(this);
        nameEdit.addTextChangedListener(this);
        descEdit.addTextChangedListener(this);
        // Passing this as a click listener compiles only because BaseActivity implements
        // View.OnClickListener; onClick below calls its handler first.
        submitButton.setOnClickListener(this);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_create_subject;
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
            submitButton.setEnabled(false);
        } else {
            // An early return leaves the button's current state untouched while any other field is
            // still empty.
            if (TextUtils.isEmpty(typeEdit.getText().toString())) return;
            if (TextUtils.isEmpty(nameEdit.getText().toString())) return;
            if (TextUtils.isEmpty(descEdit.getText().toString())) return;
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnSubmit) {
            // Disabled before the insert so a second tap cannot add a duplicate subject; it is not
            // re-enabled here if the insert returns -1.
            submitButton.setEnabled(false);
            String type = typeEdit.getText().toString().trim();
            String name = nameEdit.getText().toString().trim();
            String desc = descEdit.getText().toString().trim();
            Subject subject = new Subject();
            subject.desc = desc;
            subject.name = name;
            subject.type = type;
            // The 36-character UUID string minus its four hyphens gives a 32-character hex id.
            subject.objectId = UUID.randomUUID().toString().replace("-", "");
            subject.myCreate = 1;
            subject.dbName = "main";
            MainDatabase db = DatabaseManager.getInstance(this).getMainDatabase();
            // A result of -1 skips the block below, so on that path the screen stays open and no
            // event is posted.
            long rowId = db.getSubjectDao().insertSubject(subject);
            db.close();
            if (rowId != -1) {
                // Events are tagged with simple class names, so listeners match on those strings.
                RxBus.getInstance().post(new Event(MainActivity.class.getSimpleName()));
                RxBus.getInstance().post(new Event(CourseFragment.class.getSimpleName()));
                Intent intent = new Intent(this, SubjectActivity.class);
                // putExtra accepts the Subject object only as a Serializable or Parcelable.
                intent.putExtra("subject", subject);
                startActivity(intent);
                finish();
            }
        }
    }
}
