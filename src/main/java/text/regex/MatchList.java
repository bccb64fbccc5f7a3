/*
 * A Collection of matches, also marked as MappedMarker, with indexed access to MatchedGroup.
 */
package text.regex;

import java.util.Collection;

import markers.MappedMarker;

public interface MatchList extends Collection, MappedMarker {
    MatchedGroup get(int index);
}
