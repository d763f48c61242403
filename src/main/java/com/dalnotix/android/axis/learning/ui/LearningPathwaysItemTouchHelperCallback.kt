/*
 * Swipe-to-delete callback that allows only left swipes and no drag directions. While a row is
 * displaced, it draws a red background with a trash icon under the row and gives the row a raised,
 * rounded white background. Once the row is back at rest, it turns the row flat and white again.
 * It is abstract, so subclasses supply the move and swipe handling.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.dalnotix.android.R

abstract class LearningPathwaysItemTouchHelperCallback (val context: Context?):
    ItemTouchHelper.SimpleCallback(0,ItemTouchHelper.LEFT) {

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean) {


        // At rest (dX of 0) the row is flattened and gets a plain white background. The drawRect
        // has zero width because its left and right are both itemView.right.
        if( dX == 0f) {
            viewHolder.itemView.elevation = 0f
            viewHolder.itemView.background = context?.resources?.getDrawable(R.color.white, null)
            c.drawRect(viewHolder.itemView.right.toFloat(), viewHolder.itemView.top.toFloat(), viewHolder.itemView.right.toFloat(), viewHolder.itemView.bottom.toFloat(), Paint(Color.WHITE))
        } else {
            // Draw the white rounded item background
            val background = GradientDrawable().apply {
                setColor(Color.WHITE)
                context?.resources?.getDimension(R.dimen.swipe_delete_corner_radius)
                    ?.let { cornerRadius = it }
            }
            context?.let {
                viewHolder.itemView.elevation = it.resources.getDimension(R.dimen.swipe_delete_elevation)
            }
            viewHolder.itemView.background = background

            // Draw the red swipe action background
            val backgroundR = GradientDrawable().apply {
                val red =  context?.resources?.getColor(R.color.delete_assignee_red, null)
                red?.let {
                    setColor(it)
                }
            }
            // The red fill covers the row's full bounds. The row is drawn over it with its rounded
            // white background, so the red only shows where the row has slid away.
            backgroundR.setBounds(Rect(viewHolder.itemView.left, viewHolder.itemView.top, viewHolder.itemView.right, viewHolder.itemView.bottom))
            backgroundR.draw(c)


            // Draw trash icon.
            val margin = context?.resources?.getDimensionPixelSize(R.dimen.manager_detail_delete_icon_margin_right)
            val deleteIcon =  context?.resources?.getDrawable(R.drawable.ic_icon_android_trash, null)
            if (deleteIcon != null && margin != null) {
                // The icon sits margin pixels in from the right edge and is centred vertically at
                // (top + bottom - height) / 2. For example, top 100, bottom 300 and an icon 48
                // tall give an icon top of 176 and a bottom of 224.
                deleteIcon.bounds = Rect((viewHolder.itemView.right - deleteIcon.intrinsicWidth - margin), ((viewHolder.itemView.top + (viewHolder.itemView.bottom - deleteIcon.intrinsicHeight))/2),
                    (viewHolder.itemView.right - margin), (deleteIcon.intrinsicHeight + (viewHolder.itemView.top + (viewHolder.itemView.bottom - deleteIcon.intrinsicHeight))/2))
                deleteIcon.draw(c)
            }

        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
