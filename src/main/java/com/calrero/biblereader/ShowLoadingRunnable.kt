/*
 * Turns on the swipe-refresh spinner and hides the info message on the activity of whichever task
 * built it. Since it touches views, it has to be posted to the UI thread. The private constructor
 * lets each instance hold exactly one task.
 */
package com.calrero.biblereader

import android.view.View
import android.widget.TextView

class ShowLoadingRunnable private constructor(
    private val bookmarkTask: GenerateBookmarkTask?,
    private val highlightTask: GenerateHighlightTask?
) : Runnable {
    constructor(task: GenerateBookmarkTask) : this(task, null)
    internal constructor(task: GenerateHighlightTask) : this(null, task)

    override fun run() {
        if (bookmarkTask != null) {
            bookmarkTask.activity.swipeToRefresh.isRefreshing = true
            bookmarkTask.activity.findViewById<TextView>(R.id.info_msg).visibility =
                View.GONE
        }
        if (highlightTask != null) {
            highlightTask.activity.swipeToRefresh.isRefreshing = true
            highlightTask.activity.findViewById<TextView>(R.id.info_msg).visibility = View.GONE
        }
    }
}
