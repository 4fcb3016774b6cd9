// Stand-in for the app's backend (part of StandInServer, a server that commands watches; not a rebuild of
// the real backend): one client connection on the command port or the file port. It reads frames until the
// client closes, answers "getkey" on either port, and hands every other frame to the server's handlers.
package com.selravan.kids.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

public final class Link implements Runnable {

    private final StandInServer server;
    private final Socket socket;
    private final boolean commandPort;
    private final DataOutputStream out;
    /** The key of the client's last enciphered frame; replies and pushes use it (null: plain). */
    private String appid;
    private byte[] key;
    /** Set by a command that keeps this connection open as a stream: the app's heartbeats on it get no answer. */
    public volatile boolean streaming;

    Link(StandInServer server, Socket socket, boolean commandPort) throws IOException {
        this.server = server;
        this.socket = socket;
        this.commandPort = commandPort;
        this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    /** Sends a JSON frame on the command port, enciphered like the client's requests. */
    public synchronized void send(JsonObject message) throws IOException {
        byte[] data = message.toString().getBytes(StandardCharsets.UTF_8);
        try {
            Wire.writeFrame(out, key == null ? data : Wire.encipher(data, appid, key));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Sends a frame as it is (the file port and plaintext replies). */
    public synchronized void sendBytes(byte[] payload) throws IOException {
        Wire.writeFrame(out, payload);
    }

    /** Whether the connection has ended (the app hung up, or the server closed it). */
    boolean isClosed() {
        return socket.isClosed();
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    @Override
    public void run() {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
            byte[] payload;
            while ((payload = Wire.readFrame(in)) != null) {
                if (Wire.isJson(payload)) {
                    onJson(JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject());
                } else if (!commandPort) {
                    byte[] reply = server.runFile(payload, this);
                    if (reply != null) {
                        sendBytes(reply);
                    }
                } else {
                    onEnciphered(payload);
                }
            }
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            if (!socket.isClosed()) {
                System.out.println("stand-in: connection dropped: " + e);
            }
        } finally {
            close();
            server.closed(this);
        }
    }

    private void onJson(JsonObject request) throws IOException, GeneralSecurityException {
        if (request.has("cmd") && "getkey".equals(request.get("cmd").getAsString())) {
            server.keyExchanges.incrementAndGet();
            JsonObject reply = server.refuseKeys ? StandInServer.reply(StandInServer.FAILED, "no key")
                    : Wire.keyReply(request, server.keyLifetimeMillis);
            sendBytes(reply.toString().getBytes(StandardCharsets.UTF_8));
        } else if (commandPort) {
            synchronized (this) {
                appid = null;
                key = null;
            }
            answer(request);
        } else {
            throw new IOException("JSON frame on the file port");
        }
    }

    private void onEnciphered(byte[] frame) throws IOException, GeneralSecurityException {
        String frameAppid = Wire.appid(frame);
        byte[] frameKey = Wire.key(frameAppid);
        if (frameKey == null) {
            sendBytes(Wire.UNKNOWN_APPID);
            return;
        }
        server.encipheredFrames.incrementAndGet();
        synchronized (this) {
            appid = frameAppid;
            key = frameKey;
        }
        String json = new String(Wire.decipher(frame, frameAppid, frameKey), StandardCharsets.UTF_8);
        answer(JsonParser.parseString(json).getAsJsonObject());
    }

    private void answer(JsonObject request) throws IOException {
        JsonObject reply = server.run(request, this);
        if (reply != null) {
            send(reply);
        }
    }
}
