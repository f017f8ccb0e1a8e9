/*
 * On a chapter tap, switches MainActivity to bookId and the chapter at position, then closes the
 * book popup and the chapter popup.
 */
package com.calrero.biblereader

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.widget.PopupWindow
import androidx.core.content.ContextCompat

internal class ChapterMenuClickListener(
    private val activity: MainActivity,
    private val bookId: Int,
    private val bookDialog: PopupWindow,
    private val dialog: PopupWindow,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.changeBookAndChapter(bookId, position)
        // Below API 23 the book popup is given a transparent background before it is dismissed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            bookDialog.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity.getApplicationContext(), android.R.color.transparent)))
        }
        bookDialog.dismiss()
        dialog.dismiss()
    }
}
