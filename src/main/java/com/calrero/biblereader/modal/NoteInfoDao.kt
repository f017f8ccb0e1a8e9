/*
 * Room queries over note_table, where each NoteInfo row marks one verse by bible name, book,
 * chapter and verse; no note text is stored here.
 */
package com.calrero.biblereader.modal

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface NoteInfoDao {
    @Query("SELECT * FROM note_table")
    fun fetchNoteInfo(): List<NoteInfo>

    /**
     * Filters by bible, book and chapter only, so a chapter with several noted verses matches
     * several rows and only one nID comes back.
     */
    @Query("Select nID from note_table where bible_name = :bibleName and book_no = :bookNo and chapter_no = :chapter")
    fun getId(bibleName:String,bookNo:Int,chapter:Int): Int

    @Query("Delete from note_table  Where book_no=:bookNo  AND chapter_no=:chapterNo AND  verse_name=:verse and bible_name=:bibleName")
    fun removeNoteInfo(bibleName: String,bookNo: Int,chapterNo: Int,verse:String) : Int

    /**
     * Counts noted verses in one chapter of one book and bible.
     */
    @Query("SELECT COUNT(*) FROM note_table Where chapter_no=:chapter and book_no = :bookNo and bible_name = :bibleName")
    fun getCount(bibleName:String,bookNo: Int,chapter:Int): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNoteInfo(note: NoteInfo)

}
