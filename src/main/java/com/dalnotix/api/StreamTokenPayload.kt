/*
 * Groups an API key, app id and user token as three non-null strings.
 */
package com.dalnotix.api

data class StreamTokenPayload(val apiKey: String, val appId: String, val userToken: String)
