/*
 * Runs one HTTP API call on a Volley queue. The constructor builds the URL from the params' cmd
 * and version and sends Volley errors to the listener. Volley then reads getBodyContentType and
 * getBody for the request, passes the raw reply to parseNetworkResponse, and hands a parsed result
 * to deliverResponse. The boundary field ties the header to the body, so both must come from the
 * same instance.
 */
package com.selravan.kids.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selravan.kids.BuildConfig;
import com.selravan.kids.network.http.request.BasicParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

import common.utils.GsonFactory;
import okio.BufferedSource;
import okio.Okio;

/**
 * One call of the HTTP API: POST {API_URL}?cmd=..&version=.. with a multipart/form-data body, the
 * part "params" holding the params as JSON and, when params.getFile() gives one, the part "file".
 * The reply is flat JSON parsed into params.getResponsePojo(). listener may be null.
 */
public class HttpRequest<T> extends Request<T> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int TIMEOUT_MS = 15 * 1000;

    private final BasicParams params;
    private final NetworkListener<T> listener;
    /**
     * A fresh UUID for each request makes a clash with the JSON or file bytes unlikely; the header
     * and every part delimiter read this one field.
     */
    private final String boundary = "----" + UUID.randomUUID().toString();

    public HttpRequest(BasicParams params, final NetworkListener<T> listener) {
        // cmd and version are appended as they are, without URL encoding.
        super(Method.POST, BuildConfig.API_URL + "?cmd=" + params.getCmd() + "&version=" + params.getVersion(),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            listener.onError(error);
                        }
                    }
                });
        this.params = params;
        this.listener = listener;
        setShouldCache(false);
        // Timeout is 15 s with zero retries, so Volley sends each body once and a timeout goes to
        // onError.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            part(body, "name=\"params\"", "application/json; charset=UTF-8",
                    GsonFactory.newInstance().toJson(params).getBytes(UTF_8));
            File file = params.getFile();
            if (file != null) {
                // The whole file is read into memory; try-with-resources closes the source even if
                // the read throws.
                try (BufferedSource source = Okio.buffer(Okio.source(file))) {
                    part(body, "name=\"file\"; filename=\"" + file.getName() + "\"", "application/octet-stream",
                            source.readByteArray());
                }
            }
            // The closing delimiter, the boundary followed by "--", ends the body after the last
            // part.
            body.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
        } catch (IOException e) {
            throw new RuntimeException("cannot build the request body", e);
        }
        return body.toByteArray();
    }

    /**
     * Writes one part, e.g. for params: "--" and the boundary, CRLF, Content-Disposition:
     * form-data; name="params", CRLF, the Content-Type line, a blank line, the bytes, then CRLF
     * before the next delimiter.
     */
    private void part(ByteArrayOutputStream body, String disposition, String type, byte[] content) throws IOException {
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition
                + "\r\nContent-Type: " + type + "\r\n\r\n").getBytes(UTF_8));
        body.write(content);
        body.write("\r\n".getBytes(UTF_8));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // A Gson failure becomes a ParseError for onError; an empty body gives null, which
            // still reaches onSuccess.
            T result = Parser.parse(response, params.getResponsePojo());
            return Response.success(result, null);
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onSuccess(response);
        }
    }
}
