/*
 * Jackson-mapped stream activity holding the enriched actor and object, verb, time and foreign id,
 * plus the app's custom properties; unknown keys are ignored.
 */
package com.dalnotix.android.axis.alerts

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class StreamActivity(
  @JsonProperty("id") val id: String? = null,
  @JsonProperty("actor") val actor: EnrichedActor? = null,
  @JsonProperty("object") val enrichedObject: EnrichedObject? = null,
  @JsonProperty("verb") val verb: String? = null,
  @JsonProperty("time") val time: String? = null,
  @JsonProperty("foreign_id") val foreignId: String? = null,
  @JsonProperty("dalnotix") val dalnotix: DalnotixCustomProperties? = null
)
