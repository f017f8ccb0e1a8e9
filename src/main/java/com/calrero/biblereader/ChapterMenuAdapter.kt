/*
 * Shows chapter numbers as rows in a popup list, highlights the activity's current chapter and
 * attaches a ChapterMenuClickListener to each row. The row position serves as the chapter index
 * both for the highlight test and for the click listener, so the list must be in chapter order.
 */
package com.calrero.biblereader

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.PopupWindow
import android.widget.TextView

internal class ChapterMenuAdapter(
        private val activity: MainActivity,
        private val bookId: Int,
        private val bookDialog: PopupWindow,
        private val dialog: PopupWindow?,
        context: Context?,
        resource: Int,
        objects: List<Int?>?) : ArrayAdapter<Int?>(
        context!!, resource, objects!!) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val tv = view.findViewById<TextView>(android.R.id.text1)
        // Row views are reused, so both branches set the background, text color and typeface;
        // otherwise a reused row could keep the highlight.
        if (activity.mCurrentChapter == position) {
            view.setBackgroundColor(Color.GRAY)
            tv.setTextColor(activity.resources.getColor(R.color.font_color_Dark))
            tv.setTypeface(null, Typeface.BOLD)
        } else {
            view.setBackgroundColor(activity.resources.getColor(R.color.verse_BG))
            tv.setTextColor(activity.resources.getColor(R.color.font_color))
            tv.setTypeface(null, Typeface.NORMAL)
        }
        tv.gravity = Gravity.CENTER
        tv.setLines(2)
        tv.ellipsize = TextUtils.TruncateAt.END
        // When no second popup is given, the book popup fills both slots of the listener.
        view.setOnClickListener(ChapterMenuClickListener(activity, bookId, bookDialog, dialog ?: bookDialog, position))
        return view
    }

}
