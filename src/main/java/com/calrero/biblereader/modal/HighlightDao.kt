package com.calrero.biblereader.modal

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Several rows may exist per verse; the by-verse lookup returns the newest by hID.
 */
@Dao
interface HighlightDao {
    //retrieve function with the specified query and return all the items in the highlightTable
    @Query("SELECT * FROM highlight_table")
    fun highlights(): List<Highlight>
    //retrieve function with the specified query and return all the items in the highlightTable by bookNo
    @Query("SELECT * FROM highlight_table Where book_no=:bookNo AND bible_name=:bible")
    fun filterHighlightsByBook(bible: String,bookNo: Int): List<Highlight>
    //retrieve function with the specified query and return all the items in the highlightTable by bookNo and chapterNo
    @Query("SELECT * FROM highlight_table Where book_no=:bookNo AND chapter_no=:chapterNo AND bible_name=:bible")
    fun filterHighlights(bible: String,bookNo: Int,chapterNo: Int): List<Highlight>
    /**
     * Counts rows with this chapter number across all books and bibles.
     */
    @Query("SELECT COUNT(*) FROM highlight_table Where chapter_no=:chapter")
    fun getCount(chapter:Int): Int
    /**
     * Counts by verse name alone, across all books, chapters and bibles.
     */
    @Query("SELECT COUNT(*) FROM highlight_table Where verse_name=:verse")
    fun getVerseCount(verse:String): Int
    //marks the function for the Insert operation
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertHighlight(hightlight : Highlight): Long
    //marks the function for the Update operation
    @Query("Update highlight_table set datas = :data  Where book_no=:bookNo  AND chapter_no=:chapterNo AND  verse_name=:verse")
    fun updateHighlight(data: String,bookNo: Int,chapterNo: Int,verse:String): Int
    /**
     * Deletes every highlight on that verse whatever its bible_name and returns the number
     * removed; 0 means none matched.
     */
    @Query("Delete from highlight_table  Where book_no=:bookNo  AND chapter_no=:chapterNo AND  verse_name=:verse")
    fun removeHighlight(bookNo: Int,chapterNo: Int,verse:String) : Int
    //retrieve function with the specified query and return last items in the highlightTable by bookNo,chapterNo and verse
    @Query("SELECT * FROM highlight_table Where book_no=:bookNo  AND chapter_no=:chapterNo AND  verse_name=:verse ORDER BY hID DESC LIMIT 1")
    fun filterHighlightByVerse(bookNo: Int,chapterNo: Int,verse:String): Highlight?
}
