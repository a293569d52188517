/*
 * Title-cases the first character of each word and leaves every other character unchanged, where
 * words are split by whitespace or by a given set of delimiter characters.
 */
package app.ui;

import android.text.TextUtils;

public abstract class WordCapitalizer {

    public static String capitalizeWords(String text) {
        return capitalizeWordsWithDelimiters(text, null);
    }

    public static String capitalizeWordsWithDelimiters(String text, char... delimiters) {
        // Separates null delimiters, meaning split on whitespace (length -1), from an empty array,
        // which returns the text unchanged; capitalizeWords passes null to get whitespace
        // splitting.
        int length = delimiters == null ? -1 : delimiters.length;
        if (TextUtils.isEmpty(text) || length == 0) {
            return text;
        }
        char[] charArray = text.toCharArray();
        boolean capitalizeNext = true;
        for (int i = 0; i < charArray.length; i++) {
            char c = charArray[i];
            if (isDelimiter(c, delimiters)) {
                capitalizeNext = true;
            } else if (capitalizeNext) {
                // Only the first character of each word changes, so "hello wORLD" becomes "Hello
                // WORLD". toTitleCase differs from toUpperCase only for a few digraph characters.
                charArray[i] = Character.toTitleCase(c);
                capitalizeNext = false;
            }
        }
        return new String(charArray);
    }

    // Without explicit delimiters, any whitespace separates words.
    private static boolean isDelimiter(char c, char[] delimiters) {
        if (delimiters == null) {
            return Character.isWhitespace(c);
        }
        for (char delimiter : delimiters) {
            if (c == delimiter) {
                return true;
            }
        }
        return false;
    }
}
