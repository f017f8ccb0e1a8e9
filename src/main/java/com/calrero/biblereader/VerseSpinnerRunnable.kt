/*
 * Fills the verse_spinner with the verse numbers and turns later picks into
 * MainActivity.changeVerse calls; it touches views, so it must run on the UI thread.
 */
package com.calrero.biblereader

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner

internal class VerseSpinnerRunnable(
    private val list: List<Int>,
    private val activity: MainActivity
) : Runnable {

    override fun run() {
        val verseSpinner = activity.findViewById<AppCompatSpinner>(R.id.verse_spinner)
        // Without a verse_spinner in the layout, nothing is set up.
        if (verseSpinner != null) {
            verseSpinner.adapter = ArrayAdapter(activity, R.layout.spinner_layout, R.id.label, list)
            verseSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                var check = 0

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val textView = parent!!.getChildAt(0).findViewById<TextView>(R.id.label)
                    textView.setTextColor(Color.WHITE)

                    // As with the chapter spinner, the first callback for the initial selection is
                    // skipped; with list [1, 2, 3], later picking 3 calls changeVerse(2).
                    if (++check > 1) {
                        activity.changeVerse(position)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            })
        }
    }
}
