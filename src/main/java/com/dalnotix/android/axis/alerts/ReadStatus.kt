/*
 * Read states of an alert, each mapped to its label string resource.
 */
package com.dalnotix.android.axis.alerts

import androidx.annotation.StringRes
import com.dalnotix.android.R

enum class ReadStatus(@StringRes val stringId: Int) {
  NEW(R.string.new_alert),
  READ(R.string.read_alert)
}
