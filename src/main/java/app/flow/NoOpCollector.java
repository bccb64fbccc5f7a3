/*
 * Singleton collector whose emit discards every value and returns w_2.a at once.
 */
package app.flow;

import f1.w_2;

public final class NoOpCollector implements F1.g {
   public static final NoOpCollector INSTANCE = new NoOpCollector();

   private NoOpCollector() {
   }

   @Override
   public Object emit(Object value, j1.d_2 continuation) {
      return w_2.a;
   }
}
