/*
 * Property read with no argument, exposing its value, its delegate and a no-argument getter
 * function.
 */
package app.reflect;

import functions.NoArgFunction;

public abstract interface Property0
  extends PropertyDescriptor, NoArgFunction
{
  public abstract Object get();
  
  public abstract Object getDelegate();
  
  public abstract Getter0 getGetter();
  
  public static abstract interface Getter0
    extends PropertyDescriptor.FunctionDescriptor, NoArgFunction {}
}
