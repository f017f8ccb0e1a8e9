/*
 * Reloads the chapter named by MainActivity's current Bible, book and chapter fields and shows it
 * in the bible_viewer list. Those fields are read while run works, so they must already point at
 * the target chapter. Each verse object in the loaded array is changed in place, gaining book
 * details and any highlight, bookmark and note marks from the three databases.
 */
package com.calrero.biblereader

import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView
import com.calrero.biblereader.modal.HighlightDb
import java.io.File
import org.json.JSONObject

internal class LoadChapterRunnable(
    private val activity: MainActivity,
    private val highlightDb: HighlightDb,
    private val bookmarkDb: HighlightDb,
    private val noteDb: HighlightDb
) : Runnable {

    /**
     * Same loading and annotation as InitBibleRunnable. Only the RecyclerView assignment is
     * posted to the UI thread.
     */
    override fun run() {
        // If any step throws, the outer catch drops the error and no new adapter is built or
        // attached.
        try {
            activity.assignNumber()
            // For Bible B, book 3, chapter 12 this reads filesDir/B/3/12.json.
            val folderPath = activity.filesDir.absolutePath + "/" + activity.mCurrentBibleName + "/" + activity.mCurrentBook + "/"
            val filepath = folderPath + activity.mCurrentChapter + ".json"
            activity.currentJsonArray = activity.getJsonArrayFrom(File(filepath))
            activity.resetVerseForChapter(activity.mCurrentBook, activity.mCurrentChapter, activity.currentJsonArray!!.length())

            for (i in 0 until activity.currentJsonArray!!.length()) {
                val bookText = activity.findViewById<AppCompatSpinner>(R.id.book_spinner).selectedItem.toString() + "     " + activity.findViewById<AppCompatSpinner>(R.id.chapter_spinner).selectedItem.toString()

                val book_details = JSONObject()
                book_details.put("bible_name", activity.mCurrentBibleName)
                book_details.put("book_name", activity.headerTitle)
                book_details.put("book_no", activity.mCurrentBook)
                book_details.put("chapter_no", activity.mCurrentChapter)
                activity.currentJsonArray!!.getJSONObject(i).put("book_details", book_details)

                val hl_data = highlightDb.highlightDao().filterHighlights(activity.mCurrentBibleName, activity.mCurrentBook, activity.mCurrentChapter)
                for (j in hl_data) {
                    // A verse lacking verseInfo, or a record whose datas is not JSON with a datas
                    // array, skips only that record.
                    try {
                        val currentID = activity.currentJsonArray!!.getJSONObject(i).getString("verseInfo")
                        // A record applies to a verse when its verse_name equals the verse's
                        // verseInfo string; if several match, the last one's highlight array is
                        // kept.
                        if (j.verse_name.equals(currentID)) {
                            val highlights = JSONObject(j.datas).getJSONArray("datas")
                            activity.currentJsonArray!!.getJSONObject(i).put("highlight", highlights)
                        }
                    } catch (ignored: Exception) {
                    }
                }

                val bm_data = bookmarkDb.bookmarkDao().filterBookmarksByChapter(activity.mCurrentBibleName, activity.mCurrentBook, activity.mCurrentChapter)
                for (j in bm_data) {
                    try {
                        val currentID = activity.currentJsonArray!!.getJSONObject(i).getString("verseInfo")
                        if (j.verse_name.equals(currentID)) {
                            // The bookmark key holds the record's remove value as stored.
                            activity.currentJsonArray!!.getJSONObject(i).put("bookmark", j.remove)
                        }
                    } catch (ignored: Exception) {
                    }
                }

                val noteCount = noteDb.noteInfoDao().getCount(activity.mCurrentBibleName, activity.mCurrentBook, activity.mCurrentChapter)
                // Notes are looked up only when the chapter has a note entry, and only verses
                // listed under the single id that getId returns are marked.
                if (noteCount > 0) {
                    val noteId = noteDb.noteInfoDao().getId(activity.mCurrentBibleName, activity.mCurrentBook, activity.mCurrentChapter)
                    val data = noteDb.noteVerseInfoDao().filterNoteByID(noteId)
                    for (n in data) {
                        try {
                            val currentV = activity.currentJsonArray!!.getJSONObject(i).getString("verseInfo")
                            if (n.verse_name.equals(currentV)) activity.currentJsonArray!!.getJSONObject(i).put("note", true)
                        } catch (ignored: Exception) {
                        }
                    }
                }
            }

            // The adapter is built on this thread and only attaching it is posted; if the layout
            // has no bible_viewer, the adapter stays in currentRecyclerAdapter without being
            // shown.
            activity.currentJsonArray?.let { jsonArray ->
                activity.currentRecyclerAdapter = BibleAdapter(jsonArray, "Main")
                activity.runOnUiThread {
                    val bibleViewer = activity.findViewById<RecyclerView>(R.id.bible_viewer)
                    if (bibleViewer != null) {
                        bibleViewer.adapter = activity.currentRecyclerAdapter
                    }
                }
            }
        } catch (ignored: Exception) {
        } finally {
            // Closing happens on every path, so none of the three handles stays open after run
            // returns.
            highlightDb.close()
            bookmarkDb.close()
            noteDb.close()
        }
    }
}
