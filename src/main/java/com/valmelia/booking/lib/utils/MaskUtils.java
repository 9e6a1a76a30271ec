/*
 * Formats input with a mask in one pass. Each '#' is filled from the input's letters and digits,
 * and every other mask character is copied as it is.
 */
package com.valmelia.booking.lib.utils;

/**
 * Puts the input's letters and digits into a mask's '#' places, e.g. "123456" in "###-###" gives
 * "123-456"; without a mask the input stays as it is.
 */
public class MaskUtils {

    public static String applyMask(String input, String mask) {
        if (mask == null || input == null) {
            return input;
        }
        // Separators in the input are dropped first, so "12-34-56" fills "###-###" as "123-456".
        String raw = input.replaceAll("[^\\p{Alnum}]", "");
        StringBuilder out = new StringBuilder();
        int next = 0;
        // The loop ends when the input runs out, so "123" gives "123" without a trailing "-".
        // Input beyond the mask's places is cut.
        for (int i = 0; i < mask.length() && next < raw.length(); i++) {
            out.append(mask.charAt(i) == '#' ? raw.charAt(next++) : mask.charAt(i));
        }
        return out.toString();
    }
}
