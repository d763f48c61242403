/*
 * Holds a step title, its number and a missing-initials flag, with no JSON annotations.
 */
package com.dalnotix.api

data class SortedStep (
    val stepTitle: String,
    val stepNumber: Int,
    val missingInitials: Boolean
)
