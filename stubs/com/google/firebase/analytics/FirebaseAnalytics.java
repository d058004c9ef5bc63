// Stand-in for Firebase Analytics (not served): logs each event and keeps the last 100 for reading with getEvents().
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final int KEPT = 100;
    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    @NonNull
    public static synchronized FirebaseAnalytics getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Takes any name, while Firebase Analytics drops an event whose name is not 1 to 40 letters,
     * digits or underscores.
     */
    public void logEvent(@NonNull String name, @Nullable Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        Log.i("FirebaseAnalytics", name + " " + copy);
        synchronized (events) {
            events.add(Pair.create(name, copy));
            if (events.size() > KEPT) {
                events.remove(0);
            }
        }
    }

    /** Event names with their parameters, oldest first. */
    @NonNull
    public List<Pair<String, Bundle>> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
