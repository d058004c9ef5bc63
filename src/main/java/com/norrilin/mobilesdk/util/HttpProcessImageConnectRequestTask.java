/*
 * Runs a chain of server calls for a scanned document. It creates an instance, uploads the front
 * and/or back image plus any barcode text, then fetches the processed document data. Each step is
 * a separate AsyncTask whose listener starts the next step. The flags frontUploaded, backUploaded
 * and barcodeUploaded let whichever upload finishes last trigger the single fetch. start() only
 * launches the chain, and the outcome reaches the listener later: either the fetched data, or the
 * first failure reported through onFailed.
 */
package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

public class HttpProcessImageConnectRequestTask {
    private static final String TAG = HttpProcessImageConnectRequestTask.class.getName();

    private String username;
    private String password;
    private String subscriptionId;
    private String barcodeData;
    private Bitmap frontImage;
    private Bitmap backImage;
    private int imageMode;
    private String baseUrl;
    private String instanceId;
    /**
     * Stays 200 until the first failure; onFailed sets it to that step's code, and that also stops
     * later failures from being reported.
     */
    private int statusCode = 200;

    /**
     * Set once in the constructor and decides whether the barcode branch runs and whether the
     * fetch must wait for it.
     */
    private boolean hasBarcode = false;
    private boolean frontUploaded = false;
    private boolean backUploaded = false;
    private boolean barcodeUploaded = false;

    /**
     * True only when both images are given, and then onBackUploaded and onBarcodeUploaded require
     * both image uploads before fetching.
     */
    private boolean hasBackImage = false;

    private Context context;

    protected NetworkListener listener;

    public HttpProcessImageConnectRequestTask(Context context, Bitmap frontImage, Bitmap backImage, String barcodeData, int imageMode, String username, String password, String subscriptionId) {
        this.context = context;
        this.frontImage = frontImage;
        this.backImage = backImage;
        this.imageMode = imageMode;
        this.barcodeData = barcodeData;
        this.username = username;
        this.password = password;
        this.subscriptionId = subscriptionId;

        // Null, empty or whitespace-only barcode text counts as no barcode, so no barcode upload
        // is made.
        this.hasBarcode = hasText(barcodeData);

        if (frontImage != null && backImage != null) {
            hasBackImage = true;
        }
    }

    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    private boolean hasText(String text) {
        return !(text == null || text.trim().equalsIgnoreCase(""));
    }

    /**
     * Returns an error text only for no network or a failure while launching; otherwise it returns
     * null right away and the result arrives through the listener.
     */
    public String start() {

        if (Utils.isNetworkConnected(context) == false) {
            statusCode = 0;
            return "CSSNProcessingErrorCouldNotReachServer";
        }

        // With no images nothing is sent and the listener is never called.
        if (frontImage == null && backImage == null) {
            return null;
        }

        try {

            // The instance creation call must finish first, because every upload needs the
            // instance id it returns.
            HttpGetConnectInstanceRequestTask r = new HttpGetConnectInstanceRequestTask(context, imageMode, username, password, subscriptionId);
            r.setBaseUrl(baseUrl);
            r.setListener(new NetworkListener() {
                @Override
                public void onResult(String result, int code) {
                    onInstanceCreated(result, code);
                }
            });

            // Running on the thread pool lets this task run at the same time as other AsyncTasks
            // instead of waiting in the serial queue; the same choice is repeated for each step
            // below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                r.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                r.execute();
            }



        } catch (Exception e) {
            Utils.log(TAG, "failed: " + e.getMessage());
            statusCode = 4;
            return e.getMessage();

        }

