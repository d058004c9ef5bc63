/*
 * Callback that receives a request's result text and its status code.
 */
package com.norrilin.mobilesdk.util;

public interface NetworkListener {
    public void onResult(String result, int resultCode);
}
