/*
 * Declaration that is also a FunctionBase, adding external, infix, inline, operator and suspend
 * flags.
 */
package app.reflect;

import core.FunctionBase;

public abstract interface Function
  extends Declaration, FunctionBase
{
  public abstract boolean isExternal();
  
  public abstract boolean isInfix();
  
  public abstract boolean isInline();
  
  public abstract boolean isOperator();
  
  @Override
  public abstract boolean isSuspend();
}
