/*
 * Exposes a match result's list of matches through getMatches.
 */
package text.regex;

public interface MatchSequence{
    MatchList getMatches();
}
