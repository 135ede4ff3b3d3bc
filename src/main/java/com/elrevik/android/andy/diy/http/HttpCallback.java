/*
 * HttpUtils.get answers through this on the main thread, with the caller's tag.
 */
package com.elrevik.android.andy.diy.http;

public interface HttpCallback {
    // result is the response body, or null when the request failed
    void onResponse(Object tag, String result);
}
