package com.dravivia.logging;

/**
 * Logs information and errors in the Android client.
 * Implemented by a console logger and a firebase logger.
 */
public interface Logger {
    /**
     * Log Levels
     */
    public enum LogLevel{DEBUG, INFO, ERROR};

    /**
     * Log a message. The enum message will be translated into a string.
     * The attributes and values will be sent as key value pairs.
     */
    void log(Iterable<Enum> message, LogLevel level, Iterable<SecureLogger.Attribute> attributes);
}
