package com.dalnotix.android.axis.alerts

/**
 * Lets callers choose plain or emphasized text without knowing the event type.
 */
interface StringResource {
    /**
     * Returns the string resource id for this resource.
     * @param withHighlight If true, returns the id of the string where parts are emphasized with bold style.
     *                      If false, returns the id of the plain alternative string.
     * @return The string resource id
     */
    fun getResourceId(withHighlight: Boolean): Int
}
