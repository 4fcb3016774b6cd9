/*
 * Opens sockets to the configured server and moves length-prefixed frames over them, encoding each
 * outgoing body and decoding each reply through CodecFactory. performRequest opens a new socket
 * per request, sends once, reads once and closes the socket in a finally block.
 */
package com.android.volley.socket;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.codec.CodecFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketStack {

    private SocketAddressSwitcher mSwitcher;

    private static final int TIME_OUT = 15 * 1000;
    private static final int MAX_BUFFER_SIZE = 5 * 1024 * 1024;

    public SocketStack(SocketAddressSwitcher switcher) {
        this.mSwitcher = switcher;
    }

    public byte[] performRequest(Request<?> request) throws IOException, AuthFailureError {
        byte[] body = request.getBody();
        Socket socket = initSocket();
        try {
            send(socket, body);
            return receive(socket);
        } finally {
            closeSocket(socket);
        }
    }

    public Socket initSocket() throws IOException {
        ServerAddress serverAddress = mSwitcher.getServerAddress();
        Socket socket = new Socket(DnsUtil.getAddress(serverAddress.ip), serverAddress.port);
        // The 15,000 ms timeout applies to each blocking read, so a silent server raises
        // SocketTimeoutException.
        socket.setSoTimeout(TIME_OUT);
        return socket;
    }

    public static Socket initSocket(ServerAddress serverAddress) throws IOException {
        Socket socket = new Socket(DnsUtil.getAddress(serverAddress.ip), serverAddress.port);
        socket.setSoTimeout(TIME_OUT);
        return socket;
    }

    public static void closeSocket(Socket socket) throws IOException {
        if (!socket.isClosed()) {
            socket.close();
        }
    }

    public static void send(Socket socket, byte[] data) throws IOException {
        byte[] frame;
        // The flag is true only when the socket's remote port equals the main server port in the
        // current saved setting, and any other port, such as the file port, gets false. The
        // encoder is fetched here, so a key exchange may happen on this socket first.
        if (socket.getPort() == SocketAddressSwitcher.current().getServerAddress().port) {
            frame = CodecFactory.getEncoder(socket).encode(data, true);
        } else {
            frame = CodecFactory.getEncoder(socket).encode(data, false);
        }
        OutputStream out = socket.getOutputStream();
        IOUtil.writeInt(out, frame.length);
        out.write(frame);
    }

    public static byte[] receive(Socket socket) throws IOException {
        //接收数据长度
        InputStream in = socket.getInputStream();
        int length = IOUtil.readInt(in);
        // A length must be above zero and under 5 MiB, and anything else, including zero, ends in
        // the IOException below.
        if (length > 0 && length < MAX_BUFFER_SIZE) {
            byte[] bytes = IOUtil.read(in, length);
            // The same port test as in send picks the decode mode.
            if (socket.getPort() == SocketAddressSwitcher.current().getServerAddress().port) {
                return CodecFactory.getDecoder(socket).decode(bytes, true);
            } else {
                return CodecFactory.getDecoder(socket).decode(bytes, false);
            }
        }
        throw new IOException("数据长度：" + length);
    }
}
