/*
 * Abstract pair of operations: accepts checks a value, and split maps a value to a j1.d_2 array.
 */
package app.flow;

public abstract class ObjectSplitter {
   public abstract boolean accepts(Object value);

   public abstract j1.d_2[] split(Object value);
}
