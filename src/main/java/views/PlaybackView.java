/*
 * Declares the screen's methods and no behaviour. A presenter pushes texts, seek bar values,
 * visibility and image resources through the setters. It reads progress and video size back
 * through the four int getters.
 */
package views;

/**
 * The camera video playback screen as VideoPlaybackPresenter drives it (PanoramaVideoPbActivity):
 * title, play button, seek bar with current and total time, top and bottom bars, loading wheel.
 */
public interface PlaybackView {
    void showLoadingCircle(boolean isShow);

    void setStatusText(String str);

    void setMaxProgress(int yxFileSize);

    void setTitleText(String text);

    void setTimeText(String text);

    void setControlBarVisibility(int visible);

    void setTopBarVisibility(int visible);

    void onZoomChanged(float zoomFactor);

    void onVolumeChanged(int volResId);

    void onModeChanged(int mode);

    void onSurfaceStateChanged(int state);

    void setPlayButtonImage(int resId);

    /**
     * Two separate progress getters exist here and getSeekBarProgress below; the interface does
     * not say how an implementation relates them.
     */
    int getProgress();

    void setLoadingPercent(int percent);

    int getVideoWidth();

    int getVideoHeight();

    void onPlaybackStateChanged(boolean stopped);

    void setFileName(String name);

    void setPanoramaTypeVisibility(int visibility);

    void setSeekBarEnabled(boolean enabled);

    int getSeekBarProgress();

    void setCurrentTimeText(String text);

    void setTotalTimeText(String text);

    void setSeekBarMax(int max);

    void setSeekBarProgress(int progress);

    void setSeekBarSecondaryProgress(int progress);

    void setBottomBarVisibility(int visibility);

    void setZoomRate(float zoomRate);

    void setAudioButtonChecked(boolean checked);

    void updateCurrentPosition(int position);
}
