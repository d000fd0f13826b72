// Stand-in for ExoPlayer 2's DefaultDataSource (not served): local files through FileDataSource, assets through
// the context's AssetManager, everything else (http, https) through the base data source.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSource implements DataSource {

    private final Context context;
    private final TransferListener<? super DataSource> listener;
    private final DataSource baseDataSource;
    private DataSource dataSource;
    private InputStream assetStream;
    private Uri assetUri;

    public DefaultDataSource(Context context, TransferListener<? super DataSource> listener, DataSource baseDataSource) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
        this.baseDataSource = baseDataSource;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        if (dataSource != null || assetStream != null) {
            throw new IllegalStateException("already open");
        }
        String scheme = dataSpec.uri.getScheme();
        String path = dataSpec.uri.getPath();
        if (TextUtils.isEmpty(scheme) || "file".equals(scheme)) {
            if (path != null && path.startsWith("/android_asset/")) {
                return openAsset(dataSpec, path.substring("/android_asset/".length()));
            }
            dataSource = new FileDataSource(listener);
        } else if ("asset".equals(scheme)) {
            return openAsset(dataSpec, path == null ? "" : path.replaceFirst("^/", ""));
        } else {
            // Every other scheme, including content, goes to the base data source here, while
            // ExoPlayer's DefaultDataSource opens content URIs through the ContentResolver.
            dataSource = baseDataSource;
        }
        return dataSource.open(dataSpec);
    }

    private long openAsset(DataSpec dataSpec, String assetPath) throws IOException {
        assetUri = dataSpec.uri;
        assetStream = context.getAssets().open(assetPath);
        long skipped = assetStream.skip(dataSpec.position);
        if (skipped < dataSpec.position) {
            throw new java.io.EOFException();
        }
        // Asset reads never notify the listener here, and an unset length stays unset. ExoPlayer's
        // asset source notifies the listener and falls back to the stream's available byte count.
        return dataSpec.length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (assetStream != null) {
            int read = assetStream.read(buffer, offset, readLength);
            return read == -1 ? C.RESULT_END_OF_INPUT : read;
        }
        return dataSource.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        if (assetStream != null) {
            return assetUri;
        }
        return dataSource == null ? null : dataSource.getUri();
    }

    @Override
    public void close() throws IOException {
        if (assetStream != null) {
            try {
                assetStream.close();
            } finally {
                assetStream = null;
                assetUri = null;
            }
        }
        if (dataSource != null) {
            try {
                dataSource.close();
            } finally {
                dataSource = null;
            }
        }
    }
}
