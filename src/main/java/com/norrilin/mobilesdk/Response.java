/*
 * Declares a public class with no fields or methods.
 */
package com.norrilin.mobilesdk;

public class Response {
}
