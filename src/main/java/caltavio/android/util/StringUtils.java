/*
 * Null-tolerant string helpers: most return null, zero or an empty value for null input instead of
 * throwing. compress and decompress form a pair, GZIP over UTF-8 bytes, with decompress reading
 * back through IOUtils.stream2Bytes and closing its stream afterwards. The rest cover joining int
 * arrays, formatting byte counts, cropping, case, trimming and underlining text as a span.
 */
package caltavio.android.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Null-safe string helpers.
 */
public final class StringUtils {

    /**
     * The one charset for compress, decompress and bytes2String, so a round trip keeps non-ASCII
     * text intact.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private StringUtils() {
    }

    public static boolean isEmptyOrNull(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmptyOrNull(String value) {
        return !isEmptyOrNull(value);
    }

    /**
     * True when both are null or both hold the same text.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean notEquals(String a, String b) {
        return !equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * False when either is null.
     */
    public static boolean contains(String value, String part) {
        return value != null && part != null && value.contains(part);
    }

    /**
     * Example: {1,2,3} and "," give "1,2,3"; null gives null.
     */
    public static String join(int[] values, String separator) {
        // Null gives null rather than text; an empty array gives "".
        if (values == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // The separator goes before every element but the first, so none trails: {7} gives
            // "7".
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /**
     * Example: 1500 with si gives "1.5 kB", without si "1.5 KiB".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        final int unit = si ? 1000 : 1024;
        // Below one unit the count is printed as it is; this also keeps exp at least 1 below.
        if (bytes < unit) {
            return bytes + " B";
        }
        // exp is the whole number of unit powers in bytes: 1500 with si gives log(1500)/log(1000)
        // ≈ 1.06, so exp is 1; without si log(1500)/log(1024) ≈ 1.06 as well.
        final int exp = (int) (Math.log(bytes) / Math.log(unit));
        // Prefixes start at exp 1, hence exp - 1; without si an "i" follows, giving KiB, MiB and
        // so on.
        final String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        // Locale.US keeps a point as the decimal mark on every device locale; 1500/1000 = 1.5
        // gives "1.5 kB", 1500/1024 ≈ 1.46 gives "1.5 KiB".
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    /**
     * GZIP of the UTF-8 bytes; decompress gives the text back. Null gives null.
     */
    public static byte[] compress(String value) {
        if (value == null) {
            return null;
        }
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(value.getBytes(UTF8));
            // Closing the GZIP stream writes its trailer; the bytes are taken only after that, or
            // the output would be cut short.
            gzip.close();
            return out.toByteArray();
        } catch (IOException e) {
            // Writing goes to memory, so an IOException leaves nothing to recover and is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reverses compress. Null gives null.
     */
    public static String decompress(byte[] data) {
        if (data == null) {
            return null;
        }
        GZIPInputStream gzip = null;
        try {
            gzip = new GZIPInputStream(new ByteArrayInputStream(data));
            // data.length * 4 only sizes the first buffer; the stream is still read to its end,
            // whatever the real size.
            return bytes2String(IOUtils.stream2Bytes(gzip, data.length * 4));
        } catch (IOException e) {
            // Input that is not valid GZIP fails here, as an IllegalStateException wrapping the
            // IOException.
            throw new IllegalStateException(e);
        } finally {
            // Runs whether reading succeeded or failed, so the stream is closed on both paths.
            IOUtils.closeQuietly(gzip);
        }
    }

    /**
     * UTF-8 text of the bytes; null gives null.
     */
    public static String bytes2String(byte[] data) {
        return data == null ? null : new String(data, UTF8);
    }

    public static String toLowerCase(String value) {
        // Uses the device's default locale, so the result can differ by locale, as with the
        // Turkish dotless i.
        return value == null ? null : value.toLowerCase(Locale.getDefault());
    }

    /**
     * The first maxLen characters; shorter text and null are returned as they are.
     */
    public static String crop(String value, int maxLen) {
        // Example: "abcdef" with 3 gives "abc"; "ab" with 3 gives "ab" as it is.
        return value != null && value.length() > maxLen ? value.substring(0, maxLen) : value;
    }

    public static int length(String value) {
        return value == null ? 0 : value.length();
    }

    public static String trim(String value) {
        return value == null ? null : value.trim();
    }

    public static CharSequence underline(String value) {
        // Null becomes an empty span, so callers always get a CharSequence; the underline covers
        // the whole text.
        final SpannableString underlined = new SpannableString(value == null ? "" : value);
        underlined.setSpan(new UnderlineSpan(), 0, underlined.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return underlined;
    }

    public static String toString(Object value) {
        return value == null ? null : value.toString();
    }
}
