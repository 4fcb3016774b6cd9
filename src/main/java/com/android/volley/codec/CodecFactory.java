/*
 * Supplies the process-wide encoder and decoder that frame socket traffic, and swaps the defaults
 * for key-based ones once a session key is in hand. getEncoder checks the key first. A saved key
 * file is reused while it has not timed out. Otherwise an RSA key pair is made, the public half
 * goes out in a getkey request on the caller's socket, and the reply's secret is decrypted with
 * the private half and saved. getDecoder never checks the key, so callers must fetch the encoder
 * before the decoder to read replies with the current key.
 */
package com.android.volley.codec;

import android.util.Log;

import com.android.volley.socket.IOUtil;
import com.android.volley.socket.SocketClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.KeyPair;

import org.json.JSONObject;

public class CodecFactory {

    private static Decoder decoder = new DefaultDecoder();
    private static Encoder encoder = new DefaultEncoder();
    private static YQKey key;

    private static final int MAX_BUFFER_SIZE = 5 * 1024 * 1024;

    public static Decoder getDecoder(Socket socket) {
        return decoder;
    }

    public static Encoder getEncoder(Socket socket) throws IOException {
        checkSecretKey(socket);
        return encoder;
    }

    private static void checkSecretKey(Socket socket) throws IOException {
        // The unlocked test skips the lock on the usual path, and the second test inside the lock
        // stops two threads that both saw an old key from fetching twice.
        if (key == null || key.isTimeout()) {
            synchronized (CodecFactory.class) {
                if (key == null || key.isTimeout()) {
                    try {
                        YQKey newKey = generateKey(socket);
                        encoder = new YQEncoder(newKey);
                        decoder = new YQDecoder(newKey);
                        // Any failure in generateKey leaves encoder, decoder and key unchanged, so
                        // the next call retries.
                        key = newKey;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // IOExceptions pass through unchanged, and any other exception is wrapped
                        // so the method can declare only IOException.
                        throw e instanceof IOException ? (IOException) e : new IOException(e);
                    }
                }
            }
        }
    }

    private static YQKey generateKey(Socket socket) throws Exception {
        YQKey keyFromFile = YQKey.deSerializeFromFile(new File(SocketClient.filesDir + "/key"));
        if (keyFromFile == null || keyFromFile.isTimeout()) {
            KeyPair keyPair = RSACoder.initKey();
            String publicKeyStr = RSACoder.encryptBASE64(keyPair.getPublic().getEncoded());
            // The key request goes out unencoded, ahead of the caller's own frame on the same
            // socket.
            String requestStr = "{\"cmd\":\"getkey\",\"pubkey\":\"" + string2Json(publicKeyStr) + "\",\"os\":\"android\"}";
            Log.w("kids", "更新秘钥, " + requestStr);
            byte[] jsonBuffer = requestStr.getBytes();
            OutputStream out = socket.getOutputStream();
            IOUtil.writeInt(out, jsonBuffer.length);
            out.write(jsonBuffer);

            InputStream in = socket.getInputStream();
            int totalLength = IOUtil.readInt(in);
            // Rejects a non-positive length, or one of 5 MiB (5,242,880 bytes) or more, before
            // allocating the buffer.
            if (totalLength <= 0 || totalLength >= MAX_BUFFER_SIZE) {
                throw new IOException("数据长度：" + totalLength);
            }
            byte[] read = IOUtil.read(in, totalLength);
            YQKey keyFromServer = parseResponse(read, keyPair.getPrivate().getEncoded());
            keyFromServer.serializeToFile(new File(SocketClient.filesDir + "/key"));
            return keyFromServer;
        }
        return keyFromFile;
    }

    private static YQKey parseResponse(byte[] bytes, byte[] privateKey) throws Exception {
        String response = new String(bytes);
        JSONObject result = new JSONObject(response).getJSONObject("result");
        String appid = result.getString("appid");
        String secretkey = result.getString("secretkey");
        long expires = result.getLong("expires");
        // secretkey is Base64 text of bytes encrypted with the public key sent in the request, so
        // only this call's private key can recover them.
        byte[] desKey = RSACoder.decryptByPrivateKey(RSACoder.decryptBASE64(secretkey), privateKey);
        return new YQKey().setAppid(appid).setExpires(expires).setSecretKey(desKey);
    }

    /**
     * Escapes a string for use inside a JSON string literal, and null or empty input gives an
     * empty result; in Base64 text each '/' becomes '\/'.
     */
    static String string2Json(String s) {
        if (s == null || "".equals(s)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\"':
                case '\\':
                case '/':
                    sb.append('\\').append(c);
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < ' ') {
                        // Pads to four hex digits: 0x1 gives "0001", and 0x1f gives "0001f", which
                        // is cut to "001f".
                        String t = "000" + Integer.toHexString(c);
                        sb.append("\\u").append(t.substring(t.length() - 4));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
