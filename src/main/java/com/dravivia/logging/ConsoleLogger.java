/*
 * Writes each log entry to the device console as one JSON string. log builds a JSON object from
 * the joined class names, the dotted message and each attribute, maps the level onto the console
 * library's level, and prints it. It applies no minimum level, so no entry is dropped for its
 * level.
 */
package com.dravivia.logging;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;
import com.noveogroup.android.log.Log;
import com.noveogroup.android.log.LoggerManager;

import java.util.Arrays;

import javax.inject.Inject;

import org.json.JSONObject;

public class ConsoleLogger implements Logger {
    private com.noveogroup.android.log.Logger logger = LoggerManager.getLogger();
    private Class[] clazzes;

    @Inject
    public ConsoleLogger(Class[] clazzes){
        this.clazzes = clazzes;
    }

    @Override
    public void log(Iterable<Enum> message, LogLevel level, Iterable<SecureLogger.Attribute> attributes) {
        JSONObject obj = new JSONObject();

        // Joins the simple names of the injected classes with dots, e.g. {A.class, B.class} gives
        // "A.B", and an empty array gives an empty string; this runs outside the try below.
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
                    // Keys are the attribute key's enum name, a repeated key keeps only the last
                    // value, and with org.json a null value removes the key instead of storing it.
                    obj.put(attribute.logAttribute.name(), attribute.messageValue);
                }
            }
        } catch(Throwable thow){
            logger.e("LOGGER FAILED: " + thow);
        }

        com.noveogroup.android.log.Logger.Level loggerLevel = com.noveogroup.android.log.Logger.Level.INFO;

        // All three levels are mapped, so the initial INFO is always replaced; a null level throws
        // here, after the JSON has been built.
        switch(level){
            case DEBUG:
                loggerLevel = com.noveogroup.android.log.Logger.Level.DEBUG;
                break;
            case INFO:
                loggerLevel = com.noveogroup.android.log.Logger.Level.INFO;
                break;
            case ERROR:
                loggerLevel = com.noveogroup.android.log.Logger.Level.ERROR;
                break;
        }

        Log.print(loggerLevel, obj.toString(), null);
    }
}
