/*
 * Wraps a selected Notice so it can travel in a Parcel, storing it through the notice's own
 * Parcelable form.
 */
package com.dalnotix.android.axis.alerts

import android.os.Parcel
import android.os.Parcelable

import com.dalnotix.api.Notice

data class NoticeUpdateSelected(
  val notice: Notice
) : Parcelable {
  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(notice, flags)
  }

  companion object CREATOR : Parcelable.Creator<NoticeUpdateSelected> {
    override fun createFromParcel(parcel: Parcel): NoticeUpdateSelected {
      // Reads back the one parcelable that writeToParcel wrote, using this class's loader to
      // resolve the Notice class.
      return NoticeUpdateSelected(parcel.readParcelable(NoticeUpdateSelected::class.java.classLoader))
    }

    override fun newArray(size: Int): Array<NoticeUpdateSelected?> {
      return arrayOfNulls(size)
    }
  }
}
