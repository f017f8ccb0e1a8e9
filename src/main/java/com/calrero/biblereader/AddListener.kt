/*
 * Declares one no-argument callback, onAddSuccess, for implementers to receive.
 */
package com.calrero.biblereader

interface AddListener {
    fun onAddSuccess()
}
