package com.calrero.biblereader.modal

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id and verse_id are plain columns; only nvID is the generated key.
 */
@Entity(tableName = "note_verse_table")
class NoteVerseInfo(
    var id:Int?,
    var verse_name:String?,
    var datas: String?,
    var verse_id:Int?
) {
    //PrimaryKey.AutoGenerate will ensure that the Room will incrementally set the ID field with new values for each entity item
    @PrimaryKey(autoGenerate = true)
    var nvID:Long? = null
}
