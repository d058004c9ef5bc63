/*
 * Sends one Firebase analytics event for each log call that passes the level filter. Entries below
 * the injected minimum level are dropped. The rest become a JSON object of class names, dotted
 * message and non-null attributes, which is sent as a single string parameter of a fixed event.
 */
package com.dravivia.logging;

import android.os.Bundle;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;

import javax.inject.Inject;

import org.json.JSONObject;

public class FirebaseLogger implements Logger {
    private Class[] clazzes;
    FirebaseAnalytics mFirebaseAnalytics;
    LogLevel minLogLevel;

    @Inject
    public FirebaseLogger(Class[] clazzes, FirebaseAnalytics analytics, LogLevel minLogLevel){
        this.clazzes = clazzes;
        this.mFirebaseAnalytics = analytics;
        this.minLogLevel = minLogLevel;
    }

    @Override
    public void log(Iterable<Enum> message, LogLevel level, Iterable<SecureLogger.Attribute> attributes) {
        // Compares in declaration order DEBUG < INFO < ERROR, e.g. with a minimum of INFO a DEBUG
        // entry gives -1 and returns, while INFO and ERROR pass.
        if(level.compareTo(this.minLogLevel) < 0){
            return;
        }

        JSONObject obj = new JSONObject();

        String clazzName = Joiner.on(".").join(Collections2.transform(Arrays.asList(clazzes), new Function<Class, String>() {
            @Override
            public String apply(Class o) {
                return o.getSimpleName();
            }
        }));

        try{
            obj.put("Class", clazzName);
            obj.put("Event",SecureLogger.Message.createMessage(message));

            if(attributes != null) {
                for (SecureLogger.Attribute attribute : attributes) {
                    // Null values are skipped, so a null never clears an earlier value put under
                    // the same key.
                    if(attribute.messageValue == null) {
                        continue;
                    }
                    obj.put(attribute.logAttribute.name(), attribute.messageValue);
                }
            }
        } catch(Throwable thow){ }

        Bundle b = new Bundle();

        b.putString("AndroidAppMessage", obj.toString());

        // Every entry, whatever its level or message, goes out under the same event name with the
        // JSON text as its AndroidAppMessage parameter.
        mFirebaseAnalytics.logEvent("login", b);
    }
}
