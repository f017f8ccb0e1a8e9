/*
 * A callback receiving a map of JSON objects keyed by string, plus a tag.
 */
package com.calrero.biblereader

import java.util.HashMap

import org.json.JSONObject

interface SelectListener {
    fun onSuccess(map: HashMap<String, JSONObject>, tag: String)
}
