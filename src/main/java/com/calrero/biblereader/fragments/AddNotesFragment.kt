/*
 * Shows a bottom sheet where the user writes a title and body for a note on one verse, then saves
 * it. A caller sets the verse details with assignValues, creates the sheet with newInstance and
 * shows it. On save, the code checks both fields, stamps the time and passes a JSONObject to
 * DatabaseOperations.noteDbOperation, with the fragment as its AddListener. onAddSuccess posts a
 * NoteEvent flagged true on the EventBus from the main thread. The companion fields are shared by
 * every instance and keep their values until assignValues runs again.
 */
package com.calrero.biblereader.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.calrero.biblereader.AddListener
import com.calrero.biblereader.DatabaseOperations
import com.calrero.biblereader.NoteEvent
import com.calrero.biblereader.R
import com.calrero.biblereader.Utilities.UIFunctions
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

class AddNotesFragment : BottomSheetDialogFragment(), AddListener {
    lateinit var recyclerView: RecyclerView

    override fun onAddSuccess() {
        // The main-looper Handler moves the EventBus post onto the UI thread, whatever thread
        // calls onAddSuccess. positionOnRecycler is read when the runnable runs, not when it is
        // posted.
        Handler(Looper.getMainLooper()).post {
            try {
                EventBus.getDefault()
                    .post(NoteEvent(true, positionOnRecycler))
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.add_notes, container, false)
        UIFunctions.changePopupColors(this, context, view)
        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        // When the sheet appears, the background dim is set to 0.3 and the Material container
        // design_bottom_sheet is looked up. The !! throws if that view is absent, and the attached
        // callbacks do nothing.
        dialog?.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            bottomSheetDialog.window?.setDimAmount(0.3f)
            val bottomSheetInternal =
                bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            BottomSheetBehavior.from(bottomSheetInternal)
                .setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {}
                    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                })
        }
        val notes = view.findViewById<EditText>(R.id.notes)
        val notesTitle = view.findViewById<EditText>(R.id.note_title)
        val save = view.findViewById<ImageView>(R.id.save)
        save.setOnClickListener {
            // A field passes the check if it holds any text, and whitespace counts. If both fields
            // are empty, only the title gets an error, because the else branch is reached only
            // when the title is filled.
            if (notesTitle.text.toString() != "" && notes.text.toString() != "") {
                // hh is a 12-hour hour with no AM/PM marker, so 14:05:09 is stamped as 02:05:09.
                val df = SimpleDateFormat("MM-dd-yyyy hh:mm:ss")
                addNotes(notesTitle.text.toString(), notes.text.toString(), df.format(Date()))
            } else {
                if (notesTitle.text.toString() == ""){
                    notesTitle.error = "Title required"
                }else{
                    notes.error  = "Description required"
                }

            }
        }
        val cancel = view.findViewById<ImageView>(R.id.cancel)
        cancel.setOnClickListener {
            dialog?.dismiss()
        }
        return view
    }


    /**
     * Verse fields come from the companion, and positionOnRecycler is stored under verse_id. The
     * toast and dismiss run as soon as noteDbOperation returns, without waiting for onAddSuccess.
     * Any exception, including context!! on a detached fragment, shows the retry toast and leaves
     * the sheet open.
     */
    private fun addNotes(title: String, description: String, date: String) {
        try {
            var JObj = JSONObject()
            JObj.put("bible_name", bibleName)
            JObj.put("book_no", bookNo)
            JObj.put("chapter_no", chapterNo)
            JObj.put("verse_name", verseName)
            JObj.put("verse_id", positionOnRecycler)
            JObj.put("title", title)
            JObj.put("notes", description)
            JObj.put("date", date)
            DatabaseOperations.getInstance(context!!)
            DatabaseOperations.noteDbOperation(JObj, this)
            Toast.makeText(context, "Note saved successfully", Toast.LENGTH_SHORT).show()
            dismiss()
        } catch (e: Exception) {
            Toast.makeText(context, "Try again later", Toast.LENGTH_SHORT).show()
        }
    }
    companion object {
        fun newInstance(): AddNotesFragment {
            return AddNotesFragment().apply {
                // A non-cancelable sheet ignores back presses and outside taps, so only cancel or
                // a completed save closes it.
                isCancelable = false
            }
        }
        /**
         * These static verse details are read by addNotes and onAddSuccess, so assignValues must
         * run before the sheet is shown.
         */
        var bookNo = 0
        var chapterNo = 0
        var verseName = ""
        var bibleName =""
        var positionOnRecycler = 0
        fun assignValues(
            bibleName: String,
            bookNo: Int,
            chapterNo: Int,
            verseName: String,
            position: Int
        ) {
            this.bibleName = bibleName
            this.bookNo = bookNo
            this.chapterNo = chapterNo
            this.verseName = verseName
            positionOnRecycler = position

        }

    }
}
