package app.upload;

import app.js.coroutine.AccessibilityUtils;

import bytestring.BufferedSink;
import bytestring.RealBufferedSink;

import app.util4.ExceptionUtils;

import okhttp.MediaType;
import okhttp.RequestBody;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Request body for a file. Length and content type come from a body built from the file and the
 * parsed content type.
 */
public final class FileRequestBody extends RequestBody {
    public final RequestBody delegate;

    public FileRequestBody(File file, String contentType) {
        Pattern pattern = MediaType.d;
        this.delegate = RequestBody.create(ExceptionUtils.parseMediaType(contentType), file);
    }

    @Override // okhttp.RequestBody
    public final long contentLength() {
        return this.delegate.contentLength();
    }

    @Override // okhttp.RequestBody
    public final MediaType contentType() {
        return this.delegate.contentType();
    }

    @Override // okhttp.RequestBody
    public final void writeTo(BufferedSink bufferedSink) {
        // Writes go through a buffer over the caller's sink. The flush afterwards pushes buffered
        // bytes through before returning.
        RealBufferedSink wrappedSink = AccessibilityUtils.buffer(new WrappedSink(bufferedSink));
        this.delegate.writeTo(wrappedSink);
        wrappedSink.flush();
    }
}
