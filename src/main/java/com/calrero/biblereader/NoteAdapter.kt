/*
 * Fills a RecyclerView with note entries from a JSON array, one row per element, and opens
 * OpenNoteActivity when a row is tapped. Each row is inflated from notes_view and coloured once,
 * when it is created, from the ModeDetails shared preference. Binding then copies the element's
 * "note" object into the title, notes and date text views. The shared details object supplies the
 * bible, book, chapter and verse extras that every tap sends along with the note. The result
 * returns to the hosting MyNotesActivity under request code 11.
 */
package com.calrero.biblereader

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.json.JSONArray
import org.json.JSONObject

/**
 * Each element of noteData must wrap a "note" object with "title", "notes" and "date" strings, and
 * details must carry "bible_name" and "verse_name" strings and integer "book_no" and "chapter_no",
 * because org.json's getters throw when a key is absent.
 */
class NoteAdapter(
    private var noteData: JSONArray, private val details: JSONObject,
    private val context: Context
) : RecyclerView.Adapter<NoteAdapter.ViewHolder>() {

    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder)
     */
    class ViewHolder(val noteView: LinearLayout) : RecyclerView.ViewHolder(noteView)

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // Create a new view, which defines the UI of the list item
        val verseView = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.notes_view, viewGroup, false) as LinearLayout
        /**
         * Colour is applied here rather than when binding, so a row keeps the scheme read at its
         * creation even if the preference changes while the list is shown.
         */
        changeColor(viewGroup, verseView)
        return ViewHolder(verseView)
    }

    private fun changeColor(viewGroup: ViewGroup, verseView: LinearLayout) {
        val hsp = viewGroup.context.getSharedPreferences("ModeDetails", Context.MODE_PRIVATE)
        val darkMode = hsp.getString("NightModeEnable", null)
        // Light colours are set first, so any value other than exactly "Yes", including a missing
        // preference, leaves the row white with font_color text.
        verseView.setBackgroundColor(Color.WHITE)
        verseView.findViewById<TextView>(R.id.title).setTextColor(
            viewGroup.context.resources.getColor(
                R.color.font_color
            )
        )
        verseView.findViewById<TextView>(R.id.notes).setTextColor(
            viewGroup.context.resources.getColor(
                R.color.font_color
            )
        )
        if (darkMode != null && darkMode == "Yes") {
            verseView.setBackgroundColor(viewGroup.context.resources.getColor(R.color.verse_BG_Dark))
            verseView.findViewById<TextView>(R.id.title).setTextColor(
                viewGroup.context.resources.getColor(
                    R.color.font_color_Dark
                )
            )
            verseView.findViewById<TextView>(R.id.notes).setTextColor(
                viewGroup.context.resources.getColor(
                    R.color.font_color_Dark
                )
            )
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val displayObject = noteData.getJSONObject(position)
        val data = displayObject.getJSONObject("note")
        data?.let {
            val titleText = viewHolder.noteView.findViewById<TextView>(R.id.title)
            val noteText = viewHolder.noteView.findViewById<TextView>(R.id.notes)
            val dateText = viewHolder.noteView.findViewById<TextView>(R.id.created_time)
            titleText?.setTypeface(Typeface.DEFAULT)
            noteText?.setTypeface(Typeface.DEFAULT, Typeface.ITALIC)
            viewHolder.noteView.findViewById<View>(R.id.divider).setBackgroundColor(Color.LTGRAY)
            titleText?.text = data.getString("title")
            noteText?.text = data.getString("notes")
            dateText?.text = data.getString("date")

            // The context must be a MyNotesActivity, since the handler casts it to start the
            // activity for a result; title, note and date are read from the text views at tap
            // time.
            viewHolder.noteView.setOnClickListener {

                val detailIntent = Intent(context, OpenNoteActivity::class.java).apply {
                    putExtra("bible", details.getString("bible_name"))
                    putExtra("book", details.getInt("book_no"))
                    putExtra("chapter", details.getInt("chapter_no"))
                    putExtra("verse", details.getString("verse_name"))
                    putExtra("title", titleText.text.toString())
                    putExtra("note", noteText.text.toString())
                    putExtra("date", dateText.text.toString())
                    // oldData re-reads the stored note at this position and wraps it as {"note":
                    // ...}, so the receiver gets the stored object alongside the displayed copies.
                    putExtra(
                        "oldData",
                        JSONObject().put(
                            "note",
                            noteData.getJSONObject(position).getJSONObject("note")
                        ).toString()
                    )
                }
                (context as MyNotesActivity).startActivityForResult(detailIntent, 11)
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        return noteData.length()
    }
}
