/*
 * Parses loosely typed month-day-year dates and compares dates with the current time. parseDate
 * matches a regex and normalizes the parts to MM-dd-yyyy. It accepts the date only if formatting
 * the parsed value back gives the same text, and returns null otherwise.
 */
package com.dravivia.idowner.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateValidation {

    /**
     * Month and day may have one digit, and separators "/", "-" or "." with surrounding spaces are
     * optional, so "1/5/1990" and "01 05 1990" both match. Years run from 1000 to 2999.
     */
    private static final Pattern DATE_REGEX = Pattern.compile(
        "^" +
        "(0?[1-9]|1[0-2])" +
        "\\s*" +
        "[\\/\\-.]?" +
        "\\s*" +
        "(0?[1-9]|1[0-9]|2[0-9]|3[0-1])" +
        "\\s*" +
        "[\\/\\-.]?" +
        "\\s*" +
        "([1-2][0-9][0-9][0-9])" +
        "$"
    );

    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);

    private static String twoDigitValue(String value) {
        return value.length() == 1 ? "0" + value : value;
    }

    public static Date parseDate(String input) {
        Matcher m = DATE_REGEX.matcher(input);
        if (!m.find()) {
            return null;
        }
        // Pads one-digit parts, so "1/5/1990" becomes "01-05-1990" and can equal the formatted
        // output below.
        String formatted = twoDigitValue(m.group(1)) + "-"+ twoDigitValue(m.group(2)) + "-" + m.group(3);
        try {
            Date date = DATE_FORMAT.parse(formatted);
            // Rejects dates the lenient parser rolls over. For example, 02-30-2001 parses as March
            // 2, formats as 03-02-2001 and fails the comparison.
            boolean okay = formatted.equals(DATE_FORMAT.format(date));
            if (okay) {
                return date;
            }
        } catch (ParseException ignore) {

        }
        return null;
    }

    public static boolean isDateBeforeNow(Date date) {
        // The comparison uses the clock at the moment of the call, and a null date throws
        // NullPointerException.
        return date.getTime() < new Date().getTime();
    }

}
