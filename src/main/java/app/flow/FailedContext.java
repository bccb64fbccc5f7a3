/*
 * Pairs a Throwable with a j1.g context and forwards every lookup, minusKey, fold and plus call to
 * that context unchanged, so the failure field is the only extra information.
 */
package app.flow;

public final class FailedContext implements j1.g {
   public final Throwable failure;
   private final j1.g delegate;

   public FailedContext(Throwable failure, j1.g delegate) {
      this.failure = failure;
      this.delegate = delegate;
   }

   @Override
   public j1.g minusKey(j1.g.c_2 key) {
      return this.delegate.minusKey(key);
   }

   @Override
   public j1.g.b_2 get(j1.g.c_2 key) {
      return this.delegate.get(key);
   }

   @Override
   public Object fold(Object initial, r1.p_2 operation) {
      return this.delegate.fold(initial, operation);
   }

   @Override
   public j1.g plus(j1.g context) {
      // Returns the delegate's combined context, so the result no longer carries failure; minusKey
      // behaves the same way.
      return this.delegate.plus(context);
   }
}
