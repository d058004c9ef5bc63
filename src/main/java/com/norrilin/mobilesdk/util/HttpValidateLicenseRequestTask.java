/*
 * Requests license details for a key from a fixed service path on a given host over
 * HttpURLConnection on an AsyncTask, and passes the text reply to a NetworkListener.
 * validateLicense fills the host into urlFormat and sends the key Base64 encoded in a LicenseKey
 * Authorization header. It reads the reply line by line and returns it. Connection problems, error
 * statuses and other exceptions become code 4 with the exception message as result, and
 * setServerUrl and setLicenseKey should be called before execute.
 */
package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Formatter;

public class HttpValidateLicenseRequestTask extends AsyncTask<String, Void, String> {
    private static final String TAG = HttpValidateLicenseRequestTask.class.getName();
    /**
     * serverUrl fills only the host part of this https address, so it must not contain a scheme or
     * a path.
     */
    private String urlFormat = "https://%s/CSSNService/CardProcessor/GetLicenseDetails";
    private String serverUrl = "";
    private String licenseKey = "";
    private int resultCode = 200;
    private Context context;
    public NetworkListener listener;

    @Override
    protected String doInBackground(String... param) {
        return validateLicense(param);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }


    public HttpValidateLicenseRequestTask(Context context) {
        this.context = context;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    protected String validateLicense(String... param) {
        if (!Utils.isNetworkConnected(context)) {
            resultCode = 0;
            return "CSSNProcessingErrorCouldNotReachServer";
        }

        HttpURLConnection connection = null;
        String result;
        Formatter formatter = new Formatter();

        try{
            String strUrl = formatter.format(urlFormat, serverUrl).toString();
            // Newlines are removed so the Base64 text forms a single-line header value.
            String authorization = "LicenseKey " + Encoding.toBase64(licenseKey.getBytes());
            authorization = authorization.replaceAll("\n", "");

            URL url = new URL(strUrl);
            // Opening does not connect yet; the default GET is sent when getInputStream is called.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setRequestProperty("Authorization", authorization);

            // getInputStream throws an IOException for statuses of 400 and above, so error replies
            // end in the IOException handler with code 4 instead of returning their body.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder out = new StringBuilder();
            String line;

            // Every line, including the last, gets a trailing newline, so any original line
            // terminators come back as "\n".
            while ((line = reader.readLine()) != null) {
                out.append(line).append("\n");
            }

            reader.close();
            result = out.toString();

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
            // The connection is released on every path, including the returns from the catch
            // blocks.
            formatter.close();
            if(connection != null) {
                connection.disconnect();
            }
        }

        // Reached only after a full read, with resultCode still 200.
        return result;
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onResult(result, resultCode);
        }
    }
}
