/*
 * Robolectric tests of two lifecycle pieces. The first checks that viewModelScope is one cached
 * scope, cancelled when its ViewModelStore is cleared. The second checks that DispatchQueue holds
 * work while paused, runs it in order when resumed or finished, and refuses to resume afterwards.
 * Robolectric supplies the main looper the scope's dispatcher needs.
 */
package androidx.lifecycle

import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LifecycleTest {

    class Model : ViewModel()

    @Test
    fun theViewModelScopeIsKeptUntilTheViewModelIsCleared() {
        val store = ViewModelStore()
        val model = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory()).get(Model::class.java)
        val scope = model.viewModelScope
        assertSame(scope, model.viewModelScope)
        /**
         * awaitCancellation suspends until cancelled, so the job stays active until the store
         * clears the model.
         */
        val job = scope.launch { kotlinx.coroutines.awaitCancellation() }
        assertTrue(job.isActive)

        store.clear()
        assertTrue(job.isCancelled)
        assertFalse(scope.isActive)
    }

    @Test
    fun theQueueRunsInOrderOnlyWhileResumedOrAfterFinish() {
        val queue = DispatchQueue()
        val ran = mutableListOf<Int>()
        // The inner dispatch happens while the queue is draining, so 2 runs after 1 within the
        // same resume.
        queue.dispatch(Runnable { ran += 1; queue.dispatch(Runnable { ran += 2 }) })
        assertEquals(emptyList<Int>(), ran)
        queue.resume()
        assertEquals(listOf(1, 2), ran)

        queue.pause()
        queue.dispatch(Runnable { ran += 3 })
        assertEquals(listOf(1, 2), ran)
        // finish runs the work queued while paused.
        queue.finish()
        assertEquals(listOf(1, 2, 3), ran)
        assertEquals("Cannot resume a finished dispatcher", runCatching { queue.pause(); queue.resume() }.exceptionOrNull()?.message)
    }
}
