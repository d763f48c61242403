/*
 * Describes where each backend service lives for one environment, keyed by a tag string. The
 * companion builds three fixed environments and indexes them by tag. getEndpoint turns any tag
 * into an Endpoint: unknown tags fall back to the release set, and "local:" tags derive every URL
 * from the tag itself. The String and Endpoint? constructors both go through getEndpoint, so an
 * instance built from a tag carries whatever URLs that tag resolves to. The primary constructor
 * accepts arbitrary URLs.
 */
package com.dalnotix.api

import java.net.URI

/**
 * Every URL defaults to the release value, so naming only some URL arguments yields release URLs
 * for the rest; the tag also defaults to "stable".
 */
data class Endpoint(
    val tag: String = "stable",

    val apiEndpoint: URI = RELEASE_ENDPOINT.apiEndpoint,
    val wwwEndpoint: URI = RELEASE_ENDPOINT.wwwEndpoint,
    val storeEndpoint: URI = RELEASE_ENDPOINT.storeEndpoint,
    val searchEndpoint: URI = RELEASE_ENDPOINT.searchEndpoint,
    val accountsEndpoint: URI = RELEASE_ENDPOINT.accountsEndpoint,
    val readEndpoint: URI = RELEASE_ENDPOINT.readEndpoint,
    val pushEndpoint: URI = RELEASE_ENDPOINT.pushEndpoint,
    val coursesEndpoint: URI = RELEASE_ENDPOINT.coursesEndpoint,
    val noticeEndpoint: URI = RELEASE_ENDPOINT.noticeEndpoint,
    val teamsEndpoint: URI = RELEASE_ENDPOINT.teamsEndpoint,
    val feedbackEndpoint: URI = RELEASE_ENDPOINT.feedbackEndpoint
) {

    /**
     * Resolves the tag through getEndpoint once per field. An unknown tag such as "beta" keeps
     * "beta" as its tag but receives every release URL, and a "local:" tag builds its local
     * endpoint anew for each field.
     */
    constructor(tag: String) : this(
        tag = tag,
        apiEndpoint = getEndpoint(tag).apiEndpoint,
        wwwEndpoint = getEndpoint(tag).wwwEndpoint,
        storeEndpoint = getEndpoint(tag).storeEndpoint,
        searchEndpoint = getEndpoint(tag).searchEndpoint,
        accountsEndpoint = getEndpoint(tag).accountsEndpoint,
        readEndpoint = getEndpoint(tag).readEndpoint,
        pushEndpoint = getEndpoint(tag).pushEndpoint,
        coursesEndpoint = getEndpoint(tag).coursesEndpoint,
        noticeEndpoint = getEndpoint(tag).noticeEndpoint,
        teamsEndpoint = getEndpoint(tag).teamsEndpoint,
        feedbackEndpoint = getEndpoint(tag).feedbackEndpoint
    )

    /**
     * Copies by tag, not field by field. A null argument gives the stable set, and an endpoint
     * with a preset tag but hand-set URLs comes back with that preset's URLs.
     */
    constructor(endpoint: Endpoint?) : this(endpoint?.tag ?: "stable")

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same class, so the cast that follows cannot fail.
        if (javaClass != other?.javaClass) return false

        other as Endpoint

        // Every field takes part. Two local endpoints whose tags differ only by a trailing slash
        // are therefore unequal even though all their URLs match.
        if (tag != other.tag) return false
        if (apiEndpoint != other.apiEndpoint) return false
        if (wwwEndpoint != other.wwwEndpoint) return false
        if (storeEndpoint != other.storeEndpoint) return false
        if (searchEndpoint != other.searchEndpoint) return false
        if (accountsEndpoint != other.accountsEndpoint) return false
        if (readEndpoint != other.readEndpoint) return false
        if (pushEndpoint != other.pushEndpoint) return false
        if (coursesEndpoint != other.coursesEndpoint) return false
        if (noticeEndpoint != other.noticeEndpoint) return false
        if (teamsEndpoint != other.teamsEndpoint) return false
        if (feedbackEndpoint != other.feedbackEndpoint) return false

        return true
    }

    companion object {

        /**
         * Passes every argument explicitly, because the primary constructor's defaults read this
         * very field, which is not yet set while it is being built.
         */
        @JvmField
        val RELEASE_ENDPOINT: Endpoint = Endpoint(
            tag = "stable",
            apiEndpoint = URI("https://api.reader.example"),
            wwwEndpoint = URI("https://www.reader.example"),
            storeEndpoint = URI("https://www.reader.example"),
            searchEndpoint = URI("https://search.reader.example"),
            accountsEndpoint = URI("https://accounts.reader.example"),
            readEndpoint = URI("https://read.reader.example"),
            pushEndpoint = URI("https://push.reader.example"),
            coursesEndpoint = URI("https://courses.reader.example"),
            noticeEndpoint = URI("https://notices.reader.example"),
            teamsEndpoint = URI("https://distribution.reader.example"),
            feedbackEndpoint = URI("https://feedback.reader.example")
        )

        /**
         * Same layout as release with a "-testing" suffix on each host; store and www share one
         * host, as in the other presets.
         */
        @JvmField
        val TESTING_ENDPOINT: Endpoint = Endpoint(
            tag = "testing",
            apiEndpoint = URI("https://api-testing.reader.example"),
            wwwEndpoint = URI("https://www-testing.reader.example"),
            storeEndpoint = URI("https://www-testing.reader.example"),
            searchEndpoint = URI("https://search-testing.reader.example"),
            accountsEndpoint = URI("https://accounts-testing.reader.example"),
            readEndpoint = URI("https://read-testing.reader.example"),
            pushEndpoint = URI("https://push-testing.reader.example"),
            coursesEndpoint = URI("https://courses-testing.reader.example"),
            noticeEndpoint = URI("https://notices-testing.reader.example"),
            teamsEndpoint = URI("https://distribution-testing.reader.example"),
            feedbackEndpoint = URI("https://feedback-testing.reader.example")
        )

        @JvmField
        val UNSTABLE_ENDPOINT: Endpoint = Endpoint(
            tag = "unstable",
            apiEndpoint = URI("https://api-unstable.reader.example"),
            wwwEndpoint = URI("https://www-unstable.reader.example"),
            storeEndpoint = URI("https://www-unstable.reader.example"),
            searchEndpoint = URI("https://search-unstable.reader.example"),
            accountsEndpoint = URI("https://accounts-unstable.reader.example"),
            readEndpoint = URI("https://read-unstable.reader.example"),
            pushEndpoint = URI("https://push-unstable.reader.example"),
            coursesEndpoint = URI("https://courses-unstable.reader.example"),
            noticeEndpoint = URI("https://notices-unstable.reader.example"),
            teamsEndpoint = URI("https://distribution-unstable.reader.example"),
            feedbackEndpoint = URI("https://feedback-unstable.reader.example")
        )

        /**
         * Declared after the three presets so they are already initialized when the map reads
         * them. Keys come from each preset's own tag, so looking up a preset's tag returns that
         * same instance.
         */
        @JvmField
        val PREPOPULATED_ENDPOINTS: Map<String, Endpoint> = mapOf(
            RELEASE_ENDPOINT.tag to RELEASE_ENDPOINT,
            TESTING_ENDPOINT.tag to TESTING_ENDPOINT,
            UNSTABLE_ENDPOINT.tag to UNSTABLE_ENDPOINT
        )

        @JvmStatic
        fun getEndpoint(tag: String): Endpoint {
            // A "local:<base URL>" tag puts every service on that one server; the URL is part of
            // the tag, so Endpoint(tag) rebuilds the same endpoint.
            if (tag.startsWith(LOCAL_TAG_PREFIX)) return localEndpoint(tag)
            // Any tag that is neither local nor a key of the map falls back to the release
            // endpoint.
            return if (PREPOPULATED_ENDPOINTS.containsKey(tag)) PREPOPULATED_ENDPOINTS.getValue(tag) else RELEASE_ENDPOINT
        }

        /**
         * A compile-time constant, so getEndpoint can use it even though it is declared below.
         */
        const val LOCAL_TAG_PREFIX = "local:"

        /**
         * Core and search at the root of the base URL, the node services under their own path.
         */
        private fun localEndpoint(tag: String): Endpoint {
            val base = tag.removePrefix(LOCAL_TAG_PREFIX).trimEnd('/')
            return Endpoint(
                tag = tag,
                apiEndpoint = URI(base),
                wwwEndpoint = URI(base),
                storeEndpoint = URI(base),
                searchEndpoint = URI(base),
                accountsEndpoint = URI("$base/accounts-api/"),
                readEndpoint = URI(base),
                pushEndpoint = URI("$base/push/"),
                coursesEndpoint = URI("$base/courses/"),
                noticeEndpoint = URI("$base/notices/"),
                teamsEndpoint = URI("$base/teams/"),
                feedbackEndpoint = URI("$base/feedback/")
            )
        }
    }
}
