/*
 * A named, annotatable element with a display name and a matches test against any object.
 */
package app.reflect;

public abstract interface Callable
  extends Descriptive, Annotatable
{
  public abstract String getDisplayName();
  
  public abstract String getName();
  
  public abstract boolean matches(Object paramObject);
}
