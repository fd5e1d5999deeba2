// Glide's local-Uri fetchers as the app names them: kind 1 opens a file descriptor, any other kind
// an input stream; both hand on to Glide's own fetchers.
package com.bumptech.glide.load.data;

import android.content.ContentResolver;
import android.net.Uri;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;

public class DelegatingLocalUriFetcher implements DataFetcher<Object> {
    private final DataFetcher fetcher;

    public DelegatingLocalUriFetcher(ContentResolver resolver, Uri uri, int kind) {
        fetcher = kind == 1 ? new FileDescriptorLocalUriFetcher(resolver, uri) : new StreamLocalUriFetcher(resolver, uri);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void loadData(Priority priority, DataCallback<? super Object> callback) {
        fetcher.loadData(priority, callback);
    }

    @Override
    public void cleanup() {
        fetcher.cleanup();
    }

    @Override
    public void cancel() {
        fetcher.cancel();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Class<Object> getDataClass() {
        return fetcher.getDataClass();
    }

    @Override
    public DataSource getDataSource() {
        return fetcher.getDataSource();
    }
}
