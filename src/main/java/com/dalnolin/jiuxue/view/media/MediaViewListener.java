/*
 * Hooks a CMediaView calls for load, prepare, wait and volume events, plus visibility.
 */
package com.dalnolin.jiuxue.view.media;

public interface MediaViewListener {
    boolean isShown();

    void onMediaViewADLoad(CMediaView cMediaView);

    void onMediaViewPrepared();

    void onMediaViewWaiting();

    void volumeChange();
}
