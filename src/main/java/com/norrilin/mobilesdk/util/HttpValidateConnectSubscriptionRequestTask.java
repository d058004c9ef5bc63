/*
 * Fetches the subscriptions resource from a server with HTTP basic auth on an AsyncTask and passes
 * the reply to a NetworkListener. fetchSubscriptions requests serverUrl followed by /subscriptions
 * and returns the body text whatever the status code, leaving resultCode at 200. Only a missing
 * connection (code 0) or a thrown exception (code 4, with the message as result) changes the code.
 * The server URL, username and password default to empty strings and should be set before execute.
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpValidateConnectSubscriptionRequestTask extends AsyncTask<String, Void, String> {
    private static final String TAG = HttpValidateConnectSubscriptionRequestTask.class.getName();
    private String subscriptionsPath = "/subscriptions";
    private String serverUrl = "";

    private String username = "";
    private String password = "";
    private String licenseKey = "";
    private int resultCode = 200;
    private Context context;
    public NetworkListener listener;

    @Override
    protected String doInBackground(String... param) {
        return fetchSubscriptions(param);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }


    public HttpValidateConnectSubscriptionRequestTask(Context context) {
        this.context = context;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    protected String fetchSubscriptions(String... param) {
        if (!Utils.isNetworkConnected(context)) {
            resultCode = 0;
            return "CSSNProcessingErrorCouldNotReachServer";
        }

        // A plain client with OkHttp's default timeouts; because no status check follows, an error
        // reply still returns its body with code 200.
        OkHttpClient client = new OkHttpClient();
        Formatter formatter = new Formatter();

        try{
            String strUrl = serverUrl + subscriptionsPath;
            String authorization = Credentials.basic(username, password);

            // No method is set, so OkHttp sends a GET.
            Request request = new Request.Builder()
                    .header("Authorization", authorization)
                    .addHeader("Accept", "application/json")
                    .url(strUrl)
                    .build();

            Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));

            // string() reads the entire body into memory and closes it.
            return  response.body().string();
        } catch (java.net.ProtocolException e) {
            Utils.log(TAG, "failed: " + e.getMessage());
            resultCode = 4;
            return e.getMessage();
        } catch (IOException e) {
            Utils.log(TAG, "failed: " + e.getMessage());
            resultCode = 4;
            return  e.getMessage();
        } catch (ParseException e) {
            Utils.log(TAG, "failed: " + e.getMessage());
            resultCode = 4;
            return  e.getMessage();
        } catch (Exception e) {
            Utils.log(TAG, "failed: " + e.getMessage());
            resultCode = 4;
            return  e.getMessage();
        } finally {
            formatter.close();
        }
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onResult(result, resultCode);
        }
    }
}
