package text.regex;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import ranges.IntSpan;
import ranges.SpanUtils;

public abstract class RegexSupport {

    /** Returns the next match of the matcher in the input, starting at the given index, or null if there is none. */
    public static final MatchSequence find(Matcher regex, int startIndex, CharSequence input) {
        return findMatch(regex, startIndex, input);
    }

    /** Returns the range of character positions matched by the given group. */
    public static final IntSpan toRange(MatchResult result, int group) {
        return rangeOf(result, group);
    }

    /**
     * Matcher.find(int) resets the matcher before searching. A startIndex below 0 or past the
     * input length throws IndexOutOfBoundsException.
     */
    private static final MatchSequence findMatch(Matcher regex, int startIndex, CharSequence input) {
        return !regex.find(startIndex) ? null : new MatcherMatch(regex, input);
    }

    /**
     * For a group that did not take part in the match, both start and end are -1.
     */
    private static final IntSpan rangeOf(MatchResult result, int group) {
        return SpanUtils.until(result.start(group), result.end(group));
    }
}
