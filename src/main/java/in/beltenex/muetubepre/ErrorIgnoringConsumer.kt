/*
 * Accepts every Throwable and does nothing with it. UndeliverableException and
 * InterruptedException return early, and any other error also falls through without being logged
 * or rethrown.
 */
package `in`.beltenex.muetubepre

import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer

internal object ErrorIgnoringConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable?) {
        val isUndeliverableException = e is UndeliverableException
        val isInterruptedIOException = e is InterruptedException

        if (isUndeliverableException || isInterruptedIOException) {
            // nothing is done with these errors
            return
        }
    }
}
