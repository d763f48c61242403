package com.dalnotix.android.axis.learning

import com.dalnotix.api.PublishedCourse

/**
 * The state of a user-inputted search for [PublishedCourse]s.
 */
sealed class CourseSearchState {
	/** The associated course selection has no available course matching its search query, at the specified [filterText] */
	class WithoutResults(val filterText: String) : CourseSearchState() { }
	/** The associated course selection has no available courses */
	class Empty : CourseSearchState() { }
	/** The associated course selection has unfiltered results */
	class AllCourses(val courses: List<PublishedCourse>) : CourseSearchState() { }
	/** The associated course selection has filtered results */
	class FilteredCourses(val courses: List<PublishedCourse>) : CourseSearchState() { }
}
