/*
 * Integer state kept in an x_2 built with 1, Integer.MAX_VALUE and DROP_OLDEST and seeded with the
 * initial value; reads and increments lock on this instance.
 */
package app.flow;

import F1.G_2;
import F1.x_2;

final class IntStateFlow extends x_2 implements G_2 {
   public IntStateFlow(int value) {
      super(1, Integer.MAX_VALUE, E1.a_2.DROP_OLDEST);
      this.a(value);
   }

   @Override
   public Integer getValue() {
      synchronized (this) {
         return ((Number) L()).intValue();
      }
   }

   public final boolean addAndGet(int delta) {
      synchronized (this) {
         // Read and write happen under one lock, so concurrent increments are not lost; returns
         // whatever a reports.
         return a(((Number) L()).intValue() + delta);
      }
   }
}
