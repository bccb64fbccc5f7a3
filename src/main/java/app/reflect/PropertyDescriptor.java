/*
 * Declaration with const and lateinit flags, whose FunctionDescriptor accessors carry Function's
 * flags.
 */
package app.reflect;

public abstract interface PropertyDescriptor
  extends Declaration
{
  public abstract boolean isConst();
  
  public abstract boolean isLateinit();
  
  public static abstract interface FunctionDescriptor
    extends Function {}
}
