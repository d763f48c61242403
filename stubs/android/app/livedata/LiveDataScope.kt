// Stand-in for the scope that app.livedata's CoroutineLiveData runs its block in (a copy of androidx
// lifecycle internals under the app's own package; androidx's LiveDataScope has more members than
// LiveDataScopeImpl implements): the one member it implements.
package app.livedata

interface LiveDataScope<T> {
  /** Sets the LiveData's value. */
  suspend fun emit(value: T)
}
