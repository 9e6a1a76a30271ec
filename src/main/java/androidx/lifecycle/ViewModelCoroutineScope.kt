/*
 * Closeable coroutine scope over a fixed context: closing it cancels the Job in that context,
 * which also cancels the coroutines started as its children.
 */
package androidx.lifecycle

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal class ViewModelCoroutineScope(
    private val context: CoroutineContext
) : Closeable, CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = context
    override fun close() {
        coroutineContext.cancel()
    }
}
