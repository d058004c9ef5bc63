/*
 * Declares an empty checked exception, so callers must catch or declare it.
 */
package com.norrilin.mobilesdk.exceptions;

public class AuthorizationException extends Exception {
}
