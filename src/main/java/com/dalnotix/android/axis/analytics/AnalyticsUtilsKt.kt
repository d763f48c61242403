@file:JvmName("AnalyticsUtilsKt")

package com.dalnotix.android.axis.analytics

/**
 * Firebase remote config key for organizations current user has access to
 */
internal const val FIREBASE_REMOTE_CONFIG_ORG_LIST_KEY = "analytics_slugs"

/**
 * Keys of the remote config JSON read by getOrgId: an organization array whose entries hold slug
 * and internalId.
 */
internal const val ORGANIZATION = "organization"

internal const val SLUG = "slug"

internal const val INTERNAL_ID = "internalId"
