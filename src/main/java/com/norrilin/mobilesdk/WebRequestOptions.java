/*
 * A class whose only member is a private static instance of itself, created at class load.
 */
package com.norrilin.mobilesdk;

public class WebRequestOptions {

    private static WebRequestOptions instance = new WebRequestOptions();
}
