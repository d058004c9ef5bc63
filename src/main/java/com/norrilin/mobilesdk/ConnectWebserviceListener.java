package com.norrilin.mobilesdk;

/**
 * The ConnectWebserviceListener is a callback interface used to communicate the status of the connect processing
 * procedure to the class that implements it.
 */
public interface ConnectWebserviceListener {

    /**
     *  Callback executed when delete image request to the connect service has completed.
     */
    void deleteImageConnectServiceCompleted(final String url);

    /**
     *  Callback executed when delete image request to the connect service fails.
     */
    void deleteImageConnectServiceFailed(int errorCode, final String description);

    /**
     *  Callback executed when process image request to the connect service has completed.
     */
    void processImageConnectServiceCompleted(final String response);

    /**
     *  Callback executed when process image request to the connect service has failed.
     */
    void processImageConnectServiceFailed(int errorCode, final String description);
}
