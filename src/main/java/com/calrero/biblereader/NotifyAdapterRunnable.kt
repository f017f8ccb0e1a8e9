package com.calrero.biblereader

class NotifyAdapterRunnable(
    private val task: HighlightRunnable,
    private val index: Int
) : Runnable {
    /**
     * Touches views, so it must run on the UI thread.
     */
    override fun run() {
        task.activity.recyclerView.adapter?.notifyDataSetChanged()
    }
}
