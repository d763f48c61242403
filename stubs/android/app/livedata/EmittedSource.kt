// Stand-in for the handle of a source LiveData that app.livedata's CoroutineLiveData keeps (a copy of
// androidx lifecycle internals under the app's own package; androidx's own one is internal to its module).
package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class EmittedSource(private val source: LiveData<*>, private val mediator: MediatorLiveData<*>) {
  /** Stops the mediator from following the source. */
  fun dispose() {
    mediator.removeSource(source)
  }
}
