package com.dalnotix.android.axis.learning

/**
 * Represents whether the user has a supervisor or manager role
 */
sealed class SupervisorOrManagerStatus {
    /**
     * These are classes, not objects, so two instances are never equal; match them with is.
     */
    class ManagerOrSupervisor : SupervisorOrManagerStatus()
    class NotManagerOrSupervisor : SupervisorOrManagerStatus()
}
