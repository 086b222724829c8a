/*
 * Base for media-type chunks that adds a sample offset to the fields MediaChunk keeps; subclasses
 * supply the loading.
 */
package media.loader;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

public abstract class ContainerChunk extends MediaChunk {
    public final long sampleOffset;

    public ContainerChunk(DataSource dataSource, DataSpec dataSpec,
                          Format format, int trackSelectionReason, Object trackSelectionData,
                          long startTimeUs, long endTimeUs, long sampleOffset) {
        super(dataSource, dataSpec, C.DATA_TYPE_MEDIA, format, trackSelectionReason, trackSelectionData, startTimeUs, endTimeUs);
        // Throws NullPointerException when no format is given, before the offset is stored.
        format.getClass();
        this.sampleOffset = sampleOffset;
    }
}
