package com.android.volley.codec;

import java.io.IOException;

/**
 * Turns an outgoing payload into the bytes of a frame. commandPort is true on the command port.
 */
public interface Encoder {
    byte[] encode(byte[] data, boolean commandPort) throws IOException;
}
