/*
 * Wraps an Update with flags marking it as a header or a section footer.
 */
package com.dalnotix.android.axis.alerts

data class GroupedUpdate (
     val update: Update,
     val isHeader : Boolean,
     val isSectionFooter: Boolean
)
