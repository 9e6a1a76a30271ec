/*
 * Coroutine dispatcher that hands each block to its own DispatchQueue, so blocks run in queue
 * order and only while that queue is resumed or finished.
 */
package androidx.lifecycle

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Dispatches coroutines through a [DispatchQueue].
 */
internal class QueueDispatcher : CoroutineDispatcher() {
    /**
     * Exposed so the owner can pause, resume or finish the queue; it starts paused, so nothing
     * dispatched runs before resume or finish is called.
     */
    val dispatchQueue = DispatchQueue()
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        dispatchQueue.dispatch(block)
    }
}
