/*
 * Contract for a player view: start, pause, seek, position, duration, mute and status queries,
 * power toggles, listener.
 */
package com.dalnolin.jiuxue.view.media;

public interface BaseMediaViewImpl {
    int getCurrentPosition();

    int getDuration();

    CMediaView.MediaStatus getMediaStatus();

    boolean isMute();

    boolean isPlaying();

    void pause();

    void seekTo(int msec);

    void setMediaListener(CMediaView.MediaListener mediaListener);

    void start();

    void turnOff();

    void turnOn();
}
