/*
 * Plays audio through AudioPlayer's static methods and video through SMediaView and its inner
 * CMediaView, on Robolectric's MediaPlayer shadow, where every source lasts five seconds. Time
 * moves only when idle() runs the main looper, so preparing, the playback position and completion
 * all follow those calls. Listener calls are appended as strings to events and compared in order.
 * Players, the app-wide view manager and the state listener outlive a test, so each test records
 * its views and the after method releases and removes them.
 */
package com.dalnolin.jiuxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.dalnolin.jiuxue.util.AudioPlayer;
import com.dalnolin.jiuxue.view.media.CMediaView;
import com.dalnolin.jiuxue.view.media.CMediaView.MediaStatus;
import com.dalnolin.jiuxue.view.media.SMediaView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Audio through AudioPlayer and video through SMediaView / CMediaView, on Robolectric's MediaPlayer. */
public class MediaPlaybackTest extends AppTest {
    private static final int DURATION = 5000;
    private final List<String> events = new ArrayList<>();
    private final List<CMediaView> views = new ArrayList<>();

    @Before
    public void fiveSecondMedia() {
        // MediaInfo(DURATION, 0) means five seconds long with no preparation delay, so a prepare
        // finishes at the next idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    @After
    public void resetPlayers() {
        AudioPlayer.release();
        // the manager of playing views is app-wide: views of one test must not be paused by the next
        for (CMediaView view : views) {
            CMediaView.MediaViewManager.getInstance().remove(view);
        }
        // so is the state listener of SMediaView
        new SMediaView(app()).setMediaStateListener(null);
        // Clears the media info provider and the other shadow state so the next test sets its own.
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void audioPlaysPausesResumesReportsItsEndAndIsReleased() throws IOException {
        AudioPlayer.play(media("word.mp3"));
        assertTrue(AudioPlayer.isPlaying());

        AudioPlayer.togglePause();
        assertFalse(AudioPlayer.isPlaying());
        AudioPlayer.togglePause();
        assertTrue(AudioPlayer.isPlaying());

        AudioPlayer.setOnCompletion(recorder("audio"));
        // Idling half a second past the end lets completion fire.
        idle(DURATION + 500);
        assertEquals(List.of("audio finished"), events);
        assertFalse(AudioPlayer.isPlaying());

        // With nothing loaded, a toggle leaves playback off; the next play loads a new player.
        AudioPlayer.release();
        AudioPlayer.togglePause();
        assertFalse(AudioPlayer.isPlaying());
        AudioPlayer.play(media("word.mp3"));
        assertTrue(AudioPlayer.isPlaying());

        // the next file drops the listener set for the one before
        events.clear();
        AudioPlayer.setOnCompletion(recorder("former"));
        AudioPlayer.play(media("next.mp3"));
        idle(DURATION + 500);
        assertEquals(List.of(), events);
    }

    @Test
    public void videoPlaysOnceLoadedPausesOnATapAndReportsItsEnd() throws IOException {
        SMediaView video = video();
        video.setMediaStateListener(recorder("video"));
        video.setMediaData(media("clip.mp4"));
        CMediaView player = video.getMediaViewAD();
        player.start();
        // start only begins preparing; playing follows once the looper has run the prepare.
        assertEquals(MediaStatus.PREPARING, player.getMediaStatus());

        idle(0);
        assertEquals(MediaStatus.PLAYING, player.getMediaStatus());
        // Playback started in code is reported through the from call with false.
        assertEquals(List.of("video from false"), events);
        idle(1000);
        assertTrue(player.getCurrentPosition() >= 1000);

        events.clear();
        video.performClick();
        assertEquals(MediaStatus.PAUSED, player.getMediaStatus());
        assertEquals(List.of("video changed true", "video changed false"), events);

        events.clear();
        video.performClick();
        assertEquals(MediaStatus.PLAYING, player.getMediaStatus());
        assertEquals(List.of("video from true", "video from false"), events);

        events.clear();
        idle(DURATION);
        assertEquals(MediaStatus.COMPLETED, player.getMediaStatus());
        assertEquals(List.of("video finished"), events);
    }

    @Test
    public void startingOneVideoPausesTheOtherAndAHiddenVideoIsReleased() throws Exception {
        SMediaView first = video();
        SMediaView second = video();
        first.setMediaData(media("a.mp4"));
        second.setMediaData(media("b.mp4"));
        idle(0);
        first.getMediaViewAD().start();
        second.getMediaViewAD().start();
        // The view manager lets only one view play: starting the second pauses the first.
        assertEquals(MediaStatus.PAUSED, first.getMediaViewAD().getMediaStatus());
        assertEquals(MediaStatus.PLAYING, second.getMediaViewAD().getMediaStatus());

        // The window turning GONE tells the view it is hidden, and the view then drops its
        // MediaPlayer instead of only pausing.
        second.dispatchWindowVisibilityChanged(View.GONE);
        CMediaView hidden = second.getMediaViewAD();
        assertEquals(MediaStatus.UNINITIALIZED, hidden.getMediaStatus());
        assertNull(hidden.mediaPlayer);

        // a start after the release loads the file again
        hidden.start();
        idle(0);
        assertEquals(MediaStatus.PLAYING, hidden.getMediaStatus());
        assertSame(MediaStatus.PAUSED, first.getMediaViewAD().getMediaStatus());
    }

    private SMediaView video() {
        SMediaView video = new SMediaView(app());
        // The inner CMediaView is kept so resetPlayers can remove it from the app-wide manager.
        views.add(video.getMediaViewAD());
        return video;
    }

    private SMediaView.MediaStateListener recorder(String name) {
        // Each callback records the listener's name and the call as one string in events, so order
        // and count can be compared.
        return new SMediaView.MediaStateListener(0) {
            @Override
            public void onFinished() {
                events.add(name + " finished");
            }

            @Override
            public void onPlayingChanged(boolean isUser) {
                events.add(name + " changed " + isUser);
            }

            @Override
            public void onPlayingChangedFrom(boolean isUser, SMediaView view) {
                events.add(name + " from " + isUser);
            }
        };
    }

    private static File media(String name) throws IOException {
        File file = new File(app().getFilesDir(), name);
        // Three bytes are enough, because the shadow player takes the duration from the info
        // provider, not from the file.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
