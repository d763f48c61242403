package com.dalnotix.android.axis.learning.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.dalnotix.android.R

@SuppressLint("CustomViewStyleable")
class TraineeDetailsHeadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the title view
     */
    private val titleView: AppCompatTextView

    /**
     * Sets the title that summarizes what data is shown below.
     *
     * @param title The new title.
     */
    fun title(title: CharSequence) {
        titleView.text = title
    }

    /**
     * title() writes to manager_detail_title, so trainee_details_heading must contain that id. It
     * is looked up once here.
     */
    init {
        inflate(context, R.layout.trainee_details_heading, this)
        titleView = findViewById(R.id.manager_detail_title)
    }
}
