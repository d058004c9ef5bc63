/*
 * Encodes byte arrays as Base64 text using Android's default flags.
 */
package com.norrilin.mobilesdk.util;

import android.util.Base64;

class Encoding {

    public static String toBase64(byte[] bytes){
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
