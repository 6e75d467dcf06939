/*
 * Wraps a CMediaView in a fixed-height black frame with a cover image, a centred play button, a
 * loading spinner, a bottom progress strip and a remaining-time label. Media arrives either as
 * bytes, which are written to a cache file, or as a file, and in both cases its first frame
 * becomes the cover. The player reports events back through the MediaListener methods here, which
 * switch the overlays and pass play, pause and finish events to one static MediaStateListener
 * shared by every instance. While the player is playing, a handler polls the position every 300 ms
 * to move the progress strip and to show the spinner when the position stalls. Hiding the window
 * stops the player and releases it.
 */
package com.dalnolin.jiuxue.view.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnolin.jiuxue.R;
import com.dalnolin.jiuxue.util.DensityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 封装媒体播放器的封装控件
 */

public class SMediaView extends FrameLayout implements CMediaView.MediaListener, MediaViewListener {
    /**
     * Poll period of progressRunnable in milliseconds; it is static, so every instance uses the
     * same value.
     */
    private static long updateInterval = 300;
    /**
     * Static, so whichever instance last called setMediaStateListener sets the listener that every
     * SMediaView notifies.
     */
    private static MediaStateListener mediaStateListener;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that built the
     * view, which is where progressRunnable touches the child views.
     */
    private final Handler handler = new Handler();
    /**
     * Position seen by the previous poll; the same value while the player is still playing counts
     * as a stall.
     */
    private long lastPosition;
    private CMediaView mediaView;
    private ImageView coverImage;
    private ImageView playButton;
    private ProgressBar progressBar;
    private ProgressBar loadingBar;
    private TextView timeText;
    /**
     * Duration in milliseconds, cached from the player on load and on start; it stays zero until
     * then, which skips the percent division.
     */
    private long duration;
    private long currentPosition;

