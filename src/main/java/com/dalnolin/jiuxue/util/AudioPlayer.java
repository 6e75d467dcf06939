/*
 * Plays one audio file at a time through a single shared MediaPlayer, which is reused between
 * calls until release() drops it. setOnCompletion acts only on an existing player, and play()
 * clears the listener, so setOnCompletion must be called after play() for each new file.
 */
package com.dalnolin.jiuxue.util;

import android.media.MediaPlayer;

import com.dalnolin.jiuxue.view.media.SMediaView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class AudioPlayer {
    private static MediaPlayer player;

    public static void play(File audioFile) {
        try {
            if (player != null) {
                // Cleared before reset so the previous file's listener does not stay attached to
                // the next file.
                player.setOnCompletionListener(null);
                player.reset();
            } else {
                player = new MediaPlayer();
            }
            // 播放音频文件; the player keeps its own copy of the descriptor, so the stream closes at once.
            try (FileInputStream in = new FileInputStream(audioFile)) {
                player.setDataSource(in.getFD());
            }
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void togglePause() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                // This also resumes a paused file; with no player yet, togglePause does nothing.
                player.start();
            }
        }
    }

    public static void setOnCompletion(SMediaView.MediaStateListener listener) {
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    listener.onFinished();
                }
            });
        }

    }

    /**
     * 回收媒体播放器资源
     */
    public static void release() {
        if (player != null) {
            try {
                player.reset();
                player.release();
                // Set to null so the next play() builds a new player instead of using a released
                // one.
                player = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isPlaying() {
        return player != null && player.isPlaying();
    }

}
