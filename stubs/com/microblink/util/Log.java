// Stand-in for the Microblink barcode SDK: logging with {} placeholders, tagged by the calling object's class.
package com.microblink.util;

public final class Log {
    private Log() {
    }

    public static void v(Object caller, String format, Object... args) {
        android.util.Log.v(tag(caller), format(format, args));
    }

    public static void d(Object caller, String format, Object... args) {
        android.util.Log.d(tag(caller), format(format, args));
    }

    public static void i(Object caller, String format, Object... args) {
        android.util.Log.i(tag(caller), format(format, args));
    }

    public static void w(Object caller, String format, Object... args) {
        android.util.Log.w(tag(caller), format(format, args));
    }

    public static void e(Object caller, String format, Object... args) {
        android.util.Log.e(tag(caller), format(format, args));
    }

    public static void e(Object caller, Throwable throwable, String format, Object... args) {
        android.util.Log.e(tag(caller), format(format, args), throwable);
    }

    private static String tag(Object caller) {
        return caller == null ? "microblink" : caller.getClass().getName();
    }

    /** Puts each argument, in order, in place of the next "{}". */
    private static String format(String format, Object... args) {
        StringBuilder out = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = format.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            out.append(format, from, at).append(arg);
            from = at + 2;
        }
        return out.append(format.substring(from)).toString();
    }
}
