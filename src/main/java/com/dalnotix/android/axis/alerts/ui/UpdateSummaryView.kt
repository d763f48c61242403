/*
 * Custom layout that inflates update_summary_view into itself and fills its title from XML
 * attributes. It offers setters for the list adapter, the empty-state text, the unread badge and a
 * view-all link, each of which looks up its child by id on every call.
 */
package com.dalnotix.android.axis.alerts.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalnotix.android.R

class UpdateSummaryView(context: Context, attrs: AttributeSet): ConstraintLayout(context, attrs){

    init {
        inflate(context, R.layout.update_summary_view, this)
        val titleView = findViewById<TextView>(R.id.update_title)
        // Index 2 sets the start icon, 3 the title text and 1 the title background; recycle must
        // follow to release the TypedArray.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.UpdateSummaryView)
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(attributes.getDrawable(2), null, null, null)
        titleView.text = attributes.getString(3)
        titleView.background = attributes.getDrawable(1)
        attributes.recycle()
    }
    fun setAdapter(adapter: UpdateAdapter){
        findViewById<RecyclerView>(R.id.alerts_list_recycler).adapter = adapter
    }

    /**
     * True shows the empty text set to emptyState and hides the list; false reverses this and
     * keeps the old empty text.
     */
    fun setRecyclerVisibility(isVisible : Boolean, emptyState: String){

        val emptyTextView = findViewById<TextView>(R.id.no_activity)
        if(isVisible)
            emptyTextView.text = emptyState
        emptyTextView.visibility = if(isVisible) View.VISIBLE else View.GONE
        val recyclerView = findViewById<RecyclerView>(R.id.alerts_list_recycler)
        recyclerView.visibility = if(isVisible) View.GONE else View.VISIBLE
    }

    fun setUnreadCount(count : Int){
        val unreadNotifyTextView = findViewById<TextView>(R.id.unread_count)
        // For count 3 the text is unread_alert_count formatted with 3; at zero, INVISIBLE keeps
        // the badge's space so neighbouring views do not shift.
        if(count != 0){
            unreadNotifyTextView.text = resources.getString(R.string.unread_alert_count, count)
            unreadNotifyTextView.visibility = View.VISIBLE
        }
        else{
            unreadNotifyTextView.visibility = View.INVISIBLE
        }
    }

    fun setViewAllListener(clickListener: OnClickListener){

        findViewById<TextView>(R.id.view_all).setOnClickListener(clickListener)
    }

    fun setViewAllVisibility(isVisible: Boolean){
        findViewById<TextView>(R.id.view_all).visibility = if(isVisible) View.VISIBLE  else View.GONE
    }

    /**
     * Both setAdapter overloads target the same RecyclerView, so the last call replaces the
     * earlier adapter.
     */
    fun setAdapter(adapter: NoticeHighlightAdapter){
        findViewById<RecyclerView>(R.id.alerts_list_recycler).adapter = adapter
    }
}
