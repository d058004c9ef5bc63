// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection (not served): measures nothing, hands the connection back.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
