// Stand-in for the runner of app.livedata's CoroutineLiveData block (a copy of androidx lifecycle
// internals under the app's own package; androidx's own one is internal to its module and takes its own
// CoroutineLiveData): runs the block while the LiveData is observed, and stops it when nobody has
// observed it for timeoutInMs.
package app.livedata

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BlockRunner<T>(
  private val liveData: CoroutineLiveData<T>,
  private val block: suspend LiveDataScope<T>.() -> Unit,
  private val timeoutInMs: Long,
  private val scope: CoroutineScope,
  private val onDone: () -> Unit
) {
  private var running: Job? = null
  private var stopping: Job? = null

  fun maybeRun() {
    stopping?.cancel()
    stopping = null
    if (running != null) return
    running = scope.launch {
      LiveDataScopeImpl(liveData, coroutineContext).block()
      onDone()
    }
  }

  fun cancel() {
    if (stopping != null) return
    stopping = scope.launch(Dispatchers.Main.immediate) {
      delay(timeoutInMs)
      if (!liveData.hasActiveObservers()) {
        running?.cancel()
        running = null
      }
    }
  }
}