    /**
     * Reads the player position, updates the overlays, and reposts itself only while the player
     * reports playing, so the chain ends by itself after a pause or stop.
     */
    private Runnable progressRunnable = new Runnable() {
        public final void run() {
            if (mediaView != null) {
                currentPosition = mediaView.getCurrentPosition();
                long position = currentPosition;
                // A zero position, before the first frame or just after a rewind, leaves the
                // spinner and the strip as they are.
                if (currentPosition != 0L) {
                    // 位置未变化且仍在播放时显示加载图标
                    if (lastPosition != position || !mediaView.isPlaying()) {
                        loadingBar.setVisibility(View.GONE);
                        if (duration > 0L) {
                            // Integer percent of elapsed time, for example position 15000 of 60000
                            // ms gives 1500000 / 60000 = 25.
                            int progress = Math.round(100L * position / duration);
                            progressBar.setProgress(progress);
                        }
                    } else {
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                }

                // Stored after the comparison so the next poll measures against this one.
                lastPosition = position;
                if (mediaView.isPlaying()) {
                    handler.postDelayed(progressRunnable, updateInterval);
                }
                // Shows remaining rather than elapsed time: 60000 - 15000 = 45000 ms appears as
                // "00:45".
                timeText.setText(formatTime(duration - currentPosition));
            }
        }
    };

    public SMediaView(Context context) {
        super(context);
        initView(context);
    }

    public SMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setMediaStateListener(MediaStateListener listener) {
        mediaStateListener = listener;
    }

    /**
     * Writes the bytes under one fixed cache file name, so each call overwrites the previous clip;
     * if writing throws, the trace is printed and the source and cover stay unchanged.
     */
    public void setMediaData(byte[] mediaData) {
        File file = new File(getContext().getCacheDir(), "s_video.mp4");
        // Deletion is requested only for a normal VM exit; while the process runs, the file stays
        // in the cache.
        file.deleteOnExit();
        try {
            FileOutputStream stream = new FileOutputStream(file);
            stream.write(mediaData);
            stream.close();
            // The source is set before the cover, and setFirstFrame catches its own errors, so a
            // failed frame decode does not stop playback setup.
            mediaView.setDataSourceFile(file);
            setFirstFrame(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the caller's file in place, with the same cover handling as the byte overload.
     */
    public void setMediaData(File mediaFile) {
        try {
            mediaView.setDataSourceFile(mediaFile);
            setFirstFrame(mediaFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes one frame with MediaMetadataRetriever into the cover image; any failure leaves the
     * cover as it was, and the retriever is released in every case.
     */
    private void setFirstFrame(File mediaFile) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try (FileInputStream in = new FileInputStream(mediaFile)) {
            retriever.setDataSource(in.getFD());
            Bitmap frame = retriever.getFrameAtTime();
            coverImage.setImageBitmap(frame);
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            try {
                retriever.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public CMediaView getMediaViewAD() {
        return mediaView;
    }

    private void initView(Context context) {
        // Full width at a fixed 200 dp height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 200));
        setLayoutParams(params);
        setBackgroundColor(Color.BLACK);
        mediaView = new CMediaView(context);
        mediaView.setScaleMode(CMediaView.ScaleMode.DEFAULT);
        mediaView.setMediaViewListener(this);
        mediaView.setMediaListener(this);
        mediaView.turnOn();
        mediaView.seekTo(0);
        // 视频控件
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoParams.gravity = Gravity.CENTER;
        // Children are added from bottom to top, and a FrameLayout draws later children over
        // earlier ones, so the cover, button, spinner, strip and time all sit above the video.
        addView(mediaView, videoParams);
        // 封面
        coverImage = new ImageView(context);
        // Uses the video's full-size params, so the first frame fills the same bounds as the video
        // until onVideoStart hides it.
        addView(coverImage, videoParams);
        // 播放按钮
        playButton = new ImageView(context);
        playButton.setImageResource(R.mipmap.play);
        int iconSize = DensityUtil.dp2px(context, 50);
        // These params are reused for loadingBar, so the spinner takes the same centred spot and
        // size as the button.
        FrameLayout.LayoutParams playIconParams = new FrameLayout.LayoutParams(iconSize, iconSize);
        playIconParams.gravity = Gravity.CENTER;
        addView(playButton, playIconParams);

        // This click is consumed by the button, so the container listener below does not run: the
        // state listener hears only the player's own callbacks (false), never a user tap (true).
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the action of the next tap: a play icon while paused, a pause
                // icon while playing.
                if (mediaView.isPlaying()) {
                    playButton.setImageResource(R.mipmap.play);
                    mediaView.pause();
                } else {
                    playButton.setImageResource(R.mipmap.pause);
                    mediaView.start();
                }
            }
        });

        // 暂停/开始操作
        setOnClickListener(new OnClickListener() {
            // Taps elsewhere in the frame show the button again and toggle playback, and the state
            // listener hears isUser true before the player is called.
            public final void onClick(View view) {
                playButton.setVisibility(View.VISIBLE);
                // Pausing reports onPlayingChanged, while starting reports onPlayingChangedFrom
                // with this view passed as the source.
                if (mediaView.isPlaying()) {
                    playButton.setImageResource(R.mipmap.play);
                    if (mediaStateListener != null) mediaStateListener.onPlayingChanged(true);
                    mediaView.pause();
                } else {
                    playButton.setImageResource(R.mipmap.pause);
                    if (mediaStateListener != null) mediaStateListener.onPlayingChangedFrom(true, SMediaView.this);
                    mediaView.start();
                }
            }
        });
        // 加载图标
        loadingBar = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
        loadingBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.load_progress));
        addView(loadingBar, playIconParams);
        loadingBar.setVisibility(View.GONE);
        // 播放进度条
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgress(0);
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.play_progress));
        // A 2 dp strip pinned to the bottom edge.
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 2));
        progressParams.gravity = Gravity.BOTTOM;
        addView(progressBar, progressParams);
        // 时间
        timeText = new TextView(context);
        FrameLayout.LayoutParams timeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        timeText.setTextColor(Color.WHITE);
        timeText.setTextSize(10);
        timeText.setBackgroundColor(context.getResources().getColor(R.color.light_black));
        int hPadding = DensityUtil.dp2px(context, 6);
        int vPadding = DensityUtil.dp2px(context, 2);
        timeText.setPadding(hPadding, vPadding, hPadding, vPadding);
        // The bottom margin equals the 2 dp vertical padding, which is also the strip height, so
        // the label sits just above the progress strip.
        timeParams.setMargins(0, 0, 0, vPadding);
        addView(timeText, timeParams);
    }

