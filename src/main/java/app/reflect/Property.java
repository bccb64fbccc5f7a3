/*
 * Combines Property0 and PropertyDescriptor without adding members.
 */
package app.reflect;

public abstract interface Property
  extends Property0, PropertyDescriptor {}
