/*
 * Robolectric tests that open SubjectActivity for a subject seeded through the AppTest helpers.
 * They check the item list, the passed and today counts, the popup menu's actions and the intents
 * the screen starts. A self-made subject keeps its items in the main database. A downloaded
 * course, which these tests create with a third subject argument of 0, reads a SQLite file that
 * courseFile writes into the cache directory. The menu is driven through the private popupMenu
 * field, and next reads and checks the activity each action starts.
 */
package com.dalnolin.jiuxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.dalnolin.jiuxue.activity.AddSubjectItemActivity;
import com.dalnolin.jiuxue.activity.CourseListActivity;
import com.dalnolin.jiuxue.activity.StudyItemActivity;
import com.dalnolin.jiuxue.activity.SubjectActivity;
import com.dalnolin.jiuxue.db.DataObject;
import com.dalnolin.jiuxue.db.MainDatabase;
import com.dalnolin.jiuxue.db.Subject;
import com.dalnolin.jiuxue.view.MessageDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

/** The screen of one subject: its items, today's count, its menu and the way into studying. */
public class SubjectScreenTest extends AppTest {

    @Test
    public void ownSubjectListsItemsCountsAndStartsStudy() {
        Subject own = subject("own", 1, 1, 0);
        // Pass 5 counts as passed, as the downloaded-course test also shows, so apple is the one
        // passed item.
        item("own", "{\"name\":\"apple\"}", 5, 1);
        DataObject pear = item("own", "{\"name\":\"pear\"}", 0, 2);
        item("own", "{\"name\":\"plum\"}", 0, 3);
        // One item studied today. The expected text below follows from it.
        studied("own", "t", 1, new Date());

        SubjectActivity screen = open(own);

        assertNames(screen, "apple", "pear", "plum");
        // 1 passed; today 5 - 1 = 4 to go, capped by the 2 left
        assertEquals("已通过1个，今日待学2个", text(screen, R.id.tvLearnCount));

        screen.findViewById(R.id.btnStart).performClick();
        Intent study = next(screen, StudyItemActivity.class);
        // Start passes -1, so studying begins at the head of the plan's order and not at a chosen
        // item.
        assertEquals(-1L, study.getLongExtra("data_id", 0));
        assertEquals(own, study.getSerializableExtra("subject"));
        ListView list = screen.findViewById(R.id.listview);
        // Tapping a row starts studying at that row's item, here pear at position 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(pear.id, next(screen, StudyItemActivity.class).getLongExtra("data_id", 0));
    }

    @Test
    public void countSaysDoneOnceTodaysShareIsMet() {
        Subject own = subject("own", 1, 1, 0);
        item("own", "{\"name\":\"apple\"}", 5, 1);
        item("own", "{\"name\":\"pear\"}", 0, 2);
        // With five studied today, matching the five of the daily figure in the test above, the
        // text reports the count studied instead of the count still to go.
        studied("own", "t", 5, new Date());

        assertEquals("已通过1个，今日已学5个", text(open(own), R.id.tvLearnCount));
    }

