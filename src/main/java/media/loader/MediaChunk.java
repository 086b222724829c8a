/*
 * Base Loader.Loadable for a chunk. It holds the data source and spec to read, the data type, the
 * track format with its selection reason and data, and the start and end times in microseconds.
 * Subclasses implement loading and report progress through getBytesLoaded.
 */
package media.loader;

import com.google.android.exoplayer2.upstream.Loader;

import com.google.android.exoplayer2.Format;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

public abstract class MediaChunk implements Loader.Loadable {
    public final DataSource dataSource;
    public final DataSpec dataSpec;
    public final long endTimeUs;
    public final long startTimeUs;
    public final Object trackSelectionData;
    public final int trackSelectionReason;
    public final Format trackFormat;
    public final int type;

    public MediaChunk(DataSource dataSource_, DataSpec dataSpec_, int type_, Format format,
                      int trackSelectionReason_, Object trackSelectionData_, long startTimeUs_, long endTimeUs_) {
        // Rejects a null data source with NullPointerException; the other arguments are stored
        // unchecked.
        dataSource_.getClass();
        dataSource = dataSource_;
        dataSpec = dataSpec_;
        type = type_;
        trackFormat = format;
        trackSelectionReason = trackSelectionReason_;
        trackSelectionData = trackSelectionData_;
        startTimeUs = startTimeUs_;
        endTimeUs = endTimeUs_;
    }

    public abstract long getBytesLoaded();
}
