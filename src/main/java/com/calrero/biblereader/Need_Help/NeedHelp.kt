/*
 * The four topic screens and this menu all extend HelpScreen. super.onCreate lays out the menu and
 * its toolbar before the listeners are attached. Each tap starts one topic screen on top of the
 * menu, and its back arrow returns here.
 */
package com.calrero.biblereader.Need_Help

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.calrero.biblereader.R

/**
 * The help menu opened from the drawer: each topic line opens its own help screen.
 */
class NeedHelp : HelpScreen(R.layout.help_need_help) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // findViewById works only because super.onCreate has already set the content view.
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
}
