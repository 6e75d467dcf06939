/*
 * Robolectric tests that launch StudyItemActivity on plans and items seeded through the AppTest
 * helpers, then check what the screen shows, the toasts it raises, and the pass values and study
 * records it stores. Preferences are written before launch, and manualPlay switches off audio
 * auto-play and auto-next so that only clicks move the screen on. Time-driven behaviour is checked
 * by advancing the paused main looper with idle. The media player shadow is given a fixed 3000 ms
 * duration, and resetMedia clears that static setting after every test.
 */
package com.dalnolin.jiuxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.room.Room;

import com.dalnolin.jiuxue.activity.SettingActivity;
import com.dalnolin.jiuxue.activity.StudyItemActivity;
import com.dalnolin.jiuxue.db.DataObject;
import com.dalnolin.jiuxue.db.MainDatabase;
import com.dalnolin.jiuxue.db.StudyData;
import com.dalnolin.jiuxue.db.Subject;
import com.dalnolin.jiuxue.db.SubjectDatabase;
import com.dalnolin.jiuxue.util.AudioPlayer;
import com.dalnolin.jiuxue.util.DateUtils;
import com.dalnolin.jiuxue.util.PrefUtils;
import com.dalnolin.jiuxue.view.TextViewDrawable;
import com.dalnolin.jiuxue.view.media.CMediaView;
import com.dalnolin.jiuxue.view.media.SMediaView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Studying the items of a plan: what an item shows, the answer buttons, auto-next, and what is recorded. */
public class StudyItemTest extends AppTest {

