package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * [CoroutineScope] tied to this [ViewModel].
 *
 * This scope is bound to [Dispatchers.Main]
 *
 * Note that [ViewModel.setTagIfAbsent] is used under the hood.
 */
val ViewModel.viewModelScope: CoroutineScope
    get() {
        // The scope is cached under this key, so repeated reads return the same scope.
        val scope: CoroutineScope? = this.getTag("androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY")
        if (scope != null) {
            return scope
        }
        // SupervisorJob keeps one failed child from cancelling its siblings. Main.immediate runs
        // at once when already on the main thread.
        return setTagIfAbsent("androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY",
            ViewModelCoroutineScope(SupervisorJob() + Dispatchers.Main.immediate))
    }
