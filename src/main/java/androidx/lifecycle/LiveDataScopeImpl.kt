/*
 * MediatorLiveData subclass that declares suspending emit and emitSource members and keeps an
 * optional reference to a LiveDataBuilder, which can in turn point back to this scope.
 */
package androidx.lifecycle

import kotlinx.coroutines.DisposableHandle

internal class LiveDataScopeImpl<T>() : MediatorLiveData<T>() {
    @Suppress("RedundantModalityModifier", "RedundantSuspendModifier")
    final suspend fun emit() { throw NullPointerException() }
    @Suppress("RedundantModalityModifier", "RedundantSuspendModifier")
    final suspend fun emitSource(source: LiveData<T>): DisposableHandle = throw NullPointerException()

    private var builder: LiveDataBuilder<T>? = null
}
