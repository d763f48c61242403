/*
 * Keeps a screen's course-picking state: one selected course with a one-shot update event, one
 * highlighted course, search text and open flag, and a set of checked courses. Each change to the
 * checked set follows the same order: change the in-memory set, publish it through
 * checkedCoursesListLiveData, then call saveCoursesList. When that flag is true, the set is copied
 * into SavedStateHandle, and init rebuilds the set from that copy after the process is recreated.
 * The edited flag is kept in the saved state the same way.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.dalnotix.api.PublishedCourse

import app.library.util.OnceValue

class SharedSearchCoursesViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {

    companion object {
        const val CHECK_COURSES_LIST = "CHECK_COURSES_LIST"
        const val COURSES_LIST_IS_EDITED = "COURSES_LIST_IS_EDITED"
    }

    val courseShared = MutableLiveData<PublishedCourse?>()
    val highlightedCourse = MutableLiveData<PublishedCourse?>()
    /**
     * Working set that every add, remove and replace changes; add and remove publish this same
     * instance to checkedCoursesListLiveData, not a copy.
     */
    var checkedCoursesList: MutableSet<PublishedCourse> = mutableSetOf()
    var addCourseSearchQuery: String = ""
    var addCourseSearchOpened: Boolean = false
    /**
     * Reusable buffer that holds the set as an ArrayList, the shape that init reads back from
     * CHECK_COURSES_LIST.
     */
    private var savedCheckedCoursesList = arrayListOf<PublishedCourse>()
    val helperCheckedCoursesListLiveData: MutableLiveData<ArrayList<PublishedCourse>>
    val checkedCoursesListLiveData: MutableLiveData<Set<PublishedCourse>>
    val helperCourseCompleteList = MutableLiveData<List<PublishedCourse>>(emptyList())
    var isReadFromEditCourses = MutableLiveData(false)
    var isListEdited: MutableLiveData<Boolean>
    val internetConnection = MutableLiveData(true)

    init {
        helperCheckedCoursesListLiveData =
            savedStateHandle.getLiveData(CHECK_COURSES_LIST, arrayListOf())

        // The `!!` holds because getLiveData was given an empty-list default, so the value is
        // either the saved list or empty; duplicates in it collapse when turned into a set.
        checkedCoursesListLiveData = MutableLiveData(helperCheckedCoursesListLiveData.value!!.toSet())
        checkedCoursesList.addAll(helperCheckedCoursesListLiveData.value!!)
        isListEdited = savedStateHandle.getLiveData(COURSES_LIST_IS_EDITED, false)
    }

    private val _handleCourseUpdateEvent = MutableLiveData<OnceValue<Unit>>()
    val handleCourseUpdateEvent: LiveData<OnceValue<Unit>> = _handleCourseUpdateEvent

    fun cleanCourseShared() {
        courseShared.value = null
    }

    fun onCourseSelected(course: PublishedCourse) {
        courseShared.value = course
        // A new OnceValue is made on every selection, so observers get a separate event each time
        // even though the payload is always Unit.
        _handleCourseUpdateEvent.value = OnceValue(Unit)
    }

    /**
     * Passing isAddCourse = false still changes the set and its LiveData, but leaves the saved
     * copy as it was, so recreation would bring back the earlier list.
     */
    fun addCourseToMarkList(course: PublishedCourse, isAddCourse: Boolean = true) {
        checkedCoursesList.add(course)
        checkedCoursesListLiveData.value = checkedCoursesList
        saveCoursesList(isAddCourse)
    }

    fun removeCourseFromMarkList(course: PublishedCourse, isAddCourse: Boolean = true) {
        checkedCoursesList.remove(course)
        checkedCoursesListLiveData.value = checkedCoursesList
        saveCoursesList(isAddCourse)
    }

    fun updateEditCourseList(list: List<PublishedCourse>, isAddCourse: Boolean = true) {
        this.checkedCoursesList.clear()
        this.checkedCoursesList.addAll(list)
        // This path publishes a new set built from the argument rather than the working set
        // itself.
        checkedCoursesListLiveData.value = list.toSet()
        saveCoursesList(isAddCourse)
    }

    fun saveCoursesList(save: Boolean) {
        if (save) {
            // The buffer is cleared before filling, so it holds exactly the current set, not an
            // accumulation of past saves.
            savedCheckedCoursesList.clear()
            savedCheckedCoursesList.addAll(checkedCoursesList)
            savedStateHandle.set(CHECK_COURSES_LIST, savedCheckedCoursesList)
        }
    }

    fun setListEditState(isEdited: Boolean) {
        isListEdited.value = isEdited
        // Writing the key keeps the edited flag in the saved state, so getLiveData in init
        // restores it after recreation.
        savedStateHandle.set(COURSES_LIST_IS_EDITED, isEdited)
    }
}
