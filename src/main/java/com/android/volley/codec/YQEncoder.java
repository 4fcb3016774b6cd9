package com.android.volley.codec;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Enciphers command-port frames with the session key. With commandPort true a frame is
 * u16 appid length (big-endian) || appid (UTF-8) || DES/ECB/PKCS5Padding(data); the appid in clear
 * lets the server find the key. With commandPort false (file port) the data goes out as it is.
 */
public class YQEncoder implements Encoder {

    private final YQKey key;

    public YQEncoder(YQKey key) {
        this.key = key;
    }

    @Override
    public byte[] encode(byte[] data, boolean commandPort) throws IOException {
        if (!commandPort) {
            return data;
        }
        try {
            byte[] appid = key.getAppid().getBytes(Charset.forName("UTF-8"));
            byte[] cipherText = key.cipher(Cipher.ENCRYPT_MODE).doFinal(data);
            byte[] frame = new byte[2 + appid.length + cipherText.length];
            frame[0] = (byte) (appid.length >>> 8);
            frame[1] = (byte) appid.length;
            System.arraycopy(appid, 0, frame, 2, appid.length);
            System.arraycopy(cipherText, 0, frame, 2 + appid.length, cipherText.length);
            return frame;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
