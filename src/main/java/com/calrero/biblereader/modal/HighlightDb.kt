package com.calrero.biblereader.modal

import androidx.room.Database
import androidx.room.RoomDatabase

//specifying the classes that are associated with  database
@Database(entities = [Notes::class, Bookmark::class, Highlight::class,NoteInfo::class,NoteVerseInfo::class], version = 1)
abstract class HighlightDb : RoomDatabase() {
    //for  note table operation
    abstract fun noteDao(): NoteDao
    //for bookmark table operation
    abstract fun bookmarkDao(): BookmarkDao
    //for highlight table operation
    abstract fun highlightDao(): HighlightDao
    /**
     * Changing any listed entity requires raising version and adding a migration, otherwise Room
     * rejects the existing database on open.
     */
    abstract fun noteInfoDao(): NoteInfoDao
    abstract fun noteVerseInfoDao(): NoteVerseInfoDao
}
