/*
 * Property1 with a Setter that is both a PropertySetter and a two-argument function.
 */
package app.reflect;

import functions.TwoArgFunction;

public abstract interface MutableProperty0
  extends Property1, PropertyDescriptor
{
  public abstract Setter getSetter();
  
  public static abstract interface Setter
    extends PropertySetter, TwoArgFunction {}
}
