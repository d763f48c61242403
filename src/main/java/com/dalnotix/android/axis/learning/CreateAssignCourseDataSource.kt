/*
 * Sends a list of course-assignment parameters to the courses service as soon as the object is
 * built, and reports through two LiveData holders. networkState goes to LOADING, then either to
 * LOADED with the created assignments posted to courseAssignmentCreateList, or to an error
 * message. Each failure path stores a retry closure over the same list, and success clears it.
 */
package com.dalnotix.android.axis.learning

import androidx.lifecycle.MutableLiveData
import app.api.v1.ApiClient
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.api.CourseAssignmentCreate
import com.dalnotix.api.NodeResponse
import com.dalnotix.axis.CreateCourseAssignmentParams
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateAssignCourseDataSource(private val apiService : ApiClient,
                                   createCourseAssignmentList : List<CreateCourseAssignmentParams>){
    /**
     * Re-runs createAssignCourse with the original list; null while loading for the first time or
     * after success.
     */
    private var retry : (() -> Any)? = null
    val networkState = MutableLiveData<NetworkState>()
    val courseAssignmentCreateList = MutableLiveData<List<CourseAssignmentCreate>>()

    init {
        // Constructing the object fires the request, so observers attached later read the latest
        // held state.
        createAssignCourse(createCourseAssignmentList)
    }

    private fun createAssignCourse(createCourseAssignmentList : List<CreateCourseAssignmentParams>){
        networkState.value = NetworkState.LOADING
        apiService.coursesService.createCourseAssignments(createCourseAssignmentList).enqueue(object: Callback<NodeResponse<List<CourseAssignmentCreate>>>{
           override fun onFailure(call: Call<NodeResponse<List<CourseAssignmentCreate>>>, t: Throwable) {
               retry = { createAssignCourse(createCourseAssignmentList) }
               networkState.value = NetworkState.error(t.message ?: "unknown err")
           }

            override fun onResponse(call: Call<NodeResponse<List<CourseAssignmentCreate>>>, response: Response<NodeResponse<List<CourseAssignmentCreate>>>) {
                if (response.isSuccessful) {
                    val courseAssignResponse = response.body()
                    // Success needs both a 2xx HTTP code and an info.status of exactly 201; a null
                    // body or, say, status 200 falls to the generic error.
                    if(courseAssignResponse!=null && courseAssignResponse.info.status == 201){
                        retry = null
                        networkState.value = NetworkState.LOADED
                        courseAssignmentCreateList.value = courseAssignResponse.result
                    } else {
                        retry = { createAssignCourse(createCourseAssignmentList) }
                        networkState.value = NetworkState.error("unknown error")
                    }
                } else {
                        // Non-2xx responses surface the HTTP status message as the error text.
                        val error = response.message()
                        retry = { createAssignCourse(createCourseAssignmentList) }
                        networkState.value = NetworkState.error(error ?: "unknown error")
                }
            }
        })
    }
}