        return null;
    }



    /**
     * The creation task reports 200 for a 201 reply, so code 200 here means the instance exists.
     */
    private void onInstanceCreated(String result, int code) {
        Utils.log(TAG, "code: " + code);
        if (code == 200) {
            if (result != null) {
                // Strips one surrounding quote from each end, so a reply of "abc" in quotes
                // becomes abc; a lone quote becomes empty.
                if (result.startsWith("\"")) {
                    result = result.substring(1);
                }
                if (result.endsWith("\"")) {
                    if (result.length() > 1) {
                        result = result.substring(0, result.length() - 1);
                    }
                }
                instanceId = result;

                Utils.log(TAG, "InstanceID: " + instanceId);

                // An empty id starts no uploads and nothing is reported to the listener.
                if (instanceId != null && instanceId.trim().equalsIgnoreCase("") == false) {

                    // The front upload goes first and the back image follows in onFrontUploaded,
                    // so the two images are sent one after the other. With no front image, the
                    // back image is uploaded at once.
                    if (frontImage != null) {
                        // Passes 0 as the side argument for the front image; uploadBackImage
                        // passes 1.
                        HttpUploadImageConnectRequestTask r = new HttpUploadImageConnectRequestTask(context, frontImage, 0, imageMode, instanceId, username, password);
                        r.setServerUrl(baseUrl);
                        r.setListener(new NetworkListener() {
                            @Override
                            public void onResult(String result, int code) {
                                onFrontUploaded(result, code);
                            }
                        });

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            r.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } else {
                            r.execute();
                        }



                    } else if (backImage != null) {
                        uploadBackImage();
                    }

                    // The barcode upload runs alongside the image uploads; its callback and the
                    // image callbacks check each other's flags so that the fetch is started once.
                    if (hasBarcode) {
                        HttpPostBarcodeDataConnectRequest r = new HttpPostBarcodeDataConnectRequest(context, barcodeData, username, password, instanceId);
                        r.setBaseUrl(baseUrl);
                        r.setListener(new NetworkListener() {
                            @Override
                            public void onResult(String result, int code) {
                                onBarcodeUploaded(result, code);
                            }
                        });

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            r.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } else {
                            r.execute();
                        }



                    }

                }
            }
        } else {
            onFailed(result, code);
        }
    }

    /**
     * Final step: reads the document by instance id, and its reply becomes the result given to the
     * listener.
     */
    private void fetchImageData() {
        HttpGetImageDataConnectRequest r = new HttpGetImageDataConnectRequest (context, instanceId, username, password);
        r.setBaseUrl(baseUrl);
        r.setListener(new NetworkListener() {
            @Override
            public void onResult(String result, int code) {
                onImageDataFetched(result, code);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            r.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            r.execute();
        }



    }

    /**
     * With front only and a barcode, if the barcode finished first, the fetch starts here; if not,
     * onBarcodeUploaded starts it.
     */
    private void onFrontUploaded(String result, int code) {
        if (code == 200) {
            frontUploaded = true;

            // When both images are given, the back upload starts only after the front upload
            // succeeds.
            if (backImage != null) {
                uploadBackImage();
            } else if (hasBarcode) {
                if (barcodeUploaded) {
                    fetchImageData();
                }
            } else {
                fetchImageData();
            }
        } else {
            onFailed(result, code);
        }
    }

    private void uploadBackImage() {
        HttpUploadImageConnectRequestTask r = new HttpUploadImageConnectRequestTask(context, backImage, 1, imageMode, instanceId, username, password);
        r.setServerUrl(baseUrl);
        r.setListener(new NetworkListener() {
            @Override
            public void onResult(String result, int code) {
                onBackUploaded(result, code);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            r.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            r.execute();
        }
    }

    /**
     * Back-only case: hasBackImage is false, so the fetch depends on the barcode alone.
     */
    private void onBackUploaded(String result, int code) {
        if (code == 200) {
            backUploaded = true;

            if (hasBackImage == false) {
                if (hasBarcode){
                    if (barcodeUploaded) {
                        fetchImageData();
                    }
                } else {
                    fetchImageData();
                }

            } else {
                // In the two-image case the back upload always follows a successful front upload,
                // so only the barcode state decides here.
                if (frontUploaded == true && 1 == 1) { // backUploaded
                    if (hasBarcode){
                        if (barcodeUploaded) {
                            fetchImageData();
                        }
                    } else {
                        fetchImageData();
                    }

                }
            }
        } else {
            onFailed(result, code);
        }
    }

    /**
     * Example with both images and a barcode: barcode done first, so wait; front done, so upload
     * back; back done and barcode flag set, so the fetch starts in onBackUploaded.
     */
    private void onBarcodeUploaded(String result, int code) {
        if (code == 200) {
            barcodeUploaded = true;

            // With one image, either upload flag is enough, because only one image upload was
            // started.
            if (hasBackImage == false) {
                if (frontUploaded || backUploaded) {
                    fetchImageData();
                }
            } else {
                if (frontUploaded == true && backUploaded == true) {
                    fetchImageData();
                }
            }
        } else {
            onFailed(result, code);
        }
    }

    /**
     * On success, the listener gets the fetched data together with statusCode, not the fetch's own
     * code.
     */
    private void onImageDataFetched(String result, int code) {
        if (code == 200) {
            if (listener != null) {
                listener.onResult(result, statusCode);
            }
        } else {
            onFailed(result, code);
        }
    }

    /**
     * Only the first failure reaches the listener. Once statusCode is no longer 200, later
     * failures from parallel uploads are ignored.
     */
    private void onFailed(String result, int code) {
        if (statusCode != 200) {
            return;
        }
        statusCode = code;
        if (listener != null) {
            listener.onResult(result, statusCode);
        }
    }

}
