package com.dalnotix.android.axis.learning

/**
 * Represents whether a user has courses available to assign
 */
sealed class UserHasCoursesToAssign {
    /**
     * These are classes, not objects, so instances are never equal; use is.
     */
    class HasCourses : UserHasCoursesToAssign()
    class NoCourses : UserHasCoursesToAssign()
}
