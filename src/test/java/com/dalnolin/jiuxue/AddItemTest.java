/*
 * Drives AddSubjectItemActivity under Robolectric for a self-made subject. Each test launches the
 * screen with a Subject in the intent, builds rows through the add icons' popup, and supplies
 * photos by answering camera or gallery requests with bytes served through the content resolver.
 * It then checks what saving wrote: the DataObject rows for the subject id, whose desc is parsed
 * with Gson into a CSubject tree; the subject's totalCount; and the photo files in a folder named
 * after the subject id under the app's files directory. The helpers read the activity's private
 * popupWindow field by reflection, so they act on the popup opened last.
 */
package com.dalnolin.jiuxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalnolin.jiuxue.activity.AddSubjectItemActivity;
import com.dalnolin.jiuxue.base.CSubject;
import com.dalnolin.jiuxue.db.DataObject;
import com.dalnolin.jiuxue.db.MainDatabase;
import com.dalnolin.jiuxue.db.Subject;
import com.dalnolin.jiuxue.view.MessageDialog;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

/** Adding and editing an item of a self-made subject: its rows, photos, saving and leaving. */
public class AddItemTest extends AppTest {

    @Test
    public void itemWithSubTitleContentAndPhotosIsSavedAsItsTree() throws Exception {
        // The arguments are objectId, active, myCreate and totalCount, so this is a self-made
        // subject that already counts 3 items.
        Subject subject = subject("mine", 1, 1, 3);
        AddSubjectItemActivity screen = launch(AddSubjectItemActivity.class, intent(subject));
        View save = screen.findViewById(R.id.btnSave);
        // Save stays disabled until the title has text.
        assertFalse(save.isEnabled());
        ((EditText) screen.findViewById(R.id.etTitle)).setText("Fruit");
        assertTrue(save.isEnabled());

        LinearLayout content = screen.findViewById(R.id.llContent);
        View add = screen.findViewById(R.id.ivAddSub);
        // llContent starts with one child, so the first added row is child 1 and the second is
        // child 2.
        choose(screen, add, R.id.tvSubTitle);
        rowText(content.getChildAt(1)).setText("Apple");
        choose(screen, add, R.id.tvContent);
        rowText(content.getChildAt(2)).setText("red");

        // a photo from the camera, and one picked in a gallery app
        takePhoto(screen, add, png());
        pickPhoto(screen, add, png());
        // One starting child plus a sub-title, a content row and two photos makes 5.
        assertEquals(5, content.getChildCount());

        save.performClick();
        // Saving may finish on a background thread, so the test runs the looper until the screen
        // is finishing.
        waitUntil(screen::isFinishing);

        List<DataObject> rows = savedItems("mine");
        assertEquals(1, rows.size());
        // The 3 items before plus the one saved item make 4.
        assertEquals(4, stored("mine").totalCount);
        CSubject tree = new Gson().fromJson(rows.get(0).desc, CSubject.class);
        assertEquals("Fruit", tree.name);
        // Rows added from the title's add icon become siblings in the tree, so the content row is
        // subs[1], not a child of Apple.
        assertEquals(4, tree.subs.size());
        assertEquals("Apple", tree.subs.get(0).name);
        assertEquals("red", tree.subs.get(1).content);
        for (CSubject image : tree.subs.subList(2, 4)) {
            assertEquals(CSubject.MediaType.IMAGE.value, image.btype);
            // Each photo is written into the subject's folder as a non-empty file.
            assertTrue(new File(new File(app().getFilesDir(), "mine"), image.filename).length() > 0);
        }
        // Two photos with identical bytes still get different file names.
        assertFalse(tree.subs.get(2).filename.equals(tree.subs.get(3).filename));
    }

