/*
 * Events for completed goals. Keys are not always the constant name in camel case, for example
 * "CourseSignoffComplete".
 */
package com.dalnotix.android.axis.analytics

@Suppress("EnumEntryName")
enum class ConversionEvents(val lookupKey: String) {

    CREATE_TEAM_COMPLETE("CreateTeamComplete"),
    COURSE_ASSIGNMENT_COMPLETE("CourseAssignmentComplete"),
    COURSE_SIGN_OFF_COMPLETE("CourseSignoffComplete"),
    URGENT_NOTICE_READ("UrgentNoticeRead"),
    VOICE_ENABLED_SEARCH("VoiceEnabledSearch"),
    DOCUMENT_CONTENT_FEEDBACK("DocumentContentFeedback"),
    SPECIFIC_CONTENT_FEEDBACK("SpecificContentFeedback")

}
