/*
 * Wraps a list of permission strings in one mutable holder.
 */
package com.dalnotix.axis

data class PermissionsToCheck(var permissions: List<String>)
