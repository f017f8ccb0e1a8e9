/*
 * Posted to the UI thread by GenerateBookmarkTask when a run ends its batches. It reads the task's
 * activity, so the activity's bookmarkArr decides whether the empty message appears.
 */
package com.calrero.biblereader

import android.view.View
import android.widget.TextView

class FinishBookmarkLoadingRunnable(
    private val task: GenerateBookmarkTask
) : Runnable {
    /**
     * Stops the refresh spinner and shows the empty message only when no results were collected.
     */
    override fun run() {
        task.activity.swipeToRefresh.isRefreshing = false
        if (task.activity.bookmarkArr.length() == 0) {
            task.activity.findViewById<TextView>(R.id.info_msg).visibility =
                View.VISIBLE
        }
    }
}