    @Test
    public void menuCompletesDiscardsOrDeletesTheSubject() throws Exception {
        SubjectActivity screen = open(subject("c", 1, 1, 0));
        menu(screen, R.id.complete);
        // Active 2 marks the subject completed, and discard below sets it to 0. Both actions close
        // the screen.
        assertEquals(2, stored("c").active);
        assertTrue(screen.isFinishing());

        screen = open(subject("d", 1, 1, 0));
        menu(screen, R.id.discard);
        assertEquals(0, stored("d").active);
        assertTrue(screen.isFinishing());

        Subject gone = subject("x", 1, 1, 0);
        item("x", "{\"name\":\"apple\"}", 0, 1);
        screen = open(gone);
        menu(screen, R.id.delete);
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        // The delete action only shows a confirmation dialog. Nothing changes until its submit
        // button is pressed.
        assertTrue(stored("x") != null); // nothing is deleted before it is confirmed
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertNull(stored("x"));
        MainDatabase db = mainDb();
        // Deleting the subject also removes its items from the main database.
        assertTrue(db.getDataObjectDao().getAllByObjId("x").isEmpty());
        db.close();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void menuOpensAddItemAndMoreCourses() throws Exception {
        Subject own = subject("own", 1, 1, 0);
        SubjectActivity screen = open(own);
        menu(screen, R.id.add);
        assertEquals(own, next(screen, AddSubjectItemActivity.class).getSerializableExtra("subject"));
        menu(screen, R.id.more);
        next(screen, CourseListActivity.class);
    }

    /** A downloaded course opens from its file, plain or unzipped, and delete removes its files. */
    @Test
    public void downloadedCourseOpensFromItsFileInBothLayouts() throws Exception {
        for (boolean zip : new boolean[] {false, true}) {
            String id = zip ? "zipped" : "plain";
            Subject course = subject(id, 1, 0, 3);
            course.isZip = zip;
            MainDatabase db = mainDb();
            // The flag is written to the stored row as well as to the object passed in the intent,
            // so both sources agree.
            db.getSubjectDao().updateSubject(course);
            db.close();
            File top = new File(app().getCacheDir(), id);
            // A zipped course keeps its database one folder deeper, at cache/id/id, while a plain
            // course is the file cache/id itself. Every item has pass 0.
            courseFile(zip ? new File(top, id) : top, id, 0, 0, 0);

            SubjectActivity screen = open(course);
            assertNames(screen, id + "0", id + "1", id + "2");
            Menu items = popup(screen).getMenu();
            // A downloaded course hides the add and complete actions.
            assertFalse(items.findItem(R.id.add).isVisible());
            assertFalse(items.findItem(R.id.complete).isVisible());

            menu(screen, R.id.delete);
            ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
            assertNull(stored(id));
            // Delete removes the whole cached folder or file and also the Room database file named
            // id.db.
            assertFalse(top.exists());
            assertFalse(app().getDatabasePath(id + ".db").exists());
            assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Items of a downloaded course are studied (pass 5) in the course's own database. */
    @Test
    public void downloadedCourseCountsPassedItemsOfItsOwnDatabase() {
        Subject course = subject("dl", 1, 0, 3);
        courseFile(new File(app().getCacheDir(), "dl"), "dl", 5, 5, 0);

        // Passes 5, 5 and 0 give two passed items and one left to study today.
        assertEquals("已通过2个，今日待学1个", text(open(course), R.id.tvLearnCount));
    }

    private SubjectActivity open(Subject subject) {
        return launch(SubjectActivity.class, new Intent(app(), SubjectActivity.class).putExtra("subject", subject));
    }

    /** A downloaded course file: table data as the course database declares it, version 1. */
    private static void courseFile(File file, String objectId, int... passes) {
        file.getParentFile().mkdirs();
        // The file is written with plain SQLite rather than Room. Its columns match the data table
        // that the screen reads.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS `data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `desc` TEXT, `object_id` TEXT, `pass` INTEGER NOT NULL, `is_delete` INTEGER NOT NULL, `update_time` INTEGER NOT NULL)");
        for (int i = 0; i < passes.length; i++) {
            db.execSQL("INSERT INTO data (name, desc, object_id, pass, is_delete, update_time) VALUES (?, ?, ?, ?, 0, ?)",
                    new Object[] {"n" + i, "{\"name\":\"" + objectId + i + "\"}", objectId, passes[i], 1000L + i});
        }
        db.setVersion(1);
        db.close();
    }

    private static void assertNames(SubjectActivity screen, String... names) {
        ListView list = screen.findViewById(R.id.listview);
        // The shadow lays out the list's children, so getChildAt can return the row views.
        shadowOf(list).populateItems();
        assertEquals(names.length, list.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
    }

    private static PopupMenu popup(SubjectActivity screen) throws Exception {
        // The menu lives in a private field named popupMenu and is reached by reflection without
        // being shown. Renaming that field breaks these tests.
        Field field = SubjectActivity.class.getDeclaredField("popupMenu");
        field.setAccessible(true);
        return (PopupMenu) field.get(screen);
    }

    private static void menu(SubjectActivity screen, int id) throws Exception {
        // performIdentifierAction runs the item's action as if it were chosen from the shown menu.
        popup(screen).getMenu().performIdentifierAction(id, 0);
    }

    private static Intent next(Activity screen, Class<?> type) {
        // The shadow removes each started intent as it returns it, so successive calls see
        // successive launches. When nothing was started, getComponent fails on null.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
