package com.calrero.biblereader.Need_Help

import com.calrero.biblereader.R

/**
 * Help topic: how to highlight a verse and remove a highlight.
 */
class Highlight : HelpScreen(R.layout.help_highlight)
