package com.calrero.biblereader

import android.view.View
import android.widget.TextView

class ShowLoadingRunnable private constructor(
    private val task: HighlightRunnable?,
    private val highlightTask: GenerateHighlightTask?
) : Runnable {
    constructor(task: HighlightRunnable) : this(task, null)
    internal constructor(task: GenerateHighlightTask) : this(null, task)

    /**
     * Shows the refresh spinner and hides the empty-list message while searching; UI thread only.
     */
    override fun run() {
        if (task != null) {
            task.activity.swipeToRefresh.isRefreshing = true
            task.activity.findViewById<TextView>(R.id.info_msg).visibility =
                View.GONE
        }
        if (highlightTask != null) {
            highlightTask.activity.swipeToRefresh.isRefreshing = true
            val noDataFound = highlightTask.activity.findViewById<TextView>(R.id.info_msg)
            noDataFound.visibility = View.GONE
        }
    }
}
