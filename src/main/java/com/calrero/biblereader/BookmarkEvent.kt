/*
 * Event holding the bookmark JSON posted from the verse popup.
 */
package com.calrero.biblereader

import org.json.JSONObject

class BookmarkEvent(val bibleDetails: JSONObject) {
}
