package com.calrero.biblereader.Need_Help

import com.calrero.biblereader.R

/**
 * Help topic: how to open, edit and delete notes.
 */
class ViewNotes : HelpScreen(R.layout.help_view_notes)
