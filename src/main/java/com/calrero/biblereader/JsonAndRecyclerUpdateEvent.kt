/*
 * Holds read-only values: selection range, position, verse, book, chapter, colour and bible name.
 */
package com.calrero.biblereader

class JsonAndRecyclerUpdateEvent (
    val selStart:Int,
    val selEnd:Int,
    val position:Int,
    val verseName:String,
    val bookNo:Int,
    val chapterNo:Int,
    val highlightColor:String,
    val bibleName:String
)
