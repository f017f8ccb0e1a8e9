/*
 * Closes the given PopupWindow whenever the view it is set on is clicked.
 */
package com.calrero.biblereader

import android.view.View
import android.widget.PopupWindow

internal class DismissClickListener(
    private val dialog: PopupWindow
) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
