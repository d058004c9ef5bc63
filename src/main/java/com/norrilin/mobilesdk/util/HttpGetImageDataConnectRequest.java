/*
 * Fetches one document by id with an authenticated GET on a background thread and reports the
 * reply body or an error text to a NetworkListener. The status handling follows the instance
 * creation task: a 200 reply passes the body with status 200, a 408 reply or a socket timeout
 * gives status 5, other failures give 4, and no network gives 0.
 */
package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpGetImageDataConnectRequest extends AsyncTask<String, String, String> {
    private static final String TAG = HttpGetImageDataConnectRequest.class.getName();

    private String username;
    private String password;
    private String baseUrl;
    private String documentId;
    /**
     * Left at 200 on success. It is overwritten with 0, 4 or 5 on the failure paths.
     */
    private int statusCode = 200;

    private Context context;
    protected NetworkListener listener;

    private OkHttpClient client = new OkHttpClient();

    public HttpGetImageDataConnectRequest(Context context, String documentId, String username, String password) {
        this.context = context;
        this.documentId = documentId;
        this.username = username;
        this.password = password;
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

        try {
            // Requests the base URL followed by /Document/ and the document id.
            String dataUrl = baseUrl + "/Document/" + documentId;
            String credential = Credentials.basic(username, password);
            Request request = new Request.Builder()
                    .header("Accept", "application/json")
                    .header("Authorization", credential)
                    .url(dataUrl)
                    .get()
                    .build();


            // Built before each call with connect 10 s, write 15 s and read 30 s timeouts.
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            // An unsuccessful reply other than 408 closes the response and throws, so the
            // IOException catch turns it into status 4.
            if (response.isSuccessful() == false && response.code() != 408) {
                Utils.log(TAG, "Unexpected code " + response);
                response.close();
                throw new IOException("Unexpected code " + response);
            }

            // Only 200 returns the body. Any other successful code falls to the final else as
            // status 4.
            if (response.code() == 200) { // OK
                String res = response.body().string();
                return res;

            } else if (response.code() == 408){ // TIMEOUT
                Utils.log(TAG, "webservice call, request timed out.");
                statusCode = 5;
                return "NorrilinErrorTimedOut";

            } else {
                String responseData = response.toString();
                Utils.log(TAG, "failed: " + responseData);
                statusCode = 4;
                return "NorrilinErrorUnknown";

            }

        } catch (SocketTimeoutException e) {
            Utils.log(TAG, "webservice call, request timed out.");
            statusCode = 5;
            return "NorrilinErrorTimedOut";

        } catch (IOException e) {
            Utils.log(TAG, "failed: " + e.getMessage());
            statusCode = 4;
            return e.getMessage();

        }
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    /**
     * The listener gets the string and the code together; with no listener the outcome is lost.
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onResult(result, statusCode);
        }
    }
}
