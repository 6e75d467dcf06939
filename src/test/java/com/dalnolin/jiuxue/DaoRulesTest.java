/*
 * Exercises the DAO queries the screens depend on. Rows are seeded through AppTest helpers and
 * read back through mainDb(), which each test closes itself. Subject lists are compared as sorted
 * id strings through ids(), so order within a list does not matter. The study-order check runs
 * once on the main database and once on a per-subject database that the test creates by hand
 * before DatabaseManager opens it.
 */
package com.dalnolin.jiuxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.dalnolin.jiuxue.db.BaseDatabase;
import com.dalnolin.jiuxue.db.DataObject;
import com.dalnolin.jiuxue.db.DataObjectDao;
import com.dalnolin.jiuxue.db.DatabaseManager;
import com.dalnolin.jiuxue.db.MainDatabase;
import com.dalnolin.jiuxue.db.StudyData;
import com.dalnolin.jiuxue.db.StudyDataDao;
import com.dalnolin.jiuxue.db.Subject;
import com.dalnolin.jiuxue.db.SubjectDao;
import com.dalnolin.jiuxue.util.DateUtils;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/** The query rules the screens rest on. */
public class DaoRulesTest extends AppTest {

    @Test
    public void subjectsByStateOwnershipAndKey() {
        // The subjects differ in the second argument, which the queries read as the study state (1
        // studying, 0 dropped, 2 done), and in the third, which marks own subjects.
        subject("study", 1, 0, 1);
        subject("drop", 0, 1, 1);
        subject("done", 2, 0, 1);
        subject("mine", 1, 1, 1);
        MainDatabase db = mainDb();
        SubjectDao dao = db.getSubjectDao();
        assertEquals("[mine, study]", ids(dao.getAllForStudy()));
        assertEquals("[drop]", ids(dao.getAllForDiscard()));
        assertEquals("[done]", ids(dao.getAllForComplete()));
        assertEquals("[drop, mine]", ids(dao.getMySubject()));

        Subject again = new Subject();
        again.objectId = "study";
        again.name = "other";
        again.type = "t";
        again.dbName = "study";
        // A second subject with an existing objectId is refused: the insert returns -1 and the
        // first row keeps its name.
        assertEquals(-1, dao.insertSubject(again));
        assertEquals("name-study", dao.querySubjectWithObjectId("study").name);

        // State 2 moves the subject from the study list to the completed one; deleting by objectId
        // removes it from every list.
        dao.activeSubject("study", 2);
        assertEquals("[mine]", ids(dao.getAllForStudy()));
        assertEquals("[done, study]", ids(dao.getAllForComplete()));
        dao.deleteData("drop");
        assertNull(dao.hasSubject("drop"));
        assertEquals("[mine]", ids(dao.getMySubject()));
        db.close();
    }

    /** findTodayData as the app calls it: [start of today, start of tomorrow), one subject. */
    @Test
    public void todaysRecordBounds() {
        long now = System.currentTimeMillis();
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(now);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long start = midnight.getTimeInMillis();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        long next = midnight.getTimeInMillis();
        // There are four records. One sits exactly at midnight and is found, because the start is
        // inclusive. One sits a millisecond before and one at the next midnight, and neither is
        // found, because the end is exclusive. The last is now, for another subject, so a lookup
        // by objectId must not pick up a neighbour.
        studied("first", "t", 1, new Date(start));
        studied("edges", "t", 1, new Date(start - 1));
        studied("edges", "t", 1, new Date(next));
        studied("other", "t", 1, new Date(now));

        MainDatabase db = mainDb();
        StudyDataDao dao = db.getStudyDataDao();
        Date from = DateUtils.startOfDay(now);
        Date to = DateUtils.nextDayStart(now);
        StudyData found = dao.findTodayData(from, to, "first");
        StudyData edge = dao.findTodayData(from, to, "edges");
        StudyData other = dao.findTodayData(from, to, "other");
        db.close();
        assertNotNull("a record at the start of today", found);
        assertNull("records just before today and at tomorrow's start", edge);
        assertEquals("other", other.tobjId);
    }

    /** Items to study: lowest pass first, then the latest change first; deleted ones left out. */
    @Test
    public void itemsOrderedByPassThenNewestInBothDatabases() {
        MainDatabase main = mainDb();
        assertStudyOrder(main.getDataObjectDao());
        main.close();

        Subject course = subject("course", 1, 0, 0);
        File file = new File(app().getCacheDir(), "course");
        SQLiteDatabase raw = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The table mirrors the data columns the DAO reads and the version is set to 1 before
        // DatabaseManager opens the file as this subject's database.
        raw.execSQL("CREATE TABLE IF NOT EXISTS `data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `desc` TEXT, `object_id` TEXT, `pass` INTEGER NOT NULL, `is_delete` INTEGER NOT NULL, `update_time` INTEGER NOT NULL)");
        raw.setVersion(1);
        raw.close();
        BaseDatabase courseDb = DatabaseManager.getInstance(app()).getSubjectDatabase(course);
        assertStudyOrder(courseDb.getDataObjectDao());
        courseDb.close();
    }

    /** Loads of one row are one item, in a list as in a set; an object of another kind is not. */
    @Test
    public void loadedItemsAreEqualByTheirRow() {
        // item() inserts a row and returns it, and each later load gives a separate object. A set
        // of size one shows that equals and hashCode follow the row, not the instance.
        DataObject item = item("o", "{}", 0, 1000);
        MainDatabase db = mainDb();
        DataObject first = db.getDataObjectDao().getAllByObjId("o").get(0);
        DataObject second = db.getDataObjectDao().getAllByObjId("o").get(0);
        db.close();
        assertEquals(1, new HashSet<>(Arrays.asList(item, first, second)).size());
        assertFalse(first.equals("o"));
    }

    /**
     * Six rows go in, and the deleted row and the row under another objectId must be left out. The
     * rest sort by pass ascending, then by update time descending, so both pass-0 rows come first,
     * each pair newest first.
     */
    private static void assertStudyOrder(DataObjectDao dao) {
        add(dao, "o", "p3-old", 3, 100, 0);
        add(dao, "o", "p0-old", 0, 100, 0);
        add(dao, "o", "p0-new", 0, 300, 0);
        add(dao, "o", "p3-new", 3, 200, 0);
        add(dao, "o", "p0-deleted", 0, 400, 1);
        add(dao, "x", "p0-other", 0, 500, 0);
        List<String> names = new ArrayList<>();
        for (DataObject item : dao.getAllByObjIdWithPassAndDate("o")) {
            names.add(item.name);
        }
        assertEquals("[p0-new, p0-old, p3-new, p3-old]", names.toString());
    }

    private static void add(DataObjectDao dao, String objectId, String name, int pass, long time, int deleted) {
        DataObject item = new DataObject();
        item.objectId = objectId;
        item.name = name;
        item.pass = pass;
        item.isDelete = deleted;
        item.updateTime = new Date(time);
        dao.addDataObject(item);
    }

    /**
     * Sorting makes the string independent of the order the query returns.
     */
    private static String ids(List<Subject> subjects) {
        List<String> ids = new ArrayList<>();
        for (Subject subject : subjects) {
            ids.add(subject.objectId);
        }
        Collections.sort(ids);
        return ids.toString();
    }
}
