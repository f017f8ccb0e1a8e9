/*
 * Start and end positions plus a position index for removing a highlight.
 */
package com.calrero.biblereader

class RemoveHighlight(val sPos: Int, val ePos: Int, val position: Int)
