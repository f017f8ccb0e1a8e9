/*
 * Carries a boolean outcome together with a list position.
 */
package com.calrero.biblereader

class NoteEvent(val result: Boolean, val position: Int)
