/*
 * Callbacks for insert success, either by tag or with a JSONObject map.
 */
package com.calrero.biblereader

import java.util.HashMap

import org.json.JSONObject

interface InsertListener {
    fun onInsertSuccess(tag: String)
    fun onInsertNoteSuccess(noteDbInfo:HashMap<String,JSONObject>)
}
