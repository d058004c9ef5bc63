/*
 * Groups two exception types: one for a missing network connection, which has no message, and an
 * IOException subtype for an unreachable server, which carries a message.
 */
package com.dravivia.attributesharinglibs.pipeline.exceptions;

import java.io.IOException;

public class EvidentExceptions {

    public static class NoInternetException extends Exception {

    }

    public static class ServerUnavailableException extends IOException {

        public ServerUnavailableException(String message) {
            super(message);
        }

    }
}
