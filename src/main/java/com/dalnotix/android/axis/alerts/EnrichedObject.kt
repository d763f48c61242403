/*
 * Jackson-bound object with nested data, a collection string and a name; each defaults to null and
 * unknown keys are ignored.
 */
package com.dalnotix.android.axis.alerts

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class EnrichedObject (
    @JsonProperty("data")
    val data: EnrichedObjectData? = null,

    @JsonProperty("collection")
    val collection: String? = null,

    @JsonProperty("name")
    val name: String? = null,
)
