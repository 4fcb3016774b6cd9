// Stand-in for the app's backend (part of StandInServer, a server that commands watches; not a rebuild of
// the real backend): the socket wire. Frames are int32 big-endian length || payload. A "getkey" request
// (plain JSON) is answered with a fresh DES key, RSA/ECB/PKCS1Padding-encrypted with the client's public
// key (X.509, Base64), an appid and expires (epoch milliseconds). Command-port frames are then
// u16 appid length || appid || DES/ECB/PKCS5Padding(JSON), both ways.
package com.selravan.kids.standin;

import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

final class Wire {

    static final int MAX_FRAME = 5 * 1024 * 1024;
    /** The plaintext reply to a frame whose appid is not known. */
    static final byte[] UNKNOWN_APPID = "服务器找不到appid".getBytes(StandardCharsets.UTF_8);

    /**
     * appid -> DES key. Shared by every server instance in the process, as the backend's key table
     * outlives a restart: a client keeps its key (in memory and in its key file) until it expires.
     */
    private static final Map<String, byte[]> KEYS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private Wire() {
    }

    static byte[] readFrame(DataInputStream in) throws IOException {
        int length;
        try {
            length = in.readInt();
        } catch (EOFException e) {
            return null;
        }
        if (length <= 0 || length >= MAX_FRAME) {
            throw new IOException("bad frame length " + length);
        }
        byte[] payload = new byte[length];
        in.readFully(payload);
        return payload;
    }

    static void writeFrame(DataOutputStream out, byte[] payload) throws IOException {
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    static boolean isJson(byte[] payload) {
        return payload.length > 0 && payload[0] == '{';
    }

    /** Answers {"cmd":"getkey","pubkey":...}: registers a new key and returns the plain reply. */
    static JsonObject keyReply(JsonObject request, long lifetimeMillis) throws GeneralSecurityException {
        byte[] pub = Base64.getMimeDecoder().decode(request.get("pubkey").getAsString());
        byte[] desKey = KeyGenerator.getInstance("DES").generateKey().getEncoded();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(pub)));
        String appid = randomHex(16);
        KEYS.put(appid, desKey);
        JsonObject result = new JsonObject();
        result.addProperty("appid", appid);
        result.addProperty("secretkey", Base64.getEncoder().encodeToString(rsa.doFinal(desKey)));
        result.addProperty("expires", System.currentTimeMillis() + lifetimeMillis);
        JsonObject reply = StandInServer.reply(StandInServer.OK, "");
        reply.add("result", result);
        return reply;
    }

    /** The appid an enciphered frame names, or null when the frame is not laid out as one. */
    static String appid(byte[] frame) {
        int length = frame.length < 2 ? -1 : (frame[0] & 0xff) << 8 | (frame[1] & 0xff);
        return length <= 0 || 2 + length > frame.length ? null
                : new String(frame, 2, length, StandardCharsets.UTF_8);
    }

    /** The key of appid, or null when this process never issued it. */
    static byte[] key(String appid) {
        return appid == null ? null : KEYS.get(appid);
    }

    static byte[] decipher(byte[] frame, String appid, byte[] key) throws GeneralSecurityException {
        int offset = 2 + appid.getBytes(StandardCharsets.UTF_8).length;
        return des(Cipher.DECRYPT_MODE, key).doFinal(Arrays.copyOfRange(frame, offset, frame.length));
    }

    static byte[] encipher(byte[] data, String appid, byte[] key) throws GeneralSecurityException {
        byte[] id = appid.getBytes(StandardCharsets.UTF_8);
        byte[] cipherText = des(Cipher.ENCRYPT_MODE, key).doFinal(data);
        byte[] frame = new byte[2 + id.length + cipherText.length];
        frame[0] = (byte) (id.length >>> 8);
        frame[1] = (byte) id.length;
        System.arraycopy(id, 0, frame, 2, id.length);
        System.arraycopy(cipherText, 0, frame, 2 + id.length, cipherText.length);
        return frame;
    }

    private static Cipher des(int mode, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "DES"));
        return cipher;
    }

    static String randomHex(int chars) {
        StringBuilder builder = new StringBuilder(chars);
        for (int i = 0; i < chars; i++) {
            builder.append(Character.forDigit(RANDOM.nextInt(16), 16));
        }
        return builder.toString();
    }

    static String randomDigits(int digits) {
        StringBuilder builder = new StringBuilder(digits);
        for (int i = 0; i < digits; i++) {
            builder.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return builder.toString();
    }
}
