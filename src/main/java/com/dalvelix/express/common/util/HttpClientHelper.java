/*
 * Creates the shared AsyncHttpClient on first use and hands every caller the same one. Settings
 * made on it, such as the proxy StartApp sets, therefore apply to all later requests.
 */
package com.dalvelix.express.common.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * The one AsyncHttpClient that every request of the app goes through.
 */
public class HttpClientHelper {

    private static AsyncHttpClient client;

    public static AsyncHttpClient getClient() {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        return client;
    }

    public static void get(String url, AsyncHttpResponseHandler handler) {
        getClient().get(url, handler);
    }
}
