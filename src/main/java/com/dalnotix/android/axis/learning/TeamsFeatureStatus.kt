package com.dalnotix.android.axis.learning

/**
 * Represents whether a tenant has the feature enabled for the Teams feature
 */
sealed class TeamsFeatureStatus {
    /**
     * These are classes, not objects, so instances are never equal; use is.
     */
    class Enabled : TeamsFeatureStatus()
    class Disabled : TeamsFeatureStatus()
}
