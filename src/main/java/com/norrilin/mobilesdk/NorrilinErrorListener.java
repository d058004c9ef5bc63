/*
 * Callback contract for reporting a failure as an integer code plus a message.
 */
package com.norrilin.mobilesdk;

@SuppressWarnings("unused")
public interface NorrilinErrorListener {
    void didFailWithError(int errorCode, final String message);
}
