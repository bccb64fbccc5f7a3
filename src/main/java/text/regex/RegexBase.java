/*
 * Abstract class that adds no members of its own to StringFunctions.
 */
package text.regex;

public abstract class RegexBase extends StringFunctions {
}
