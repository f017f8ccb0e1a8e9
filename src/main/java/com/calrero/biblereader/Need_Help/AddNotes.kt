package com.calrero.biblereader.Need_Help

import com.calrero.biblereader.R

/**
 * Help topic: how to add a note to a verse.
 */
class AddNotes : HelpScreen(R.layout.help_add_notes)
