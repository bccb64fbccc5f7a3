/*
 * Declares a handle that can resume a waiting continuation and release itself.
 */
package app.sync;

import app.coroutines.Continuation;

public interface LockHandle {
   Object tryResume(Continuation continuation);

   void release();
}
