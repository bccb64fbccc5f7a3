/*
 * Declares a lock whose lock, tryLock and unlock calls take an optional owner object, with lock
 * also taking a Continuation. Nested static helpers let callers omit the owner, in which case null
 * is passed.
 */
package app.sync;

import app.coroutines.Continuation;

public interface Mutex {
   public Object lock(Object owner, Continuation continuation);

   public boolean tryLock(Object owner);

   public boolean isLocked();

   public void unlock(Object owner);

   /**
    * Each helper has the same shape: a non-null ma always throws, and otherwise bit 0 of the mask
    * decides whether owner is used.
    */
   abstract class MutexDefaultImpls {
      public static Object lock(Mutex $this, Object owner, Continuation $completion, int $mask, Object ma) {
         if(ma != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: lock");
         } else {
            // Bit 0 set means the caller omitted owner, so lock(m, x, c, 1, null) calls
            // m.lock(null, c) and x is dropped.
            if(($mask & 1) != 0) {
               owner = null;
            }

            return $this.lock(owner, $completion);
         }
      }

      public static boolean tryLock(Mutex $this, Object owner, int $mask, Object ma) {
         if(ma != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: tryLock");
         } else {
            if(($mask & 1) != 0) {
               owner = null;
            }

            return $this.tryLock(owner);
         }
      }

      public static void unlock(Mutex $this, Object owner, int $mask, Object ma) {
         if(ma != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: unlock");
         } else {
            if(($mask & 1) != 0) {
               owner = null;
            }

            $this.unlock(owner);
         }
      }
   }
}
