/*
 * Fetches a URL through Volley's JsonObjectRequest with a 30 second timeout and no retries. It
 * reads the reply as a JSONObject decoded as UTF-8, whatever charset the response headers declare.
 * A bad encoding or invalid JSON reaches the error listener as a ParseError.
 */
package com.taldavia.taldavia.extensions.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUTF8ObjectRequest extends JsonObjectRequest {

    public JsonUTF8ObjectRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);

        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                (int)TimeUnit.SECONDS.toMillis(30),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        setRetryPolicy(retryPolicy);
    }


    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Forcing UTF-8 here replaces the charset lookup in the inherited parsing, so
            // non-ASCII text in a reply without a charset header is still read correctly.
            String holder= new String(response.data, "UTF-8");
            return Response.success(new JSONObject(holder), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
