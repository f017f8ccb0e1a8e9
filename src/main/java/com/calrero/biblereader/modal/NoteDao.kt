package com.calrero.biblereader.modal

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

//NoteDao operations are annotated with their operation type
@Dao
interface NoteDao {
    //retrieve function with the specified query and return all the items in the noteList
    @Query("SELECT * FROM notes_table")
    fun notes(): List<Notes>
    //retrieve function with the specified query and return last items in the notesTable by bookNo,chapterNo,verse
    @Query("SELECT * FROM notes_table Where book_no=:bookNo AND chapter_no=:chapterNo AND verse_name=:verse ORDER BY nID DESC LIMIT 1")
    fun filterNoteByVerse(bookNo: Int,chapterNo: Int,verse:String): Notes?
    //marks the function for the Insert operation
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNote(note : Notes): Long
    //retrieve function with the specified query and return all the items in the noteTable by chapterNo
    @Query("SELECT * FROM notes_table Where book_no=:bookNo AND chapter_no=:chapterNo AND bible_name=:bible")
    fun filterNoteByChapter(bible: String,bookNo: Int,chapterNo: Int): List<Notes>
    //retrieve function with the specified query and return all the items in the noteTable by bookNo
    @Query("SELECT * FROM notes_table Where book_no=:bookNo AND bible_name=:bible")
    fun filterNoteByBook(bible: String,bookNo: Int): List<Notes>
    /**
     * Counts rows with this chapter number across all books and bibles.
     */
    @Query("SELECT COUNT(*) FROM notes_table Where chapter_no=:chapter")
    fun getCount(chapter:Int): Int
    /**
     * Counts by verse name alone, across all books, chapters and bibles.
     */
    @Query("SELECT COUNT(*) FROM notes_table Where verse_name=:verse")
    fun getVerseCount(verse:String): Int
    //marks the function for the Delete operation
    @Query("Delete from notes_table  Where book_no=:bookNo  AND chapter_no=:chapterNo AND  verse_name=:verse")
    fun removeNote(bookNo: Int,chapterNo: Int,verse:String) : Int
    /**
     * Rewrites datas on every row for that verse, whatever its bible_name, and returns the number
     * changed; 0 means no row matched.
     */
    @Query("Update notes_table set datas = :data Where book_no=:bookNo  AND chapter_no=:chapterNo AND verse_name=:verse")
    fun updateNote(data: String,bookNo: Int,chapterNo: Int,verse:String): Int
}
