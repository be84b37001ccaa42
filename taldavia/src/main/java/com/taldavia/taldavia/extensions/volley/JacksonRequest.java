/*
 * Sends a Volley request whose body is an object written as JSON, and reads the reply into one
 * object of the given class. parseNetworkResponse decodes the body as UTF-8 and maps it with the
 * shared mapper. When a HeaderResponse was supplied, it then hands the parsed object and the
 * response headers to it, so header values can be copied in before deliverResponse passes the
 * object to the listener. Any exception in these steps reaches the error listener as a ParseError.
 */
package com.taldavia.taldavia.extensions.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class JacksonRequest<T> extends Request<T> {

    /**
     * Protected and static, so subclasses parse with the same configured mapper; unknown JSON
     * fields are ignored, not fatal.
     */
    protected static final ObjectMapper objectMapper = new ObjectMapper();
    protected final Class<T> responseType;
    protected final Object requestData;
    protected final Response.Listener<T> listener;

    // static init
    static {
        // mapper config
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    protected final HashMap<String, String> headers;
    /**
     * Null under the first constructor, in which case header parsing is skipped.
     */
    protected HeaderResponse<T> headersResponse;

    public JacksonRequest(int method, String url, Object requestData, Class<T> responseType, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.responseType = responseType;
        this.requestData = requestData;
        this.headers = new HashMap<String, String>();
        this.listener = listener;

        // Each request is tried once with a 30 second timeout, since the retry count is zero.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                (int)TimeUnit.SECONDS.toMillis(30),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        setRetryPolicy(retryPolicy);
    }

    public JacksonRequest(int method, String url, Object requestData, Class<T> responseType, Response.Listener<T> listener, Response.ErrorListener errorListener, HashMap<String, String> headers, HeaderResponse <T> headersResponse) {
        super(method, url, errorListener);

        this.responseType = responseType;
        this.requestData = requestData;
        this.headers = headers;
        this.listener = listener;
        this.headersResponse = headersResponse;

        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                (int)TimeUnit.SECONDS.toMillis(30),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        setRetryPolicy(retryPolicy);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {

            String holder= new String(response.data, "UTF-8");
            T data = objectMapper.readValue(holder, responseType);

            // Runs after the body has parsed and before the success response is built. An
            // exception thrown by the callback is caught below and fails the request as a
            // ParseError.
            if(headersResponse != null) {
                headersResponse.parseHeader(data, response.headers);
            }

            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }


    @Override
    protected void deliverResponse(T response) {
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
        return requestData == null ? super.getBody() : toJson(requestData);
    }

    /** The request data as the JSON body that this package's requests send. */
    static byte[] toJson(Object requestData) {
        try {
            // JsonProcessingException is checked, so it is wrapped in an unchecked exception;
            // getBody can then throw it without declaring more than AuthFailureError.
            return objectMapper.writeValueAsBytes(requestData);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Called on the parsed object together with the raw response header map. This lets a caller
     * move header values into the result.
     */
    public interface HeaderResponse<T> {
        void parseHeader(T response, Map<String, String> headers);
    }
}
