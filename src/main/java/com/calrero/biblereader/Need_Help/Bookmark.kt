package com.calrero.biblereader.Need_Help

import com.calrero.biblereader.R

/**
 * Help topic: how to bookmark a verse and remove a bookmark.
 */
class Bookmark : HelpScreen(R.layout.help_bookmark)