    @Test
    public void editingReloadsTheTreeAndSavesOverTheSameItem() throws Exception {
        Subject subject = subject("mine", 1, 1, 3);
        File dir = new File(app().getFilesDir(), "mine");
        dir.mkdirs();
        // The 40x30 PNG is written under the name that the stored tree uses for its photo.
        Files.write(new File(dir, "p.jpg").toPath(), png());
        // The stored tree holds Apple with a content row inside it, followed by a photo entry for
        // p.jpg, with pass 2 and time 1000 ms.
        DataObject item = item("mine", "{\"name\":\"Fruit\",\"subs\":[{\"name\":\"Apple\",\"subs\":[{\"content\":\"red\"}]},"
                + "{\"btype\":1,\"filename\":\"p.jpg\"}]}", 2, 1000);

        // The isEdit and dataObject extras open this stored item for editing instead of adding a
        // new one.
        Intent intent = intent(subject).putExtra("isEdit", true).putExtra("dataObject", item);
        AddSubjectItemActivity screen = launch(AddSubjectItemActivity.class, intent);
        // In edit mode the screen shows a different heading and a cancel button.
        assertEquals("编辑词组", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Fruit", ((EditText) screen.findViewById(R.id.etTitle)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnEditCancel).getVisibility());

        LinearLayout content = screen.findViewById(R.id.llContent);
        ViewGroup apple = (ViewGroup) content.getChildAt(1);
        assertEquals("Apple", rowText(apple).getText().toString());
        // Child 1 of Apple's container holds the nested content row, whose first child is its
        // EditText.
        assertEquals("red", ((EditText) ((ViewGroup) apple.getChildAt(1)).getChildAt(0)).getText().toString());
        assertEquals("the photo after Apple is reloaded at the top level, not inside Apple", 3, content.getChildCount());
        ImageView image = (ImageView) ((FrameLayout) content.getChildAt(2)).getChildAt(0);
        // 40 is the width of the PNG from png(), showing that the stored file was decoded into the
        // row.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        screen.findViewById(R.id.btnSave).performClick();
        waitUntil(screen::isFinishing);
        List<DataObject> rows = savedItems("mine");
        assertEquals(1, rows.size());
        // The same id means the stored row was updated rather than a second row inserted.
        assertEquals(item.id, rows.get(0).id);
        // Editing adds no item, so totalCount stays 3.
        assertEquals(3, stored("mine").totalCount);
        CSubject tree = new Gson().fromJson(rows.get(0).desc, CSubject.class);
        assertEquals("Apple", tree.subs.get(0).name);
        assertEquals("red", tree.subs.get(0).subs.get(0).content);
        assertEquals(CSubject.MediaType.IMAGE.value, tree.subs.get(1).btype);
    }

    /** A title with a slash still names a saved photo file; photos that cannot be read are left out. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosSaveUnderAnyTitleAndUnreadableOnesAreLeftOut() throws Exception {
        Subject subject = subject("mine", 1, 1, 3);
        // The stored tree holds one photo entry whose file, gone.jpg, is never written.
        DataObject item = item("mine", "{\"name\":\"1/2\",\"subs\":[{\"btype\":1,\"filename\":\"gone.jpg\"}]}", 0, 1000);
        Intent intent = intent(subject).putExtra("isEdit", true).putExtra("dataObject", item);
        AddSubjectItemActivity screen = launch(AddSubjectItemActivity.class, intent);
        View add = screen.findViewById(R.id.ivAddSub);
        // The camera returns bytes that are not an image.
        takePhoto(screen, add, "no image".getBytes());
        pickPhoto(screen, add, png());

        screen.findViewById(R.id.btnSave).performClick();
        waitUntil(screen::isFinishing);
        CSubject tree = new Gson().fromJson(savedItems("mine").get(0).desc, CSubject.class);
        // The missing stored photo and the unreadable shot keep their entries but with no file
        // name; only the picked PNG, at index 2, names a written file.
        assertEquals(3, tree.subs.size());
        assertNull(tree.subs.get(0).filename);
        assertNull(tree.subs.get(1).filename);
        assertTrue(new File(new File(app().getFilesDir(), "mine"), tree.subs.get(2).filename).length() > 0);
    }

    @Test
    public void rowsNeedATitleAboveThemAndNestTwoLevelsDeep() {
        AddSubjectItemActivity screen = launch(AddSubjectItemActivity.class, intent(subject("mine", 1, 1, 0)));
        LinearLayout content = screen.findViewById(R.id.llContent);
        View add = screen.findViewById(R.id.ivAddSub);
        // Without a title, adding a row only shows a toast; llContent keeps its single starting
        // child.
        choose(screen, add, R.id.tvContent);
        assertEquals("标题待输入~", ShadowToast.getTextOfLatestToast());
        assertEquals(1, content.getChildCount());

        ((EditText) screen.findViewById(R.id.etTitle)).setText("Fruit");
        choose(screen, add, R.id.tvSubTitle);
        ViewGroup level1 = (ViewGroup) content.getChildAt(1);
        // A row container's child 0 is the row itself, in which child 1 is the remove icon and
        // child 2 the add icon.
        View level1Add = ((ViewGroup) level1.getChildAt(0)).getChildAt(2);
        // The toast is cleared so the next check sees only a new one.
        ShadowToast.reset();
        choose(screen, level1Add, R.id.tvSubTitle);
        assertEquals("标题待输入~", ShadowToast.getTextOfLatestToast());
        // A nested row is refused too while the level-1 row has no text.
        assertEquals(1, level1.getChildCount());

        rowText(level1).setText("Apple");
        choose(screen, level1Add, R.id.tvSubTitle);
        ViewGroup level2 = (ViewGroup) level1.getChildAt(1);
        ((ViewGroup) level2.getChildAt(0)).getChildAt(2).performClick();
        // At the second level the sub-title option is hidden, so nesting stops two levels below
        // the title.
        assertEquals(View.GONE, option(screen, R.id.tvSubTitle).getVisibility());

        // a content row's remove icon takes only that row
        choose(screen, level1Add, R.id.tvContent);
        ((ViewGroup) level1.getChildAt(2)).getChildAt(1).performClick();
        // Level 1 keeps its row and the level-2 container.
        assertEquals(2, level1.getChildCount());
        assertEquals(2, content.getChildCount());

        // the remove icon takes the row with everything below it
        ((ViewGroup) level1.getChildAt(0)).getChildAt(1).performClick();
        // Only the starting child of llContent is left.
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void leavingWithUnsavedInputAsksFirst() {
        AddSubjectItemActivity empty = launch(AddSubjectItemActivity.class, intent(subject("mine", 1, 1, 0)));
        // With nothing entered, back is consumed and the screen finishes without asking.
        assertTrue(empty.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(empty.isFinishing());

        AddSubjectItemActivity screen = launch(AddSubjectItemActivity.class, intent(subject("other", 1, 1, 0)));
        EditText title = screen.findViewById(R.id.etTitle);
        title.setText("Fruit");
        // The left toolbar icon leaves the same way back does, so the title text makes it ask
        // first.
        screen.findViewById(R.id.ivLeft).performClick();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel closes the dialog and keeps the screen open.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(screen.isFinishing());

        // a row left without a title still counts as unsaved input
        choose(screen, screen.findViewById(R.id.ivAddSub), R.id.tvContent);
        title.setText("");
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MessageDialog again = (MessageDialog) ShadowDialog.getLatestDialog();
        // Each attempt to leave builds a new dialog.
        assertTrue(again != dialog && again.isShowing());
        assertFalse(screen.isFinishing());
        // Confirming leaves without saving.
        again.findViewById(R.id.btnSubmit).performClick();
        assertTrue(screen.isFinishing());
    }

    private static List<DataObject> savedItems(String objectId) {
        MainDatabase db = mainDb();
        // Reads through a database handle that is closed again, like the database helpers in
        // AppTest.
        List<DataObject> rows = db.getDataObjectDao().getAllByObjId(objectId);
        db.close();
        return rows;
    }

    private static Intent intent(Subject subject) {
        // The screen reads its subject from the subject extra.
        return new Intent(app(), AddSubjectItemActivity.class).putExtra("subject", subject);
    }

    /** Taps a row's add icon (or the title's) and then an option of the popup it opens. */
    private static void choose(AddSubjectItemActivity screen, View addIcon, int option) {
        addIcon.performClick();
        PopupWindow popup = popup(screen);
        // Fails here if the add icon opened no popup.
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(option).performClick();
    }

    /** A camera app is installed and its shot, these bytes, comes back to the screen. */
    private static void takePhoto(AddSubjectItemActivity screen, View add, byte[] data) {
        // The camera permission and an activity answering ACTION_IMAGE_CAPTURE let the screen find
        // a camera to launch.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.Capture");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, capture);
        choose(screen, add, R.id.tvCamera);
        // The camera option opens a panel in the popup that offers camera and picture buttons.
        assertEquals(View.VISIBLE, option(screen, R.id.llCamera).getVisibility());
        option(screen, R.id.btnCamera).performClick();
        IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The screen chooses the output Uri; serving the given bytes there makes the screen read
        // them as the photo.
        Uri photo = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(data));
        // The result carries no data, matching a camera that wrote its photo to EXTRA_OUTPUT.
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, null);
    }

    /** A picture picked in a gallery app (its provider is not installed: the picture comes as a stream). */
    private static void pickPhoto(AddSubjectItemActivity screen, View add, byte[] data) {
        choose(screen, add, R.id.tvCamera);
        option(screen, R.id.btnPicture).performClick();
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The test expects the picture request to use request code 111.
        assertEquals(111, pick.requestCode);
        Uri picked = Uri.parse("content://org.example.gallery/images/7");
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(data));
        // The picked Uri comes back as the result's data, and the screen reads it through the
        // content resolver.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    private static View option(AddSubjectItemActivity screen, int id) {
        return popup(screen).getContentView().findViewById(id);
    }

    private static PopupWindow popup(AddSubjectItemActivity screen) {
        try {
            // A renamed field or a popup that is still null fails the test with an AssertionError.
            Field field = AddSubjectItemActivity.class.getDeclaredField("popupWindow");
            field.setAccessible(true);
            PopupWindow popup = (PopupWindow) field.get(screen);
            assertNotNull(popup);
            return popup;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The input of a row container: its first child is the row, whose first child is the EditText. */
    private static EditText rowText(View container) {
        return (EditText) ((ViewGroup) ((ViewGroup) container).getChildAt(0)).getChildAt(0);
    }

    private static byte[] png() {
        // A solid 40x30 PNG; the edit test checks the width 40 after the file is reloaded.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
