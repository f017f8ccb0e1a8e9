package com.calrero.biblereader.modal

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Verse queries match on book, chapter and verse name; only the chapter and book filters also
 * match bible_name.
 */
@Dao
interface BookmarkDao {
    //retrieve function with the specified query and return all the items in the bookmarkTable
    @Query("SELECT * FROM bookmark_table")
    fun bookmarks(): List<Bookmark>
    //marks the function for the Insert operation
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertBookmark(bookmark: Bookmark)
    //marks the function for the Delete operation
    @Query("DELETE FROM bookmark_table WHERE book_no=:book AND chapter_no=:chapter AND verse_name=:verse")
    fun deleteBookmark(verse:String,chapter:Int,book:Int)

    /**
     * Returns how many rows changed; 0 means no bookmark exists for that verse.
     */
    @Query("UPDATE bookmark_table SET remove = :remove WHERE book_no=:bookNo AND chapter_no=:chapterNo AND verse_name=:verse")
    fun updateBookmark(remove:Boolean ,bookNo:Int ,chapterNo:Int,verse:String)  : Int
    //retrieve function with the specified query and return all the items in the bookmarkTable and selected chapterNo
    @Query("SELECT * FROM bookmark_table  Where book_no=:bookNo AND chapter_no=:chapterNo AND bible_name=:bible")
    fun filterBookmarksByChapter(bible: String,bookNo: Int, chapterNo: Int): List<Bookmark>
    //retrieve function with the specified query and return all the items in the bookmarkTable and selected bookNo
    @Query("SELECT * FROM bookmark_table  Where book_no=:bookNo AND bible_name=:bible")
    fun filterBookmarksByBook(bible:String,bookNo: Int): List<Bookmark>
    //retrieve function with the specified query and return the item in the bookmarkTable for the selected bookNo,chapterNo,verseName
    @Query("SELECT * FROM bookmark_table  Where book_no=:bookNo AND chapter_no=:chapterNo AND verse_name=:verse")
    fun filterBookmarkByVerse(bookNo: Int,chapterNo: Int, verse:String): Bookmark?
    /**
     * Counts rows with this chapter number across all books and bibles.
     */
    @Query("SELECT COUNT(*) FROM bookmark_table Where chapter_no=:chapter")
    fun getCount(chapter:Int): Int
    /**
     * Counts by verse name alone, across all books, chapters and bibles.
     */
    @Query("SELECT COUNT(*) FROM bookmark_table Where verse_name=:verse")
    fun getVerseCount(verse:String): Int
}
