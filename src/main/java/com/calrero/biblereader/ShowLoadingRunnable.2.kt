package com.calrero.biblereader

import android.view.View
import android.widget.TextView

class ShowLoadingRunnable internal constructor(private val task: GenerateHighlightTask) : Runnable {

    /**
     * Shows the spinner and hides the empty-list message while a new search runs.
     */
    override fun run() {
        task.activity.swipeToRefresh.isRefreshing = true
        val noDataFound = task.activity.findViewById<TextView>(R.id.info_msg)
        noDataFound.visibility = View.GONE
    }
}
