/*
 * Declares an empty public class with no fields or methods.
 */
package com.norrilin.mobilesdk.util;

public class MultipartUtility {
}
