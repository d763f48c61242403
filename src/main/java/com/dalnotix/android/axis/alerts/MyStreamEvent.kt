/*
 * Lists the known stream events, each keyed by its verb, actor and object strings and paired with
 * a plain and a highlighted string resource.
 */
package com.dalnotix.android.axis.alerts

import androidx.annotation.StringRes
import com.dalnotix.android.R

enum class MyStreamEvent(
  val verb: String, val actor: String, val eventObject: String,
  @StringRes val messageId: Int, @StringRes val highlightId: Int
) : StringResource {
  COURSE_ASSIGNED(
    "course:assigned", "SU", "SO:course", R.string.user_course_assigned,
    R.string.user_course_assigned_bold
  ),
  FEEDBACK_RESOLVED("feedback:resolved", "SU", "SO:feedback", R.string.feedback_alert, 
    R.string.feedback_alert_bold);

  /**
   * Picks the highlighted resource when asked, else the plain one; e.g. FEEDBACK_RESOLVED with
   * true yields feedback_alert_bold.
   */
  @StringRes override fun getResourceId(withHighlight: Boolean): Int =
      if(withHighlight) highlightId else messageId
}
