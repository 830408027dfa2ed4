/*
 * Stand-in for the listener type of the maker's native media library (not in the first commit):
 * EZMediaPlayer hands it to its native dosetListener; the native stand-in (standin.media.
 * ShadowEZMediaPlayer) calls it back with what the file holds and the playback progress.
 */
package cn.sytalia.mediacodec;

public interface EZMediaPlayerListener {
    void onCheckoutInfo(int width, int height, float durationUs);

    void onError(int errorCode, String errorMessage);

    void onPerpare();

    void onPlaying(float position);

    void onComplete();
}
