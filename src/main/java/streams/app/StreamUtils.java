package streams.app;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

    public interface ProgressCallback {
        /**
         * 
         * @param bytesCopied bytes that has been copied so far
         * @param inputSize size of the data being copied, or a default size if it could not be detected
         * @return false if copy should be interrupted 
         */
        boolean checkProgress(int bytesCopied, int inputSize);
    }

    /**
     * Copies data from one stream to another
     * 
     * @return true if whole data copied, false if canceled by {@link ProgressCallback}
     * @throws IOException
     */
    public static boolean copyStream(InputStream input, OutputStream output, ProgressCallback callback, int bufferLength) throws IOException {

        int bytesRead = 0;
        int read;

        int size = input.available();
        if (size <= 0)
            size = 1024 * 500; // default size if can't detect
        byte[] buffer = new byte[bufferLength];

        // the callback may cancel even before the copy starts
        if (shouldStopCopying(callback, bytesRead, size)) {
            return false;
        }

        // start reading data
        while ((read = input.read(buffer, 0, bufferLength)) != -1) {

            output.write(buffer, 0, read);

            bytesRead += read;

            if (shouldStopCopying(callback, bytesRead, size)) {
                return false;
            }

        }

        output.flush();
        return true;
    }

    /**
     * Returns true if the copy should stop: the callback asked to interrupt and less than 75% has been copied
     */
    private static boolean shouldStopCopying(ProgressCallback callback, int bytesCopied, int inputSize) {
        return callback != null && !callback.checkProgress(bytesCopied, inputSize) && bytesCopied * 100 / inputSize < 75;
    }

    /**
     * Reads the entire stream (discards it), then closes it
     */
    public static void drainStream(InputStream input) {
        // blaze through this stream by reading chunks
        byte[] buffer = new byte[1024 * 32];
        try {
            while (input.read(buffer, 0, buffer.length) != -1) {
                ; // intentionally empty, simply reading data
            }
        } catch (IOException ex) {
            // stream broken, whatever let's just stop reading it now
        } finally {
            closeQuietly(input);
        }
    }

    /**
     * Simply swallows all exceptions that may be thrown on closing
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignore) {
            // ignore any exceptions
        }
    }
}
