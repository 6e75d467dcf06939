/*
 * Plays one video file through a MediaPlayer and draws its frames on this TextureView.
 * setDataSourceFile creates or resets the player and prepares it in the background. start and
 * seekTo act at once when mediaStatus allows it; otherwise they store the request in
 * startWhenPrepared or seekWhenPrepared, and the prepared callback carries it out later.
 * PlayerCallbacks also handles completion, errors, buffering, video size and texture events, hands
 * the current Surface to whichever player exists, and recomputes the display matrix. The static
 * MediaViewManager lists every view that has been given a source, so starting one view pauses any
 * other that is playing.
 */
package com.dalnolin.jiuxue.view.media;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 基于 MediaPlayer 的视频控件，画面显示在 TextureView 上。
 * <p>
 * The player is prepared as soon as a data source is set and never waits for the surface: the
 * surface is handed over whenever the SurfaceTexture becomes available, so sound plays even if no
 * picture can be shown.
 */
public class CMediaView extends TextureView implements BaseMediaViewImpl {

    /**
     * Follows the MediaPlayer state diagram. SMediaView reads and sets the mediaStatus field directly.
     */
    public enum MediaStatus {
        /** 没有播放器或未设置数据源 */
        UNINITIALIZED,
        /**
         * Set right after prepareAsync; start() in this state only records a pending start.
         */
        PREPARING,
        PREPARED,
        PLAYING,
        /**
         * When start() leaves this state it reports onVideoResume instead of onVideoStart.
         */
        PAUSED,
        /** 播放到结尾 */
        COMPLETED,
        /** 已停止，SMediaView 隐藏时设置 */
        STOP,
        /** 播放器已释放 (MediaPlayer End state) */
        END,
        /**
         * Set by onPlaybackError, after a player error or a failed reload in start(). start()
         * reloads the last file from here, and applyVolume leaves the player alone.
         */
        ERROR
    }

    /**
     * DEFAULT keeps the video's aspect ratio and centres it; FILL stretches it over the view.
     */
    public enum ScaleMode {
        DEFAULT,
        /**
         * updateTransform sets an identity matrix for this mode, so the frame covers the whole
         * view.
         */
        FILL
    }

    /**
     * Playback events, called on the thread that created the player (the main thread).
     */
    public interface MediaListener {
        /**
         * Sent from onPrepared before any pending start is run, so it always comes before
         * onVideoStart for the same load.
         */
        void onVideoLoaded();

        void onVideoStart();

        /**
         * Sent only by setDataSourceFile, when a video that was playing or paused is replaced by a
         * new file.
         */
        void onVideoStop();

        void onVideoPause();

        /**
         * Sent instead of onVideoStart when start() is called in PAUSED.
         */
        void onVideoResume();

        void onVideoCompleted();

        /**
         * Sent after mediaStatus has already become ERROR.
         */
        void onVideoError();
    }

    /** SMediaView stops and releases the player through these fields when its window hides. */
    public MediaStatus mediaStatus = MediaStatus.UNINITIALIZED;
    public MediaListener mediaListener;
    public MediaPlayer mediaPlayer;
    /**
     * Made from the SurfaceTexture and released when the texture is destroyed. While it is null
     * the player has no video output.
     */
    public Surface surface;

    private MediaViewListener mediaViewListener;
    private ScaleMode scaleMode = ScaleMode.DEFAULT;
    /**
     * The last file passed to setDataSourceFile. start() loads it again after ERROR, STOP or a
     * null player.
     */
    private File dataFile;
    /**
     * Survives player resets; applyVolume turns it into volume 0 or 1 each time a source is set.
     */
    private boolean mute;
    /** start() was called before the player was prepared. */
    private boolean startWhenPrepared;
    /**
     * A position in ms requested before preparation. It is not cleared by setDataSourceFile, so it
     * also applies to a newly set file.
     */
    private int seekWhenPrepared;
    /**
     * Stays 0 until onVideoSizeChanged reports a size; updateTransform does nothing while either
     * dimension is 0.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * One object serves as every player listener and as the texture listener, so each player from
     * createPlayer is wired the same way.
     */
    private final PlayerCallbacks callbacks = new PlayerCallbacks();

