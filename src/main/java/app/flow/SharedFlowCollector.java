/*
 * Collector that passes each emitted value, with its continuation, to the upstream E1.r_2 through
 * k.
 */
package app.flow;

import f1.w_2;

public final class SharedFlowCollector implements F1.g {
   private final E1.r_2 upstream;

   public SharedFlowCollector(E1.r_2 upstream) {
      this.upstream = upstream;
   }

   @Override
   public Object emit(Object value, j1.d_2 continuation) {
      Object result = this.upstream.k(value, continuation);
      // Passes the k1.b_2.c() marker back unchanged; any other result of k is dropped and replaced
      // with w_2.a.
      return result == k1.b_2.c() ? result : w_2.a;
   }
}
