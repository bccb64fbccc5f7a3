/*
 * Four visibility levels, with their entry list built once from values().
 */
package app.reflect;

import enums.EnumEntryList;
import enums.EnumEntryLists;

public enum Visibility
{
  PUBLIC,  PROTECTED,  INTERNAL,  PRIVATE;
  
  private static final EnumEntryList entries = EnumEntryLists.fromArray(values());
}