    /**
     * Pauses without telling mediaStateListener itself; any report comes only from the player's
     * own callbacks.
     */
    public final void showPlayIconAndPause() {
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.mipmap.play);
        mediaView.pause();
    }

    @Override
    public void onVideoLoaded() {
        // Just after loading, currentPosition is usually still 0, so the label shows the full
        // length.
        duration = mediaView.getDuration();
        timeText.setText(formatTime(duration - currentPosition));
    }

    /**
     * 视频开始播放，隐藏播放按钮
     */
    @Override
    public void onVideoStart() {
        // The cover is hidden here and this class never shows it again, so after a rewind the
        // video surface stays in view.
        coverImage.setVisibility(View.GONE);
        if (playButton != null) {
            playButton.setVisibility(View.GONE);
            playButton.setImageResource(R.mipmap.pause);
        }
        duration = mediaView.getDuration();
        // Starts the polling chain, which progressRunnable keeps alive while the player is
        // playing.
        handler.post(progressRunnable);
        if (mediaStateListener != null) {
            // false marks a change reported by the player rather than by a tap.
            mediaStateListener.onPlayingChangedFrom(false, this);
        }
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != View.VISIBLE) {
            // 停止正在播放的视频
            // Only the statuses not listed here are treated as active and need stopping.
            if (mediaView.mediaStatus != CMediaView.MediaStatus.UNINITIALIZED
                    && mediaView.mediaStatus != CMediaView.MediaStatus.PREPARED
                    && mediaView.mediaStatus != CMediaView.MediaStatus.STOP
                    && mediaView.mediaStatus != CMediaView.MediaStatus.END
                    && mediaView.mediaStatus != CMediaView.MediaStatus.ERROR) {
                // The status is set to STOP before the listener runs; initView set the listener to
                // this view, which forwards onPlayingChanged(false).
                mediaView.mediaStatus = CMediaView.MediaStatus.STOP;
                if (mediaView.mediaListener != null) {
                    mediaView.mediaListener.onVideoStop();
                }
                if (mediaView.mediaPlayer.isPlaying()) {
                    // Moves to the end before pausing, then lets CMediaView run its own stop
                    // handling.
                    mediaView.mediaPlayer.seekTo(mediaView.getDuration());
                    mediaView.mediaPlayer.pause();
                    mediaView.onPlaybackStopped();
                }
            }
            // 释放播放器
            CMediaView.MediaViewManager.getInstance().remove(mediaView);
            // The null check lets later hide events pass once the player has been released.
            if (mediaView.mediaPlayer != null) {
                mediaView.mediaPlayer.reset();
                mediaView.mediaPlayer.release();
                mediaView.mediaPlayer = null;
                // Setting UNINITIALIZED makes the stop branch above skip this player on later
                // hides.
                mediaView.mediaStatus = CMediaView.MediaStatus.UNINITIALIZED;
                mediaView.surface = null;
            }
        }
    }

    /**
     * Left empty, because this view reacts only to the MediaListener callbacks.
     */
    @Override
    public void onMediaViewADLoad(CMediaView view) {

    }

    @Override
    public void onMediaViewPrepared() {

    }

    @Override
    public void onMediaViewWaiting() {

    }

    @Override
    public void volumeChange() {

    }

    /**
     * 视频播放完成，显示播放图标
     */
    @Override
    public void onVideoCompleted() {
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.mipmap.play);
        }
        // Rewinds so the next start plays from the beginning; the listener gets onFinished, not a
        // playing change.
        mediaView.seekTo(0);
        if (mediaStateListener != null) {
            mediaStateListener.onFinished();
        }
    }

    /**
     * 播放错误，显示播放图标
     */
    @Override
    public void onVideoError() {
        // For the listener an error ends playback the same way as completion, but with no rewind.
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.mipmap.play);
        }
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
        if (mediaStateListener != null) {
            mediaStateListener.onFinished();
        }
    }

    @Override
    public void onVideoStop() {
        // Stop and pause both report onPlayingChanged(false), so the listener cannot tell them
        // apart from this call alone.
        if (mediaStateListener != null) {
            mediaStateListener.onPlayingChanged(false);
        }
    }

    @Override
    public void onVideoPause() {
        if (mediaStateListener != null) {
            mediaStateListener.onPlayingChanged(false);
        }
    }

    /**
     * 视频继续播放，隐藏播放按钮
     */
    @Override
    public void onVideoResume() {
        if (playButton != null) {
            playButton.setVisibility(View.GONE);
            playButton.setImageResource(R.mipmap.pause);
        }
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
        // Removing pending posts first keeps a single polling chain; without it, a resume while a
        // chain is running would start a second one and double the poll rate.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
        if (mediaStateListener != null) {
            mediaStateListener.onPlayingChangedFrom(false, this);
        }
    }

    /**
     * Minutes are not folded into hours, so 3725000 ms is 3725 s and gives "62:05"; zero or
     * negative input gives "00:00".
     */
    private static String formatTime(long millis) {
        if(millis > 0) {
            long seconds = millis / 1000;
            long minute = seconds / 60;
            long second = seconds % 60;
            // Pads single digits, so 125000 ms is 2 min 5 s and shows as "02:05".
            return ((minute > 9 ? String.valueOf(minute) : "0" + minute)
                    + ":" +
                    (second > 9 ? String.valueOf(second) : "0" + second));
        }
        return "00:00";
    }

    /**
     * Receives play, pause and finish events; isUser is true for taps on the frame and false for
     * player callbacks.
     */
    public abstract static class MediaStateListener {
        /**
         * Public code set once by the constructor; SMediaView itself does not read it.
         */
        public int stateCode;

        public MediaStateListener(int code) {
            stateCode = code;
        }

        public abstract void onFinished();

        public abstract void onPlayingChanged(boolean isUser);

        public abstract void onPlayingChangedFrom(boolean isUser, SMediaView view);
    }
}
