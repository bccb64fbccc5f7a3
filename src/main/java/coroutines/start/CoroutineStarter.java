/*
 * Static helpers that start a continuation, with or without a receiver and an onCancellation
 * handler. Each start wraps the work and resumes it with a success value. If anything on the way
 * throws, the completion is resumed with a failure and the same throwable is rethrown.
 */
package coroutines.start;

import H1.j_2;

import f1.m_2;
import f1.n_2;
import f1.w_2;

import j1.d_2;

import r1.l_2;
import r1.p_2;

public abstract class CoroutineStarter {
    // Resumes the continuation with the failure, then rethrows it to the caller.
    private static final void resumeAndRethrow(d_2 completion, Throwable error) {
        // The throw inside the try is caught at once and passed on through rethrowUnchecked. If
        // resumeWith itself throws, that throwable is rethrown instead of error.
        try {
            m_2.a_2 companion = m_2.b;
            completion.resumeWith(m_2.b(n_2.a(error)));
            throw error;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static final void startWithReceiver(p_2 block, Object receiver, d_2 completion, l_2 onCancellation) {
        try {
            // block, receiver and completion are combined into one continuation before it is
            // resumed.
            d_2 intercepted = k1.b_2.b(k1.b_2.a(block, receiver, completion));
            m_2.a_2 companion = m_2.b;
            j_2.b(intercepted, m_2.b(w_2.a), onCancellation);
        } catch (Throwable th) {
            resumeAndRethrow(completion, th);
        }
    }

    public static final void startCoroutine(d_2 continuation, d_2 completion) {
        try {
            d_2 intercepted = k1.b_2.b(continuation);
            m_2.a_2 companion = m_2.b;
            j_2.c(intercepted, m_2.b(w_2.a), null, 2, null);
        } catch (Throwable th) {
            resumeAndRethrow(completion, th);
        }
    }

    public static void startWithReceiverDefault(p_2 block, Object receiver, d_2 completion, l_2 onCancellation, int defaultsMask, Object marker) {
        // Bit 4 of the mask means onCancellation was not supplied, so it becomes null. marker is
        // never read.
        if ((defaultsMask & 4) != 0) {
            onCancellation = null;
        }
        startWithReceiver(block, receiver, completion, onCancellation);
    }

    // Lets a checked throwable pass without being declared.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is erased, so this cast is unchecked and the throwable leaves unchanged. The
        // RuntimeException return type lets callers write throw, though the method never returns.
        throw (T) thrown;
    }
}
