package common.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copying and quiet closing.
 */
public class IOUtils {

    /**
     * Copies everything from in to out and flushes out. The input stream is closed at the end
     * (callers hand over streams they do not close themselves); the output stays open.
     */
    public static void in2out(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } finally {
            close(in);
        }
    }

    /**
     * Closes the stream if it is not null and ignores a failure to close.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
