/*
 * Uploads one card side as a JPEG to a document's image endpoint with HTTP basic auth on an
 * AsyncTask, and reports the reply to a NetworkListener. uploadImage compresses the bitmap at
 * quality 90, stamps a density with setJpegDensity and writes it to a cache file named after the
 * side. It then posts that file to serverUrl followed by /Document/{documentId}/Image, ignoring
 * the execute arguments. setServerUrl must be called before execute, and the status left in
 * resultCode reaches the listener through deliverResult.
 */
package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUploadImageConnectRequestTask extends AsyncTask<String, Void, String> {
    private int side = 0;
    private static final String TAG = HttpUploadImageConnectRequestTask.class.getName();
    private Context context;
    private Bitmap bitmap;
    private int cardType;
    private String username;
    private String password;
    private String serverUrl;
    private String documentId;
    private int resultCode = 200;
    private OkHttpClient client;
    protected NetworkListener listener;
    /**
     * Shared prefix: side 1 gives CardPhoto1.jpeg, so each side has its own file and repeated
     * uploads of one side reuse it.
     */
    private static String fileName = "CardPhoto";
    private String imageFileName;

    @Override
    protected String doInBackground(String... param) {
        return uploadImage(param);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }


    /**
     * Stores the arguments and fixes the file name from side; cardType only influences the density
     * chosen.
     */
    public HttpUploadImageConnectRequestTask(Context context, Bitmap bitmap, int side, int cardType, String documentId, String username, String password) {
        client = new OkHttpClient();

        this.context = context;
        this.cardType = cardType;
        this.bitmap = bitmap;
        this.side = side;
        this.username = username;
        this.password = password;
        this.documentId = documentId;
        imageFileName = fileName + side + ".jpeg";
    }

    // Writes the density unit and the X/Y density into the JFIF header of the JPEG data.
    private static byte[] setJpegDensity(byte[] data, int type) {
        // Same rule as the image processing task: 300 by default, type 0 with width 1250 or 2024
        // gives 370 or 600, and type 1 with width 1500 gives 444. The value is written big-endian
        // after unit byte 1.
        if (data != null && data.length > 17) {
            int density = 300;
            int res = NorrilinAndroidMobileSDKController.getInstance().getWidth();
            if (type == 0) {
                if (res == 1250) {
                    density = 370;
                } else if (res == 2024) {
                    density = 600;
                }
            } else if (type == 1) {
                if (res == 1500) {
                    density = 444;
                }
            }
            data[13] = (byte) 1;
            data[14] = (byte) (density >> 8);
            data[15] = (byte) (density & 0xff);
            data[16] = (byte) (density >> 8);
            data[17] = (byte) (density & 0xff);
        }
        return data;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    protected String uploadImage(String... param) {
        // Without a network nothing is written and the listener gets code 0.
        if (!Utils.isNetworkConnected(context)) {
            resultCode = 0;
            return "CSSNProcessingErrorCouldNotReachServer";
        }

        String result;

        RequestBody requestBody;
        MediaType JPEG = MediaType.parse("image/jpeg");

        try {
            File outDisk = new File(context.getCacheDir(), imageFileName);
            outDisk.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // A null bitmap produces an empty file, which is still uploaded.
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            }
            byte[] byteArray = setJpegDensity(bos.toByteArray(), cardType);

            // try-with-resources closes the stream so the file is complete before OkHttp reads it
            // while sending.
            try (FileOutputStream fo = new FileOutputStream(outDisk)) {
                fo.write(byteArray);
            }

            requestBody = RequestBody.create(JPEG, outDisk);

            String authorization = Credentials.basic(username, password);

            // With documentId abc and side 1, the path ends in /Document/abc/Image?side=1&light=0.
            Request request = new Request.Builder()
                    .header("Accept", "application/json")
                    .header("Authorization", authorization)
                    .url(serverUrl + "/Document/" + documentId + "/Image" + "?side=" + side + "&light=0")
                    .post(requestBody)
                    .build();

            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // try-with-resources closes the response on every branch, including the thrown one.
            try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(request))) {

                // 408 is excluded so it reaches its own branch with code 5; every other non-2xx
                // code goes to the IOException handler with code 4.
                if (!response.isSuccessful() && response.code() != 408) {
                    Utils.log(TAG, "Unexpected code " + response);
                    throw new IOException("Unexpected code " + response);
                } else if (response.code() == 201) {
                    result = response.body().string();
                    return result;
                } else if (response.code() == 408) {
                    Utils.log(TAG, "webservice call, request timed out.");
                    resultCode = 5;
                    return "NorrilinErrorTimedOut";
                } else {
                    Utils.log(TAG, "failed: " + response.toString());
                    resultCode = 4;
                    return "NorrilinErrorUnknown";
                }
            }
        } catch (SocketTimeoutException e) {
            Utils.log(TAG, "webservice call, request timed out.");
            resultCode = 5;
            return "NorrilinErrorTimedOut";
        } catch (IOException e) {
            Utils.log(TAG, "failed: " + e.getMessage());
            resultCode = 4;
            result = e.getMessage();
            return result;
        }
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onResult(result, resultCode);
        }
    }
}
