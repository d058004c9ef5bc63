package com.norrilin.mobilesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Calendar;

import zallenix.zcard.ZCard;

/**
 * Helpers for the e-passport chip read: MRZ dates and the images of DG2/DG7.
 */
public class NFCUtils {

    /**
     * Turns an MRZ date (YYMMDD) into MM/DD/YYYY. Years up to ten past the current one are taken
     * as 20YY, later ones as 19YY; any other text is returned as it is.
     */
    public static String formatDate(String mrzDate) {
        if (mrzDate == null || !mrzDate.matches("\\d{6}")) {
            return mrzDate;
        }
        int yy = Integer.parseInt(mrzDate.substring(0, 2));
        int century = yy <= (Calendar.getInstance().get(Calendar.YEAR) + 10) % 100 ? 2000 : 1900;
        return mrzDate.substring(2, 4) + "/" + mrzDate.substring(4, 6) + "/" + (century + yy);
    }

    /**
     * Decodes a chip image. JPEG is decoded as it is; JPEG 2000 is first turned into JPEG by the
     * card engine. Returns null for a format that can't be decoded here (WSQ, or JPEG 2000 without
     * the engine).
     */
    public static Bitmap a(byte[] buffer, int length, String mimeType) {
        byte[] bytes = buffer;
        if ("image/jp2".equalsIgnoreCase(mimeType) || "image/jpeg2000".equalsIgnoreCase(mimeType)) {
            try {
                bytes = new ZCard().convertJ2KToJpg(buffer);
            } catch (LinkageError e) {
                return null; // no card engine on this host
            }
            length = bytes == null ? 0 : bytes.length;
        } else if (!"image/jpeg".equalsIgnoreCase(mimeType)) {
            return null;
        }
        if (bytes == null || length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, length);
    }
}
