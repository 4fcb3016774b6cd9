package com.android.volley.codec;

/**
 * The codec before any session key exists: frames go out as they are.
 */
public class DefaultEncoder implements Encoder {
    @Override
    public byte[] encode(byte[] data, boolean commandPort) {
        return data;
    }
}
