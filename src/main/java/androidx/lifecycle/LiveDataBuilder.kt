/*
 * Private state for running a suspending Emitter block against a LiveDataScopeImpl: its Job, a
 * millisecond timeout that starts at zero, and a completion callback.
 */
package androidx.lifecycle

import kotlinx.coroutines.Job

public class LiveDataBuilder<T> {
    private var job: Job? = null
    private var liveData: LiveDataScopeImpl<T>? = null
    private var block: (suspend Emitter<T>.() -> Unit)? = null
    private var timeoutInMs: Long = 0
    private var onDone: (() -> Unit)? = null
}
