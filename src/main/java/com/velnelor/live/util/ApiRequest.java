package com.velnelor.live.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A string request that keeps the headers of the last reply, keyed without regard to case.
 */
public class ApiRequest extends StringRequest {
    public static Map<String, String> responseHeaders;

    public ApiRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        responseHeaders = response.headers;
        return super.parseNetworkResponse(response);
    }
}
