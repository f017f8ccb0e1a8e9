/*
 * Lists book names in a popup, drawing the row whose position equals MainActivity.mCurrentBook as
 * selected, so the list order has to match the activity's book numbering. A tap on any row hands
 * its position and the popup to showChapterMenuList.
 */
package com.calrero.biblereader

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.PopupWindow
import android.widget.TextView

// Custom adapter for book menu
class BookMenuAdapter(
    private val activity: MainActivity,
    private val dialog: PopupWindow,
    context: Context,
    resource: Int,
    objects: Array<String>
) : ArrayAdapter<String>(context, resource, objects) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val textView = view.findViewById<TextView>(android.R.id.text1)
        
        // Both branches set the background, text color and typeface because ArrayAdapter may pass
        // back a recycled row still styled for another book.
        if (activity.mCurrentBook == position) {
            view.setBackgroundColor(Color.GRAY)
            textView.setTextColor(activity.getResources().getColor(R.color.font_color_Dark))
            textView.setTypeface(null, Typeface.BOLD)
        } else {
            view.setBackgroundColor(activity.getResources().getColor(R.color.verse_BG))
            textView.setTextColor(activity.getResources().getColor(R.color.font_color))
            textView.setTypeface(null, Typeface.NORMAL)
        }
        
        // Every row is two lines tall, and longer names end in an ellipsis.
        textView.setLines(2)
        textView.setEllipsize(TextUtils.TruncateAt.END)
        
        view.setOnClickListener { activity.showChapterMenuList(position, dialog) }
        
        return view
    }
}
