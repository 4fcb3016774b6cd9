package com.android.volley.codec;

/**
 * The codec before any session key exists: frames come in as they are.
 */
public class DefaultDecoder implements Decoder {
    @Override
    public byte[] decode(byte[] data, boolean commandPort) {
        return data;
    }
}
