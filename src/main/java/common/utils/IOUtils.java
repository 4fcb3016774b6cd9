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
     * Copies everything from in to out and flushes out. Both streams are closed at the end, also when
     * the copy fails (callers hand over streams they do not close themselves).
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
            close(out);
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
