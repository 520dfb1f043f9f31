package caltavio.android.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import streams.app.StreamUtils;

/**
 * Stream helpers; closing is done by streams.app.StreamUtils.
 */
public final class IOUtils {

    private static final int BUFFER_SIZE = 8 * 1024;

    private IOUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        StreamUtils.closeQuietly(closeable);
    }

    /**
     * Reads the stream to its end; contentLength (may be -1 when unknown) only sizes the buffer.
     * The stream is not closed.
     */
    public static byte[] stream2Bytes(InputStream input, int contentLength) throws IOException {
        final ByteArrayOutputStream output = new ByteArrayOutputStream(contentLength > 0 ? contentLength : BUFFER_SIZE);
        StreamUtils.copyStream(input, output, null, BUFFER_SIZE);
        return output.toByteArray();
    }

    /**
     * An InputStream whose skip() skips the requested bytes fully unless the end is reached.
     */
    public static class FlushedInputStream extends FilterInputStream {

        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    if (read() < 0) {
                        break;
                    }
                    bytesSkipped = 1;
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }
}
