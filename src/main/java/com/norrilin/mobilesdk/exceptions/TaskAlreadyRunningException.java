/*
 * Declares an empty unchecked exception that callers need not declare or catch.
 */
package com.norrilin.mobilesdk.exceptions;

public class TaskAlreadyRunningException extends RuntimeException {
}
