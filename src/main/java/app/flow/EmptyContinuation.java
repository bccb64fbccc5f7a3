/*
 * Singleton j1.d_2 whose context is always the fixed j1.h_2.a value and whose resumeWith ignores
 * every result it is given.
 */
package app.flow;

final class EmptyContinuation implements j1.d_2 {
   public static final EmptyContinuation INSTANCE = new EmptyContinuation();
   private static final j1.g EMPTY_CONTEXT;

   private EmptyContinuation() {
   }

   @Override
   public j1.g getContext() {
      return EMPTY_CONTEXT;
   }

   @Override
   public void resumeWith(Object result) {
   }

   static {
      EMPTY_CONTEXT = j1.h_2.a;
   }
}
