/*
 * Rethrows the given AbortFlowException when its a field is not the same object as owner;
 * otherwise it returns without doing anything.
 */
package app.flow;

import kotlinx.coroutines.flow.internal.AbortFlowException;

public abstract class AbortFlowExceptions {
   public static final void checkOwner(AbortFlowException exception, F1.g owner) {
      if (exception.a != owner) {
         throw exception;
      }
   }
}
