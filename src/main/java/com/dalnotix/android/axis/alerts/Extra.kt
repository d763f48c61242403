/*
 * Jackson-bound set of optional alert details: assigned and authored course ids, old and new role
 * and name, and bundle history, exhibit and feedback ids. Any key may be missing, which leaves
 * that field null, and unknown keys are ignored.
 */
package com.dalnotix.android.axis.alerts

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Extra (
    @JsonProperty("assignedCourseId")
    val assignedCourseId: String? = null,

    @JsonProperty("authoredCourseId")
    val authoredCourseId: String? = null,

    @JsonProperty("oldRole")
    val oldRole: String? = null,

    @JsonProperty("newRole")
    val newRole: String? = null,

    @JsonProperty("oldName")
    val oldName: String? = null,

    @JsonProperty("newName")
    val newName: String? = null,

    @JsonProperty("bundleHistoryId")
    val bundleHistoryId: String? = null,

    @JsonProperty("exhibitId")
    val exhibitId: String? = null,

    @JsonProperty("feedbackId")
    val feedbackId: String? = null,
)
