/*
 * Jackson-bound actor with a name and nested data; missing keys stay null and unknown keys are
 * skipped.
 */
package com.dalnotix.android.axis.alerts

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class EnrichedActor (
    @JsonProperty("name")
    val name: String? = null,

    @JsonProperty("data")
    val data: EnrichedActorData? = null,
)
