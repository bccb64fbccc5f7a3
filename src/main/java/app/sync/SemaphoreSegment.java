/*
 * A linked-list segment holding a fixed number of atomically updated slots, sized by
 * WatermarkRecord.segmentSize(). Cancelling a waiter overwrites its slot with the cancelled token
 * and hands the segment to the inherited removal logic.
 */
package app.sync;

import app.coroutines.CoroutineContext;
import app.internal.Segment;
import app.internal.Symbol;

import java.util.concurrent.atomic.AtomicReferenceArray;

final class SemaphoreSegment extends Segment {
   /**
    * Its length always matches getMaxSlots(), so any index below that value is valid for
    * getSlots().
    */
   private final AtomicReferenceArray slots;

   public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
      super(id, prev, pointers);
      this.slots = new AtomicReferenceArray(WatermarkRecord.segmentSize());
   }

   @Override
   public int getMaxSlots() {
      return WatermarkRecord.segmentSize();
   }

   // Marks the cancelled slot and lets the segment clean it up.
   @Override
   public void onCancellation(int index, Throwable cause, CoroutineContext context) {
      Symbol s;
      s = WatermarkRecord.cancelledToken();
      // Only the index matters here; the cause and context are ignored.
      this.getSlots().set(index, s);
      this.remove();
   }

   public final AtomicReferenceArray getSlots() {
      return this.slots;
   }

   @Override
   public String toString() {
      return "SemaphoreSegment[id=" + this.id + ", hashCode=" + this.hashCode() + "]";
   }
}
