/*
 * Tests the 自建学习 tab of CourseListActivity, which ownTab() finds through the fragment's param_key
 * argument. A subject whose third subject() argument is 0 never shows there, which is how own
 * subjects are kept apart from the downloaded one. With no own subjects the tab shows an empty
 * view that opens CreateSubjectActivity; otherwise it shows a list of them with a footer that does
 * the same. The tab reloads when an Event named after CourseFragment is posted on RxBus, and
 * assertStarted() checks the target class of the next started Intent.
 */
package com.dalnolin.jiuxue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalnolin.jiuxue.activity.CourseListActivity;
import com.dalnolin.jiuxue.activity.CreateSubjectActivity;
import com.dalnolin.jiuxue.activity.SubjectActivity;
import com.dalnolin.jiuxue.course.CourseFragment;
import com.dalnolin.jiuxue.db.Subject;
import com.dalnolin.jiuxue.rxbus.Event;
import com.dalnolin.jiuxue.rxbus.RxBus;
import com.dalnolin.jiuxue.rxbus.RxMob;

import org.junit.Test;

/** The 自建学习 tab of the course list: the subjects the user made. */
public class OwnCoursesTest extends AppTest {

    @Test
    public void emptyTabOffersToCreateOne() {
        // A downloaded subject on its own still leaves the tab empty.
        subject("downloaded", 1, 0, 3);
        CourseListActivity screen = launch(CourseListActivity.class);
        View tab = ownTab(screen).getView();

        View empty = tab.findViewById(R.id.fl_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, ((ListView) tab.findViewById(R.id.listview)).getCount());
        empty.performClick();
        assertStarted(screen, CreateSubjectActivity.class);
    }

    @Test
    public void ownSubjectsListedWithAddFooter() {
        Subject first = subject("mine1", 1, 1, 4);
        subject("mine2", 0, 1, 7);
        subject("downloaded", 1, 0, 3);
        CourseListActivity screen = launch(CourseListActivity.class);
        View tab = ownTab(screen).getView();
        ListView list = tab.findViewById(R.id.listview);
        shadowOf(list).populateItems();

        assertEquals(View.GONE, tab.findViewById(R.id.fl_empty).getVisibility());
        // mine2 is counted although its second argument is 0, so the tab lists own subjects of
        // either state.
        assertEquals(3, list.getCount()); // two rows and the footer
        assertEquals(1, list.getFooterViewsCount());
        View row = list.getChildAt(0);
        assertEquals("type-mine1·name-mine1", ((TextView) row.findViewById(R.id.tvTopic)).getText().toString());
        // 组数 shows the fourth subject() argument, 4 for mine1.
        assertEquals("组数: 4", ((TextView) row.findViewById(R.id.tvZan)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent open = assertStarted(screen, SubjectActivity.class);
        // The Intent carries a Subject equal to the one stored for mine1.
        assertEquals(first, open.getSerializableExtra("subject"));
        // Position 2 is the footer, which follows the two rows.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertStarted(screen, CreateSubjectActivity.class);
    }

    @Test
    public void reloadsOnItsEventWithOneFooter() {
        CourseListActivity screen = launch(CourseListActivity.class);
        View tab = ownTab(screen).getView();
        ListView list = tab.findViewById(R.id.listview);
        // an observer that leaves the bus from inside its own event
        int[] once = {0};
        RxBus.getInstance().register(CourseFragment.class.getSimpleName(), new RxMob.Observer() {
            @Override
            public void onNext(Object o) {
                once[0]++;
                RxBus.getInstance().unregister(CourseFragment.class.getSimpleName(), this);
            }
        });

        subject("new1", 1, 1, 2);
        RxBus.getInstance().post(new Event(CourseFragment.class.getSimpleName()));
        // A count of 2 is the one new row plus the footer.
        waitUntil(() -> list.getCount() == 2);
        assertEquals(View.GONE, tab.findViewById(R.id.fl_empty).getVisibility());

        subject("new2", 1, 1, 2);
        RxBus.getInstance().post(new Event(CourseFragment.class.getSimpleName()));
        waitUntil(() -> list.getCount() == 3);
        // Two reloads still leave a single footer, so a reload does not stack another one.
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(1, once[0]);
    }

    private static CourseFragment ownTab(CourseListActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CourseFragment
                    && "自建学习".equals(fragment.getArguments().getString("param_key"))) {
                return (CourseFragment) fragment;
            }
        }
        throw new AssertionError("no 自建学习 tab");
    }

    private static Intent assertStarted(CourseListActivity screen, Class<?> type) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }
}
