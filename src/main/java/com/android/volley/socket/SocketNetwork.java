/*
 * Adapts the socket stack to Volley's Network interface, turns each raw reply into a status-200
 * response and maps socket failures to Volley errors. It also runs multi-step exchanges over one
 * socket.
 */
package com.android.volley.socket;

import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class SocketNetwork implements Network {
    private SocketStack mStack;
    private SocketAddressSwitcher switcher;

    public SocketNetwork(String configPath) {
        switcher = new SocketAddressSwitcher(configPath);
        mStack = new SocketStack(switcher);
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        try {
            byte[] response = mStack.performRequest(request);
            // YQDecoder has ended the key on this reply, so the second try fetches a new one.
            if (response.length == 23 && "服务器找不到appid".equals(new String(response))) {
                // 23 is the UTF-8 byte length of that text: six three-byte characters plus five
                // ASCII bytes. Only one retry is made, on a new socket.
                response = mStack.performRequest(request);
            }
            return new NetworkResponse(200, response, null, false, 0);
        } catch (SocketTimeoutException e) {
            switcher.onSocketTimeout();
            throw new TimeoutError();
        } catch (IOException e) {
            throw new NetworkError(e);
        }
    }

    public void performMultiRequest(MultiRequest request) throws IOException {
        Socket socket = mStack.initSocket();
        try {
            // The socket stays open between exchanges and is closed even if a send, a receive or
            // the callback throws.
            while (request.hasNext()) {
                SocketStack.send(socket, request.next());
                request.onResponse(SocketStack.receive(socket));
            }
        } finally {
            SocketStack.closeSocket(socket);
        }
    }
}