    public CMediaView(Context context) {
        this(context, null);
    }

    public CMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered in the constructor, so the Surface is created whenever the texture first
        // becomes available.
        setSurfaceTextureListener(callbacks);
    }

    public void setMediaViewListener(MediaViewListener listener) {
        this.mediaViewListener = listener;
    }

    @Override
    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void setScaleMode(ScaleMode mode) {
        this.scaleMode = mode;
        // Takes effect at once only if both the view size and the video size are known; otherwise
        // the next size callback applies it.
        updateTransform();
    }

    /**
     * Resets the player (creating one if needed) to the file and prepares it asynchronously; the
     * MediaPlayer's own exceptions (missing file, unsupported source) are passed on.
     */
    public void setDataSourceFile(File file) throws Exception {
        // Read before mediaStatus is overwritten below; it decides whether listeners hear
        // onVideoStop.
        boolean wasActive = mediaStatus == MediaStatus.PLAYING || mediaStatus == MediaStatus.PAUSED;
        dataFile = file;
        // A start requested for the previous file is dropped, so the new file plays only after
        // another start().
        startWhenPrepared = false;
        // Nothing is playing after the reset; start() turns the screen flag back on.
        setKeepScreenOn(false);
        if (mediaPlayer == null) {
            mediaPlayer = createPlayer();
        } else {
            // reset returns the existing player to its idle state so that setDataSource may be
            // called on it again.
            mediaPlayer.reset();
        }
        mediaStatus = MediaStatus.UNINITIALIZED;
        if (wasActive && mediaListener != null) {
            mediaListener.onVideoStop();
        }
        // If this throws, mediaStatus stays UNINITIALIZED and the view is not added to
        // MediaViewManager.
        mediaPlayer.setDataSource(file.getAbsolutePath());
        // Applies the stored mute flag again to the player that was just reset.
        applyVolume();
        // Returns at once; onPrepared later moves the status to PREPARED and runs any pending
        // start or seek.
        mediaPlayer.prepareAsync();
        mediaStatus = MediaStatus.PREPARING;
        // add ignores a view that is already listed, so loading a new file into the same view
        // keeps a single entry.
        MediaViewManager.getInstance().add(this);
        if (mediaViewListener != null) {
            mediaViewListener.onMediaViewADLoad(this);
        }
    }

    private MediaPlayer createPlayer() {
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(callbacks);
        player.setOnCompletionListener(callbacks);
        player.setOnErrorListener(callbacks);
        player.setOnInfoListener(callbacks);
        player.setOnVideoSizeChangedListener(callbacks);
        // SMediaView drops the surface reference on release; a still living texture gets a new one
        if (surface == null && isAvailable()) {
            surface = new Surface(getSurfaceTexture());
        }
        // Without a Surface the player still prepares and plays sound; onSurfaceTextureAvailable
        // attaches one later.
        if (surface != null) {
            player.setSurface(surface);
        }
        return player;
    }

    /**
     * Plays from PREPARED, PAUSED or COMPLETED. While preparing, playback starts once prepared.
     * After a release or an error the last file is loaded again first.
     */
    @Override
    public void start() {
        // In these cases the player cannot resume, so the last file is prepared again. The switch
        // below then sees PREPARING and defers the start until onPrepared.
        if (mediaPlayer == null || mediaStatus == MediaStatus.ERROR || mediaStatus == MediaStatus.STOP) {
            // With no file ever set there is nothing to reload, so the call does nothing.
            if (dataFile == null) {
                return;
            }
            try {
                setDataSourceFile(dataFile);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed reload ends in ERROR with onVideoError; no exception reaches the
                // caller.
                onPlaybackError();
                return;
            }
        }
        // UNINITIALIZED, PLAYING, END, and STOP or ERROR after a failed reload all fall to default
        // and are ignored.
        switch (mediaStatus) {
            case PREPARING:
                // onPrepared sees this flag and calls start() again, which then takes the PREPARED
                // branch.
                startWhenPrepared = true;
                if (mediaViewListener != null) {
                    mediaViewListener.onMediaViewWaiting();
                }
                break;
            case PREPARED:
            case PAUSED:
            case COMPLETED:
                // 同一时间只播放一个视频
                MediaViewManager.getInstance().pauseOthers(this);
                // Read before the status becomes PLAYING. PAUSED reports a resume, while PREPARED
                // and COMPLETED report a start; from COMPLETED, MediaPlayer plays again from the
                // beginning.
                boolean resume = mediaStatus == MediaStatus.PAUSED;
                mediaPlayer.start();
                mediaStatus = MediaStatus.PLAYING;
                setKeepScreenOn(true);
                if (mediaListener != null) {
                    if (resume) {
                        mediaListener.onVideoResume();
                    } else {
                        mediaListener.onVideoStart();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pauses playback; while preparing it only cancels a pending start.
     */
    @Override
    public void pause() {
        startWhenPrepared = false;
        // Only a playing video is paused; in every other state no listener is called.
        if (mediaStatus == MediaStatus.PLAYING && mediaPlayer != null) {
            mediaPlayer.pause();
            mediaStatus = MediaStatus.PAUSED;
            setKeepScreenOn(false);
            if (mediaListener != null) {
                mediaListener.onVideoPause();
            }
        }
    }

    /**
     * Called by SMediaView after it has stopped playback itself.
     */
    public void onPlaybackStopped() {
        // Only the pending start and the screen flag are cleared; mediaStatus and the player are
        // left as the caller set them.
        startWhenPrepared = false;
        setKeepScreenOn(false);
    }

    @Override
    public void seekTo(int msec) {
        // Before preparation the position is stored and applied in onPrepared; if seekTo is called
        // several times, only the last position is kept.
        if (isPrepared()) {
            mediaPlayer.seekTo(msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 when there is no prepared player, so callers need no status check; getDuration
        // works the same way.
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        // The player itself is also asked, so a PLAYING status on a player that has stopped on its
        // own reads false.
        return mediaPlayer != null && mediaStatus == MediaStatus.PLAYING && mediaPlayer.isPlaying();
    }

    @Override
    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    @Override
    public void turnOn() {
        // The flag is stored even without a player and reaches the next player through
        // setDataSourceFile.
        mute = false;
        applyVolume();
        if (mediaViewListener != null) {
            mediaViewListener.volumeChange();
        }
    }

    @Override
    public void turnOff() {
        mute = true;
        applyVolume();
        if (mediaViewListener != null) {
            mediaViewListener.volumeChange();
        }
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    private void applyVolume() {
        // Skipped in ERROR. The mute flag still changes and reaches the player after the next
        // reload.
        if (mediaPlayer != null && mediaStatus != MediaStatus.ERROR) {
            float volume = mute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /** States in which the player may be asked for position and duration or seek. */
    private boolean isPrepared() {
        // PREPARING and UNINITIALIZED are left out, so a seek made in those states is deferred and
        // position and duration read 0.
        return mediaPlayer != null && (mediaStatus == MediaStatus.PREPARED
                || mediaStatus == MediaStatus.PLAYING
                || mediaStatus == MediaStatus.PAUSED
                || mediaStatus == MediaStatus.COMPLETED
                || mediaStatus == MediaStatus.STOP);
    }

    private void onPlaybackError() {
        // Because ERROR is set first, start() will reload the file and onCompletion will ignore
        // this player.
        mediaStatus = MediaStatus.ERROR;
        startWhenPrepared = false;
        setKeepScreenOn(false);
        if (mediaListener != null) {
            mediaListener.onVideoError();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new view size changes the aspect correction, so the matrix is computed again.
        updateTransform();
    }

    /**
     * TextureView stretches the picture over the view; DEFAULT scales one axis back so the
     * picture keeps its aspect ratio, centred.
     */
    private void updateTransform() {
        int width = getWidth();
        int height = getHeight();
        // Without a laid-out view and a known video size there is no ratio to compute, so the
        // previous matrix stays.
        if (width == 0 || height == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        // A new matrix is the identity; for FILL it is set unchanged, which also undoes an earlier
        // DEFAULT scale.
        Matrix matrix = new Matrix();
        if (scaleMode == ScaleMode.DEFAULT) {
            float viewRatio = (float) width / height;
            float videoRatio = (float) videoWidth / videoHeight;
            // Example: a 1920x1080 video (ratio 1.78) in a 1080x1080 view (ratio 1) is wider than
            // the view. Its height is scaled by 1/1.78 ≈ 0.56 about the centre, leaving bars above
            // and below.
            if (videoRatio > viewRatio) {
                matrix.setScale(1f, viewRatio / videoRatio, width / 2f, height / 2f);
            } else {
                // Otherwise the video is narrower. For example, 1080x1920 (ratio 0.56) in a
                // 1080x1080 view gets an x scale of 0.56 and bars at the sides.
                matrix.setScale(videoRatio / viewRatio, 1f, width / 2f, height / 2f);
            }
        }
        setTransform(matrix);
        invalidate();
    }

    /**
     * Keeps the views that hold a data source, so that starting one pauses the others. SMediaView
     * removes a view when it releases its player.
     */
    public static class MediaViewManager {
        /**
         * One list for the whole process; a view stays referenced until remove is called.
         */
        private static final MediaViewManager instance = new MediaViewManager();
        private final List<CMediaView> views = new ArrayList<>();

        public static MediaViewManager getInstance() {
            return instance;
        }

        void add(CMediaView view) {
            // A view that is given a new file is listed only once.
            if (!views.contains(view)) {
                views.add(view);
            }
        }

        public void remove(CMediaView view) {
            views.remove(view);
        }

        void pauseOthers(CMediaView current) {
            // Iterates over a copy, so a listener called from pause may change the list without
            // breaking the loop.
            for (CMediaView view : new ArrayList<>(views)) {
                if (view != current && view.mediaStatus == MediaStatus.PLAYING) {
                    view.pause();
                }
            }
        }
    }

    /**
     * onPrepared, onCompletion and onError ignore any player other than the current mediaPlayer,
     * such as one that has already been released and replaced.
     */
    private final class PlayerCallbacks implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
            MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener,
            SurfaceTextureListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mp != mediaPlayer) {
                return;
            }
            mediaStatus = MediaStatus.PREPARED;
            // Only a positive position is sought; the stored value is then cleared so it applies
            // just once.
            if (seekWhenPrepared > 0) {
                mp.seekTo(seekWhenPrepared);
            }
            seekWhenPrepared = 0;
            if (mediaListener != null) {
                // Listeners hear the load before a deferred start runs, so onVideoLoaded always
                // comes before onVideoStart.
                mediaListener.onVideoLoaded();
            }
            if (mediaViewListener != null) {
                mediaViewListener.onMediaViewPrepared();
            }
            // The flag is cleared before start() is called; start() now takes the PREPARED branch
            // and plays.
            if (startWhenPrepared) {
                startWhenPrepared = false;
                start();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // A completion after an error is ignored, so COMPLETED never replaces ERROR.
            if (mp != mediaPlayer || mediaStatus == MediaStatus.ERROR) {
                return;
            }
            mediaStatus = MediaStatus.COMPLETED;
            setKeepScreenOn(false);
            if (mediaListener != null) {
                mediaListener.onVideoCompleted();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (mp == mediaPlayer) {
                onPlaybackError();
            }
            // 已处理，不再回调 onCompletion
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Only the start of buffering is passed on, as a waiting state; the end of buffering
            // is not reported.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && mediaViewListener != null) {
                mediaViewListener.onMediaViewWaiting();
            }
            return false;
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // A size of 0x0 means no video size is known, and updateTransform then leaves the
            // matrix as it is.
            videoWidth = width;
            videoHeight = height;
            updateTransform();
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // A new Surface is made each time the texture appears, replacing the one released in
            // onSurfaceTextureDestroyed.
            surface = new Surface(texture);
            if (mediaPlayer != null) {
                // If no player exists yet, createPlayer attaches this Surface when a player is
                // made.
                mediaPlayer.setSurface(surface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            updateTransform();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            if (mediaPlayer != null) {
                // The player is detached before the Surface is released, so it never draws into a
                // released Surface.
                mediaPlayer.setSurface(null);
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            // Returning true lets TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    }
}
