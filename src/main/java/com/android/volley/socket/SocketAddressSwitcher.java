package com.android.volley.socket;

public class SocketAddressSwitcher {

    private ServerAddress currentServerAddress = new ServerAddress("app.server.example", 11645);

    private String mConfigPath;

    public SocketAddressSwitcher(String configPath) {
        mConfigPath = configPath;
    }

    public void onSocketTimeout() {

    }


    public ServerAddress getServerAddress() {
        return currentServerAddress;
    }
}
