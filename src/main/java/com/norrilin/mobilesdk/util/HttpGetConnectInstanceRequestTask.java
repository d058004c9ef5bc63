/*
 * Creates a new document instance on the server by POSTing a JSON configuration that includes the
 * subscription id, and reports the server's reply to a NetworkListener. A 201 reply passes the
 * body through with status 200. A timeout gives status 5 with a fixed text, other failures give
 * status 4, and no network gives status 0. statusCode is written in doInBackground and read in
 * deliverResult.
 */
package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpGetConnectInstanceRequestTask extends AsyncTask<String, String, String> {
    private static final String TAG = HttpGetConnectInstanceRequestTask.class.getName();

    private String username;
    private String password;
    private String subscriptionId;
    private int mode;
    private String baseUrl;
    private int statusCode = 200;

    private Context context;
    protected NetworkListener listener;

    private OkHttpClient client = new OkHttpClient();

    public HttpGetConnectInstanceRequestTask(Context context, int mode, String username, String password, String subscriptionId) {
        this.context = context;
        this.mode = mode;
        this.username = username;
        this.password = password;
        this.subscriptionId = subscriptionId;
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
            // Mode 2 sends ImageCroppingExpectedSize 3; every other mode sends 1.
            int sizeExpectation = 1;
            if (mode == 2) {
                sizeExpectation = 3;
            }

            // The device fields are fixed placeholders, and the subscription id is inserted
            // verbatim between quotes.
            String json = "{" +
                    "\"AuthenticationSensitivity\": 0," +
                    "\"ClassificationMode\": 0," +
                    "\"Device\": {" +
                    "\"HasContactlessChipReader\": false," +
                    "\"HasMagneticStripeReader\": false," +
                    "\"SerialNumber\": \"xxx\"," +
                    "\"Type\": {" +
                    "\"Manufacturer\": \"xxx\"," +
                    "\"Model\": \"xxx\"," +
                    "\"SensorType\": 0" +
                    "}" +
                    "}," +
                    "\"ImageCroppingExpectedSize\": " + sizeExpectation + "," +
                    "\"ImageCroppingMode\": 0," +
                    "\"ManualDocumentType\": null," +
                    "\"ProcessMode\": 0," +
                    "\"SubscriptionId\": \"" + subscriptionId + "\"" +
                    "}";

            String dataUrl = baseUrl + "/Document/Instance";

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json); //json is a String variable that contains json fields.

            String credential = Credentials.basic(username, password);
            Request request = new Request.Builder()
                    .header("Accept", "application/json")
                    .header("Authorization", credential)
                    .url(dataUrl)
                    .post(body)
                    .build();

            // Connect 10 s, write 15 s, read 30 s. Exceeding any of these throws
            // SocketTimeoutException, which is mapped to status 5 below.
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            // A 408 reply gets through so it can be reported as a timeout. Any other unsuccessful
            // code closes the body and throws, which lands in the IOException catch as status 4
            // with the message as the result.
            if (response.isSuccessful() == false && response.code() != 408) {
                Utils.log(TAG, "Unexpected code " + response);
                response.body().close();
                throw new IOException("Unexpected code " + response);
            }

            // Only 201 counts as success, and statusCode stays at its initial 200, the value the
            // caller checks.
            if (response.code() == 201) { // Created
                return response.body().string();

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
     * Passes the result with the status set in doInBackground; nothing is reported when no
     * listener is set.
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onResult(result, statusCode);
        }
    }
}
