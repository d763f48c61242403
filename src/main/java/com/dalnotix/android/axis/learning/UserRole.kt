package com.dalnotix.android.axis.learning

/**
 * Represents the different roles a user can have for the "Learning" feature of the app
 */
sealed class UserRole {
    /**
     * These are classes, not objects, so instances are never equal; use is.
     */
    class Learner : UserRole()
    class Supervisor : UserRole()
    class Manager : UserRole()
}
