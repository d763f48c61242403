/*
 * Lists three SCORM content states: completed, incomplete and unknown.
 */
package com.dalnotix.api

enum class ScormContentStatus() {
    COMPLETED,UNKNOWN,INCOMPLETE
}
