/*
 * Shows one note read-only and lets the user switch to editing, save the edited note, or delete
 * it. Intent extras supply the note text, the stored record `oldData`, and verse identifiers
 * packed into `verseDetails`. Save and delete both pass these to `DatabaseOperations.editNotesDb`,
 * tagged "edit" or "delete". `prepareLayout` puts the screen into view mode, the edit button
 * reverses it, and `edit_mode` records which mode is active. `goHome` finishes with a result code
 * only outside edit mode; the up button sends 1 and the `onDeleteSuccess` callback sends 0.
 */
package com.calrero.biblereader

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.calrero.biblereader.Utilities.UIFunctions
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject

class OpenNoteActivity : AppCompatActivity(), DeleteListener {

    lateinit var edit_title: EditText
    lateinit var edit_note: EditText
    lateinit var edit_image: ImageView
    lateinit var save_image: ImageView
    lateinit var delete_image: ImageView
    var edit_mode: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_note)
        assignToolbar()
        UIFunctions.changeColors(this, null)
        var title = intent.getStringExtra("title")
        var note = intent.getStringExtra("note")
        // `oldData` is passed unchanged to `editNotesDb` on both save and delete.
        var oldData = JSONObject(intent.getStringExtra("oldData"))
        edit_title = findViewById(R.id.edit_title)
        edit_note = findViewById(R.id.edit_note)
        edit_title.setText(title)
        edit_note.setText(note)
        DatabaseOperations.getInstance(this)
        // A missing book or chapter extra is stored as 0.
        var verseDetails = JSONObject()
        verseDetails.put("bible_name", intent.getStringExtra("bible"))
        verseDetails.put("verse_name", intent.getStringExtra("verse"))
        verseDetails.put("book_no", intent.getIntExtra("book", 0))
        verseDetails.put("chapter_no", intent.getIntExtra("chapter", 0))

        edit_image = findViewById(R.id.edit)
        save_image = findViewById(R.id.save)
        delete_image = findViewById(R.id.delete)

        // This must follow the five `findViewById` assignments, because `prepareLayout` touches
        // every `lateinit` view and would throw if any were unset.
        prepareLayout()

        edit_image.setOnClickListener {
            save_image.visibility = View.VISIBLE
            edit_image.visibility = View.GONE
            delete_image.visibility = View.GONE
            edit_mode = true
            edit_title.isEnabled = true
            edit_note.isEnabled = true
            edit_title.setTextColor(Color.BLACK)
            edit_note.setTextColor(Color.BLACK)
            // Night mode replaces the black text with `font_color_Dark` only when the stored value
            // is exactly "Yes"; a missing or other value keeps black.
            var detailSP = getSharedPreferences("ModeDetails", AppCompatActivity.MODE_PRIVATE)
            var mode = detailSP.getString("NightModeEnable", null)
            if (mode != null) {
                if (mode == "Yes") {
                    findViewById<EditText>(R.id.edit_title).setTextColor(resources.getColor(R.color.font_color_Dark))
                    findViewById<EditText>(R.id.edit_note).setTextColor(resources.getColor(R.color.font_color_Dark))
                }
            }
        }

        save_image.setOnClickListener {
            // A field holding only spaces passes this check, since it is not trimmed.
            if (edit_title.text.toString() != "" && edit_note.text.toString() != "") {
                // Clearing `edit_mode` makes a later up press finish the screen instead of
                // returning to view mode, even though the fields stay enabled.
                edit_mode = false
                // "hh" gives a 12-hour hour with no AM/PM marker in the saved date.
                val current = SimpleDateFormat("MM-dd-yyyy hh:mm:ss")
                var newData = JSONObject()
                newData.put("title", edit_title.text.toString())
                newData.put("notes", edit_note.text.toString())
                newData.put("date", current.format(Date()))
                var noteJson = JSONObject()
                // The saved shape is {"note": {"title", "notes", "date"}}.
                noteJson.put("note", newData)
                Toast.makeText(this, "Saving Note....", Toast.LENGTH_LONG).show()
                DatabaseOperations.editNotesDb(verseDetails, noteJson, oldData, this, "edit")
            }
            else {
                Toast.makeText(this, "Edited failed.Some field is Empty !!!", Toast.LENGTH_LONG).show()
                // An emptied field gets the text the screen was opened with; the other keeps its
                // edit.
                if (edit_title.text.toString() == "") edit_title.setText(title)
                if (edit_note.text.toString() == "") edit_note.setText(note)
            }
        }

        delete_image.setOnClickListener {
            Toast.makeText(this, "Deleting Note....", Toast.LENGTH_LONG).show()
            // An empty note object goes with "delete"; the screen closes only when
            // `onDeleteSuccess` is called.
            DatabaseOperations.editNotesDb(verseDetails, JSONObject(), oldData, this, "delete")
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home)
            goHome(1)
        // The superclass is still called after `goHome`, whether or not it finished the activity.
        return super.onOptionsItemSelected(item)
    }

    override fun onDeleteSuccess(result: String, position: Int?) {
        // `goHome` is run on the UI thread whatever thread calls this; `result` and `position` are
        // ignored.
        runOnUiThread {
            goHome(0)
        }
    }

    private fun assignToolbar() {
        var toolbar: Toolbar = findViewById(R.id.toolbar)
        var verse = toolbar.findViewById<TextView>(R.id.verse)
        // The toolbar shows the same "verse" extra that is stored in `verseDetails`.
        verse.setText(intent.getStringExtra("verse"))
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
    }

    private fun goHome(result: Int) {
        // While editing, a request to leave only drops back to view mode, keeping any unsaved text
        // on screen.
        if (!edit_mode) {
            setResult(result)
            finish()
        }
        else
            prepareLayout()
    }

    private fun prepareLayout() {
        // Text in the fields is left as is; only enabling, colour, button visibility and
        // `edit_mode` change.
        edit_title.isEnabled = false
        edit_note.isEnabled = false
        edit_title.setTextColor(Color.LTGRAY)
        edit_note.setTextColor(Color.LTGRAY)
        save_image.visibility = View.GONE
        edit_image.visibility = View.VISIBLE
        delete_image.visibility = View.VISIBLE
        edit_mode = false
    }
}
