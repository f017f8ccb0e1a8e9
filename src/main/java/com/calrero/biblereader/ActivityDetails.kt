/*
 * Holds the tag, verse, chapter and book numbers and bible name that BibleAdapter posts on the
 * EventBus.
 */
package com.calrero.biblereader

public class ActivityDetails(tag : String, verse_no : Int, chapter_no : Int, book_no :Int, bible_name : String){
    val tag = tag
    val verse_no = verse_no
    val chapter_no = chapter_no
    val book_no = book_no
    val bible_name = bible_name
}
