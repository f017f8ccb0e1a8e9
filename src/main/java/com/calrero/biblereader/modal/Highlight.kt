package com.calrero.biblereader.modal

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Rows are keyed by hID only, so one verse can hold several highlights.
 */
@Entity(tableName = "highlight_table")
class Highlight(
    var bible_name:String?,
    var book_no: Int?,
    var chapter_no: Int?,
    var verse_name: String?,
    var datas: String?
) {
    //PrimaryKey.AutoGenerate will ensure that the Room will incrementally set the ID field with new values for each entity item
    @PrimaryKey(autoGenerate = true)
    var hID:Long? = null
}
