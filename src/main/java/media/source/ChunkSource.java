package media.source;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import media.loader.DataChunk;

/**
 * Chunks of a chunk source.
 */
public final class ChunkSource {

    /**
     * Holder of nested types only.
     */
    private ChunkSource() {
    }

    /** A data chunk whose loaded bytes are kept in result once the load completes. */
    public static final class ResultChunk extends DataChunk {
        /**
         * Stays null until a completed load stores the bytes; read it only after that.
         */
        public byte[] result;

        public ResultChunk(DataSource dataSource, DataSpec dataSpec, Format trackFormat,
                           int trackSelectionReason, Object trackSelectionData, byte[] scratchSpace) {
            // Every argument goes to DataChunk unchanged, scratchSpace included.
            super(dataSource, dataSpec, trackFormat, trackSelectionReason, trackSelectionData, scratchSpace);
        }
    }
}
