/*
 * Turns chapter spinner selections into MainActivity.changeChapter calls with the selected
 * position, and paints the shown label white.
 */
package com.calrero.biblereader

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

class ChapterItemSelectedListener(
    private val list: List<Int>,
    private val activity: MainActivity
) : AdapterView.OnItemSelectedListener {

    var check = 0

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (view != null) {
            val textView = view.findViewById<TextView>(R.id.label)
            textView?.setTextColor(Color.WHITE)
        }

        // The first callback, which a Spinner sends for its initial selection, is skipped; each
        // later one changes the chapter.
        if (++check > 1) {
            activity.changeChapter(position)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
