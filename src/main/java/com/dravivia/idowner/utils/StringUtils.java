package com.dravivia.idowner.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.bouncycastle.util.encoders.Hex;

/**
 * Extra String helpers.
 */
public class StringUtils {

  public static String NEW_LINE = "\n";

  /**
   * Convert a string to lower case with its first character in UPPER CASE.
   *
   * @param string String to convert
   * @return String with first character converted to upper case.
   */
  public static String firstUpperCase(String string) {
    if (string == null || string.isEmpty()) return string;


    // Convert string to all lowercase.
    string = string.toLowerCase(Locale.getDefault());

    // Grab string up to first character
    String prefix = string.substring(0, 1).toUpperCase(Locale.getDefault());

    // Join remaining string.
    return prefix + string.substring(1);
  }

  public static String replaceWithSpace(String input, String... replace) {
    for (String replaceChar : replace) {
      input = input.replace(replaceChar, " ");
    }
    return input;
  }

  public static String getSha265Hash(String sourceStr) throws NoSuchAlgorithmException {
    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
    byte[] encoded = messageDigest.digest(sourceStr.getBytes(StandardCharsets.UTF_8));
    return new String(Hex.encode(encoded));
  }
}
