/*
 * Static checks that a string holds only the digits 0 to 9, in some cases with an exact count.
 */
package com.dravivia.idowner.step;

import java.util.regex.Pattern;

public class Validation {
  public static boolean isNumericOfLength(String in, int size) {
    // For example, size 7 builds ^[0-9]{7}$, which accepts "1234567" but not "123456".
    String s = "^[0-9]{" + size + "}$";
    return Pattern.compile(s).matcher(in).matches();
  }

  public static boolean isNumeric(String in) {
    // The * also accepts the empty string.
    return Pattern.compile("^[0-9]*$").matcher(in).matches();
  }

  public static boolean tipsValid(String s) {
    return isNumericOfLength(s, 7);
  }

  public static boolean servSafeValid(String s) {
    return isNumericOfLength(s, 7) || isNumericOfLength(s, 8);
  }
}
