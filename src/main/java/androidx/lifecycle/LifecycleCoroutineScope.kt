/*
 * Coroutine scope that also exposes a Lifecycle; the internal constructor limits subclasses to
 * this module.
 */
package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope

public abstract class LifecycleCoroutineScope internal constructor() : CoroutineScope {
    public abstract val lifecycle: Lifecycle
}
