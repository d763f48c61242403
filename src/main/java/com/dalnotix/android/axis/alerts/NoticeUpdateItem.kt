/*
 * Adapts a Notice to UpdateItem, taking its id and update time straight from the notice.
 */
package com.dalnotix.android.axis.alerts

import android.view.View
import com.dalnotix.api.Notice

data class NoticeUpdateItem(
  val notice: Notice
) : UpdateItem {

  override fun getItemId(): String = notice.noticeId

  override fun getTimeStamp(): Long = notice.updatedAt

  /**
   * Any non-null lastReadAt counts as read, so the unread marker is hidden but keeps its layout
   * space.
   */
  override fun readStateVisibility(): Int = if (notice.lastReadAt != null) {
    View.INVISIBLE
  } else {
    View.VISIBLE
  }

}
