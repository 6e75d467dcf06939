/*
 * Tests SettingActivity's two switches and three steppers: audio delay and next-play time in
 * seconds, and the daily study count. Values reach PrefUtils only as the activity passes through
 * pause, stop and destroy. The first test drives those steps by hand through an ActivityController
 * and then checks them on a new launch. The second test pushes each stepper past its range, and
 * the third fills cacheDir and clears it through llCache.
 */
package com.dalnolin.jiuxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Switch;

import com.dalnolin.jiuxue.activity.SettingActivity;
import com.dalnolin.jiuxue.util.PrefUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** The settings screen: study preferences stored on leaving, bounds of the steppers, the cache. */
public class SettingsTest extends AppTest {

    @Test
    public void changedSettingsAreStoredOnLeaving() {
        // setup() takes the activity through create, start and resume, so the controller can end
        // it later.
        ActivityController<SettingActivity> controller = controllerOf(SettingActivity.class, new Intent(app(), SettingActivity.class)).setup();
        SettingActivity screen = controller.get();
        // Defaults on a fresh install are 0s, 15s and 5, with both switches on.
        assertEquals("0s", text(screen, R.id.tvAudioTime));
        assertEquals("15s", text(screen, R.id.tvNextTime));
        assertEquals("5", text(screen, R.id.tvStudyNum));
        Switch audio = screen.findViewById(R.id.swAudio);
        Switch next = screen.findViewById(R.id.swNext);
        assertTrue(audio.isChecked());
        assertTrue(next.isChecked());

        audio.performClick();
        next.performClick();
        screen.findViewById(R.id.ivAudioAdd).performClick();
        screen.findViewById(R.id.ivAudioAdd).performClick();
        screen.findViewById(R.id.ivNextReduce).performClick();
        screen.findViewById(R.id.ivStudyAdd).performClick();
        // Two adds from 0 give 2s, one reduce from 15 gives 14s, and one add from 5 gives 6.
        assertEquals("2s", text(screen, R.id.tvAudioTime));
        assertEquals("14s", text(screen, R.id.tvNextTime));
        assertEquals("6", text(screen, R.id.tvStudyNum));

        // Each default passed to get() differs from the value expected, so every assert shows a
        // value that was actually written during destroy.
        controller.pause().stop().destroy();
        assertFalse(PrefUtils.get(app(), "auto_play_audio", true));
        assertFalse(PrefUtils.get(app(), "auto_play_next", true));
        assertEquals(2, (int) PrefUtils.get(app(), "audio_play_delay_second", -1));
        assertEquals(14, (int) PrefUtils.get(app(), "next_play_time", -1));
        assertEquals(6, (int) PrefUtils.get(app(), "course_day_study_count", -1));

        // the next visit shows what was stored
        SettingActivity again = launch(SettingActivity.class);
        assertFalse(((Switch) again.findViewById(R.id.swAudio)).isChecked());
        assertEquals("14s", text(again, R.id.tvNextTime));
    }

    @Test
    public void steppersStopAtTheirBounds() {
        SettingActivity screen = launch(SettingActivity.class);
        // Each row holds the reduce button, the add button, the value text and the upper bound.
        int[][] steppers = {
                {R.id.ivAudioReduce, R.id.ivAudioAdd, R.id.tvAudioTime, 10},
                {R.id.ivNextReduce, R.id.ivNextAdd, R.id.tvNextTime, 60},
                {R.id.ivStudyReduce, R.id.ivStudyAdd, R.id.tvStudyNum, 99},
        };
        for (int[] stepper : steppers) {
            // The study count has no unit; both times end in s.
            String unit = stepper[2] == R.id.tvStudyNum ? "" : "s";
            // 120 clicks go past every range, the largest bound being 99, so the value must stop
            // at 0 and later at its bound rather than go beyond.
            for (int i = 0; i < 120; i++) {
                screen.findViewById(stepper[0]).performClick();
            }
            assertEquals("0" + unit, text(screen, stepper[2]));
            for (int i = 0; i < 120; i++) {
                screen.findViewById(stepper[1]).performClick();
            }
            assertEquals(stepper[3] + unit, text(screen, stepper[2]));
        }
    }

    @Test
    public void clearingTheCacheEmptiesItAndShowsTheNewSize() throws IOException {
        File cache = app().getCacheDir();
        Files.write(new File(cache, "a.bin").toPath(), new byte[1024]);
        File dir = new File(cache, "course");
        dir.mkdirs();
        Files.write(new File(dir, "b.bin").toPath(), new byte[512]);

        SettingActivity screen = launch(SettingActivity.class);
        // 1024 + 512 = 1536 bytes shows as 1.50KB, so the file in the subdirectory is counted too.
        assertEquals("1.50KB", text(screen, R.id.tvCache));

        screen.findViewById(R.id.llCache).performClick();
        assertEquals("0KB", text(screen, R.id.tvCache));
        // Clearing removes the contents, subdirectory included, but keeps cacheDir itself.
        assertTrue(cache.isDirectory());
        assertEquals(0, cache.list().length);
    }
}
