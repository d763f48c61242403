/*
 * Carries the team member to delete into the deletion dialog. toBundle stores the member under
 * "currentTeamMember", and fromBundle reads it back. fromBundle checks that the key exists, that
 * the value is non-null and that DraftTeamMember is Parcelable or Serializable, and throws
 * otherwise. Both methods must use the same key for a round trip to work.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import java.io.Serializable

data class UserDeletionDialogFragmentWithCancellationArgs(
  val currentTeamMember: DraftTeamMember
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // The order matters: a type implementing both interfaces is written as Parcelable.
    if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
      result.putParcelable("currentTeamMember", this.currentTeamMember as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
      result.putSerializable("currentTeamMember", this.currentTeamMember as Serializable)
    } else {
      throw UnsupportedOperationException(DraftTeamMember::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): UserDeletionDialogFragmentWithCancellationArgs {
      // The app's class loader lets the bundle unmarshal DraftTeamMember. Without it, reading a
      // Parcelable of an app class can fail with ClassNotFoundException.
      bundle.classLoader = UserDeletionDialogFragmentWithCancellationArgs::class.java.classLoader
      val __currentTeamMember : DraftTeamMember
      // The two failure cases differ: an absent key throws the "missing" error, while a key
      // present with a null value reaches the elvis below and throws the non-null error.
      if (bundle.containsKey("currentTeamMember")) {
        if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java) ||
            Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          // The cast is to a nullable type, so a stored null becomes an IllegalArgumentException
          // rather than a cast failure.
          __currentTeamMember = bundle.get("currentTeamMember") as DraftTeamMember?
              ?: throw IllegalArgumentException("Argument \"currentTeamMember\" is marked as non-null but was passed a null value.")
        } else {
          throw UnsupportedOperationException(DraftTeamMember::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"currentTeamMember\" is missing and does not have an android:defaultValue")
      }
      return UserDeletionDialogFragmentWithCancellationArgs(__currentTeamMember)
    }
  }
}
