/*
 * Callbacks reporting a removed highlight's range, with or without database details.
 */
package com.calrero.biblereader

interface RemoveListener {
    fun onRemoveSuccess(sPos: Int, ePos: Int, updatedObj: String, status: String)
    fun onRemoveDbSuccess(sPos: Int, ePos: Int)
}
