/*
 * Posts card images, and in some cases a barcode text, to the URL passed as the first execute
 * argument on an AsyncTask, then hands the reply to a NetworkListener on the main thread.
 * postCardImages compresses each bitmap to JPEG and stamps a density into its header with
 * setJpegDensity. It writes the bytes to fixed files in the app cache dir and builds a request
 * body from those files. The body's layout depends on cardType, mode, which bitmaps exist, the
 * barcode length and useFrontOnly. The outcome is kept in resultCode, which deliverResult passes
 * to the listener with the returned string, so the listener should be set before execute.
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

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpProcessImageRequestTask extends AsyncTask<String, Void, String> {
    private static final String TAG = HttpProcessImageRequestTask.class.getName();
    protected NetworkListener listener;
    /**
     * Status given to the listener: stays 200 only on a 200 reply, becomes 0 without a network, 5
     * on a timeout and 4 on every other failure.
     */
    private int resultCode = 200;
    private Bitmap frontBitmap;
    private Bitmap backBitmap;
    /**
     * Replaced in postCardImages by a client with timeouts before any call, so the client built in
     * the constructor is never used for a request.
     */
    private OkHttpClient client;
    /**
     * Chooses compression, density and request layout: 0, 1 and 3 have their own branches, and any
     * other value sends only the front file.
     */
    private int cardType;
    private int mode;
    private Context context;
    private String licenseKey;
    /**
     * May be replaced with the quoted text "NA" during postCardImages before it is written to the
     * barcode file.
     */
    private String barcodeString;
    /**
     * Read only when cardType is 0, mode is neither 0 nor 1 and there is no back bitmap; then the
     * front file is posted as a bare body.
     */
    private boolean useFrontOnly = false;

    @Override
    protected String doInBackground(String... param) {
        // Runs off the main thread; param[0] must be the endpoint URL for the POST.
        return postCardImages(param);
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread with whatever doInBackground returned.
        deliverResult(result);
    }


    /**
     * Only stores its arguments; nothing is compressed or sent until execute. Either bitmap may be
     * null, which leaves an empty file for that side.
     */
    public HttpProcessImageRequestTask(Context context, Bitmap frontBitmap, Bitmap backBitmap, boolean useFrontOnly, int cardType, int mode, String licenseKey, String barcodeString) {
        client = new OkHttpClient();
        this.context = context;
        this.frontBitmap = frontBitmap;
        this.backBitmap = backBitmap;
        this.cardType = cardType;
        this.mode = mode;
        this.barcodeString = barcodeString;
        this.licenseKey = licenseKey;
        this.useFrontOnly = useFrontOnly;
    }

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    // Writes the density unit and the X/Y density into the JFIF header of the JPEG data.
    private static byte[] setJpegDensity(byte[] data, int type) {
        // Data of 17 bytes or fewer, such as the empty array from a null bitmap, is returned
        // untouched. Offsets 13 to 17 are the units byte and the big-endian X and Y densities of a
        // JFIF APP0 segment that starts right after the two-byte start marker.
        if (data != null && data.length > 17) {
            int density = 300;
            // The density follows the width reported by the SDK controller: type 0 maps 1250 to
            // 370 and 2024 to 600, type 1 maps 1500 to 444, and every other combination keeps 300.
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
            // Unit 1 means dots per inch in JFIF; the array is changed in place and also returned.
            data[13] = (byte) 1;
            // Each density is split into high and low bytes, and X and Y get the same value: 600
            // becomes 2 and 88, 370 becomes 1 and 114, 300 becomes 1 and 44.
            data[14] = (byte) (density >> 8);
            data[15] = (byte) (density & 0xff);
            data[16] = (byte) (density >> 8);
            data[17] = (byte) (density & 0xff);
        }
        return data;
    }

    protected String postCardImages(String... param) {
        // Without a connection no file is written and the listener gets code 0.
        if (!Utils.isNetworkConnected(context)) {
            resultCode = 0;
            return "CSSNProcessingErrorCouldNotReachServer";
        }

        String result;
        RequestBody requestBody = null;
        MediaType PNG = MediaType.parse("image/png");
        MediaType plainText = MediaType.parse("text/plain");

        // Quality is 90 when assureIdMode is true and 50 otherwise; card type 3 ignores it and
        // uses 75 for the front and 100 for the back.
        int quality = 90;
        boolean assureIdMode = NorrilinAndroidMobileSDKController.getInstance().isAssureIDAllowed();
        try {
            if (assureIdMode) {
                quality = 90;
            } else {
                quality = 50;
            }
            // createNewFile leaves an existing file in place, but the FileOutputStream below
            // truncates it, so each run replaces the previous contents of these fixed-name cache
            // files.
            File outDisk = new File(context.getCacheDir(), "frontSideCardPhoto.JPEG");
            outDisk.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // A null front bitmap leaves the stream empty, yet a zero-length front file is still
            // written and can still be posted.
            if (frontBitmap != null) {
                if (cardType == 3) {
                    frontBitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
                } else {
                    frontBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                }
            }
            // The density is applied before writing because the request bodies read these files,
            // not the byte arrays.
            byte[] frontByteArray = setJpegDensity(bos.toByteArray(), cardType);

            File outDisk1 = new File(context.getCacheDir(), "backSideCardPhoto.JPEG");
            outDisk1.createNewFile();

            ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
            if (backBitmap != null) {
                if (cardType == 3) {
                    backBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos1);
                } else {
                    backBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos1);
                }
            }
            byte[] backByteArray = setJpegDensity(bos1.toByteArray(), cardType);

            // Both files are written and closed before any body is built, because OkHttp file
            // bodies read the file only when the request is sent.
            FileOutputStream fo = new FileOutputStream(outDisk);
            try {
                fo.write(frontByteArray);
            } finally {
                fo.close();
            }

            FileOutputStream fo1 = new FileOutputStream(outDisk1);
            try {
                fo1.write(backByteArray);
            } finally {
                fo1.close();
            }

            // Card type 1 sends the front as part "file" and adds the back as "file2" only when a
            // back bitmap exists.
            if (cardType == 1) {
                requestBody = backBitmap != null ? new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", "frontSideCardPhoto.JPEG",
                                RequestBody.create(PNG, outDisk))
                        .addFormDataPart("file2", "backSideCardPhoto.JPEG",
                                RequestBody.create(PNG, outDisk1))
                        .build() :
                        new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("file", "frontSideCardPhoto.JPEG",
                                        RequestBody.create(PNG, outDisk))
                                .build();
            } else if (cardType == 0) {
                // In modes 0 and 1 the back image is sent only when both bitmaps exist and the
                // barcode has at most two characters. Otherwise the front goes as photo1.JPEG with
                // the barcode text as "file2".
                if (mode == 0 || mode == 1) {
                    if (frontBitmap != null && backBitmap != null) {
                        if (barcodeString == null || barcodeString.length() <= 2) {
                            requestBody = new MultipartBody.Builder()
                                    .setType(MultipartBody.FORM)
                                    .addFormDataPart("file", "frontSideCardPhoto.JPEG",
                                            RequestBody.create(PNG, outDisk))
                                    .addFormDataPart("file2", "backSideCardPhoto.JPEG",
                                            RequestBody.create(plainText, outDisk1))
                                    .build();
                        } else {
                            if (barcodeString.isEmpty()) {
                                barcodeString = "\"NA\"";
                            }

                            // The barcode is stored as bytes in the platform default charset and
                            // posted as text/plain under the name barcodeString.txt.
                            File outDiskCsv = new File(context.getCacheDir(), "barcodeString.txt");
                            outDiskCsv.createNewFile();
                            FileOutputStream csvStream = new FileOutputStream(outDiskCsv);
                            csvStream.write(barcodeString.getBytes());
                            csvStream.close();

                            requestBody = new MultipartBody.Builder()
                                    .setType(MultipartBody.FORM)
                                    .addFormDataPart("file", "photo1.JPEG", RequestBody.create(PNG, outDisk))
                                    .addFormDataPart("file2", "barcodeString.txt", RequestBody.create(plainText, outDiskCsv))
                                    .build();
                        }
                    } else {
                        // At least one bitmap is missing here, so the front file (empty if the
                        // front bitmap was null) goes with the barcode. A null or empty barcode is
                        // written as the four characters "NA" with quotes.
                        if (barcodeString == null || barcodeString.isEmpty()) {
                            barcodeString = "\"NA\"";
                        }
                        File outDiskCsv = new File(context.getCacheDir(), "barcodeString.txt");
                        outDiskCsv.createNewFile();
                        FileOutputStream csvStream = new FileOutputStream(outDiskCsv);
                        csvStream.write(barcodeString.getBytes());
                        csvStream.close();

                        requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("file", "photo1.JPEG", RequestBody.create(PNG, outDisk))
                                .addFormDataPart("file2", "barcodeString.txt", RequestBody.create(plainText, outDiskCsv))
                                .build();
                    }
                } else {
                    // Other modes first default a null or empty barcode to the quoted "NA". They
                    // then prefer front plus back, then a bare front body when useFrontOnly is
                    // set, and otherwise front plus the barcode file.
                    if (barcodeString == null || barcodeString != null && barcodeString.isEmpty()) {
                        barcodeString = "\"NA\"";
                    }
                    if (backBitmap != null) {
                        requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("file", "frontSideCardPhoto.JPEG",
                                        RequestBody.create(PNG, outDisk))
                                .addFormDataPart("file2", "backSideCardPhoto.JPEG",
                                        RequestBody.create(PNG, outDisk1))
                                .build();
                    } else if (useFrontOnly){
                        // Not a form: the whole request body is the front file alone.
                        requestBody = RequestBody.create(PNG, outDisk);
                    } else {
                        File outDiskCsv = new File(context.getCacheDir(), "barcodeString.txt");
                        outDiskCsv.createNewFile();
                        FileOutputStream csvStream = new FileOutputStream(outDiskCsv);
                        csvStream.write(barcodeString.getBytes());
                        csvStream.close();
                        requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("file", "photo1.JPEG", RequestBody.create(PNG, outDisk))
                                .addFormDataPart("file2", "barcodeString.txt", RequestBody.create(plainText, outDiskCsv))
                                .build();
                    }
                }
            } else if (cardType == 3) {
                // Card type 3 always sends both parts, so a missing back bitmap yields an empty
                // "file2".
                requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", "frontSideCardPhoto.JPEG",
                                RequestBody.create(PNG, outDisk))
                        .addFormDataPart("file2", "backSideCardPhoto.JPEG",
                                RequestBody.create(PNG, outDisk1))
                        .build();
            } else {
                // Any other card type posts just the front file as the whole body.
                requestBody = RequestBody.create(PNG, outDisk);
            }

            // Without a license key the header carries the literal NA. Otherwise the key bytes are
            // Base64 encoded after the word LicenseKey, and any newlines are stripped so the
            // header value stays on one line.
            String authorization = "NA";
            if (licenseKey != null) {
                authorization = "LicenseKey " + Encoding.toBase64(licenseKey.getBytes());
                authorization = authorization.replaceAll("\n", "");
            }

            // Falls back to an empty agent when the http.agent property is unset, leaving just the
            // fixed prefix.
            String xMcmcHeader = "idScanGO/".concat(System.getProperty("http.agent", ""));

            // param[0] must be a valid http or https URL, because Request.Builder.url throws
            // IllegalArgumentException otherwise, and that exception is not caught by this method.
            Request request = new Request.Builder()
                    .header("Accept", "*/*")
                    .addHeader("Authorization", authorization)
                    .addHeader("User-Agent", xMcmcHeader)
                    .addHeader("Accept-Encoding", "gzip, deflate")
                    .addHeader("Accept-Language", "es, en, fr, de, ja, nl, it, pt, pt-PT, da, fi, nb, sv, ko, zh-Hans, zh-Hant, ru, pl, tr, uk, ar, hr, cs, el, he, ro, sk, th, id, ms, en-GB, ca, hu, vi, es-MX, en-AU, en-us;q=0.8")
                    .url(param[0])
                    .post(requestBody)
                    .build();

            // Connect, write and read waits are limited to 10, 15 and 30 seconds; exceeding one
            // raises SocketTimeoutException, which is handled below.
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // Blocks this background thread until the reply headers arrive; the Firebase
            // Performance wrapper records the call.
            Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));

            // Checked before isSuccessful because 408 is not a 2xx code and would otherwise fall
            // into the generic failure path with code 4.
            if (response.code() == 408) {
                Utils.log(TAG, "webservice call, request timed out.");
                response.body().close();
                resultCode = 5;
                return "NorrilinErrorTimedOut";
            } else if (!response.isSuccessful()) {
                Utils.log(TAG, "Unexpected code " + response);
                response.body().close();
                // Thrown so the IOException handler reports code 4 with "Unexpected code" and the
                // response description as the result.
                throw new IOException("Unexpected code " + response);
            } else if (response.code() == 200) {
                result = response.body().string();
                return result;
            } else {
                Utils.log(TAG, "failed: " + response.toString());
                resultCode = 4;
                return "NorrilinErrorUnknown";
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

    /**
     * Sends the string and resultCode together; with no listener set, the result is dropped.
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onResult(result, resultCode);
        }
    }
}
