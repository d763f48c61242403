/*
 * Carries the one required Notice argument for the notice detail destination, converting it to and
 * from a Bundle under the key "notice". toBundle stores it as Parcelable or Serializable,
 * whichever Notice implements. fromBundle reverses this and throws IllegalArgumentException when
 * the key is absent or holds null.
 */
package com.dalnotix.android.axis.notices.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dalnotix.api.Notice
import java.io.Serializable

data class NoticeDetailFragmentArgs(
  val notice: Notice
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is tested first, so a Notice implementing both interfaces is written with
    // putParcelable.
    if (Parcelable::class.java.isAssignableFrom(Notice::class.java)) {
      result.putParcelable("notice", this.notice as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Notice::class.java)) {
      result.putSerializable("notice", this.notice as Serializable)
    } else {
      throw UnsupportedOperationException(Notice::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): NoticeDetailFragmentArgs {
      // The class loader must be set before reading so the Notice class can be resolved when the
      // bundle is unparceled.
      bundle.classLoader = NoticeDetailFragmentArgs::class.java.classLoader
      val __notice : Notice?
      if (bundle.containsKey("notice")) {
        if (Parcelable::class.java.isAssignableFrom(Notice::class.java) ||
            Serializable::class.java.isAssignableFrom(Notice::class.java)) {
          // bundle.get returns the value whichever put method stored it, so one cast covers both
          // storage forms.
          __notice = bundle.get("notice") as Notice?
        } else {
          throw UnsupportedOperationException(Notice::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__notice == null) {
          throw IllegalArgumentException("Argument \"notice\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"notice\" is missing and does not have an android:defaultValue")
      }
      return NoticeDetailFragmentArgs(__notice)
    }
  }
}
