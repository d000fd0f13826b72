// Stand-in for ExoPlayer 2's DataSourceInputStream (not served): an InputStream over a DataSource, opened on the
// first read (or open()) and closing the source when closed.
package com.google.android.exoplayer2.upstream;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;

public final class DataSourceInputStream extends InputStream {

    private final DataSource dataSource;
    private final DataSpec dataSpec;
    private final byte[] singleByteArray = new byte[1];
    private boolean opened;
    private boolean closed;
    private long totalBytesRead;

    public DataSourceInputStream(DataSource dataSource, DataSpec dataSpec) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
    }

    public long bytesRead() {
        return totalBytesRead;
    }

    public void open() throws IOException {
        checkOpened();
    }

    @Override
    public int read() throws IOException {
        int length = read(singleByteArray);
        return length == -1 ? -1 : (singleByteArray[0] & 0xFF);
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Reading after close throws IOException in this stub, while ExoPlayer's
        // DataSourceInputStream fails a state assertion instead.
        if (closed) {
            throw new IOException("stream closed");
        }
        checkOpened();
        if (length == 0) {
            return 0;
        }
        int bytesRead = dataSource.read(buffer, offset, length);
        if (bytesRead == C.RESULT_END_OF_INPUT) {
            return -1;
        }
        totalBytesRead += bytesRead;
        return bytesRead;
    }

    @Override
    public void close() throws IOException {
        if (!closed) {
            dataSource.close();
            closed = true;
        }
    }

    private void checkOpened() throws IOException {
        if (!opened) {
            dataSource.open(dataSpec);
            opened = true;
        }
    }
}
