/*
 * Resolves host names to addresses through an HTTP lookup service, caches each answer per host,
 * and falls back to the system resolver when the lookup fails.
 */
package com.android.volley.socket;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;

public class DnsUtil {

    private static HashMap<String, DnsInfo> cache = new HashMap<>();

    private static final int MAX_AGE = 1000 * 60 * 10;

    public static InetAddress getAddress(String host) throws UnknownHostException {
        DnsInfo dnsInfo = cache.get(host);
        // MAX_AGE is 600,000 ms, so an entry older than ten minutes is looked up again and
        // replaced.
        if (dnsInfo == null || System.currentTimeMillis() - dnsInfo.timeMillis > MAX_AGE) {
            dnsInfo = lookup(host);
            cache.put(host, dnsInfo);
        }
        return dnsInfo.address;
    }

    private static DnsInfo lookup(String host) throws UnknownHostException {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(ServerConfig.current().get(ServerConfig.HTTP_DNS, "http://119.29.29.29/d?dn=") + host);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            if (urlConnection.getResponseCode() == 200) {
                InputStream in = urlConnection.getInputStream();
                int contentLength = urlConnection.getContentLength();
                // A zero or unknown length falls through to the system resolver.
                if (contentLength > 0) {
                    byte[] bytes = new byte[contentLength];
                    in.read(bytes);
                    String response = new String(bytes);
                    // The reply may list several addresses separated by ';', and only the first is
                    // used.
                    if (response.contains(";")) {
                        response = response.split(";")[0];
                    }
                    return new DnsInfo(InetAddress.getByName(response), System.currentTimeMillis());
                }
            }
        } catch (IOException e) {
            // UnknownHostException is an IOException, so an unparsable reply also ends up here and
            // falls back.
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // Fallback entries are stamped 420,000 ms old, so they expire after 180,000 ms (three
        // minutes) instead of ten. If the system resolver fails too, the exception reaches the
        // caller and nothing is cached.
        return new DnsInfo(InetAddress.getByName(host), System.currentTimeMillis() - 420000);
    }

    static class DnsInfo {
        InetAddress address;
        long timeMillis;

        public DnsInfo(InetAddress address, long timeMillis) {
            this.address = address;
            this.timeMillis = timeMillis;
        }
    }

}
