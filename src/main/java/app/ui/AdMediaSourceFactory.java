package app.ui;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.sylemex.zalnovel.legacy.HLSPlayerActivity;

/**
 * The media source factory of the ads of HLSPlayerActivity (the ExoPlayer demo's ad media source
 * factory): it declares every content type (DASH, SmoothStreaming, HLS, other) and builds each ad's
 * source with the activity's own createMediaSource, on the activity's handler and event logger.
 * DRM and load-error settings handed to it are ignored (the activity's sources use their defaults).
 */
public final class AdMediaSourceFactory implements MediaSource.Factory {

    /**
     * Held for the factory's lifetime; every ad source is built from this activity's handler and
     * event logger.
     */
    public final HLSPlayerActivity playerActivity;

    public AdMediaSourceFactory(HLSPlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public MediaSource.Factory setDrmSessionManagerProvider(DrmSessionManagerProvider drmSessionManagerProvider) {
        // Returns itself so chained builder calls still work even though the provider is dropped.
        return this;
    }

    @Override
    public MediaSource.Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
        return this;
    }

    @Override
    public int[] getSupportedTypes() {
        // All four types are listed so no ad is refused for its format; every ad uri goes to the
        // activity's createMediaSource.
        return new int[]{C.CONTENT_TYPE_DASH, C.CONTENT_TYPE_SS, C.CONTENT_TYPE_HLS, C.CONTENT_TYPE_OTHER};
    }

    @Override
    public MediaSource createMediaSource(MediaItem mediaItem) {
        // localConfiguration is always set on the items AdsMediaSource asks for (they carry the ad's uri).
        return playerActivity.createMediaSource(mediaItem.localConfiguration.uri, playerActivity.mainHandler, playerActivity.eventLogger);
    }
}
