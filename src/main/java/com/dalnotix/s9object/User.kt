/*
 * Carries a user's names, id and username, with Gson JSON key mapping, and flattens and rebuilds
 * it through an Android Parcel.
 */
package com.dalnotix.s9object

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class User(
  @SerializedName("lastName") val lastName: String? = null,
  @SerializedName("s9id") val userId: String,
  @SerializedName("firstName") val firstName: String? = null,
  @SerializedName("username") val username: String
) : Parcelable {

  /**
   * Writes the fields in constructor order; createFromParcel must read them back in this same
   * order.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
    writeString(lastName)
    writeString(userId)
    writeString(firstName)
    writeString(username)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<User> = object : Parcelable.Creator<User> {
      override fun createFromParcel(parcel: Parcel): User {
        // A null userId or username read from the parcel throws through !!.
        return User(
          parcel.readString(), parcel.readString()!!,
          parcel.readString(), parcel.readString()!!
        )
      }

      override fun newArray(size: Int): Array<User?> {
        return arrayOfNulls(size)
      }
    }
  }
}
