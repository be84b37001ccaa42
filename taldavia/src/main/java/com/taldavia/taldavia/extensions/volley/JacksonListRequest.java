/*
 * Sends a Volley request whose body is an object written as JSON, and reads the JSON array in the
 * reply into a List of the given element type. Volley calls parseNetworkResponse first. On success
 * the list passes through deliverResponse to the listener; any parsing failure reaches the error
 * listener as a ParseError. The body is built by JacksonRequest.toJson.
 */
package com.taldavia.taldavia.extensions.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class JacksonListRequest<T> extends Request<List<T>> {

    /**
     * Shared by every instance. The static block sets it once, before any parsing, so JSON fields
     * without a matching property are skipped rather than failing: {"id":1,"x":2} fills only id.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();
    private final Class<T> responseType;
    private final Object requestData;
    private final Response.Listener<List<T>> listener;

    // static init
    static {
        // mapper config
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private final HashMap<String, String> headers;

    public JacksonListRequest(int method, String url, Object requestData, Class<T> responseType, Response.Listener<List<T>> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.responseType = responseType;
        this.requestData = requestData;
        this.headers = new HashMap<String, String>();
        this.listener = listener;

        // A 30 000 ms timeout with zero retries, so each request is sent once and the backoff
        // multiplier never comes into play.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                (int)TimeUnit.SECONDS.toMillis(30),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        setRetryPolicy(retryPolicy);
    }

    public JacksonListRequest(int method, String url, Object requestData, Class<T> responseType, Response.Listener<List<T>> listener, Response.ErrorListener errorListener, HashMap<String, String> headers) {
        super(method, url, errorListener);

        this.responseType = responseType;
        this.requestData = requestData;
        // Stored as given; getHeaders returns this same map, so later changes by the caller reach
        // the request.
        this.headers = headers;
        this.listener = listener;

        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                (int)TimeUnit.SECONDS.toMillis(30),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        setRetryPolicy(retryPolicy);
    }

    @Override
    protected Response<List<T>> parseNetworkResponse(NetworkResponse response) {
        try {
            String holder = new String(response.data, "UTF-8");
            // Builds the runtime type List<T>, which the class literal alone cannot express. A
            // body "[{...},{...}]" yields a list of two T; a top-level object makes readValue
            // throw, and the catch turns that into a ParseError.
            JavaType javaType = objectMapper.getTypeFactory().constructCollectionType(List.class, responseType);
            List<T> data = objectMapper.readValue(holder, javaType);
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }


    @Override
    protected void deliverResponse(List<T> response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // With no request data this falls back to Volley's default body; otherwise it sends the
        // object's JSON bytes, matching the content type above.
        return requestData == null ? super.getBody() : JacksonRequest.toJson(requestData);
    }

}
