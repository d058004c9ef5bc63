/*
 * Turns a millisecond epoch timestamp into a java.util.Date.
 */
package com.dravivia.idowner.utils;

import java.util.Date;

public class DateUtils {

  public static Date DateFromTimestamp(long timestamp) {
    return new Date(timestamp);
  }

}
