package com.calrero.biblereader.modal

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface NoteVerseInfoDao {
    //retrieve function with the specified query and return all the items in the noteVerseTable
    @Query("SELECT * FROM note_verse_table")
    fun fetchNoteInfo(): List<NoteVerseInfo>
    //marks the function for the Insert operation
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNoteVerseInfo(note: NoteVerseInfo)
    //retrieve function with the specified query and return all the items in the noteVerseTable by id
    @Query("SELECT * FROM note_verse_table Where id=:id")
    fun filterNoteByID(id: Int): List<NoteVerseInfo>
    //retrieve function with the specified query and return all the items in the noteVerseTable by id and verse
    @Query("SELECT * FROM note_verse_table Where id=:id AND verse_name=:verse")
    fun filterNoteByVerse(id: Int,verse:String): List<NoteVerseInfo>
    //retrieve function with the specified query and return all the items in the search by passing id and verse
    @Query("SELECT * FROM note_verse_table Where id=:id AND verse_name=:verse ORDER BY nvID DESC LIMIT 1")
    fun filterNoteByVerseInSearch(id: Int,verse:String): NoteVerseInfo?

    /**
     * When several notes exist for the verse, only one verse_id is returned.
     */
    @Query("Select verse_id from note_verse_table where id = :id and verse_name = :verse")
    fun fetchVerseId(id:Int,verse:String) : Int

    /**
     * Matches on the exact old text, so identical notes on one verse all change; returns the
     * count.
     */
    @Query("Update note_verse_table set datas = :data where id = :id and verse_name = :verse and datas = :oldData")
    fun updateNote(data:String,oldData : String,id: Int,verse:String) : Int

    /**
     * Deletes by exact old text; identical notes on that verse are all removed, and the count
     * returned.
     */
    @Query("Delete from note_verse_table where id = :id and verse_name = :verse and datas = :oldData")
    fun deleteNote(oldData : String,id: Int,verse:String) : Int
}
