/*
 * Request body that uploads a file with a given content type. Length, type and bytes all come from
 * OkHttp's file body. writeTo sends the bytes through a WrappedSink inside an extra buffer before
 * they reach the real sink.
 */
package app.upload;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;

import java.io.File;
import java.io.IOException;

public final class FileRequestBody extends RequestBody {
    public final RequestBody delegate;

    public FileRequestBody(File file, String contentType) {
        this.delegate = RequestBody.create(MediaType.parse(contentType), file);
    }

    @Override // okhttp3.RequestBody
    public final long contentLength() throws IOException {
        return this.delegate.contentLength();
    }

    @Override // okhttp3.RequestBody
    public final MediaType contentType() {
        return this.delegate.contentType();
    }

    @Override // okhttp3.RequestBody
    public final void writeTo(BufferedSink bufferedSink) throws IOException {
        BufferedSink wrappedSink = Okio.buffer(new WrappedSink(bufferedSink));
        this.delegate.writeTo(wrappedSink);
        // The extra buffer holds bytes until it is flushed. Without this flush, the tail of the
        // file might never reach the outer sink.
        wrappedSink.flush();
    }
}
