/*
 * Stores and reads per-verse highlights, bookmarks and notes in three Room database files
 * (highlightDb.db, bookmarkDb.db and noteDb.db), all built from the HighlightDb class. Each public
 * method builds a fresh database handle on the calling thread. It then does its DAO work on a new
 * background Thread and closes the handle in a finally block, so results reach callers only
 * through the listener interfaces, on that worker thread. getInstance must be called first because
 * it stores the Context that every builder uses.
 */
package com.calrero.biblereader

import android.content.Context
import android.util.Log
import androidx.room.Room
import com.calrero.biblereader.modal.Bookmark
import com.calrero.biblereader.modal.Highlight
import com.calrero.biblereader.modal.HighlightDb
import com.calrero.biblereader.modal.NoteInfo
import com.calrero.biblereader.modal.NoteVerseInfo
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no instance state; all work lives in the companion object, and the instance that
 * getInstance returns is only a handle to it.
 */
class DatabaseOperations {
    companion object {
        /**
         * Created on the first getInstance call and returned by every later call.
         */
        private var singleInstance: DatabaseOperations? = null

        /**
         * Used by every database builder in this object and overwritten on each getInstance call,
         * so the most recent caller's Context is used; reading it before any getInstance call
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var context: Context

        /**
         * Replaces the stored Context even when the instance already exists, then returns the
         * single instance.
         */
        fun getInstance(context: Context): DatabaseOperations {
            DatabaseOperations.context = context
            if (singleInstance == null) {
                singleInstance = DatabaseOperations()
            }
            return singleInstance!!
        }

        /**
         * Collects the chapter's highlight rows into a map keyed by verse name and reports it with
         * the tag "highlights". Each value carries the row's bible, book, chapter and verse, plus
         * its parsed ranges under "dataValues". A row whose stored JSON cannot be parsed ends the
         * loop through the outer catch, so in that case the listener is not called at all.
         */
        fun filterHighlightsByChapter(
            mCurrentBible: String,
            mCurrentBook: Int,
            mCurrentChapter: Int,
            listener: SelectListener
        ) {
            // Filled on the worker thread and handed to the listener only after every row has been
            // handled.
            val hashmap = HashMap<String, JSONObject>()
            // fallbackToDestructiveMigration means a schema version mismatch drops and recreates
            // the tables, losing the stored rows.
            val highLightDb =
                Room.databaseBuilder(context, HighlightDb::class.java, "highlightDb.db")
                    .fallbackToDestructiveMigration().build()
            // Each call starts its own thread, so two calls in quick succession can run at the
            // same time against separate handles to the same file.
            Thread {
                try {
                    val highlights =
                        highLightDb.highlightDao()
                            .filterHighlights(mCurrentBible, mCurrentBook, mCurrentChapter)
                    highlights.forEach {
                        // The stored string must be an object with a "datas" array; a missing key
                        // or bad JSON throws JSONException and stops the whole pass.
                        val ranges = JSONObject(it.datas).getJSONArray("datas")
                        // Rows without any highlight ranges are cleaned up instead of reported
                        if (ranges.length() == 0) {
                            // Deleted by book, chapter and verse; the bible name is not part of
                            // this key.
                            highLightDb.highlightDao()
                                .removeHighlight(
                                    it.book_no!!, it.chapter_no!!,
                                    it.verse_name!!
                                )
                        } else {
                            val obj = JSONObject()
                            obj.put("bible_name", it.bible_name)
                            obj.put("book_no", it.book_no)
                            obj.put("chapter_no", it.chapter_no)
                            obj.put("verse_name", it.verse_name)
                            obj.put("dataValues", JSONObject(it.datas))
                            // A later row with the same verse name replaces the earlier entry in
                            // the map.
                            hashmap[it.verse_name!!] = obj
                        }
                    }
                    // Runs on the worker thread, so a listener that touches views has to move to
                    // the main thread itself.
                    listener.onSuccess(hashmap, "highlights")
                } catch (ex: Exception) {
                    // Any failure ends here, including one thrown by the listener; the listener
                    // gets no failure callback.
                    if (highLightDb.isOpen) {
                        highLightDb.close()
                    }
                } finally {
                    // Runs after both success and failure, so the handle is closed when the thread
                    // finishes.
                    if (highLightDb.isOpen) {
                        highLightDb.close()
                    }
                }
            }.start()
        }

        /**
         * Same flow as the highlight read, against bookmarkDb.db, reporting with the tag
         * "bookmarks". A null remove column makes it.remove!! throw, which ends the pass through
         * the catch with no listener call.
         */
        fun filterBookmarkByChapter(
            mCurrentBible: String,
            mCurrentBook: Int,
            mCurrentChapter: Int,
            listener: SelectListener
        ) {
            val hashmap = HashMap<String, JSONObject>()
            val bookmarkDb =
                Room.databaseBuilder(context, HighlightDb::class.java, "bookmarkDb.db")
                    .fallbackToDestructiveMigration().build()
            Thread {
                try {
                    val bookmarks =
                        bookmarkDb.bookmarkDao()
                            .filterBookmarksByChapter(
                                mCurrentBible, mCurrentBook, mCurrentChapter
                            )
                    bookmarks.forEach {
                        // Bookmarks flagged for removal are deleted instead of reported
                        if (it.remove!!) {
                            // deleteBookmark takes verse, chapter and book in that order, while
                            // the filter and update calls in this object take book first.
                            bookmarkDb.bookmarkDao().deleteBookmark(
                                it.verse_name!!,
                                it.chapter_no!!, it.book_no!!
                            )
                        } else {
                            val obj = JSONObject()
                            obj.put("bible_name", it.bible_name)
                            obj.put("book_no", it.book_no)
                            obj.put("chapter_no", it.chapter_no)
                            obj.put("verse_name", it.verse_name)
                            // Always false here, since rows with remove set to true were deleted
                            // above.
                            obj.put("remove", it.remove!!)
                            hashmap[it.verse_name!!] = obj
                        }
                    }
                    listener.onSuccess(hashmap, "bookmarks")
                } catch (ex: Exception) {
                    if (bookmarkDb.isOpen) {
                        bookmarkDb.close()
                    }
                } finally {
                    if (bookmarkDb.isOpen) {
                        bookmarkDb.close()
                    }
                }
            }.start()
        }

        /**
         * Looks up the chapter's note row, then every verse note under its id, and reports one
         * entry per verse with the tag "notes". getCount guards getId, so a chapter without notes
         * reports an empty map.
         */
        fun filterNotesByChapter(
            mCurrentBible: String,
            mCurrentBook: Int,
            mCurrentChapter: Int,
            listener: SelectListener
        ) {
            val hashmap = HashMap<String, JSONObject>()
            val noteDb =
                Room.databaseBuilder(context, HighlightDb::class.java, "noteDb.db")
                    .fallbackToDestructiveMigration().build()
            // The worker closes the database once its reads are done
            Thread {
                try {
                    val noteCount = noteDb.noteInfoDao()
                        .getCount(mCurrentBible, mCurrentBook, mCurrentChapter)
                    if (noteCount > 0) {
                        val id = noteDb.noteInfoDao()
                            .getId(mCurrentBible, mCurrentBook, mCurrentChapter)
                        val noteVerseInfo = noteDb.noteVerseInfoDao().filterNoteByID(id)
                        noteVerseInfo.forEach {
                            try {
                                val obj = JSONObject()
                                obj.put("bible_name", mCurrentBible)
                                obj.put("book_no", mCurrentBook)
                                obj.put("chapter_no", mCurrentChapter)
                                obj.put("verse_name", it.verse_name)
                                // Only one note object is kept per verse; a later note for the
                                // same verse overwrites the map entry, unlike fetchNotesDb, which
                                // collects them all.
                                obj.put("datas", JSONObject(it.datas))
                                obj.put("mark_note", true)
                                hashmap[it.verse_name!!] = obj
                            } catch (ex: Exception) {
                                // Notes that cannot be parsed are skipped
                            }
                        }
                    }
                    listener.onSuccess(hashmap, "notes")
                } catch (ex: Exception) {
                    if (noteDb.isOpen) {
                        noteDb.close()
                    }
                } finally {
                    if (noteDb.isOpen) {
                        noteDb.close()
                    }
                }
            }.start()
        }

        /**
         * Wraps one range from the caller's keys starting_pos, ending_pos and highlight_color into
         * the per-verse layout {"datas":[{...}]}, then hands it to insertHighlights. For example,
         * starting_pos 3 and ending_pos 9 become
         * {"datas":[{"starting_position":3,"ending_position":9,"highlight_color":...}]}. A missing
         * key throws JSONException on the calling thread before any database work starts.
         */
        @Throws(JSONException::class)
        fun highlightDbOperation(bibleDetails: JSONObject, listener: InsertListener) {
            val bibleName = bibleDetails.getString("bible_name")
            val bookNo = bibleDetails.getInt("book_no")
            val chapterNo = bibleDetails.getInt("chapter_no")
            val verseName = bibleDetails.getString("verse_name")
            val obj = JSONObject()
            val jsonArray = JSONArray()
            obj.put("starting_position", bibleDetails.getInt("starting_pos"))
            obj.put("ending_position", bibleDetails.getInt("ending_pos"))
            obj.put("highlight_color", bibleDetails.getString("highlight_color"))
            jsonArray.put(obj)
            val dataObjValue = JSONObject()
            dataObjValue.put("datas", jsonArray)
            insertHighlights(bibleName, bookNo, chapterNo, verseName, dataObjValue, listener)
        }

        /**
         * Appends the new range to the verse's existing row, or inserts a new row when the verse
         * has none. dataObj must hold the range at index 0 of its "datas" array, as
         * highlightDbOperation builds it.
         */
        private fun insertHighlights(
            bible_name: String,
            book_no: Int,
            chapter_no: Int,
            verse_name: String,
            dataObj: JSONObject,
            listener: InsertListener
        ) {
            val insertDb =
                Room.databaseBuilder(context, HighlightDb::class.java, "highlightDb.db")
                    .fallbackToDestructiveMigration().build()
            Thread {
                val obj = JSONObject()
                try {
                    // Counts by verse name alone; the check below also needs the row for this book
                    // and chapter, so a count that comes only from other chapters leads to an
                    // insert.
                    val verseCount = insertDb.highlightDao().getVerseCount(verse_name)
                    // The verse's own row; a verse of that name in another book or chapter has its
                    // own
                    val existing = insertDb.highlightDao()
                        .filterHighlightByVerse(book_no, chapter_no, verse_name)
                    // Both conditions hold only when this verse's own row exists; otherwise a new
                    // row is inserted.
                    if (verseCount > 0 && existing != null) {
                        try {
                            // Append the new range to the verse's existing highlight ranges
                            val jsonObject = JSONObject(existing.datas)
                            val jsonArray = jsonObject.getJSONArray("datas")
                            // Example: stored ranges [3..9] plus the new range 12..15 become
                            // [3..9, 12..15]; overlapping ranges are kept side by side, not
                            // merged.
                            jsonArray.put(jsonArray.length(), dataObj.getJSONArray("datas").getJSONObject(0))
                            // The rebuilt wrapper holds only "datas", so any other keys in the
                            // stored object are not written back.
                            obj.put("datas", jsonArray)
                            // A row that can't be read is left as it is
                            insertDb.highlightDao()
                                .updateHighlight(obj.toString(), book_no, chapter_no, verse_name)
                        } catch (e: Exception) {
                            // A parse or update failure is printed, and the success callback below
                            // still runs.
                            e.printStackTrace()
                        }
                    } else {
                        val highlightObj =
                            Highlight(bible_name, book_no, chapter_no, verse_name, dataObj.toString())
                        insertDb.highlightDao().insertHighlight(highlightObj)
                    }
                    listener.onInsertSuccess("highlight")
                } catch (ex: Exception) {
                    if (insertDb.isOpen) {
                        insertDb.close()
                    }
                } finally {
                    if (insertDb.isOpen) {
                        insertDb.close()
                    }
                }
            }.start()
        }

        /**
         * Reads the verse key and the remove flag on the calling thread, then updates or inserts
         * the bookmark on a worker. Storing remove as true marks the bookmark, so the next
         * filterBookmarkByChapter call deletes it instead of reporting it.
         */
        @Throws(JSONException::class)
        fun bookmarkDbOperation(bibleDetails: JSONObject, listener: InsertListener) {
            val bibleName = bibleDetails.getString("bible_name")
            val bookNo = bibleDetails.getInt("book_no")
            val chapterNo = bibleDetails.getInt("chapter_no")
            val verseName = bibleDetails.getString("verse_name")
            val remove = bibleDetails.getBoolean("remove")
            val insertDb =
                Room.databaseBuilder(context, HighlightDb::class.java, "bookmarkDb.db")
                    .fallbackToDestructiveMigration().build()
            Thread {
                try {
                    val verseCount = insertDb.bookmarkDao().getVerseCount(verseName)
                    // Only the verse's own row is updated; a verse of that name in another book or
                    // chapter has its own
                    if (verseCount > 0 && insertDb.bookmarkDao()
                            .filterBookmarkByVerse(bookNo, chapterNo, verseName) != null) {
                        // Only the remove flag is passed; the bible name is not, so the one stored
                        // when the row was first inserted stays.
                        insertDb.bookmarkDao().updateBookmark(remove, bookNo, chapterNo, verseName)
                    } else {
                        val bookmark =
                            Bookmark(bibleName, bookNo, chapterNo, verseName, remove)
                        insertDb.bookmarkDao().insertBookmark(bookmark)
                    }
                    listener.onInsertSuccess("bookmark")
                } catch (ex: Exception) {
                    if (insertDb.isOpen) {
                        insertDb.close()
                    }
                } finally {
                    if (insertDb.isOpen) {
                        insertDb.close()
                    }
                }
            }.start()
        }

        /**
         * Finds the highlight range that contains characterOffset and reports it to the listener,
         * together with the verse's remaining ranges as a JSON string, without writing anything;
         * removeHighlightFromDb then saves that string. Containment is strict at both ends: for a
         * range 3..9, offsets 4 through 8 match, while 3 and 9 do not.
         */
        @Throws(JSONException::class)
        fun filterHighlightsByVerse(obj: JSONObject, listener: RemoveListener) {
            val highlightsArray = JSONArray()
            // Number of stored ranges that contain the offset.
            var count = 0
            val bookNo = obj.getInt("book_no")
            val chapterNo = obj.getInt("chapter_no")
            val verseName = obj.getString("verse_name")
            val characterOffset = obj.getInt("characterOffset")
            // Hold the bounds of the last matching range; when several ranges contain the offset,
            // only the last one's bounds are reported, though all of them are left out of the
            // remaining list.
            var oriStarting = 0
            var oriEnding = 0
            val highlightDb =
                Room.databaseBuilder(context, HighlightDb::class.java, "highlightDb.db")
                    .fallbackToDestructiveMigration().build()
            Thread {
                try {
                    val verseCount = highlightDb.highlightDao().getVerseCount(verseName)
                    // When no row of that verse name exists, nothing is reported to the listener.
                    if (verseCount > 0) {
                        val existing = highlightDb.highlightDao()
                            .filterHighlightByVerse(bookNo, chapterNo, verseName)
                        try {
                            val jsonObject = JSONObject(existing?.datas)
                            val jsonArray = jsonObject.getJSONArray("datas")
                            if (jsonArray.length() == 0) {
                                // An empty stored array deletes the row and reports nothing.
                                highlightDb.highlightDao()
                                    .removeHighlight(bookNo, chapterNo, verseName)
                            } else {
                                // Keep every range that does not contain the touched character
                                for (i in 0 until jsonArray.length()) {
                                    if (jsonArray.getJSONObject(i).getInt("starting_position") < characterOffset && characterOffset < jsonArray.getJSONObject(
                                            i
                                        ).getInt("ending_position")
                                    ) {
                                        oriStarting =
                                            jsonArray.getJSONObject(i).getInt("starting_position")
                                        oriEnding =
                                            jsonArray.getJSONObject(i).getInt("ending_position")
                                        count++
                                    } else {
                                        highlightsArray.put(
                                            jsonArray.getJSONObject(i)
                                        )
                                    }
                                }
                                // When no range contains the offset, the listener is not called.
                                if (count > 0) {
                                    val mainObj = JSONObject()
                                    mainObj.put("datas", highlightsArray)
                                    // Example: ranges [3..9, 12..15] with offset 5 report 3, 9 and
                                    // {"datas":[{12..15}]}.
                                    listener.onRemoveSuccess(
                                        oriStarting,
                                        oriEnding,
                                        mainObj.toString(),
                                        "Success"
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } catch (ex: Exception) {
                    if (highlightDb.isOpen) {
                        highlightDb.close()
                    }
                } finally {
                    if (highlightDb.isOpen) {
                        highlightDb.close()
                    }
                }
            }.start()
        }

        /**
         * Saves the remaining-ranges string produced by filterHighlightsByVerse. An empty "datas"
         * array deletes the verse row; anything else replaces the stored data. sPos and ePos are
         * only passed through to onRemoveDbSuccess.
         */
        @Throws(JSONException::class)
        fun removeHighlightFromDb(
            obj: JSONObject,
            sPos: Int,
            ePos: Int,
            listener: RemoveListener
        ) {
            val updatedObj = obj.getString("updated_obj")
            val bookNo = obj.getInt("book_no")
            val chapterNo = obj.getInt("chapter_no")
            val verseName = obj.getString("verse_name")
            val highlightDb =
                Room.databaseBuilder(context, HighlightDb::class.java, "highlightDb.db")
                    .fallbackToDestructiveMigration().build()
            Thread {
                try {
                    // Parsed only to test for emptiness; the original string is what gets stored.
                    if (JSONObject(updatedObj).getJSONArray("datas").length() == 0) {
                        highlightDb.highlightDao()
                            .removeHighlight(bookNo, chapterNo, verseName)
                    } else {
                        highlightDb.highlightDao()
                            .updateHighlight(updatedObj, bookNo, chapterNo, verseName)
                    }
                    listener.onRemoveDbSuccess(sPos, ePos)
                } catch (ex: Exception) {
                    if (highlightDb.isOpen) {
                        highlightDb.close()
                    }
                } finally {
                    if (highlightDb.isOpen) {
                        highlightDb.close()
                    }
                }
            }.start()
        }

        /**
         * Wraps title, notes and date into {"note":{...}} and hands it to addNotesDb, together
         * with the verse key and verse_id. A missing key throws on the calling thread.
         */
        @Throws(JSONException::class)
        fun noteDbOperation(bibleDetails: JSONObject, listener: AddListener) {
            val bibleName = bibleDetails.getString("bible_name")
            val bookNo = bibleDetails.getInt("book_no")
            val chapterNo = bibleDetails.getInt("chapter_no")
            val verseName = bibleDetails.getString("verse_name")
            val verseId = bibleDetails.getInt("verse_id")
            val noteObj = JSONObject()
            val obj = JSONObject()
            noteObj.put("title", bibleDetails.getString("title"))
            noteObj.put("notes", bibleDetails.getString("notes"))
            noteObj.put("date", bibleDetails.getString("date"))
            obj.put("note", noteObj)
            addNotesDb(bibleName, bookNo, chapterNo, verseName, verseId, obj, listener)
        }

        /**
         * Makes sure the chapter has a noteInfo row, then inserts one note row under that row's
         * id. Notes are always added, never merged, so a verse can hold several.
         */
        private fun addNotesDb(
            bible_name: String,
            book_no: Int,
            chapter_no: Int,
            verse_name: String,
            verse_id: Int,
            noteObj: JSONObject,
            listener: AddListener
        ) {
            val insertNote =
                Room.databaseBuilder(context, HighlightDb::class.java, "noteDb.db")
                    .fallbackToDestructiveMigration().build()
            Thread {
                try {
                    try {
                        val noteCount =
                            insertNote.noteInfoDao().getCount(bible_name, book_no, chapter_no)
                        // The chapter row records the verse name of the note it was first created
                        // for.
                        if (noteCount <= 0) {
                            val noteInfo =
                                NoteInfo(bible_name, book_no, chapter_no, verse_name)
                            insertNote.noteInfoDao().insertNoteInfo(noteInfo)
                        }
                        // Read after the possible insert, so a newly created chapter row's id is
                        // used.
                        val id = insertNote.noteInfoDao().getId(bible_name, book_no, chapter_no)
                        val noteVerseInfo =
                            NoteVerseInfo(id, verse_name, noteObj.toString(), verse_id)
                        insertNote.noteVerseInfoDao().insertNoteVerseInfo(noteVerseInfo)
                        // Failures are only printed; this listener has no failure callback.
                        listener.onAddSuccess()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                } finally {
                    if (insertNote.isOpen) {
                        insertNote.close()
                    }
                }
            }.start()
        }

        /**
         * Reports every note of a chapter grouped by verse, each verse's "datas" array holding all
         * of its note objects in the order filterNoteByID returns them. The listener gets an empty
         * map when the chapter has no notes, but is not called when any step throws.
         */
        fun fetchNotesDb(
            bible_name: String,
            book_no: Int,
            chapter_no: Int,
            verseName: String,
            listener: InsertListener
        ) {
            val noteDb =
                Room.databaseBuilder(context, HighlightDb::class.java, "noteDb.db")
                    .fallbackToDestructiveMigration().build()
            Thread {
                try {
                    try {
                        val hashmap = HashMap<String, JSONObject>()
                        val noteCount =
                            noteDb.noteInfoDao().getCount(bible_name, book_no, chapter_no)
                        if (noteCount > 0) {
                            val id = noteDb.noteInfoDao().getId(bible_name, book_no, chapter_no)
                            val noteVerseInfo = noteDb.noteVerseInfoDao().filterNoteByID(id)
                            noteVerseInfo.forEach {
                                val obj = JSONObject()
                                val jsonArray = JSONArray()
                                obj.put("bible_name", bible_name)
                                obj.put("book_no", book_no)
                                obj.put("chapter_no", chapter_no)
                                obj.put("verse_name", it.verse_name)
                                jsonArray.put(JSONObject(it.datas))
                                obj.put("datas", jsonArray)
                                obj.put("mark_note", true)
                                // Several notes on the same verse are collected in one entry
                                if (hashmap.contains(it.verse_name)) {
                                    val mainObj = hashmap[it.verse_name]
                                    // Adds to the array of the entry already in the map, and the
                                    // obj built above is dropped; for example, two notes on one
                                    // verse give a single entry whose "datas" has length 2.
                                    mainObj?.getJSONArray("datas")?.put(JSONObject(it.datas))
                                    hashmap[it.verse_name!!] = mainObj!!
                                } else {
                                    hashmap[it.verse_name!!] = obj
                                }
                            }
                            listener.onInsertNoteSuccess(hashmap)
                        } else {
                            listener.onInsertNoteSuccess(hashmap)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                } finally {
                    if (noteDb.isOpen) {
                        noteDb.close()
                    }
                }
            }.start()
        }

        /**
         * With option "edit", passes the new note text and the old note text to updateNote; any
         * other option deletes the note given as oldObj. In both cases the old note is passed to
         * the DAO as its serialized text, together with the chapter id and the verse name. The
         * edit branch reports the status "failed" with id 0; the delete branch reports "success"
         * or "deleted" with the verse id.
         */
        fun editNotesDb(
            bibleDetails: JSONObject, dataObj: JSONObject, oldObj: JSONObject,
            listener: DeleteListener, option: String
        ) {
            val bibleName = bibleDetails.getString("bible_name")
            val chapterNo = bibleDetails.getInt("chapter_no")
            val bookNo = bibleDetails.getInt("book_no")
            val verseName = bibleDetails.getString("verse_name")
            val removeNote =
                Room.databaseBuilder(context, HighlightDb::class.java, "noteDb.db")
                    .fallbackToDestructiveMigration().build()
            Thread {
                try {
                    try {
                        val countValue = removeNote.noteInfoDao()
                            .getCount(bibleName, bookNo, chapterNo)
                        // When the chapter has no note row, nothing is changed and the listener is
                        // not called.
                        if (countValue > 0) {
                            val noteId =
                                removeNote.noteInfoDao().getId(bibleName, bookNo, chapterNo)
                            if (option == "edit") {
                                Log.d("new", dataObj.toString())
                                Log.d("old", oldObj.toString())
                                removeNote.noteVerseInfoDao()
                                    .updateNote(
                                        dataObj.toString(),
                                        oldObj.toString(),
                                        noteId,
                                        verseName
                                    )
                                listener.onDeleteSuccess("failed", 0)
                            } else {
                                // Fetched before the delete, so the id can still be reported
                                // afterwards.
                                val verseId = removeNote.noteVerseInfoDao()
                                    .fetchVerseId(noteId, verseName)
                                removeNote.noteVerseInfoDao()
                                    .deleteNote(oldObj.toString(), noteId, verseName)
                                val verseData = removeNote.noteVerseInfoDao()
                                    .filterNoteByVerse(noteId, verseName)
                                // "success" tells that the verse has no notes left; the chapter
                                // row is removed only once the chapter has none.
                                if (verseData.isEmpty()) {
                                    // The verse name passed here is the one whose last note was
                                    // just deleted.
                                    if (removeNote.noteVerseInfoDao().filterNoteByID(noteId).isEmpty()) removeNote.noteInfoDao()
                                        .removeNoteInfo(bibleName, bookNo, chapterNo, verseName)
                                    listener.onDeleteSuccess("success", verseId)
                                } else listener.onDeleteSuccess("deleted", verseId)
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                } finally {
                    if (removeNote.isOpen) {
                        removeNote.close()
                    }
                }
            }.start()
        }
    }
}
