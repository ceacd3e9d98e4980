/*
 * Static helpers that clean texts from ad networks; each works alone and maps null to null, so
 * sanitize and normalize can be chained without null checks.
 */
package com.bribetra.sdk.util;

/**
 * Cleans texts coming from ad networks. Null stays null.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Removes control characters other than whitespace.
     */
    public static String sanitize(String text) {
        if (text == null) {
            return null;
        }
        // Sized to the input, since removing characters never makes the result longer.
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // isISOControl covers U+0000 to U+001F and U+007F to U+009F, but tab and newline are
            // also whitespace and are kept, so a, NUL, b, tab, c becomes a, b, tab, c.
            if (!Character.isISOControl(c) || Character.isWhitespace(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Trims and turns each run of whitespace into one space.
     */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        // For example "  a \n\t b " becomes "a b".
        return text.trim().replaceAll("\\s+", " ");
    }

    /**
     * Joins the non-empty parts with the separator; null when there is none.
     */
    public static String join(String separator, String first, String second) {
        boolean hasFirst = first != null && !first.isEmpty();
        boolean hasSecond = second != null && !second.isEmpty();
        if (hasFirst && hasSecond) {
            return first + separator + second;
        }
        // With one part null or empty the other comes back alone, without the separator; join(",
        // ", "x", "") gives "x".
        return hasFirst ? first : hasSecond ? second : null;
    }
}
