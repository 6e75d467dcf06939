/*
 * Robolectric tests of the swipe menu on the rows of a self-made subject's list in
 * SubjectActivity. screenWithItems stores three items a, b and c in the main database and opens
 * the screen. swipe then sends a down, move and up sequence of raw touch events to the list, and
 * the tests read each row's horizontal scroll to see whether its menu is open. A row is a
 * ViewGroup whose second child is the menu view, and an open row is scrolled by the full menu
 * width.
 */
package com.dalnolin.jiuxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnolin.jiuxue.activity.AddSubjectItemActivity;
import com.dalnolin.jiuxue.activity.SubjectActivity;
import com.dalnolin.jiuxue.db.DataObject;
import com.dalnolin.jiuxue.db.MainDatabase;
import com.dalnolin.jiuxue.db.Subject;
import com.dalnolin.jiuxue.view.listview.SwipeMenu;
import com.dalnolin.jiuxue.view.listview.SwipeMenuListView;

import org.junit.Test;

import java.util.List;

/** The swipe menu (编辑 / 删除) on the item rows of a self-made subject. */
public class SwipeMenuTest extends AppTest {

    @Test
    public void aSwipeOpensTheRowsMenuAndDeleteRemovesTheItem() {
        SubjectActivity screen = screenWithItems();
        SwipeMenuListView list = screen.findViewById(R.id.listview);
        ViewGroup row = row(list, 1);
        // Child 1 of the row is the menu view, tagged with its SwipeMenu. Its first child is the
        // edit button and its second the delete button.
        ViewGroup menu = (ViewGroup) row.getChildAt(1);
        assertTrue(menu.getTag() instanceof SwipeMenu);
        assertEquals("编辑", ((TextView) menu.getChildAt(0)).getText().toString());
        assertEquals("删除", ((TextView) menu.getChildAt(1)).getText().toString());

        swipe(list, 1, -0.75f * menu.getWidth(), 0);
        // A leftward drag of three quarters of the menu width passes the halfway point, so the row
        // opens fully to the menu width.
        assertEquals(menu.getWidth(), row.getScrollX());

        menu.getChildAt(1).performClick();
        settle();
        MainDatabase db = mainDb();
        List<DataObject> rows = db.getDataObjectDao().getAllByObjId("mine");
        Subject stored = db.getSubjectDao().querySubjectWithObjectId("mine");
        db.close();
        assertEquals(List.of("a", "c"), rows.stream().map(item -> item.name).toList());
        // Deleting b also lowers the subject's totalCount from 3 to 2, and the list adapter drops
        // the row.
        assertEquals(2, stored.totalCount);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void editOpensThatItemInTheEditScreenAndClosesTheRow() {
        SubjectActivity screen = screenWithItems();
        SwipeMenuListView list = screen.findViewById(R.id.listview);
        ViewGroup row = row(list, 2);
        swipe(list, 2, -0.75f * row.getChildAt(1).getWidth(), 0);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();

        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddSubjectItemActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen receives isEdit, the item itself and the subject it belongs to.
        assertTrue(edit.getBooleanExtra("isEdit", false));
        assertEquals("c", ((DataObject) edit.getSerializableExtra("dataObject")).name);
        assertEquals("mine", ((Subject) edit.getSerializableExtra("subject")).objectId);
        // After the edit button is pressed the row closes and returns to a scroll of 0.
        assertEquals(0, row.getScrollX());
    }

    @Test
    public void onlyALongEnoughSidewaysSwipeOpensAndOneRowAtATime() {
        SubjectActivity screen = screenWithItems();
        SwipeMenuListView list = screen.findViewById(R.id.listview);
        int menuWidth = row(list, 0).getChildAt(1).getWidth();

        // under half the menu snaps back; a mostly vertical drag is the list's
        swipe(list, 0, -0.3f * menuWidth, 0);
        // A drag of 0.3 times the menu width is under half, so the row springs back.
        assertEquals(0, row(list, 0).getScrollX());
        // Here the vertical movement is far larger than the horizontal 20 pixels, so the gesture
        // is left to the list and the row stays closed.
        swipe(list, 0, -20, 0.75f * menuWidth);
        assertEquals(0, row(list, 0).getScrollX());

        // opening another row closes the open one
        swipe(list, 0, -0.75f * menuWidth, 0);
        swipe(list, 1, -0.75f * menuWidth, 0);
        assertEquals(0, row(list, 0).getScrollX());
        // Only one row is open at a time. Opening row 1 has closed row 0.
        assertEquals(menuWidth, row(list, 1).getScrollX());

        // a listener returning true keeps the row open
        list.setOnMenuItemClickListener((position, menu, index) -> true);
        ((ViewGroup) row(list, 1).getChildAt(1)).getChildAt(0).performClick();
        assertEquals(menuWidth, row(list, 1).getScrollX());
    }

    private SubjectActivity screenWithItems() {
        Subject subject = subject("mine", 1, 1, 3);
        for (String name : new String[]{"a", "b", "c"}) {
            DataObject item = new DataObject();
            item.objectId = "mine";
            item.name = name;
            item.desc = "{\"name\":\"" + name + "\"}";
            // Every item gets the same fixed time. Its id is taken from addDataObject, which the
            // edit test relies on.
            item.updateTime = new java.util.Date(1000);
            MainDatabase db = mainDb();
            item.id = db.getDataObjectDao().addDataObject(item);
            db.close();
        }
        SubjectActivity screen = launch(SubjectActivity.class, new Intent(app(), SubjectActivity.class).putExtra("subject", subject));
        // All three rows must be laid out as children, because row and swipe reach them by child
        // index.
        assertEquals(3, ((SwipeMenuListView) screen.findViewById(R.id.listview)).getChildCount());
        return screen;
    }

    private static ViewGroup row(SwipeMenuListView list, int position) {
        // getChildAt counts only visible children, so the list position is shifted by the first
        // visible position.
        return (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A finger put on the row's right part, moved by dx, dy in one step and lifted. */
    private static void swipe(SwipeMenuListView list, int position, float dx, float dy) {
        View row = row(list, position);
        // The touch starts at 80 percent of the list's width, on the right part of the row, at the
        // row's vertical middle.
        float x = list.getWidth() * 0.8f;
        float y = row.getTop() + row.getHeight() / 2f;
        // All three events share one down time, which makes them a single gesture.
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        touch(list, down, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(list, down, MotionEvent.ACTION_UP, x + dx, y + dy);
        settle();
    }

    private static void touch(View list, long downTime, int action, float x, float y) {
        // The event has no meta state. It is recycled after dispatch because MotionEvent objects
        // come from a pool.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }
}
