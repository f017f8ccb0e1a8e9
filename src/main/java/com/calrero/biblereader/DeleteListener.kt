/*
 * Callback that receives a delete result string and an optional item position.
 */
package com.calrero.biblereader

interface DeleteListener {
    fun onDeleteSuccess(result: String, position: Int?)
}
