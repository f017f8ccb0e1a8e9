/*
 * Shows the notes saved for one verse group as rows with title, text and creation date, reading
 * each row from a "note" object inside the JSON array. Opening a note for editing starts with a
 * tap on its row. The tap builds a new object from the verse identifiers in details and passes it,
 * with the row's shown text and its note object, to EditNotesFragment. The editor is then shown on
 * the MainActivity fragment manager, and the notes sheet is closed.
 */
package com.calrero.biblereader.fragments

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrero.biblereader.MainActivity
import com.calrero.biblereader.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * details must hold "bible_name", "verse_name", "book_no" and "chapter_no", because the click
 * handler reads all four with throwing getters.
 */
class NoteAdapter(
    private var noteData: JSONArray,
    private val details: JSONObject,
    private val context: Context,
    val fragment: ViewNotesFragment
) : RecyclerView.Adapter<NoteAdapter.ViewHolder>() {

    // Provide a reference to the views for each data item
    class ViewHolder(val noteView: LinearLayout) : RecyclerView.ViewHolder(noteView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val notesView = LayoutInflater.from(parent.context)
            .inflate(R.layout.notes_view, parent, false) as LinearLayout
        return ViewHolder(notesView)

    }

    /**
     * Fonts and divider color are set again on every bind, so a reused holder looks the same
     * whatever row it showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val notes = noteData.getJSONObject(position).getJSONObject("note")
        if (notes != null) {
            val title = holder.noteView.findViewById<TextView>(R.id.title)
            val note = holder.noteView.findViewById<TextView>(R.id.notes)
            val time = holder.noteView.findViewById<TextView>(R.id.created_time)
            title?.setTypeface(Typeface.DEFAULT)
            note?.setTypeface(Typeface.DEFAULT, Typeface.ITALIC)
            holder.noteView.findViewById<View>(R.id.divider).setBackgroundColor(Color.LTGRAY)
            // The getString calls throw JSONException if "title", "notes" or "date" is missing
            // from the note.
            title?.text = notes.getString("title")
            note?.text = notes.getString("notes")
            time?.text = notes.getString("date")

            holder.noteView.setOnClickListener {
                // Only the four verse identifiers are copied, so the editor never gets this
                // group's "datas" array.
                val noteDetails = JSONObject()
                noteDetails.put("bible_name", details.getString("bible_name"))
                noteDetails.put("verse_name", details.getString("verse_name"))
                noteDetails.put("book_no", details.getInt("book_no"))
                noteDetails.put("chapter_no", details.getInt("chapter_no"))
                val editFragment = EditNotesFragment.newInstance()
                // The values go through the EditNotesFragment companion call, not through the
                // instance created above. The note is wrapped again under a "note" key, matching
                // the shape of each array element.
                EditNotesFragment.assignNoteDetails(
                    title.text.toString(),
                    note.text.toString(),
                    time.text.toString(),
                    JSONObject().put("note", noteData.getJSONObject(position).getJSONObject("note")),
                    noteDetails
                )
                // The context must be a MainActivity. Otherwise the cast yields null and the !!
                // throws.
                editFragment.show((context as? MainActivity)!!.supportFragmentManager, "Edit")
                // The notes sheet is dismissed only after the editor has been shown.
                fragment.dismiss()
            }

        }

    }

    override fun getItemCount() = noteData.length()
}
