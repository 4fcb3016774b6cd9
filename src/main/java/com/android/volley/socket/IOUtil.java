package com.android.volley.socket;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Frame helpers for the socket protocol: a frame is a 4-byte big-endian length followed by that
 * many bytes.
 */
public class IOUtil {

    public static byte[] wrapInt(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static void writeInt(OutputStream out, int value) throws IOException {
        out.write(wrapInt(value));
    }

    public static int readInt(InputStream in) throws IOException {
        byte[] bytes = read(in, 4);
        return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | (bytes[3] & 0xff);
    }

    /**
     * Reads exactly length bytes; the stream ending earlier is an EOFException.
     */
    public static byte[] read(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        int offset = 0;
        while (offset < length) {
            int n = in.read(bytes, offset, length - offset);
            if (n < 0) {
                throw new EOFException("stream ended after " + offset + " of " + length + " bytes");
            }
            offset += n;
        }
        return bytes;
    }
}
