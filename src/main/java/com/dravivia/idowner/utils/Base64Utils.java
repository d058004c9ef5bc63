/*
 * Reads a whole stream, a file's bytes or a byte array into memory and returns it as a single-line
 * Base64 string; the file variant opens the file and hands its stream to the stream encoder.
 */
package com.dravivia.idowner.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64Utils {

  public static String encodeInputStream(InputStream inputStream) throws IOException {

    ByteArrayOutputStream output = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int read;

    // A null stream skips the loop, so the result is the encoding of zero bytes rather than an
    // exception.
    while ((inputStream != null) && ((read = inputStream.read(buffer)) != -1)) {
      output.write(buffer, 0, read);
    }

    // NO_WRAP keeps the output on one line; each 3 input bytes become 4 characters.
    return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
  }


  public static String encodeContentsOfFile(String path) throws IOException, NullPointerException {
    File inputFile = new File(path);

    FileInputStream inputStream = new FileInputStream(inputFile);
    try {
      return encodeInputStream(inputStream);
    } finally {
      // Runs even if reading throws, so the file handle is always released.
      inputStream.close();
    }
  }


  public static String encodeByteArray(byte[] byteArray) {
    return Base64.encodeToString(byteArray, Base64.NO_WRAP);
  }
}
