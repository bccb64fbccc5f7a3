/*
 * Creates Mutex instances and holds shared sentinel symbols for them.
 */
package app.sync;

import app.internal.Symbol;

public abstract class MutexKt {
   /**
    * Exposed through getNoOwnerToken() as a marker distinct from any real owner object.
    */
   private static final Symbol noOwnerToken = new Symbol("NO_OWNER");
   private static final Symbol alreadyLockedToken = new Symbol("ALREADY_LOCKED_BY_OWNER");

   public static final Mutex createMutex(boolean locked) {
      return new MutexImpl(locked);
   }

   public static Mutex createMutex$default(boolean locked, int mask, Object marker) {
      // Bit 0 set means locked was omitted, so createMutex$default(true, 1, null) still returns an
      // unlocked mutex.
      if((mask & 1) != 0) {
         locked = false;
      }

      return createMutex(locked);
   }

   public static final Symbol getNoOwnerToken() {
      return noOwnerToken;
   }
}
