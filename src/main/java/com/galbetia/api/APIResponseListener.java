package com.galbetia.api;

/**
 * Answer of one RPC request, on the main thread: the reply's pojo (or its JSONObject) when its
 * status is 1, else the reply's msg or the failure's message.
 */
public interface APIResponseListener {
    void onSuccess(Object object);

    void onError(String msg);
}
