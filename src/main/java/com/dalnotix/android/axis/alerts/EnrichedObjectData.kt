/*
 * Jackson-bound nested object data with a name and a cover colour string, each null when the JSON
 * omits it.
 */
package com.dalnotix.android.axis.alerts

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class EnrichedObjectData (
    @JsonProperty("name")
    val name: String? = null,

    @JsonProperty("coverColor")
    val coverColor: String? = null,
)
