package com.android.volley.socket;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * The server setting, the file "server_config" in the app's files directory. Plain key=value
 * lines; blank lines and lines starting with '#' are skipped:
 * <pre>
 * host=127.0.0.1                        command server host (SocketAddressSwitcher)
 * port=40001                            command port (flag-true codec in SocketStack)
 * fileport=40002                        file server port (avatars, voice, images)
 * httpdns=http://127.0.0.1:40003/d?dn=  HTTP-DNS query, the host name is appended (DnsUtil)
 * api=http://127.0.0.1:40003/serviceapi HTTP API base, in place of BuildConfig.API_URL (HttpClient)
 * </pre>
 * A key that is missing, or the whole file missing, leaves the caller's own default.
 */
public class ServerConfig {

    public static final String FILE_NAME = "server_config";
    public static final String HOST = "host";
    public static final String PORT = "port";
    public static final String FILE_PORT = "fileport";
    public static final String HTTP_DNS = "httpdns";
    public static final String API = "api";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Map<String, String> values;

    private ServerConfig(Map<String, String> values) {
        this.values = values;
    }

    public static ServerConfig read(String path) {
        Map<String, String> values = new HashMap<>();
        File file = new File(path);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                String text = new String(IOUtil.read(in, (int) file.length()), UTF_8);
                for (String line : text.split("\r?\n")) {
                    int eq = line.indexOf('=');
                    if (eq > 0 && !line.trim().startsWith("#")) {
                        values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new ServerConfig(values);
    }

    /**
     * The setting in the files directory that SocketClient last saw.
     */
    public static ServerConfig current() {
        return read(SocketClient.filesDir + File.separator + FILE_NAME);
    }

    public String get(String key, String fallback) {
        String value = values.get(key);
        return value == null || value.isEmpty() ? fallback : value;
    }

    public int getInt(String key, int fallback) {
        String value = values.get(key);
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Writes the setting into filesDir (used by runs and tests that point the app at a server).
     */
    public static void write(File filesDir, String host, int port, int filePort, String httpDns, String api)
            throws IOException {
        String text = HOST + "=" + host + "\n" + PORT + "=" + port + "\n" + FILE_PORT + "=" + filePort + "\n"
                + HTTP_DNS + "=" + httpDns + "\n" + API + "=" + api + "\n";
        filesDir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(filesDir, FILE_NAME))) {
            out.write(text.getBytes(UTF_8));
        }
    }
}
