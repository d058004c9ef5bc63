package com.dravivia.attributesharinglibs.pipeline;

import android.os.Bundle;

import com.dravivia.attributesharinglibs.clientcertificate_android.EvidentServices;
import com.dravivia.logging.AbstractLocalLogFactory;
import com.dravivia.utils.Utilities;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Date;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * HTTP request facilitiator.
 */
public class HTTPRequestBuilder {

    public enum RequestMethod {
        GET("GET"),
        POST("POST"),
        PUT("PUT");


        public final String type;

        RequestMethod(String method) {
            type = method;
        }
    }

    public HTTPRequestBuilder(String url, EvidentServices evidentServices, FirebaseAnalytics firebaseAnalytics) {
        this(url, evidentServices, true, firebaseAnalytics);
    }
    /**
     * Set all the necessary values for the request.
     *
     * @param url Location to send the request.
     * @param evidentServices the communication module.
     * @param authenticate use TLS client auth if true.
     * @param firebaseAnalytics logging of analytic events.
     */
    public HTTPRequestBuilder(String url, EvidentServices evidentServices, boolean authenticate,
                              FirebaseAnalytics firebaseAnalytics) {
        this.url = url;
        this.evidentServices = evidentServices;
        this.contentType = "application/json";
        this.authenticate = authenticate;
        this.firebaseAnalytics = firebaseAnalytics;
    }
    private static AbstractLocalLogFactory.AbstractLocalLogFactory_Creator.LocalLogger logger = AbstractLocalLogFactory.getLogFactory().getLogger(HTTPRequestBuilder.class.toString());

    private EvidentServices evidentServices;
    private final String url;
    private String contentType;
    private boolean authenticate;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * PUT the body to the specified URL and return the result
     *
     * @param body value to PUT as primary body.
     * @return the response
     * @throws CertificateException  the certificate issue(s) were too dire to proceed
     * @throws UnrecoverableKeyException The key is damaged or irrecoverable somehow.
     * @throws NoSuchAlgorithmException Throws on unavailable provider
     * @throws KeyManagementException Key management failed.
     * @throws KeyStoreException Working with the on-device certificates failed
     * @throws IOException if the communication fails or the response is unsuccessful
     * @throws NoSuchProviderException the encryption provider is nonfunctional.
     * @throws JSONException declared for callers
     */
    public String putHTTPtoURLExt(String body) throws CertificateException,
            UnrecoverableKeyException, NoSuchAlgorithmException,
            IOException, KeyManagementException, KeyStoreException, JSONException, NoSuchProviderException {
        return addHTTPtoURLExt(body, RequestMethod.PUT);
    }

    /**
     * POST the body to the specified URL and return the result
     *
     * @param body value to POST as primary body.
     * @return the response
     * @throws CertificateException  the certificate issue(s) were too dire to proceed
     * @throws UnrecoverableKeyException The key is damaged or irrecoverable somehow.
     * @throws NoSuchAlgorithmException Throws on unavailable provider
     * @throws KeyManagementException Key management failed.
     * @throws KeyStoreException Working with the on-device certificates failed
     * @throws IOException if the communication fails or the response is unsuccessful
     * @throws NoSuchProviderException the encryption provider is nonfunctional.
     * @throws JSONException declared for callers
     */
    public String postHTTPtoURLExt(String body) throws CertificateException,
            UnrecoverableKeyException, NoSuchAlgorithmException,
            IOException, KeyManagementException, KeyStoreException, JSONException, NoSuchProviderException {
        return addHTTPtoURLExt(body, RequestMethod.POST);
    }

    /**
     * Delete item from the server - return body
     *
     * @return the response
     * @throws CertificateException  the certificate issue(s) were too dire to proceed
     * @throws UnrecoverableKeyException The key is damaged or irrecoverable somehow.
     * @throws NoSuchAlgorithmException Throws on unavailable provider
     * @throws KeyManagementException Key management failed.
     * @throws KeyStoreException Working with the on-device certificates failed
     * @throws IOException if the communication simply fails
     * @throws NoSuchProviderException the encryption provider is nonfunctional.
     * @throws JSONException declared for callers
     */
    public String deleteHTTPtoURLExt() throws CertificateException,
            UnrecoverableKeyException, NoSuchAlgorithmException, IOException, KeyManagementException,
            KeyStoreException, JSONException, NoSuchProviderException {
        SSLSocketFactory factory = evidentServices.getSSLSocketFactory(authenticate);
        RetrofitHttpCalls httpCalls = Utilities.c.getHttpCaller(factory, authenticate);
        Call<ResponseBody> result = httpCalls.delete(url);
        Response<ResponseBody> response = result.execute();
        if (!response.isSuccessful()) {
            throw new IOException(response.errorBody().string());
        }
        ResponseBody body = response.body();
        return body.string();
    }

    private String addHTTPtoURLExt(String body, RequestMethod requestMethod) throws CertificateException,
            UnrecoverableKeyException, NoSuchAlgorithmException, IOException, KeyManagementException,
            KeyStoreException, NoSuchProviderException {

        Date time1 = new Date();
        SSLSocketFactory factory = evidentServices.getSSLSocketFactory(authenticate);
        RetrofitHttpCalls httpCalls = Utilities.c.getHttpCaller(factory, authenticate);
        Date time2 = new Date();
        long diff = time2.getTime() - time1.getTime();
        logger.e(" Loading retrofit took " + diff +" milliseconds.");

        Response<ResponseBody> response = null;
        Date sendTime = new Date();
        switch (requestMethod) {
            case GET: {
                response = httpCalls.get(url).execute();
                break;
            }
            case POST: {
                RequestBody requestBody = RequestBody.create(MediaType.parse(this.contentType),
                        body);

                response = httpCalls.post(url, requestBody).execute();
                break;
            }
            case PUT: {
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                        body);

                response = httpCalls.put(url, requestBody).execute();
                break;
            }
        }

        Date receivedTime = new Date();
        long latencyDiff = receivedTime.getTime() - sendTime.getTime();

        if (response.isSuccessful() == false) {
            logger.e(requestMethod.name() + " Request to: " + url + " failed with error status: " + response.code() + " and took " + latencyDiff +" milliseconds.");
            String errorBody = response.errorBody().string();
            logger.e(errorBody);
            if(firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("level", "warn");
                bundle.putString("type", "network");
                bundle.putString("url", url);
                bundle.putString("message", "Code:" + response.code() + ";Error:" + errorBody);
                firebaseAnalytics.logEvent("HTTPRequestError", bundle);
            }
            throw new IOException(errorBody);
        } else {
            logger.v(requestMethod.name() + " Request to: " + url + " had status: " + response.code() + " and took " + latencyDiff + " milliseconds.");
            return response.body().string();
        }
    }

    /**
     * GET the specified URL and return the response body
     *
     * @return the response body
     * @throws JSONException declared for callers
     */
    public String getHTTPFromURLExt()
            throws CertificateException, UnrecoverableKeyException, NoSuchAlgorithmException,
            IOException, KeyManagementException, KeyStoreException, JSONException, NoSuchProviderException {
        String returnVal;
        returnVal = addHTTPtoURLExt(null, RequestMethod.GET);
        return returnVal;
    }

}
