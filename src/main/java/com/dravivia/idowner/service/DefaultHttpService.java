/*
 * Implements HttpService by handing each HTTP verb to a new HTTPRequestBuilder that shares the
 * same EvidentServices and FirebaseAnalytics instances. No state is kept between calls. Each
 * request returns the response body as a String, and any failure reaches the caller as an
 * Exception.
 */
package com.dravivia.idowner.service;

import com.dravivia.attributesharinglibs.clientcertificate_android.EvidentServices;
import com.dravivia.attributesharinglibs.pipeline.HTTPRequestBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;

public class DefaultHttpService implements HttpService {

    private EvidentServices services;
    private FirebaseAnalytics firebaseAnalytics;

    public DefaultHttpService(EvidentServices services, FirebaseAnalytics firebaseAnalytics) {
        this.services = services;
        this.firebaseAnalytics = firebaseAnalytics;
    }

    @Override
    public String get(String url) throws Exception {
        // A new builder is created for every call, so requests never share builder state.
        return new HTTPRequestBuilder(url, services, firebaseAnalytics).getHTTPFromURLExt();
    }

    @Override
    public String post(String url, String body) throws Exception {
        return new HTTPRequestBuilder(url, services, firebaseAnalytics).postHTTPtoURLExt(body);
    }

    @Override
    public String put(String url, String body) throws Exception {
        return new HTTPRequestBuilder(url, services, firebaseAnalytics).putHTTPtoURLExt(body);
    }

    @Override
    public String delete(String url) throws Exception {
        return new HTTPRequestBuilder(url, services, firebaseAnalytics).deleteHTTPtoURLExt();
    }
}
