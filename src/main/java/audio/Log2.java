/*
 * Static helpers over android.util.Log. debug, warn and error build one message by appending each
 * part in order with no separator, and tagOf gives a class's simple name as the tag.
 */
package audio;

import android.util.Log;

/**
 * Logging on android.util.Log; the parts of a message are joined into one text.
 */
public final class Log2 {
    private Log2() {
    }

    public static String tagOf(Class<?> type) {
        return type.getSimpleName();
    }

    public static void debug(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void warn(String tag, Object... parts) {
        Log.w(tag, join(parts));
    }

    public static void error(String tag, Throwable error, Object... parts) {
        Log.e(tag, join(parts), error);
    }

    private static String join(Object... parts) {
        StringBuilder message = new StringBuilder();
        for (Object part : parts) {
            // A null part appends as "null".
            message.append(part);
        }
        return message.toString();
    }
}
