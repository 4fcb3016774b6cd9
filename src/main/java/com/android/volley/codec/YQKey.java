package com.android.volley.codec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The session key from the "getkey" exchange: the appid the server filed it under, the raw DES
 * key, and expires, the moment (epoch milliseconds) from which the key is no longer used. It is
 * kept in a file so that a restarted app reuses it until then.
 */
public class YQKey {

    /** The session cipher of command-port frames. */
    public static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private String appid;
    private byte[] secretKey;
    private long expires;
    /** The file this key was read from or written to; expire() removes it. */
    private File file;

    public YQKey setAppid(String appid) {
        this.appid = appid;
        return this;
    }

    public YQKey setSecretKey(byte[] secretKey) {
        this.secretKey = secretKey;
        return this;
    }

    public YQKey setExpires(long expires) {
        this.expires = expires;
        return this;
    }

    public String getAppid() {
        return appid;
    }

    public byte[] getSecretKey() {
        return secretKey;
    }

    Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(secretKey, "DES"));
        return cipher;
    }

    public boolean isTimeout() {
        return System.currentTimeMillis() >= expires;
    }

    /**
     * Ends the key at once (the server no longer knows its appid), in memory and on disk, so that
     * the next connection fetches a new one.
     */
    public void expire() {
        expires = 0;
        if (file != null) {
            file.delete();
        }
    }

    public void serializeToFile(File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeUTF(appid);
            out.writeLong(expires);
            out.writeInt(secretKey.length);
            out.write(secretKey);
        }
        this.file = file;
    }

    /**
     * @return the key in the file, or null when there is none or it cannot be read
     */
    public static YQKey deSerializeFromFile(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            YQKey key = new YQKey().setAppid(in.readUTF()).setExpires(in.readLong());
            int length = in.readInt();
            if (length <= 0 || length > 64) {
                return null;
            }
            byte[] secretKey = new byte[length];
            in.readFully(secretKey);
            key.setSecretKey(secretKey).file = file;
            return key;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
