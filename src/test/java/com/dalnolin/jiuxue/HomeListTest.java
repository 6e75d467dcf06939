/*
 * Seeds subjects, items and today's study record, launches MainActivity, and reads the home list's
 * rows, its motto and the empty prompt. The list has a header and a footer, so the first subject
 * row is child 1. Row texts are read through AppTest's text() and compared with the counts the
 * seeded data should give.
 */
package com.dalnolin.jiuxue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnolin.jiuxue.activity.CourseListActivity;
import com.dalnolin.jiuxue.activity.MainActivity;
import com.dalnolin.jiuxue.activity.SubjectActivity;
import com.dalnolin.jiuxue.db.Subject;
import com.dalnolin.jiuxue.util.Mottos;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

/** The home list of the subjects being studied. */
public class HomeListTest extends AppTest {

    @Test
    public void listsSubjectsBeingStudiedAndOpensOne() {
        agreePrivacy();
        // Only s1 is in study state 1, so only it is listed; s0 and s2 check that other states are
        // left out.
        Subject studied = subject("s1", 1, 1, 10);
        subject("s0", 0, 1, 10);
        subject("s2", 2, 1, 10);
        for (int i = 0; i < 3; i++) {
            item("s1", "{\"name\":\"n" + i + "\"}", 5, 1000 + i);
        }
        // There are three items at pass 5 and one at pass 2, and the row reports three passed, so
        // the pass-2 item is not counted.
        item("s1", "{\"name\":\"x\"}", 2, 2000);
        studied("s1", "t", 2, new Date());

        MainActivity home = launch(MainActivity.class);
        ListView list = home.findViewById(R.id.listview);
        shadowOf(list).populateItems();

        assertEquals(3, list.getCount()); // header, one row, footer
        View row = list.getChildAt(1);
        assertEquals("type-s1·name-s1·desc-s1", text(row, R.id.typeTv));
        assertEquals("已通过：3", text(row, R.id.learnedCountTv));
        assertEquals("今日待学：3", text(row, R.id.todayToLearnCountTv));
        assertEquals("预计完成：2天后", text(row, R.id.toLearnDayTv));
        TextView motto = home.findViewById(R.id.tvEncourage);
        assertEquals(View.VISIBLE, motto.getVisibility());
        // The motto is picked by weekday: DAY_OF_WEEK runs 1 to 7 from Sunday, so Sunday takes
        // index 0.
        assertEquals(Mottos.mottos[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1], motto.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.ll_empty).getVisibility());

        // Position 1 is the first row after the header; the started screen receives that same
        // subject as its extra.
        list.performItemClick(row, 1, 1);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SubjectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(studied, next.getSerializableExtra("subject"));
    }

    @Test
    public void emptyListPromptOpensCourseList() {
        agreePrivacy();
        subject("gone", 0, 1, 3);
        MainActivity home = launch(MainActivity.class);

        View empty = home.findViewById(R.id.ll_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tvEncourage).getVisibility());
        empty.performClick();
        assertEquals(CourseListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Today's share and the days left are both capped by what is still to learn. */
    @Test
    public void rowCountsCappedByWhatIsLeft() {
        agreePrivacy();
        // Subject a has 2 left and nothing studied today, so the row shows 2 for today and one day
        // to go. Subject b has 5 studied today, so its row shows that count instead, and its 2
        // left still finish in one day.
        subject("a", 1, 1, 12); // 10 passed, 2 left, nothing studied today
        subject("b", 1, 1, 4); // 2 passed, 2 left, 5 studied today
        for (int i = 0; i < 10; i++) {
            item("a", "{}", 5, i);
        }
        item("b", "{}", 5, 1);
        item("b", "{}", 5, 2);
        studied("b", "t", 5, new Date());

        MainActivity home = launch(MainActivity.class);
        ListView list = home.findViewById(R.id.listview);
        shadowOf(list).populateItems();

        View a = list.getChildAt(1);
        assertEquals("今日待学：2", text(a, R.id.todayToLearnCountTv));
        assertEquals("预计完成：1天后", text(a, R.id.toLearnDayTv));
        View b = list.getChildAt(2);
        assertEquals("今日已学：5", text(b, R.id.todayToLearnCountTv));
        assertEquals("预计完成：1天后", text(b, R.id.toLearnDayTv));
    }
}
