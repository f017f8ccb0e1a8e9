package com.calrero.biblereader

class NotifyAdapterRunnable internal constructor(
    internal var task: GenerateHighlightTask,
    internal var index: Int
) : Runnable {

    /**
     * Redraws the whole list; touches views, so it must run on the UI thread.
     */
    override fun run() {
        if (task.activity.recyclerView.adapter != null) {
            task.activity.recyclerView.adapter!!.notifyDataSetChanged()
        }
    }
}
