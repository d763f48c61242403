/*
 * Jackson-mapped holder for the custom properties nested inside a stream activity; unknown JSON
 * keys are skipped and any absent field stays null.
 */
package com.dalnotix.android.axis.alerts

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class DalnotixCustomProperties(
  @JsonProperty("extra") val extra: Extra? = null,
  @JsonProperty("aggregationCount") val aggregationCount: Int? = null,
  @JsonProperty("otherActors") val otherActors: Int? = null,
  @JsonProperty("tags") val tags: List<String>? = null
)
