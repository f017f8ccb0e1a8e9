/*
 * Shows a bottom sheet filled with an existing note, where the user can rewrite or delete it. The
 * caller stores the note text and two JSON objects through assignNoteDetails, then shows a sheet
 * made by newInstance. Save sends the new title, body and time, and delete sends an empty object.
 * Both go through DatabaseOperations.editNotesDb, which receives the fragment as its
 * DeleteListener and a mode string. When onDeleteSuccess gets "success", it posts a NoteEvent
 * flagged false with the given position, on the main thread. The companion fields are shared by
 * all instances and persist between showings.
 */
package com.calrero.biblereader.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import com.calrero.biblereader.DatabaseOperations
import com.calrero.biblereader.DeleteListener
import com.calrero.biblereader.NoteEvent
import com.calrero.biblereader.R
import com.calrero.biblereader.Utilities.UIFunctions
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

class EditNotesFragment() : BottomSheetDialogFragment(),DeleteListener {
    lateinit var recyclerView: RecyclerView
    companion object {
        fun newInstance(): EditNotesFragment {
            return EditNotesFragment().apply {
                // Back presses and outside taps do not close the sheet; only the cancel, save or
                // delete buttons do.
                isCancelable = false
            }
        }
        /**
         * The title and body fields are filled from these on creation, so assignNoteDetails must
         * run first, or the previous note's text appears.
         */
        var title =""
        var note =""
        var date =""
        /**
         * verseDetails and oldData are passed unchanged to editNotesDb for both edit and delete.
         * The fragment never reads their contents.
         */
        var verseDetails= JSONObject()
        var oldData = JSONObject()
        fun assignNoteDetails(
            title: String, note: String, date: String,
            oldData: JSONObject, verseDetails: JSONObject
        ) {
            this.title = title
            this.note = note
            this.date = date
            this.verseDetails = verseDetails
            this.oldData = oldData
        }

    }
    /**
     * Edit and delete both pass this fragment, so this one callback serves both, and any result
     * other than "success" posts nothing. A null position makes position!! throw inside the try,
     * where the error is only printed.
     */
    override fun onDeleteSuccess(result: String, position: Int?) {
        if (result=="success"){
            Handler(Looper.getMainLooper()).post {
                try {
                    EventBus.getDefault()
                        .post(NoteEvent(false,position!!))
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.edit_notes, container, false)
        UIFunctions.changePopupColors(this, context, view)
        // As in the add sheet, this dims the background to 0.3 and looks up the Material
        // container. The !! throws if that view is missing, and the callbacks do nothing.
        dialog?.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            bottomSheetDialog.window?.setDimAmount(0.3f)
            val bottomSheetInternal =
                bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            BottomSheetBehavior.from(bottomSheetInternal)
                .setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    }
                })
        }
        val notes = view.findViewById<EditText>(R.id.notes)
        val notesTitle = view.findViewById<EditText>(R.id.note_title)
        val save = view.findViewById<ImageView>(R.id.save)
        // The fields are filled before the listeners are set, so save sees the stored note unless
        // the user changes it.
        notesTitle.setText(title)
        notes.setText(note)

        // Runs once when the view is created, not on each click. context!! throws if the fragment
        // has no context at that point.
        DatabaseOperations.getInstance(context!!)

        save.setOnClickListener {
            try{
                // Both fields must be non-empty. If both are empty, only the title error is set,
                // since the else branch is reached only when the title has text.
                if (notesTitle.text.toString() != "" && notes.text.toString() != "") {
                    // hh is a 12-hour hour with no AM/PM marker, so 14:05:09 is stamped as
                    // 02:05:09.
                    val df = SimpleDateFormat("MM-dd-yyyy hh:mm:ss")
                    val newData = JSONObject()
                    newData.put("title", notesTitle.text.toString())
                    newData.put("notes", notes.text.toString())
                    newData.put("date", df.format(Date()))
                    // The new values sit one level down, giving
                    // {"note":{"title":…,"notes":…,"date":…}}, while verseDetails and oldData pass
                    // through as given.
                    val noteJson = JSONObject()
                    noteJson.put("note", newData)
                    Toast.makeText(context, "Note updated successfully", Toast.LENGTH_SHORT).show()
                    DatabaseOperations.editNotesDb(verseDetails, noteJson, oldData, this, "edit")
                    // Reached only if editNotesDb returns without throwing. Otherwise the catch
                    // shows the retry toast and the sheet stays open.
                    dismiss()
                } else {
                    if (notesTitle.text.toString() == ""){
                        notesTitle.error = "Title required"
                    }else{
                        notes.error  = "Description required"
                    }
                    // Restore the stored note into an emptied field; the other keeps its edit
                    if (notesTitle.text.toString() == "") notesTitle.setText(title)
                    if (notes.text.toString() == "") notes.setText(note)
                }
            }catch (e:Exception){
                Toast.makeText(context, "Try again later", Toast.LENGTH_SHORT).show()
            }

        }
        view.findViewById<ImageView>(R.id.delete).setOnClickListener {
            try{
                // Delete uses the same call as edit, with an empty JSONObject as new data and the
                // "delete" mode. The sheet closes only if the call does not throw.
                DatabaseOperations.editNotesDb(verseDetails, JSONObject(), oldData, this, "delete")
                Toast.makeText(context, "Note deleted successfully", Toast.LENGTH_SHORT).show()
                dismiss()

            }catch (e:Exception){
                Toast.makeText(context, "Try again later", Toast.LENGTH_SHORT).show()
            }

        }
        val cancel = view.findViewById<ImageView>(R.id.cancel)
        cancel.setOnClickListener {
            dialog?.dismiss()
        }
        return view
    }


}
