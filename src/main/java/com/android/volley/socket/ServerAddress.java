package com.android.volley.socket;

/**
 * Host and port of the command server, as SocketAddressSwitcher hands it out.
 */
public class ServerAddress {

    public final String ip;

    public final int port;

    public ServerAddress(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }
}
