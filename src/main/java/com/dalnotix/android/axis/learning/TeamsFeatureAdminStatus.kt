package com.dalnotix.android.axis.learning

/**
 * Represents whether the user has all roles admin role
 */
sealed class TeamsFeatureAdminStatus {
    /**
     * These are classes, not objects, so instances are never equal; use is.
     */
    class Admin : TeamsFeatureAdminStatus()
    class NonAdmin : TeamsFeatureAdminStatus()
}
