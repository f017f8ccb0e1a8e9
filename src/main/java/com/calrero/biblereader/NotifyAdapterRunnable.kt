package com.calrero.biblereader

class NotifyAdapterRunnable private constructor(
    private val bookmarkTask: GenerateBookmarkTask?,
    private val highlightTask: GenerateHighlightTask?,
    private val index: Int
) : Runnable {
    constructor(task: GenerateBookmarkTask, index: Int) : this(task, null, index)
    internal constructor(task: GenerateHighlightTask, index: Int) : this(null, task, index)

    /**
     * Redraws the whole list of whichever task posted it; touches views, so it must run on the UI
     * thread.
     */
    override fun run() {
        if (bookmarkTask != null) {
            bookmarkTask.activity.recyclerView.adapter?.notifyDataSetChanged()
        }
        if (highlightTask != null && highlightTask.activity.recyclerView.adapter != null) {
            highlightTask.activity.recyclerView.adapter!!.notifyDataSetChanged()
        }
    }
}
