package com.calrero.biblereader

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.HashMap

import org.json.JSONObject

class NoteHeaderAdapter(
    private var noteData: HashMap<String,JSONObject>,
    private val context: Context
) : RecyclerView.Adapter<NoteHeaderAdapter.ViewHolder>() {

    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder)
     */
    class ViewHolder(val noteView: RelativeLayout) : RecyclerView.ViewHolder(noteView)

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // Create a new view, which defines the UI of the list item
        val verseView = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.notes_header, viewGroup, false) as RelativeLayout
        changeColor(viewGroup, verseView)
        return ViewHolder(verseView)
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
    }
    private fun changeColor(viewGroup: ViewGroup, verseView: RelativeLayout) {
        val hsp = viewGroup.context.getSharedPreferences("ModeDetails", Context.MODE_PRIVATE)
        val darkMode = hsp.getString("NightModeEnable",null)
        verseView.setBackgroundColor(Color.WHITE)
        verseView.findViewById<TextView>(R.id.section_label).setTextColor(viewGroup.context.resources.getColor(R.color.font_color))

        // Only "Yes" selects dark colors; null or any other value keeps the white background.
        if (darkMode != null && darkMode == "Yes"){
            verseView.setBackgroundColor(viewGroup.context.resources.getColor(R.color.verse_BG_Dark))
            verseView.findViewById<TextView>(R.id.section_label).setTextColor(viewGroup.context.resources.getColor(R.color.font_color_Dark))
        }
    }
    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        Log.d("notedata",noteData.toString())

        // Position maps into HashMap iteration order, which is neither sorted nor insertion order;
        // the key list is rebuilt on every bind and lines up only while the map is unchanged.
        val key = noteData.keys.toList()[position]
        val displayObject = noteData.getValue(key)

        displayObject?.let {
            val headerLabel = viewHolder.noteView.findViewById<TextView>(R.id.section_label)
            headerLabel?.text = it.getString("verse_name")
            // Every bind builds a fresh layout manager and NoteAdapter for this header's nested
            // list of notes.
            val recyclerView = viewHolder.noteView.findViewById<RecyclerView>(R.id.item_recycler_view)
            recyclerView.layoutManager = LinearLayoutManager(context)

            // The header object must hold a "verse_name" string and a "datas" array; it is also
            // passed on so each note can read the bible, book and chapter keys.
            val data = it.getJSONArray("datas")
            recyclerView.adapter = NoteAdapter(data,it,context)
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        return noteData.size
    }
}
