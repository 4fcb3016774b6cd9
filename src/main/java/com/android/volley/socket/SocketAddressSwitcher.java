package com.android.volley.socket;

public class SocketAddressSwitcher {

    private ServerAddress currentServerAddress = new ServerAddress("app.server.example", 11645);

    private int filePort = 11647;

    private String mConfigPath;

    public SocketAddressSwitcher(String configPath) {
        this(ServerConfig.read(configPath));
        mConfigPath = configPath;
    }

    private SocketAddressSwitcher(ServerConfig config) {
        currentServerAddress = new ServerAddress(config.get(ServerConfig.HOST, currentServerAddress.ip),
                config.getInt(ServerConfig.PORT, currentServerAddress.port));
        filePort = config.getInt(ServerConfig.FILE_PORT, filePort);
    }

    /**
     * The switcher of the setting in the files directory that SocketClient last saw.
     */
    public static SocketAddressSwitcher current() {
        return new SocketAddressSwitcher(ServerConfig.current());
    }

    public void onSocketTimeout() {

    }


    public ServerAddress getServerAddress() {
        return currentServerAddress;
    }

    /**
     * The file server's port, on the host of getServerAddress().
     */
    public int getFilePort() {
        return filePort;
    }
}
