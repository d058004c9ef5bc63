/*
 * Uploads barcode text for an existing document instance with an authenticated POST on a
 * background thread and reports the reply to a NetworkListener. The caller supplies the instance
 * id from an earlier creation call, sets the base URL and listener, then executes. statusCode
 * stays 200 on success, is 0 with no network, and is 4 for an unsuccessful reply or any exception.
 */
package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.Formatter;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpPostBarcodeDataConnectRequest extends AsyncTask<String, String, String> {

    private static final String TAG = HttpPostBarcodeDataConnectRequest.class.getName();

    private String baseUrl = "";
    private String username = "";
    private String password = "";
    private String instanceId = "";
    /**
     * Any failure sets 4 instead of the HTTP code, unlike the delete task.
     */
    private int statusCode = 200;
    private String barcodeData;

    private Context context;
    public NetworkListener listener;

    public HttpPostBarcodeDataConnectRequest(Context context, String barcodeData, String username, String password, String instanceId) {
        this.context = context;
        this.username = username;
        this.password = password;
        this.instanceId = instanceId;
        this.barcodeData = barcodeData;
    }

    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {

        if (Utils.isNetworkConnected(context) == false) {
            statusCode = 0;
            return "CSSNProcessingErrorCouldNotReachServer";
        }

        OkHttpClient client = new OkHttpClient();
        RequestBody body;

        // The text is sent as an octet-stream body. OkHttp encodes a String body as UTF-8 when the
        // media type names no charset.
        body = RequestBody.create(MediaType.parse("application/octet-stream"), barcodeData);

        Formatter formatter = new Formatter();

        try {

            // Posts to the base URL followed by /Document/<instanceId>/Data, with type=0 as a
            // fixed query parameter.
            String urlStr = baseUrl + "/Document/" + instanceId + "/Data?type=0";

            String credential = Credentials.basic(username, password);
            Request request = new Request.Builder()
                    .header("Authorization", credential)
                    .addHeader("Accept", "application/json")
                    .url(urlStr)
                    .post(body)
                    .build();

            Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            // The body is returned even when the reply is unsuccessful, so the caller must look at
            // the status code to tell success from failure.
            if (!response.isSuccessful()) {
                statusCode = 4;
            }
            return response.body().string();

        } catch (ProtocolException e) {
            // All four catches log the message, set status 4 and return the exception message as
            // the result.
            Utils.log(TAG, "failed: " + e.getMessage());
            statusCode = 4;
            return e.getMessage();

        } catch (IOException e) {
            Utils.log(TAG, "failed: " + e.getMessage());
            statusCode = 4;
            return e.getMessage();

        } catch (ParseException e) {
            Utils.log(TAG, "failed: " + e.getMessage());
            statusCode = 4;
            return e.getMessage();

        } catch (Exception e) {
            Utils.log(TAG, "failed: " + e.getMessage());
            statusCode = 4;
            return e.getMessage();

        } finally {
            formatter.close();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    /**
     * Reports through the listener only when one is set.
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onResult(result, statusCode);
        }
    }
}
