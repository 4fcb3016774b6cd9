package com.android.volley.codec;

import java.io.IOException;

/**
 * Turns the bytes of a received frame back into its payload. commandPort is true on the command port.
 */
public interface Decoder {
    byte[] decode(byte[] data, boolean commandPort) throws IOException;
}
