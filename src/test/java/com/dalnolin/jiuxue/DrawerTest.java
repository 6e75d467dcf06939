/*
 * Drives MainActivity's side drawer under Robolectric after the privacy prompt has been agreed to.
 * The first test clicks every drawer entry from a table of ids. For each, it checks the screen
 * started, the main-color text and selected icon on the clicked entry, and black text on the
 * previous one. A pause and resume then shows the highlight returning to home. The other tests
 * cover the share chooser and opening the drawer with the left icon and closing it with back,
 * which needs runSlide to advance the slide.
 */
package com.dalnolin.jiuxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dalnolin.jiuxue.activity.AboutActivity;
import com.dalnolin.jiuxue.activity.CourseListActivity;
import com.dalnolin.jiuxue.activity.FeedbackActivity;
import com.dalnolin.jiuxue.activity.MainActivity;
import com.dalnolin.jiuxue.activity.PrivacyActivity;
import com.dalnolin.jiuxue.activity.SettingActivity;
import com.dalnolin.jiuxue.activity.StudyReportActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The home screen's drawer: each entry opens its screen and moves the highlight. */
public class DrawerTest extends AppTest {

    @Test
    public void entriesOpenTheirScreensAndMoveTheHighlight() {
        agreePrivacy();
        // The controller is kept, not just the activity, so the test can pause and resume it
        // later.
        ActivityController<MainActivity> controller = controllerOf(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
        MainActivity main = controller.get();
        assertHighlighted(main, R.id.tv_home, R.id.iv_home, R.mipmap.home_selected);

        // Each row holds the clickable entry, its text, its icon, the icon expected once selected,
        // and the screen it should start, null for home, which starts none.
        Object[][] entries = {
                {R.id.ll_list, R.id.tv_list, R.id.iv_list, R.mipmap.list_selected, CourseListActivity.class},
                {R.id.ll_form, R.id.tv_form, R.id.iv_form, R.mipmap.form_selected, StudyReportActivity.class},
                {R.id.ll_feedback, R.id.tv_feedback, R.id.iv_feedback, R.mipmap.feedback_selected, FeedbackActivity.class},
                {R.id.ll_setting, R.id.tv_setting, R.id.iv_setting, R.mipmap.setting_selected, SettingActivity.class},
                {R.id.ll_about, R.id.tv_about, R.id.iv_about, R.mipmap.about_selected, AboutActivity.class},
                {R.id.ll_privacy, R.id.tv_privacy, R.id.iv_privacy, R.mipmap.privacy_sel, PrivacyActivity.class},
                {R.id.ll_home, R.id.tv_home, R.id.iv_home, R.mipmap.home_selected, null},
        };
        int previousText = R.id.tv_home;
        for (Object[] entry : entries) {
            main.findViewById((int) entry[0]).performClick();
            // getNextStartedActivity takes the intent off Robolectric's queue, so each click is
            // checked only against its own start.
            Intent started = shadowOf(main).getNextStartedActivity();
            if (entry[4] == null) {
                assertNull(started);
            } else {
                assertEquals(((Class<?>) entry[4]).getName(), started.getComponent().getClassName());
            }
            assertHighlighted(main, (int) entry[1], (int) entry[2], (int) entry[3]);
            // Skipped when the clicked entry is the one already highlighted, whose colour has just
            // been checked.
            if (previousText != (int) entry[1]) {
                assertEquals(main.getColor(R.color.black), ((TextView) main.findViewById(previousText)).getCurrentTextColor());
            }
            previousText = (int) entry[1];
        }

        // coming back from another screen moves the highlight back to home
        main.findViewById(R.id.ll_about).performClick();
        // Pausing and resuming the activity is how a return from the started screen reaches it;
        // the highlight must move to home, and the about entry must go back to its plain icon and
        // black text.
        controller.pause().resume();
        assertHighlighted(main, R.id.tv_home, R.id.iv_home, R.mipmap.home_selected);
        assertEquals(main.getColor(R.color.black), ((TextView) main.findViewById(R.id.tv_about)).getCurrentTextColor());
        assertEquals(R.mipmap.about, shadowOf(((ImageView) main.findViewById(R.id.iv_about)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareStartsAChooserForThePlainTextShare() {
        agreePrivacy();
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.ll_share).performClick();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("【分享地址】"));
        assertHighlighted(main, R.id.tv_share, R.id.iv_share, R.mipmap.share_selected);
    }

    @Test
    public void leftIconOpensTheDrawerAndBackClosesItBeforeLeaving() {
        agreePrivacy();
        MainActivity main = launch(MainActivity.class);
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        main.findViewById(R.id.ivLeft).performClick();
        runSlide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // A true result means back was used to close the drawer, so the activity is not finishing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        runSlide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped as drawing would: computeScroll per frame. */
    private static void runSlide(DrawerLayout drawer) {
        // Sixty 16 ms frames cover about 960 ms, which the test takes as long enough for the slide
        // to finish.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private static void assertHighlighted(Activity main, int textId, int imageId, int selectedIcon) {
        // Highlighted means the text is in main_color and the icon was built from the selected
        // resource, which Robolectric's drawable shadow records as its resource id.
        assertEquals(main.getColor(R.color.main_color), ((TextView) main.findViewById(textId)).getCurrentTextColor());
        assertEquals(selectedIcon, shadowOf(((ImageView) main.findViewById(imageId)).getDrawable()).getCreatedFromResId());
    }
}
