/*
 * Property read through one argument, with the value, the delegate and the getter all taking that
 * argument.
 */
package app.reflect;

import functions.OneArgFunction;

public abstract interface Property1
  extends PropertyDescriptor, OneArgFunction
{
  public abstract Object get(Object paramObject);
  
  public abstract Object getDelegate(Object paramObject);
  
  public abstract Getter1 getGetter();
  
  public static abstract interface Getter1
    extends PropertyDescriptor.FunctionDescriptor, OneArgFunction {}
}
