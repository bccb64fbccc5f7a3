/*
 * Wraps one ExoPlayer at a time for showing a video in a PlayerView. load() releases any previous
 * player, builds a new one, chooses a media source from the URI's inferred content type, and
 * leaves it prepared but paused at the cached position. The playback controls and setters act only
 * while a player exists and do nothing after release(). Player state changes are forwarded to at
 * most one PlaybackStateListener.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.ZenneZo.addwatermark.R;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class VideoPlayer implements Player.Listener {
    private ExoPlayer player;

    private PlaybackStateListener listener = null;

    private PlayerControlView controlView;

    /**
     * Serves DASH and SmoothStreaming manifests; media data goes through meteredDataSourceFactory,
     * which reports its transfers to its own DefaultBandwidthMeter.
     */
    private final DataSource.Factory dataSourceFactory;
    private final DataSource.Factory meteredDataSourceFactory;

    /**
     * Last content position read by getPosition(); it survives release() so load() can resume
     * there.
     */
    private long position;

    public VideoPlayer(Context context) {
        dataSourceFactory =
                new DefaultDataSourceFactory(
                        context, Util.getUserAgent(context, context.getString(R.string.app_name)));

        meteredDataSourceFactory =
                new DefaultDataSourceFactory(
                        context,
                        Util.getUserAgent(context, context.getString(R.string.app_name)),
                        new DefaultBandwidthMeter.Builder(context).build());
    }

    private MediaSource createMediaSource2(Uri uri) {
        // For example, a URI ending in .m3u8 infers TYPE_HLS, while a plain .mp4 infers TYPE_OTHER
        // and takes the progressive path.
        @C.ContentType int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                // Chunks are fetched through the metered factory, the manifest through the plain
                // one.
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(meteredDataSourceFactory), dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(meteredDataSourceFactory), dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(meteredDataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_OTHER:
                // Constant-bitrate seeking lets files without a seek index still be seeked by
                // estimation.
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true);
                return new ProgressiveMediaSource.Factory(meteredDataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(uri));
            default:
                // When this throws from load(), the new player has already been built and set on
                // the view, but the listener has not been added.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    public long getPosition() {
        // After release() the player is null, so this returns the last cached value rather than
        // zero.
        if (player != null) {
            position = player.getContentPosition();
        }

        return position;
    }

    public void load(Context context, PlayerView playerView, Uri uri) {
        // Only one player exists at a time; release() does not update position, so call
        // getPosition() first to resume where the old player stopped.
        release();

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);

        player =
                new ExoPlayer.Builder(context, new DefaultRenderersFactory(context))
                        .setTrackSelector(trackSelector)
                        .setLoadControl(new DefaultLoadControl())
                        .build();

        controlView = new PlayerControlView(context);

        controlView.setShowMultiWindowTimeBar(false);

        if (player != null) {
            playerView.setPlayer(player);

            MediaSource mediaSource = createMediaSource2(uri);

            // Routes the player's state changes to onPlaybackStateChanged and then to the current
            // listener.
            player.addListener(this);

            player.setMediaSource(mediaSource);
            // Seeks to the value last cached by getPosition() after the source is set, so a
            // reload resumes there. A first load starts at 0.
            player.seekTo(position);

            // prepare() starts buffering, while play-when-ready false keeps playback paused until
            // play() or seekAndPlay().
            player.prepare();
            player.setPlayWhenReady(false);

            // Each load resets volume to full, overriding any earlier setVolume().
            player.setVolume(1.0f);
        }

      playerView.setShowMultiWindowTimeBar(false);
    }

    public boolean isPlaying() {
        if (player != null) {
            // This reports the play-when-ready flag, so it is also true while buffering.
            return player.getPlayWhenReady();
        }
        return false;
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void seekAndPlay(long position) {
        if (player != null) {
            // The argument shadows the cached field, which stays unchanged until the next
            // getPosition().
            player.seekTo(position);
            player.setPlayWhenReady(true);
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            // Clearing the field turns every other player call into a no-op until the next load().
            player = null;
        }
    }

    public void seekTo(long position) {

        // Logged on every call, even when no player exists.
        Log.i("Timing0", position + "");

        if (player != null) {
            player.seekTo(position);
        }
    }

    public void enableRepeat() {
        if (player != null) {
            // Applies only to the current player; a later load() builds a player with the default
            // repeat mode, so call this again after loading.
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
        }
    }

    public void setListener(PlaybackStateListener listener) {
        // Only one listener is kept; a new call replaces it and null stops forwarding.
        this.listener = listener;
    }

    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    @Override
    public void onPlaybackStateChanged(@Player.State int playbackState) {
        // playbackState is one of ExoPlayer's Player.STATE_* values, passed on unchanged.
        if (listener != null) {
            listener.onPlaybackStateChanged(playbackState);
        }
    }
}
