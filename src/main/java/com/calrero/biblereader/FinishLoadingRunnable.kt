/*
 * Resets the highlight screen after a GenerateHighlightTask run: it stops the refresh spinner and
 * shows the info message when no highlights were found.
 */
package com.calrero.biblereader

import android.view.View
import android.widget.TextView

class FinishLoadingRunnable internal constructor(private val task: GenerateHighlightTask) : Runnable {

    override fun run() {
        task.activity.swipeToRefresh.isRefreshing = false
        if (task.activity.highlightArr.length() == 0) {
            task.activity.findViewById<TextView>(R.id.info_msg).visibility = View.VISIBLE
        }
    }
}
