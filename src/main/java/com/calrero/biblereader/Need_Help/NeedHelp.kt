package com.calrero.biblereader.Need_Help

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.calrero.biblereader.R
import com.calrero.biblereader.Utilities.UIFunctions

/**
 * The help menu opened from the drawer: each topic line opens its own help screen.
 */
class NeedHelp : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.help_need_help)
        assignToolbar()
        UIFunctions.changeColors(this, null)
        findViewById<TextView>(R.id.help_for_highlight).setOnClickListener {
            startActivity(Intent(this, Highlight::class.java))
        }
        findViewById<TextView>(R.id.help_for_bookmark).setOnClickListener {
            startActivity(Intent(this, Bookmark::class.java))
        }
        findViewById<TextView>(R.id.help_for_notes).setOnClickListener {
            startActivity(Intent(this, AddNotes::class.java))
        }
        findViewById<TextView>(R.id.help_for_view_note).setOnClickListener {
            startActivity(Intent(this, ViewNotes::class.java))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }

    private fun assignToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
    }
}
