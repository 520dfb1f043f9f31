package caltavio.android.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Id arrays to text and back, and unit conversions for stats.
 */
public final class Converter {

    private static final String SEPARATOR = ",";
    private static final Pattern ID = Pattern.compile("\\d+");

    private Converter() {
    }

    /**
     * Example: {1,2,3} gives "1,2,3"; null and empty give "".
     */
    public static String getAsString(int[] values) {
        final String text = StringUtils.join(values, SEPARATOR);
        return text == null ? "" : text;
    }

    public static String getAsString(long[] values) {
        if (values == null) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /**
     * Every run of digits in text, in order: "1,2,3" gives {1,2,3}, so does "1, 2;3". Text with no
     * ids, and null, give an empty array, never null.
     */
    public static int[] getFromString(String text) {
        if (text == null) {
            return ArrayUtils.EMPTY_INT_ARRAY;
        }
        final List<Integer> ids = new ArrayList<Integer>();
        final Matcher matcher = ID.matcher(text);
        while (matcher.find()) {
            try {
                ids.add(Integer.valueOf(matcher.group()));
            } catch (NumberFormatException e) {
                // too big for an id: skipped
            }
        }
        return ArrayUtils.intListToIntArray(ids);
    }

    public static float convertMsToSec(long ms) {
        return ms / 1000f;
    }

    public static float convertBytesToKb(long bytes) {
        return bytes / 1024f;
    }
}
