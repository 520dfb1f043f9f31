package caltavio.android.util;

/**
 * Standard Base64 (A-Z a-z 0-9 + /, '=' padding), done by android.util.Base64.
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * lineSep breaks the output into lines of 76 characters; without it the text is one line.
     */
    public static String encodeToString(byte[] data, boolean lineSep) {
        return android.util.Base64.encodeToString(data, lineSep ? android.util.Base64.DEFAULT : android.util.Base64.NO_WRAP);
    }
}
