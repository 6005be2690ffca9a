package com.galbetia.api;

import com.galbetia.constant.AppConfig;
import com.galbetia.constant.AppConstant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * One shared HTTP client for the API server. Each request is tagged with its endpoint name
 * (the AppConstant value), so a screen can cancel what it started.
 */
public class AppRestClient {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    static {
        client.setTimeout(AppConstant.API_TIMEOUT);
    }

    public static void get(String endpoint, RequestParams params, AsyncHttpResponseHandler handler) {
        handler.setTag(endpoint);
        client.get(AppConfig.APP_BASEURL + endpoint, params, handler);
    }

    public static void cancelRequestsByTAG(String tag) {
        client.cancelRequestsByTAG(tag, true);
    }
}
