package app.livedata

import app.livedata.LiveDataScope
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LiveDataScopeImpl<T>(
  var target: CoroutineLiveData<T>,
  context: CoroutineContext
) : LiveDataScope<T> {

  override suspend fun emit(value: T) {
    // clearSource and the value assignment run on the main dispatcher, whatever thread emit is
    // called from.
    withContext(a) {
      target.clearSource()
      target.value = value
    }
  }

  /**
   * The scope's context which adds [Main][Dispatchers.Main] to the user provided context
   */
  val a: CoroutineContext = context + Dispatchers.Main.immediate
}
