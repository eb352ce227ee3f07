package `in`.beltenex.muetubepre

import h.b.x.f
import h.b.y.d

/**
 * Both matched and unmatched errors are dropped; the early return changes nothing.
 */
internal object ErrorIgnoringConsumer : d<Throwable> {
    override fun accept(e: Throwable?) {
        val isUndeliverableException = e is f
        val isInterruptedIOException = e is InterruptedException

        if (isUndeliverableException || isInterruptedIOException) {
            // nothing is done with these errors
            return
        }
    }
}
