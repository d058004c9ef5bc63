// Stand-in for Firebase Performance Monitoring's Trace (not served): logs name, duration and attributes on stop().
package com.google.firebase.perf.metrics;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private long startNanos;

    public Trace(@NonNull String name) {
        this.name = name;
    }

    public void start() {
        startNanos = System.nanoTime();
    }

    /**
     * Stopping an unstarted trace logs time since zero here, where Firebase logs an error and
     * records nothing.
     */
    public void stop() {
        Log.i("FirebasePerformance", name + " " + (System.nanoTime() - startNanos) / 1000000 + " ms " + attributes);
    }

    public void putAttribute(@NonNull String attribute, @NonNull String value) {
        attributes.put(attribute, value);
    }
}
