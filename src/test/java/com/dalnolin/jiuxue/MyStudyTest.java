/*
 * Drives the 我的学习 screen against the subjects seeded by subjects(), one subject per tab. The tab
 * each row lands in ties the second subject() argument to the state: 1 studying, 0 discarded, 2
 * completed. list() finds a tab's fragment by its param_key argument and lays out its rows, and
 * onlyRow() and swipeAction() then read or click those rows. The swipe tests check both the stored
 * active value and the row counts, waiting wherever a tab refreshes later.
 */
package com.dalnolin.jiuxue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalnolin.jiuxue.activity.MyStudyActivity;
import com.dalnolin.jiuxue.activity.SubjectActivity;
import com.dalnolin.jiuxue.course.MyStudyFragment;
import com.dalnolin.jiuxue.db.DataObject;
import com.dalnolin.jiuxue.db.MainDatabase;
import com.dalnolin.jiuxue.db.Subject;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.lang.reflect.Field;

/** 我的学习: the subjects being studied, discarded and completed, and the swipe actions between them. */
public class MyStudyTest extends AppTest {
    /**
     * Item content shared by every seeded item; it only needs a name field.
     */
    private static final String NAMED = "{\"name\":\"word\"}";

    @Test
    public void tabsListSubjectsByStateAndExtraPicksTab() {
        subjects();
        MyStudyActivity screen = launch(MyStudyActivity.class);
        // Without the currentItem extra the pager opens on the first tab.
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem());
        TabLayout tabs = screen.findViewById(R.id.tablayout);
        assertEquals("正在学习", tabs.getTabAt(0).getText().toString());
        assertEquals("已放弃", tabs.getTabAt(1).getText().toString());
        assertEquals("已完成", tabs.getTabAt(2).getText().toString());

        screen = launch(MyStudyActivity.class, new Intent(app(), MyStudyActivity.class).putExtra("currentItem", 1));
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(1, ((TabLayout) screen.findViewById(R.id.tablayout)).getSelectedTabPosition());

        View studying = onlyRow(list(screen, "正在学习"), "study");
        assertEquals("type-study·name-study·desc-study", text(studying, R.id.typeTv));
        assertEquals("已通过：1", text(studying, R.id.learnedCountTv));
        View dropped = onlyRow(list(screen, "已放弃"), "drop");
        assertEquals("已学：1", text(dropped, R.id.learnedCountTv));
        // 待学 is 3 for a subject seeded with 4 and one learned: 4 − 1 = 3.
        assertEquals("待学：3", text(dropped, R.id.todayToLearnCountTv));
        View done = onlyRow(list(screen, "已完成"), "done");
        assertEquals("已学：2", text(done, R.id.learnedCountTv));
    }

    @Test
    public void swipeActionsDiscardContinueAndRestart() {
        subjects();
        MyStudyActivity screen = launch(MyStudyActivity.class, new Intent(app(), MyStudyActivity.class).putExtra("currentItem", 1));
        ListView studying = list(screen, "正在学习");
        ListView dropped = list(screen, "已放弃");

        swipeAction(studying, "study"); // 放弃
        assertEquals(0, stored("study").active);
        // The studying tab is already empty here, while the discarded tab is checked only through
        // waitUntil because its reload lands later.
        assertEquals(0, studying.getCount());
        waitUntil(() -> dropped.getCount() == 2);

        swipeAction(dropped, "drop"); // 继续
        assertEquals(1, stored("drop").active);
        waitUntil(() -> studying.getCount() == 1);

        // On the completed tab the single swipe action restarts the subject: it becomes active
        // again and every one of its items goes back to pass 0.
        swipeAction(list(screen, "已完成"), "done"); // 重学
        assertEquals(1, stored("done").active);
        MainDatabase db = mainDb();
        for (DataObject item : db.getDataObjectDao().getAllByObjId("done")) {
            assertEquals(0, item.pass);
        }
        // The database handle from mainDb() was opened by the test, so the test closes it.
        db.close();
        waitUntil(() -> studying.getCount() == 2);
    }

    /** A subject completed from its screen shows up in the open 已完成 tab. */
    @Test
    public void completedTabReloadsWhenASubjectIsCompleted() throws Exception {
        subjects();
        MyStudyActivity screen = launch(MyStudyActivity.class, new Intent(app(), MyStudyActivity.class).putExtra("currentItem", 1));
        ListView studying = list(screen, "正在学习");
        ListView done = list(screen, "已完成");
        // Clicking the row only records a started Intent; the test then launches SubjectActivity
        // from that Intent itself.
        studying.performItemClick(studying.getChildAt(0), 0, 0);
        SubjectActivity subject = launch(SubjectActivity.class, shadowOf(screen).getNextStartedActivity());
        // popupMenu is private, so reflection is used to fire its complete item without showing
        // the menu.
        Field field = SubjectActivity.class.getDeclaredField("popupMenu");
        field.setAccessible(true);
        ((PopupMenu) field.get(subject)).getMenu().performIdentifierAction(R.id.complete, 0);

        waitUntil(() -> studying.getCount() == 0);
        // settle() gives the completed tab's own reload time to land after the studying tab
        // empties; the tab then holds the seeded done subject plus the one just completed.
        settle();
        assertEquals("已完成 tab after the 已完成 event", 2, done.getCount());
    }

    /** One subject per state, each of 4 items (the done one of 2) with some passed. */
    private static void subjects() {
        subject("study", 1, 1, 4);
        item("study", NAMED, 5, 1);
        subject("drop", 0, 1, 4);
        item("drop", NAMED, 5, 1);
        subject("done", 2, 1, 2);
        item("done", NAMED, 5, 1);
        item("done", NAMED, 5, 2);
    }

    private static ListView list(MyStudyActivity screen, String status) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Tabs are told apart by the param_key argument of each MyStudyFragment, which holds
            // the tab title.
            if (fragment instanceof MyStudyFragment && status.equals(fragment.getArguments().getString("param_key"))) {
                ListView list = fragment.getView().findViewById(R.id.listview);
                // populateItems lays out the rows so getChildAt returns row views; without it the
                // ListView has no children under Robolectric.
                shadowOf(list).populateItems();
                return list;
            }
        }
        throw new AssertionError("no tab " + status);
    }

    private static View onlyRow(ListView list, String objectId) {
        // The row view at position 0 is returned only after both the count and the Subject at that
        // position are checked.
        assertEquals(1, list.getCount());
        assertEquals(objectId, ((Subject) list.getItemAtPosition(0)).objectId);
        return list.getChildAt(0);
    }

    /** Clicks the one item of the swipe menu of the subject's row. */
    private static void swipeAction(ListView list, String objectId) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++) {
            if (objectId.equals(((Subject) list.getItemAtPosition(i)).objectId)) {
                // Child i is taken for position i, which holds while the laid-out rows start at
                // position 0.
                ViewGroup row = (ViewGroup) list.getChildAt(i);
                ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + objectId);
    }
}
