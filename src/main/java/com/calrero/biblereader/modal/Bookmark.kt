package com.calrero.biblereader.modal

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Rows are keyed by bID only, so the same verse can be bookmarked twice.
 */
@Entity(tableName = "bookmark_table")
class Bookmark(
    var bible_name: String?,
    var book_no: Int?,
    var chapter_no: Int?,
    var verse_name: String?,
    var remove: Boolean?

) {
    //PrimaryKey.AutoGenerate will ensure that the Room will incrementally set the ID field with new values for each entity item
    @PrimaryKey(autoGenerate = true)
    var bID: Long? = null
}
