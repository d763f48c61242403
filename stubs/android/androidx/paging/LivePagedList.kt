// Stand-in for androidx.paging:paging-runtime-ktx:2.1.2's DataSource.Factory.toLiveData (LivePagedList.kt),
// which the registry here does not serve: the same LivePagedListBuilder call, with the members called.
package androidx.paging

import androidx.lifecycle.LiveData
import java.util.concurrent.Executor

fun <Key, Value> DataSource.Factory<Key, Value>.toLiveData(
    pageSize: Int,
    fetchExecutor: Executor
): LiveData<PagedList<Value>> =
    LivePagedListBuilder(this, pageSize).setFetchExecutor(fetchExecutor).build()
