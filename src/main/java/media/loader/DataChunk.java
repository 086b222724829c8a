/*
 * Chunk of DRM data type with no time bounds that reads its whole source into memory. It stores
 * the bytes as the result of the chunk, which must also be a ChunkSource.ResultChunk. Cancelling
 * only stops the read loop and skips storing the result.
 */
package media.loader;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import com.google.android.exoplayer2.upstream.DataSourceUtil;

import java.io.IOException;
import java.util.Arrays;

import media.source.ChunkSource;

public abstract class DataChunk extends MediaChunk {
    /**
     * Volatile so that a cancelLoad from another thread is seen by the loop in load.
     */
    public volatile boolean canceled;
    public byte[] data;
    public int bytesLoaded;

    public DataChunk(DataSource dataSource, DataSpec dataSpec, Format trackFormat,
                     int trackSelectionReason, Object trackSelectionData, byte[] data) {
        super(dataSource, dataSpec, C.DATA_TYPE_DRM, trackFormat, trackSelectionReason, trackSelectionData,
                C.TIME_UNSET, C.TIME_UNSET);
        this.data = data;
    }

    @Override
    public final void cancelLoad() {
        canceled = true;
    }

    public final boolean isLoadCanceled() {
        return canceled;
    }

    @Override
    public final void load() throws IOException {
        try {
            dataSource.open(dataSpec);
            int i = 0;
            bytesLoaded = 0;
            while (i != -1 && !canceled) {
                if (data == null) {
                    data = new byte[16384];
                } else if (data.length < bytesLoaded + 16384) {
                    data = Arrays.copyOf(data, data.length + 16384);
                }
                i = dataSource.read(data, bytesLoaded, 16384);
                if (i != -1) {
                    bytesLoaded += i;
                }
            }
            if (!canceled) {
                ((ChunkSource.ResultChunk) this).result = Arrays.copyOf(data, bytesLoaded);
            }
        } finally {
            // Runs after success, cancellation and error alike, so the source is always closed.
            DataSourceUtil.closeQuietly(dataSource);
        }
    }

    @Override
    public final long getBytesLoaded() {
        return bytesLoaded;
    }
}
