package com.taldavia.iceberg;

import android.support.annotation.NonNull;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;

/**
 * A request kept for another try: its url, method, headers, body and the body's media type, as
 * stored in a row of IcebergContract's table, and built back into an OkHttp request for replay.
 */
public class IcebergRequest {

    long id = -1;
    String url;
    /** True when the request had no body at all (a GET, for instance). */
    boolean asEmptyBody;
    String type;
    /** The header lines, "Name: value" each, one a line. */
    String headers;
    byte[] body;
    String bodyType;
    boolean pending = true;
    /** How many replays have failed. */
    int retry;

    public IcebergRequest fromRequest(@NonNull Request request) throws IOException {
        url = request.url().toString();
        type = request.method();
        headers = request.headers().toString();
        RequestBody requestBody = request.body();
        asEmptyBody = requestBody == null;
        if (requestBody != null) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            body = buffer.readByteArray();
            bodyType = requestBody.contentType() == null ? null : requestBody.contentType().toString();
        }
        return this;
    }

    public Request toRequest() {
        Headers.Builder headerLines = new Headers.Builder();
        for (String line : headers.split("\n"))
            if (!line.isEmpty()) headerLines.add(line);
        RequestBody requestBody = asEmptyBody ? null
                : RequestBody.create(bodyType == null ? null : MediaType.parse(bodyType), body == null ? new byte[0] : body);
        return new Request.Builder()
                .url(url)
                .headers(headerLines.build())
                .method(type, requestBody)
                .build();
    }
}
