/*
 * Callback receiving each playback state integer that VideoPlayer forwards.
 */
package app.ui;

public interface PlaybackStateListener {
    public void onPlaybackStateChanged(int playbackState);
}
