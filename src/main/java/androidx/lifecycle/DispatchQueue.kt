package androidx.lifecycle

import android.annotation.SuppressLint
import java.util.ArrayDeque
import java.util.Queue
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * A queue that will collect dispatch requests and run them according to their order.
 * If it receives a request to run while already running a task, it will extend the current run
 * instead of creating a new one.
 */
class DispatchQueue {
    private var finished = false
    private var draining = false
    /**
     * Starts paused, so nothing runs until resume() or finish() is called.
     */
    private var paused = true

    private val queue: Queue<Runnable> = ArrayDeque<Runnable>()

    /**
     * Finishing overrides pausing, so queued work still drains after finish().
     */
    private fun canRun() = finished || !paused

    private fun enqueue(runnable: Runnable) {
        if (!queue.offer(runnable)) {
            throw IllegalStateException("cannot enqueue any more runnables")
        }
        drain()
    }

    fun drain() {
        // A task that enqueues while running returns here, and the outer loop runs its runnable.
        if (draining) {
            return
        }
        try {
            draining = true
            // canRun is checked before each task, so a task that pauses the queue stops the loop
            // after itself.
            while (queue.isNotEmpty() && canRun()) {
                val poll = queue.poll()
                poll?.run()
            }
        } finally {
            // Reset in finally so a throwing task does not leave the queue stuck as draining.
            draining = false
        }
    }

    fun finish() {
        finished = true
        drain()
    }

    fun pause() {
        paused = true
    }

    fun resume() {
        if (!paused) {
            return
        }
        if (finished) {
            throw IllegalStateException("Cannot resume a finished dispatcher")
        }
        paused = false
        drain()
    }

    @SuppressLint("WrongThread")
    fun dispatch(runnable: Runnable) {
        val main: CoroutineDispatcher = Dispatchers.Main.immediate
        // Off the main thread, the enqueue is posted to the main thread instead of running on the
        // caller's thread.
        if (main.isDispatchNeeded(EmptyCoroutineContext)) {
            main.dispatch(EmptyCoroutineContext, Runnable { enqueue(runnable) })
        } else {
            enqueue(runnable)
        }
    }
}
