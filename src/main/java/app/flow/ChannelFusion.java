/*
 * Declares a flow that can be fused with a new context, capacity and overflow policy, plus a
 * static helper that fills in defaults for arguments flagged in a bitmask.
 */
package app.flow;

public interface ChannelFusion extends F1.f {
   F1.f fuse(j1.g context, int capacity, E1.a_2 onBufferOverflow);

   abstract class ChannelFusionDefaults {
      public static F1.f fuseWithDefaults(ChannelFusion flow, j1.g context, int capacity, E1.a_2 onBufferOverflow, int mask, Object obj) {
         // A non-null trailing object marks a super call, which this helper refuses.
         if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fuse");
         } else {
            // Bit 1 substitutes j1.h_2.a for the context, bit 2 substitutes -3 for the capacity,
            // and bit 4 substitutes SUSPEND; for example, mask 6 keeps the given context and
            // replaces the other two.
            return flow.fuse((mask & 1) != 0 ? j1.h_2.a : context, (mask & 2) != 0 ? -3 : capacity, (mask & 4) != 0 ? E1.a_2.SUSPEND : onBufferOverflow);
         }
      }
   }
}