    @After
    public void resetMedia() {
        // ShadowMediaPlayer keeps its media info provider in static state, so without this reset a
        // provider set by one test would still apply in the next.
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void itemsComeByPassThenNewestAndShowTheirTree() throws IOException {
        manualPlay();
        // Every source reports a 3000 ms duration and no preparation delay, so audio and video
        // prepare at once, even from the empty files written below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Subject plan = subject("mine", 1, 1, 3);
        // The picture is written in a folder named after the plan, while the video goes under
        // "main". The test thereby fixes where each kind of file is looked up.
        png(new File(new File(app().getFilesDir(), "mine"), "apple.png"));
        File media = new File(app().getFilesDir(), "main");
        media.mkdirs();
        new FileOutputStream(new File(media, "apple.mp4")).close();
        // Pass 2 puts this item last even though its time, 3000, is the newest. Items are ordered
        // by pass first and then by newest time: Apple (0, 2000), older (0, 1000), passed (2,
        // 3000).
        item("mine", "{\"name\":\"passed\"}", 2, 3000);
        DataObject older = item("mine", "{\"name\":\"older\",\"btype\":1,\"filename\":\"gone.png\"}", 0, 1000);
        item("mine", "{\"name\":\"Apple\",\"content\":\"a red fruit\",\"btype\":1,\"filename\":\"apple.png\",\"subs\":["
                + "{\"content\":\"apple\",\"btype\":2,\"bpos\":2,\"filename\":\"apple.mp3\"},"
                + "{\"btype\":3,\"filename\":\"apple.mp4\"}]}", 0, 2000);

        // A data_id of -1 starts at the head of the order, and the title shows the position out of
        // the plan's 3.
        StudyItemActivity screen = launch(StudyItemActivity.class, intent(plan, -1));
        assertEquals("1/3", title(screen));
        LinearLayout content = screen.findViewById(R.id.llContent);
        // The five views are the name, the content, the image, the btype 2 sub shown as audio
        // text, and the btype 3 sub shown as a video view.
        assertEquals(5, content.getChildCount());
        assertEquals("Apple", ((TextViewDrawable) content.getChildAt(0)).getText().toString());
        assertEquals("a red fruit", ((TextViewDrawable) content.getChildAt(1)).getText().toString());
        ImageView image = (ImageView) content.getChildAt(2);
        // A width of 40 matches the bitmap that png writes, which proves the image was decoded
        // from that file.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        TextViewDrawable audio = (TextViewDrawable) content.getChildAt(3);
        assertEquals("apple", audio.getText().toString());
        // Index 2 of the compound drawables is the right-hand one, and it matches the sub's bpos
        // of 2. The audio item in the later test has no bpos and carries its icon at index 0.
        assertTrue(audio.getCompoundDrawables()[2] instanceof AnimationDrawable);
        assertEquals(CMediaView.MediaStatus.PREPARED, ((SMediaView) content.getChildAt(4)).getMediaViewAD().getMediaStatus());

        // Passing an item's id opens that item directly, and the title still gives its place in
        // the full order.
        StudyItemActivity second = launch(StudyItemActivity.class, intent(plan, older.id));
        assertEquals("2/3", title(second));
        assertEquals("older", firstText(second));
        // gone.png was never written, so the image view is dropped and only the name view remains.
        assertEquals("a photo that is gone is left out", 1, ((LinearLayout) second.findViewById(R.id.llContent)).getChildCount());
    }

    @Test
    public void answersMovePassByStagesShowTheNextItemAndEndTheRound() {
        manualPlay();
        // With a daily count of 3, the third answer is the one that completes the day's share.
        PrefUtils.put(app(), "course_day_study_count", 3);
        Subject plan = subject("mine", 1, 1, 6);
        DataObject[] items = new DataObject[6];
        for (int pass = 0; pass < 6; pass++) {
            // Each item's pass equals its index and all share one time, so the screen shows them
            // in the order p0 to p5.
            items[pass] = item("mine", "{\"name\":\"p" + pass + "\"}", pass, 1000);
        }
        // familiar at even, unfamiliar at odd pass: 0/1 -> 2 / 1, 2/3 -> 4 / 3, 4/5 -> 5 / 0
        String[][] labels = {{"认识", "不认识"}, {"熟悉", "不熟悉"}, {"通过", "重学"}};
        int[] after = {2, 1, 4, 3, 5, 0};
        StudyItemActivity screen = launch(StudyItemActivity.class, intent(plan, -1));
        Button familiar = screen.findViewById(R.id.btnFamiliar);
        Button unfamiliar = screen.findViewById(R.id.btnUnFamiliar);
        for (int pass = 0; pass < 6; pass++) {
            // The order is fixed at launch, so an item whose pass has just changed does not move
            // within the round. Position pass + 1 always shows item p{pass}.
            assertEquals((pass + 1) + "/6", title(screen));
            assertEquals("p" + pass, firstText(screen));
            assertEquals(labels[pass / 2][0], familiar.getText().toString());
            assertEquals(labels[pass / 2][1], unfamiliar.getText().toString());
            (pass % 2 == 0 ? familiar : unfamiliar).performClick();
            assertEquals(after[pass], pass(items[pass]));
            if (pass == 2) {
                // the day's count is reached with the third item
                assertEquals("本计划今日任务已完成，加油~", ShadowToast.getTextOfLatestToast());
            }
        }
        // The sixth answer leaves no item, so the round-over toast appears and the screen finishes
        // itself.
        assertEquals("本轮计划已结束", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void autoNextCountsDownAndPausesOnTheRightButton() {
        // Audio auto-play is off so that the countdown is not held back waiting for audio.
        PrefUtils.put(app(), "auto_play_audio", false);
        // With a value of 1, the timings below show a countdown of about a second. After 500 ms
        // the bar sits near half, and the 40 to 60 range allows for looper scheduling. After 1100
        // ms the second item is shown.
        PrefUtils.put(app(), "next_play_time", 1);
        Subject plan = subject("mine", 1, 1, 3);
        for (int i = 0; i < 3; i++) {
            item("mine", "{\"name\":\"n" + i + "\"}", 0, 1000 + i);
        }
        StudyItemActivity screen = launch(StudyItemActivity.class, intent(plan, -1));
        TextView right = screen.findViewById(R.id.tvRight);
        // Auto-next is left at its default, which is on, so the right-hand control starts with the
        // pause label.
        assertEquals("暂停", right.getText().toString());

        idle(500);
        int progress = ((ProgressBar) screen.findViewById(R.id.progressBar)).getProgress();
        assertTrue(progress >= 40 && progress <= 60);
        assertEquals("1/3", title(screen));
        idle(600);
        assertEquals("2/3", title(screen));

        right.performClick();
        assertEquals("开始", right.getText().toString());
        // While paused, five seconds of idling does not move the screen on.
        idle(5000);
        assertEquals("2/3", title(screen));

        right.performClick();
        assertEquals("暂停", right.getText().toString());
        // After resuming, 1100 ms, which is more than one full period, is enough to reach the
        // third item.
        idle(1100);
        assertEquals("3/3", title(screen));
    }

    @Test
    public void autoNextWaitsUntilTheItemsAudioHasPlayed() throws IOException {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        PrefUtils.put(app(), "next_play_time", 1);
        Subject plan = subject("mine", 1, 1, 2);
        File sounds = new File(app().getFilesDir(), "main");
        sounds.mkdirs();
        new FileOutputStream(new File(sounds, "a.mp3")).close();
        // This item is newer than b, so it comes first. It has no bpos, so its audio icon sits at
        // index 0.
        item("mine", "{\"name\":\"a\",\"btype\":2,\"filename\":\"a.mp3\"}", 0, 2000);
        item("mine", "{\"name\":\"b\"}", 0, 1000);

        StudyItemActivity screen = launch(StudyItemActivity.class, intent(plan, -1));
        AnimationDrawable icon = (AnimationDrawable) ((TextView) ((LinearLayout) screen.findViewById(R.id.llContent))
                .getChildAt(0)).getCompoundDrawables()[0];
        assertTrue(icon.isRunning());
        // At 2000 ms the one-second countdown would already have run out, yet the item stays
        // because its 3000 ms audio is still playing. By 3500 ms the audio has ended, the icon has
        // stopped and the screen has moved on.
        idle(2000);
        assertEquals("1/2", title(screen));
        idle(1500);
        assertFalse(icon.isRunning());
        assertEquals("2/2", title(screen));
    }

    @Test
    public void theAudioDelaySetInSettingsHoldsBackTheItemsAudio() throws IOException {
        // Three clicks on the audio add button raise the delay stored by the settings screen. The
        // settings screen is torn down before the study screen reads the delay.
        ActivityController<SettingActivity> settings = controllerOf(SettingActivity.class, new Intent(app(), SettingActivity.class)).setup();
        for (int i = 0; i < 3; i++) {
            settings.get().findViewById(R.id.ivAudioAdd).performClick();
        }
        settings.pause().stop().destroy();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Subject plan = subject("mine", 1, 1, 1);
        File sounds = new File(app().getFilesDir(), "main");
        sounds.mkdirs();
        new FileOutputStream(new File(sounds, "a.mp3")).close();
        item("mine", "{\"name\":\"a\",\"btype\":2,\"filename\":\"a.mp3\"}", 0, 1000);

        launch(StudyItemActivity.class, intent(plan, -1));
        // Playback has not started by 2900 ms but has started by 3100 ms, so the three clicks
        // leave a delay between those two times.
        idle(2900);
        assertFalse(AudioPlayer.isPlaying());
        idle(200);
        assertTrue(AudioPlayer.isPlaying());
    }

    @Test
    public void onlyADownloadedPlanWithEveryItemPassedIsCompleted() {
        manualPlay();
        Subject mine = subject("mine", 1, 1, 1);
        // This plan is self-made and its item has pass 4. A familiar answer ends the round, yet
        // active stays 1, so a self-made plan is not marked complete.
        item("mine", "{\"name\":\"a\"}", 4, 1000);
        launch(StudyItemActivity.class, intent(mine, -1)).findViewById(R.id.btnFamiliar).performClick();
        assertEquals("本轮计划已结束", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored("mine").active);

        Subject course = subject("course", 1, 0, 1);
        // The third argument of subject is 0, which these tests use for a downloaded course whose
        // items live in their own Room database, named dbName + ".db". Main-thread queries must be
        // allowed because the test runs on the main thread.
        SubjectDatabase db = Room.databaseBuilder(app(), SubjectDatabase.class, course.dbName + ".db").allowMainThreadQueries().build();
        DataObject item = new DataObject();
        item.objectId = "course";
        item.desc = "{\"name\":\"b\"}";
        item.pass = 4;
        item.updateTime = new Date(1000);
        db.getDataObjectDao().addDataObject(item);
        db.close();
        launch(StudyItemActivity.class, intent(course, -1)).findViewById(R.id.btnFamiliar).performClick();
        assertEquals("本计划已完成~", ShadowToast.getTextOfLatestToast());
        // Here, with every item passed, active becomes 2, the value that marks the course
        // completed.
        assertEquals(2, stored("course").active);
    }

    @Test
    public void leavingRecordsTodaysStudyAndMergesWithTheEarlierRecord() {
        manualPlay();
        Subject plan = subject("mine", 1, 1, 2);
        DataObject first = item("mine", "{\"name\":\"first\"}", 0, 2000);
        DataObject second = item("mine", "{\"name\":\"second\"}", 0, 1000);

        // studyIds is stored as a comma-separated list, so it is compared as a set to ignore
        // order.
        Set<String> both = Set.of(String.valueOf(first.id), String.valueOf(second.id));
        ActivityController<StudyItemActivity> session = controllerOf(StudyItemActivity.class, intent(plan, -1)).setup();
        session.get().findViewById(R.id.btnFamiliar).performClick();
        session.get().findViewById(R.id.btnUnFamiliar).performClick();
        // The study record is written as the screen is torn down, so it is read only after
        // destroy.
        session.pause().stop().destroy();
        StudyData today = todays("mine");
        assertEquals(2, today.studyCount);
        assertEquals(both, new HashSet<>(Arrays.asList(today.studyIds.split(","))));
        assertEquals("mine", today.tobjId);
        assertEquals("type-mine·name-mine·desc-mine", today.name);

        // a later session that studies one of them again still counts two items today
        session = controllerOf(StudyItemActivity.class, intent(plan, -1)).setup();
        session.get().findViewById(R.id.btnFamiliar).performClick();
        session.pause().stop().destroy();
        today = todays("mine");
        assertEquals(2, today.studyCount);
        assertEquals(both, new HashSet<>(Arrays.asList(today.studyIds.split(","))));
        long now = System.currentTimeMillis();
        MainDatabase db = mainDb();
        // Exactly one record falls within [startOfDay, nextDayStart), so the second session merged
        // into the first record instead of adding one.
        List<StudyData> records = db.getStudyDataDao().getTodayData(DateUtils.startOfDay(now), DateUtils.nextDayStart(now));
        db.close();
        assertEquals(1, records.size());
    }

    private static void manualPlay() {
        PrefUtils.put(app(), "auto_play_audio", false);
        PrefUtils.put(app(), "auto_play_next", false);
    }

    private static Intent intent(Subject plan, long dataId) {
        return new Intent(app(), StudyItemActivity.class).putExtra("subject", plan).putExtra("data_id", dataId);
    }

    private static String title(StudyItemActivity screen) {
        return ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString();
    }

    private static String firstText(StudyItemActivity screen) {
        return ((TextView) ((LinearLayout) screen.findViewById(R.id.llContent)).getChildAt(0)).getText().toString();
    }

    /**
     * The DataObject held by the test keeps its old pass, so the value is read back from the
     * database. get() throws if the row is gone.
     */
    private static int pass(DataObject item) {
        MainDatabase db = mainDb();
        List<DataObject> rows = db.getDataObjectDao().getAllByObjId(item.objectId);
        db.close();
        return rows.stream().filter(row -> row.id == item.id).findFirst().get().pass;
    }

    /**
     * The result is null when nothing was recorded today for that objectId.
     */
    private static StudyData todays(String objectId) {
        long now = System.currentTimeMillis();
        MainDatabase db = mainDb();
        StudyData data = db.getStudyDataDao().findTodayData(DateUtils.startOfDay(now), DateUtils.nextDayStart(now), objectId);
        db.close();
        return data;
    }

    private static void png(File file) throws IOException {
        file.getParentFile().mkdirs();
        // The bitmap is 40 by 30 and filled with one colour. The PNG format is lossless, so the
        // quality argument has no effect.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void idle(long millis) {
        // This advances the main looper's clock and runs the tasks that fall due, so timers and
        // countdowns fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
