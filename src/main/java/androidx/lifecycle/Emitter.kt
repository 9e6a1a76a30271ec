package androidx.lifecycle

/**
 * Provides a suspending function that emits values.
 */
interface Emitter<T> {
    /**
     * Emits the given [value].
     *
     * @param value The value to emit
     */
    suspend fun emit(value: T)
}
