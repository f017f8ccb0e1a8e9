package com.calrero.biblereader

import android.view.View
import android.widget.TextView

class ShowLoadingRunnable(
    private val task: HighlightRunnable
) : Runnable {
    /**
     * Shows the refresh spinner and hides the empty-list message while searching; UI thread only.
     */
    override fun run() {
        task.activity.swipeToRefresh.isRefreshing = true
        task.activity.findViewById<TextView>(R.id.info_msg).visibility =
            View.GONE
    }
}
