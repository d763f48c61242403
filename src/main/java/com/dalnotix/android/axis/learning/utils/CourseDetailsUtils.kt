/*
 * Formats course data for display: minutes split into hours, epoch-millisecond timestamps turned
 * into localized text in the device zone and locale, completion percentages and ordered step
 * lists. getSortedSteps puts steps still awaiting a trainer sign-off after a header row at the
 * end. getCourseDetailsStepsWithHeaders groups steps by completion timestamp and adds section
 * headers only when both groups are present. The methods share no state beyond the header
 * constant.
 */
package com.dalnotix.android.axis.learning.utils

import com.dalnotix.android.axis.learning.CourseDetailStepOrSectionHeader
import com.dalnotix.api.CourseAssignmentStep
import com.dalnotix.api.SortedStep
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlin.math.roundToInt

class CourseDetailsUtils {

    companion object {
        /**
         * Title of the header entry that getSortedSteps places before steps lacking trainer
         * initials.
         */
        const val header= "trainer initials"

    }
    /**
     * Integer division and remainder split the total, e.g. 135 gives (2, 15); negative input gives
     * negative parts, e.g. -75 gives (-1, -15).
     */
    fun convertMinutesToHours(minutes: Int): Pair<Int, Int> {
        val hours= minutes/60
        val minutes= minutes%60
        return Pair(hours, minutes)

    }

    /**
     * Null in, null out; otherwise the millis become a local date-time in the system zone,
     * formatted with a medium date and short time for the default locale.
     */
    fun convertToDate(timeStamp: Long?): String? {
        if (timeStamp == null) return null
        val date: String = LocalDateTime.ofInstant(Instant.ofEpochMilli(timeStamp), ZoneId.systemDefault())
            .format(
                DateTimeFormatter
                    .ofLocalizedDateTime(
                        FormatStyle.MEDIUM,
                        FormatStyle.SHORT
                    )
                    .withLocale(Locale.getDefault())
            )
        return date
    }

    /**
     * Same conversion as convertToDate, but it keeps only the date, in the long localized style.
     */
    fun getJustDate(timeStamp: Long?): String? {
        if (timeStamp == null) return null
        val date: String = LocalDateTime.ofInstant(Instant.ofEpochMilli(timeStamp), ZoneId.systemDefault())
            .toLocalDate()
            .format(
                DateTimeFormatter
                    .ofLocalizedDate(
                        FormatStyle.LONG
                    )
                    .withLocale(Locale.getDefault())
            )
        return date
    }

    /**
     * Fixed pattern of abbreviated month and two-digit day, e.g. a timestamp on 5 March gives Mar
     * 05 in an English locale.
     */
    fun getDateToDisplayOnCourseCompletion(timeStamp: Long): String {
        val date: String = LocalDateTime.ofInstant(Instant.ofEpochMilli(timeStamp), ZoneId.systemDefault())
            .toLocalDate()
            .format(
                DateTimeFormatter
                    .ofPattern("MMM dd")
                    .withLocale(Locale.getDefault())
            )
        return date
    }

    /**
     * Keeps only the time of day, in the short localized style of the default locale.
     */
    fun getTimeToDisplayOnCourseCompletion(timeStamp: Long): String {
        val date: String = LocalDateTime.ofInstant(Instant.ofEpochMilli(timeStamp), ZoneId.systemDefault())
            .toLocalTime()
            .format(
                DateTimeFormatter
                    .ofLocalizedTime(
                        FormatStyle.SHORT
                    )
                    .withLocale(Locale.getDefault())
            )
        return date
    }

    /**
     * Rounds completed*100, then divides with integers, so the result is truncated, e.g. 2 of 3
     * gives 200/3 = 66; a total of zero throws ArithmeticException.
     */
    fun getCompletedPercentage(completed: Int, total: Int) : Int {
        val result: Double= completed.toDouble() * 100
        val roundedResult= result.roundToInt()
        return roundedResult/total
    }

    /**
     * Returns steps in input order, except that steps needing sign-off without trainer initials
     * move to the end behind a header entry numbered 0; the boolean is false only for those
     * awaiting steps and the header.
     */
    fun getSortedSteps(steps: List<CourseAssignmentStep>): ArrayList<SortedStep> {
        val sortedStepsSigned= ArrayList<SortedStep>()
        sortedStepsSigned.add(SortedStep(header, 0,false))
        val sortedStepsObj= ArrayList<SortedStep>()
        steps.forEach { i->
            val index= steps.indexOf(i)
            val stepNumber= index+1
            // A step goes to the awaiting list only if trainerSignOffRequired is true and
            // trainerInitials is null or empty; a null flag counts as not required.
            if(i.trainerSignOffRequired == true)
                if(i.trainerInitials.isNullOrEmpty())
                    sortedStepsSigned.add(SortedStep(i.title, stepNumber,false))
                else
                    sortedStepsObj.add(SortedStep(i.title, stepNumber,true))
            else
                sortedStepsObj.add(SortedStep(i.title, stepNumber,true))
        }
        // The awaiting list always starts with the header, so a size above one means some step
        // awaits sign-off; otherwise the header is dropped. E.g. A (no sign-off) and B (sign-off,
        // no initials) give [A 1 true, header 0 false, B 2 false].
        if(sortedStepsSigned.size> 1) {
            sortedStepsObj.addAll(sortedStepsSigned)
        }

        return sortedStepsObj

    }

    /**
     * Steps without assigneeCompletionTimestamp count as incomplete; each group keeps input order.
     */
    fun getCourseDetailsStepsWithHeaders(steps: List<CourseAssignmentStep>):
            ArrayList<CourseDetailStepOrSectionHeader> {
        val completedSteps= ArrayList<CourseDetailStepOrSectionHeader>()
        val incompleteSteps= ArrayList<CourseDetailStepOrSectionHeader>()
        val mergedSteps= ArrayList<CourseDetailStepOrSectionHeader>()
        steps.forEach { i->
            if(i.assigneeCompletionTimestamp==null)
                incompleteSteps.add(CourseDetailStepOrSectionHeader(false,false, i))
            else
                completedSteps.add(CourseDetailStepOrSectionHeader(true,false, i))
        }
        // With both groups present, the result is incomplete header, incomplete steps, completed
        // header, completed steps, where headers have a true second flag and a null step. If one
        // group is empty, no headers are added and only that group is returned.
        if(completedSteps.isNotEmpty() && incompleteSteps.isNotEmpty()) {
            mergedSteps.add(CourseDetailStepOrSectionHeader(false,true, null))
            mergedSteps.addAll(incompleteSteps)
            mergedSteps.add(CourseDetailStepOrSectionHeader(true,true, null))
            mergedSteps.addAll(completedSteps)
        }
        else {
            mergedSteps.addAll(completedSteps)
            mergedSteps.addAll(incompleteSteps)
        }

        return mergedSteps

    }
}
