// Stand-in for ExoPlayer 2's DefaultSsChunkSource (not served): its Factory keeps the data source factory for the
// media chunks.
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public class DefaultSsChunkSource implements SsChunkSource {

    /**
     * Unlike ExoPlayer's, this factory never creates a chunk source.
     */
    public static final class Factory implements SsChunkSource.Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public DataSource.Factory getDataSourceFactory() {
            return dataSourceFactory;
        }
    }

    private DefaultSsChunkSource() {
    }
}
