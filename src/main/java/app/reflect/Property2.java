/*
 * Property read through two arguments, with a two-argument getter and no delegate accessor.
 */
package app.reflect;

import functions.TwoArgFunction;

public abstract interface Property2
  extends PropertyDescriptor, TwoArgFunction
{
  public abstract Object get(Object paramObject1, Object paramObject2);
  
  public abstract Getter2 getGetter();
  
  public static abstract interface Getter2
    extends PropertyDescriptor.FunctionDescriptor, TwoArgFunction {}
}
