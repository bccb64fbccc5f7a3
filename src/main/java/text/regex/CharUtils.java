/*
 * Static character helpers for the regex code. One parses a decimal digit and throws
 * IllegalArgumentException when digitOf returns a negative value. The other compares characters,
 * optionally ignoring case.
 */
package text.regex;

abstract class CharUtils extends CharDigitBase {
    public static int digitValue(char digit) {
        int value = CharDigitBase.digitOf(digit, 10);
        if(value >= 0) return value;
        else throw new IllegalArgumentException("Char " + digit + " is not a decimal digit");
    }


    public static final boolean charsMatch(char one, char another, boolean ignoreCase) {
        boolean result = false;
        if(one == another)
            return true;

        if(!ignoreCase)
            return false;

        char upperOne = Character.toUpperCase(one);
        char upperAnother = Character.toUpperCase(another);

        // Lowercasing the uppercase forms as well also matches characters whose uppercase forms
        // differ but whose lowercase forms agree.
        if(upperOne != upperAnother) {
            if (Character.toLowerCase(upperOne) != Character.toLowerCase(upperAnother)) {
                return result;
            }
        }

        result = true;
        return result;

    }

}
