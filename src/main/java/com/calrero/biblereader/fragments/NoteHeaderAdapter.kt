/*
 * Lists the note groups as one header per map entry, labelled with the group's "verse_name". Each
 * header holds a nested vertical list that a NoteAdapter fills from the group's "datas" array.
 */
package com.calrero.biblereader.fragments

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calrero.biblereader.R
import org.json.JSONObject
import java.util.HashMap

class NoteHeaderAdapter(private var noteData: HashMap<String, JSONObject>, private val context: Context,val fragment:ViewNotesFragment) :
    RecyclerView.Adapter<NoteHeaderAdapter.ViewHolder>() {

    // Provide a reference to the views for each data item
    class ViewHolder(val noteView: RelativeLayout) : RecyclerView.ViewHolder(noteView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val notesView = LayoutInflater.from(parent.context)
            .inflate(R.layout.notes_header, parent, false) as RelativeLayout
        return ViewHolder(notesView)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position indexes the map's key list, which is rebuilt on every bind. Row order
        // therefore follows the HashMap's iteration order, not insertion or verse order.
        val notes = noteData.getValue(noteData.keys.toList()[position])

        if (notes != null) {
            holder.noteView.findViewById<TextView?>(R.id.section_label)?.text =
                notes.getString("verse_name")
            // Each header gets its own layout manager and adapter. The whole group object is
            // passed as details, so rows can read its verse identifiers.
            val layoutManager = LinearLayoutManager(context)
            val recyclerView = holder.noteView.findViewById<RecyclerView>(R.id.item_recycler_view)
            recyclerView.layoutManager = layoutManager
            val jsonArray = notes.getJSONArray("datas")
            recyclerView.adapter = NoteAdapter(jsonArray, notes, context,fragment)

        }

    }

    /**
     * One header per map key. An empty map shows no rows.
     */
    override fun getItemCount() = noteData.size
}
