/*
 * Carries out one Volley request per call over HttpURLConnection. The URL is first moved onto the
 * configured API base, headers are copied, and a body makes the call a POST. The whole response
 * body is read into a NetworkResponse. Statuses outside 2xx become ServerError carrying that
 * response, socket timeouts become TimeoutError, and other I/O failures become NetworkError. The
 * setting file is read again on each request, so an edit to it applies from the next call.
 */
package com.android.volley.http;

import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.socket.ServerConfig;
import com.selravan.kids.BuildConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

/**
 * Performs the HTTP API calls over HttpURLConnection (Volley's own stacks need the Apache HTTP
 * classes, which the platform no longer has). A URL under BuildConfig.API_URL goes to the "api"
 * address of the server setting when that gives one.
 */
public class HttpNetwork implements Network {

    private final String configPath;

    public HttpNetwork(String configPath) {
        this.configPath = configPath;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address(request.getUrl())).openConnection();
            connection.setConnectTimeout(request.getTimeoutMs());
            connection.setReadTimeout(request.getTimeoutMs());
            connection.setUseCaches(false);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Without a body the connection keeps its default method, GET, and writes nothing.
            byte[] body = request.getBody();
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            // For 4xx and 5xx the body comes from the error stream, which can be null; readAll
            // then gives an empty array.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // Headers are passed as null and notModified as false; the time counts from before the
            // connection was opened.
            NetworkResponse response = new NetworkResponse(status, readAll(in), null, false,
                    System.currentTimeMillis() - start);
            if (status < 200 || status > 299) {
                throw new ServerError(response);
            }
            return response;
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is itself an IOException, so this catch must stay before the
            // next one to map it to TimeoutError.
            throw new TimeoutError();
        } catch (IOException e) {
            throw new NetworkError(e);
        } finally {
            // Runs on success and on every thrown error, the ServerError above included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String address(String url) {
        String api = ServerConfig.read(configPath).get(ServerConfig.API, BuildConfig.API_URL);
        return url.startsWith(BuildConfig.API_URL) ? api + url.substring(BuildConfig.API_URL.length()) : url;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream input = in) {
                byte[] buffer = new byte[8192];
                // The loop ends when read returns -1 at end of stream.
                for (int n; (n = input.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return out.toByteArray();
    }
}
