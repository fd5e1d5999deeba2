/*
 * Decompresses a byte array in one of two formats, chosen by mode. Mode 0 inflates zlib-format
 * data by writing it through an InflaterOutputStream into memory. Any other mode reads the data
 * through a GZIPInputStream. Each call builds and closes its own streams, so an instance holds no
 * state beyond mode. Any failure, including a checked I/O error from corrupt input, leaves
 * transformBytes as the original exception, unwrapped.
 */
package app.compress;

import app.image.ImageUtils;
import app.io.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterOutputStream;

public final class CompressionCodec extends ImageUtils {
    public final int mode;

    public CompressionCodec(int mode) {
        super(15);
        this.mode = mode;
    }

    @Override
    public byte[] transformBytes(byte[] data) {
        try {
            switch (mode) {
                case 0:
                    InflaterOutputStream iosOutputStream = null;
                    ByteArrayOutputStream baosOutputStream = null;
                    try {
                        baosOutputStream = new ByteArrayOutputStream();
                        iosOutputStream = new InflaterOutputStream(baosOutputStream);
                        iosOutputStream.write(data);
                        // flush pushes any inflated bytes still held in the inflater stream into
                        // the byte array before it is read.
                        iosOutputStream.flush();
                        return baosOutputStream.toByteArray();
                    } finally {
                        Preconditions.closeAll(new Closeable[]{baosOutputStream, iosOutputStream});
                    }

                default:
                    ByteArrayInputStream byteStream = null;
                    InputStream inpuStream = null;
                    ByteArrayOutputStream outputStream = null;
                    byte[] buffer = new byte[512];
                    try {
                        byteStream = new ByteArrayInputStream(data);
                        inpuStream = new GZIPInputStream(byteStream);
                        outputStream = new ByteArrayOutputStream();

                        // Copies in chunks of up to 512 bytes until read returns -1 at the end of
                        // the gzip data; truncated or non-gzip input throws instead.
                        for (int n = inpuStream.read(buffer); n != -1; n = inpuStream.read(buffer)) {
                            outputStream.write(buffer, 0, n);
                        }
                        return outputStream.toByteArray();
                    } finally {
                        Preconditions.closeAll(new Closeable[]{byteStream, inpuStream, outputStream});
                    }
            }
        } catch (Throwable e) {
            // sneakyThrow rethrows e itself, so callers get the original checked exception with no
            // throws clause; the throw keyword only lets this branch end without a return value.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
