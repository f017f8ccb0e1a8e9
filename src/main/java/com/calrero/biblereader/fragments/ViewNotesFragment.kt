/*
 * Bottom sheet listing stored notes for one verse. The verse comes from companion fields that
 * assignValues must set before the sheet's view is created. onCreateView uses them to ask
 * DatabaseOperations for notes and passes itself as the InsertListener. The result arrives in
 * onInsertNoteSuccess as a map of note groups. That handler posts to the main thread and shows
 * either a NoteHeaderAdapter list or the "no notes" text. The fields are shared by every instance,
 * so each new sheet uses whatever values were assigned last.
 */
package com.calrero.biblereader.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.calrero.biblereader.DatabaseOperations
import com.calrero.biblereader.InsertListener
import com.calrero.biblereader.R
import com.calrero.biblereader.Utilities.UIFunctions
import org.json.JSONObject
import java.util.HashMap

class ViewNotesFragment : BottomSheetDialogFragment(), InsertListener {

    /**
     * Shared process-wide state, not saved with the fragment.
     */
    companion object {
        var bibleName: String = ""
        var bookNo = 0
        var chapterNo = 0
        var verseName = ""
        var positionOnRecycler = 0

        fun newInstance(): ViewNotesFragment {
            return ViewNotesFragment()
        }

        /**
         * Call before showing a new instance. onCreateView reads bibleName, bookNo, chapterNo and
         * verseName when it builds the query.
         */
        fun assignValues(bibleName: String, bookNo: Int, chapterNo: Int, verseName: String, position: Int) {
            Log.d("cilicked verse", verseName)
            this.bibleName = bibleName
            this.bookNo = bookNo
            this.chapterNo = chapterNo
            this.verseName = verseName
            this.positionOnRecycler = position
        }
    }

    /**
     * Both are assigned in onCreateView. The result handler runs in a task posted to the main
     * looper, after onCreateView has returned on that thread, so both are set by then.
     */
    lateinit var recyclerView: RecyclerView
    lateinit var alertText: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val contentView = inflater.inflate(R.layout.view_notes, container, false)
        val layoutManager = LinearLayoutManager(context)
        UIFunctions.changePopupColors(this, context, contentView)

        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels

        // On show, the background dim is lowered to 0.3 and a callback with no-op handlers is
        // attached to the material sheet container. The !! throws if that container is not found.
        dialog?.setOnShowListener { dialogInterface: DialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            bottomSheetDialog.window?.setDimAmount(0.3f)
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            BottomSheetBehavior.from(bottomSheet!!).apply {
                setBottomSheetCallback(
                    object : BottomSheetBehavior.BottomSheetCallback() {

                        override fun onSlide(bottomSheet: View, slideOffset: Float) {}

                        override fun onStateChanged(bottomSheet: View, @BottomSheetBehavior.State newState: Int) {}
                    })
            }
        }
        recyclerView = contentView.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = layoutManager
        // The instance is obtained with the non-null context before the static fetch runs. This
        // fragment receives the result as the listener.
        DatabaseOperations.getInstance(context!!)
        DatabaseOperations.fetchNotesDb(bibleName, bookNo, chapterNo, verseName, this@ViewNotesFragment)

        alertText = contentView.findViewById(R.id.no_notes)
        // The close icon dismisses the dialog directly.
        contentView.findViewById<ImageView>(R.id.cancel).setOnClickListener { dialog?.dismiss() }
        return contentView
    }

    /**
     * Required by InsertListener. This sheet ignores plain insert results.
     */
    override fun onInsertSuccess(tag: String) {
    }

    /**
     * Posting makes the view changes on the main thread, whatever thread delivers the result.
     */
    override fun onInsertNoteSuccess(noteDbInfo: HashMap<String, JSONObject>) {
        Handler(Looper.getMainLooper()).post {
            try {
                // Visibility is reset first, so a second result replaces the previous state
                // instead of mixing with it.
                alertText.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE

                // For example, a map with two entries shows two headers. An empty map hides the
                // list and shows the alert text.
                if (noteDbInfo.size > 0) {
                    recyclerView.adapter = NoteHeaderAdapter(noteDbInfo, context!!, this)
                    recyclerView.invalidate()
                } else {
                    alertText.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
