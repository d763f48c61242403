/*
 * Jackson-bound nested actor data holding only a name, which is null when absent.
 */
package com.dalnotix.android.axis.alerts

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class EnrichedActorData (
    @JsonProperty("name")
    val name: String? = null,
)
