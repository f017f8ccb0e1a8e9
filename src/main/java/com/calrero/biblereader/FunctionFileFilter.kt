package com.calrero.biblereader

import java.io.File
import java.io.FileFilter

// Adapts a Kotlin function to FileFilter
internal class FunctionFileFilter(private val function: (File) -> Boolean) : FileFilter {
    /**
     * A null file throws instead of reaching function.
     */
    override fun accept(file: File?): Boolean {
        return function(file!!)
    }
}
