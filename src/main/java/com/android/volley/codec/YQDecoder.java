package com.android.volley.codec;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * Deciphers command-port frames laid out as YQEncoder writes them. The server's plaintext reply
 * "服务器找不到appid" (it no longer knows the key) comes back unchanged, for SocketNetwork to retry,
 * and ends the key so that the retry fetches a new one.
 */
public class YQDecoder implements Decoder {

    static final byte[] UNKNOWN_APPID = "服务器找不到appid".getBytes(Charset.forName("UTF-8"));

    private final YQKey key;

    public YQDecoder(YQKey key) {
        this.key = key;
    }

    @Override
    public byte[] decode(byte[] data, boolean commandPort) throws IOException {
        if (!commandPort) {
            return data;
        }
        if (Arrays.equals(data, UNKNOWN_APPID)) {
            key.expire();
            return data;
        }
        int appidLength = data.length < 2 ? -1 : (data[0] & 0xff) << 8 | (data[1] & 0xff);
        if (appidLength < 0 || 2 + appidLength > data.length) {
            throw new IOException("not an enciphered frame");
        }
        try {
            return key.cipher(Cipher.DECRYPT_MODE).doFinal(data, 2 + appidLength, data.length - 2 - appidLength);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
