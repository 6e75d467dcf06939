/*
 * Tests the recommended-course rows in ll_looky inside the home list's footer, six of them in the
 * data used here. openHome() agrees to privacy, keeps the update offer away and waits for the
 * rows; each test then clicks a row, its add icon or its like count. Server traffic is read
 * through since(mark), with mark taken from server.requests() before the click, so only requests
 * that follow it count. Rows of subjects already stored lose their add action and open the course
 * instead.
 */
package com.dalnolin.jiuxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnolin.jiuxue.activity.MainActivity;
import com.dalnolin.jiuxue.activity.MyStudyActivity;
import com.dalnolin.jiuxue.activity.SubjectActivity;
import com.dalnolin.jiuxue.db.Subject;
import com.dalnolin.jiuxue.db.SubjectDatabase;
import com.dalnolin.jiuxue.util.PrefUtils;
import com.dalnolin.jiuxue.view.MessageDialog;

import androidx.room.Room;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The home screen's footer of recommended courses (look_list) and what each row offers. */
public class RecommendationsTest extends AppTest {

    @Test
    public void homeListsEveryCatalogueCourse() {
        LinearLayout rows = openHome();
        assertEquals(6, rows.getChildCount());
        View first = rows.getChildAt(0);
        assertEquals("英语·英语四级核心词汇", text(first, R.id.tvTopic));
        assertEquals("四级高频词汇与例句", text(first, R.id.tvDesc));
        assertEquals("1520", text(first, R.id.tvDownload));
        assertEquals("86", text(first, R.id.tvZan));
        assertTrue(text(first, R.id.tvTime).startsWith("更新于"));
        assertTrue(first.findViewById(R.id.ivAdd).isClickable());
    }

    @Test
    public void courseNeedingNewerAppIsRefused() {
        LinearLayout rows = openHome();
        Dialog before = ShadowDialog.getLatestDialog();
        // Row 2 is a course the app version is too low for, so the add click only shows a toast.
        rows.getChildAt(2).findViewById(R.id.ivAdd).performClick();
        assertEquals("应用版本太低，不适用当前课组，可前往关于-检查更新", ShadowToast.getTextOfLatestToast());
        // assertSame against the dialog seen before the click proves that no new dialog opened.
        assertSame(before, ShadowDialog.getLatestDialog()); // no download offered
    }

    @Test
    public void refusedCourseDownloadIsReportedAndStoresNothing() {
        LinearLayout rows = openHome();
        int mark = server.requests().size();
        rows.getChildAt(0).findViewById(R.id.ivAdd).performClick();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("英语四级核心词汇", text(dialog.findViewById(R.id.tvDialogTitle)));
        // The dialog title is the bare course name, without the type shown in the row, and the
        // message gives the file size.
        assertEquals("总文件大小：1.8M", text(dialog.findViewById(R.id.tvMessage)));
        assertEquals("下载", text(dialog.findViewById(R.id.btnSubmit)));
        dialog.findViewById(R.id.btnSubmit).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog cannot be cancelled, so it stays until the download ends one way or
        // the other.
        assertFalse(shadowOf(progress).isCancelable());

        // download_db answers 400 (its parameter travels in the empty body): the download fails
        waitUntil(() -> !progress.isShowing());
        assertEquals("下载失败：HTTP 400 Bad Request", ShadowToast.getTextOfLatestToast());
        assertTrue(since(mark).contains("POST /cx/download_db"));
        assertFalse(since(mark).contains("POST /cx/upload_log"));
        assertNull(stored("subj0001"));
        // After the failure the add icon is clickable again, so the download can be tried again.
        assertTrue(rows.getChildAt(0).findViewById(R.id.ivAdd).isClickable());
    }

    @Test
    public void refusedLikeCanBeRetried() {
        LinearLayout rows = openHome();
        int mark = server.requests().size();
        TextView zan = rows.getChildAt(1).findViewById(R.id.tvZan);
        zan.performClick();
        // The like count is disabled while its request runs and becomes clickable again when the
        // request ends, even though the server refuses it.
        assertFalse(zan.isClickable());
        waitUntil(zan::isClickable);
        assertTrue(since(mark).contains("POST /cx/like_subject"));
        assertEquals("31", zan.getText().toString());
    }

    @Test
    public void storedCourseRowOpensItWhereItIs() {
        // subj0002 is stored together with its course file; subj0004 is stored with second
        // argument 0 and has no file.
        downloaded(subject("subj0002", 1, 0, 800));
        subject("subj0004", 0, 0, 650);
        LinearLayout rows = openHome();
        MainActivity home = (MainActivity) rows.getContext();

        rows.getChildAt(0).performClick(); // not stored: the row does nothing
        assertNull(shadowOf(home).getNextStartedActivity());

        View active = rows.getChildAt(1);
        assertFalse(active.findViewById(R.id.ivAdd).isClickable());
        active.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SubjectActivity.class.getName(), open.getComponent().getClassName());
        // The row hands over the stored Subject, matched here by objectId.
        assertEquals("subj0002", ((Subject) open.getSerializableExtra("subject")).objectId);

        View discarded = rows.getChildAt(3);
        assertFalse(discarded.findViewById(R.id.ivAdd).isClickable());
        discarded.performClick();
        Intent mine = shadowOf(home).getNextStartedActivity();
        assertEquals(MyStudyActivity.class.getName(), mine.getComponent().getClassName());
        // currentItem 1 opens MyStudyActivity on its second tab, the 已放弃 tab.
        assertEquals(1, mine.getIntExtra("currentItem", 0));
    }

    /** Launches the home screen (no update offer in the way) and waits for the footer rows. */
    private LinearLayout openHome() {
        agreePrivacy();
        PrefUtils.put(app(), "ignore_last_version", 2);
        MainActivity home = launch(MainActivity.class);
        ListView list = home.findViewById(R.id.listview);
        // For a footer position HeaderViewListAdapter returns the footer view the activity added,
        // so the rows found here are the ones it fills.
        ListAdapter adapter = list.getAdapter();
        View footer = adapter.getView(adapter.getCount() - 1, null, list);
        LinearLayout rows = footer.findViewById(R.id.ll_looky);
        // The rows are added after launch returns, so the test waits for the first one.
        waitUntil(() -> rows.getChildCount() > 0);
        return rows;
    }

    /** The course file a download leaves in cacheDir (an empty course database). */
    private static void downloaded(Subject subject) {
        // The file is named by the subject's dbName inside cacheDir; asking for a writable
        // database makes Room create it on disk before close().
        File file = new File(app().getCacheDir(), subject.dbName);
        SubjectDatabase db = Room.databaseBuilder(app(), SubjectDatabase.class, file.getPath()).build();
        db.getOpenHelper().getWritableDatabase();
        db.close();
    }
}
