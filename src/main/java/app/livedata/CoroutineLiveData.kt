package app.livedata

import app.livedata.BlockRunner
import app.livedata.EmittedSource
import app.livedata.LiveDataScope
import androidx.lifecycle.MediatorLiveData
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

class CoroutineLiveData<T>(
  context: CoroutineContext,
  timeoutInMs: Long,
  block: suspend LiveDataScope<T>.() -> Unit
) : MediatorLiveData<T>() {

  private var c: EmittedSource? = null
  private var b: BlockRunner<T>?

  init {
    // use an intermediate supervisor job so that a failing block run doesn't cancel the parent job of the
    // entire coroutine context.
    val supervisorJob = SupervisorJob(context[Job])
    // Later elements win, so the context's dispatcher overrides Main.immediate and supervisorJob
    // replaces the context's Job.
    val scope = CoroutineScope(Dispatchers.Main.immediate + context + supervisorJob)
    b = BlockRunner(this, block, timeoutInMs, scope) {
      // Once cleared, later onActive and onInactive calls do nothing.
      b = null
    }
  }

  internal suspend fun clearSource() {
    // The source is released before the reference is dropped, so it is not left attached.
    c?.dispose()
    c = null
  }

  /**
   * Called when the liveData has active observers.
   */
  override fun onActive() {
    super.onActive()
    b?.maybeRun()
  }

  /**
   * Called when the liveData no longer has active observers.
   */
  override fun onInactive() {
    super.onInactive()
    b?.cancel()
  }
}
