package com.calrero.biblereader

import androidx.recyclerview.widget.RecyclerView
import com.calrero.biblereader.modal.HighlightDb
import java.io.File
import org.json.JSONObject

// Runnable for background thread operations
internal class InitBibleRunnable(
    private val activity: MainActivity,
    private val highlightDb: HighlightDb,
    private val bookmarkDb: HighlightDb,
    private val noteDb: HighlightDb
) : Runnable {

    /**
     * Runs off the UI thread. It loads the current chapter's JSON, queues the verse list's reset,
     * adds book details, highlight, bookmark and note data to each verse object, then queues the
     * adapter and the scroll to the current verse. All three databases are closed at the end, so
     * each handler serves one run only.
     */
    override fun run() {
        try {
            // Path is filesDir/<bible>/<book>/<chapter>.json. For example, book 3, chapter 12
            // reads .../3/12.json.
            val folderPath = activity.filesDir.absolutePath + "/" + activity.mCurrentBibleName + "/" + activity.mCurrentBook + "/"
            val filepath = folderPath + activity.mCurrentChapter + ".json"

            activity.currentJsonArray = activity.getJsonArrayFrom(File(filepath))

            // This is only queued, so it can run before or during the loop below, which changes
            // the same array.
            activity.runOnUiThread {
                activity.assignNumber()
                activity.resetVerseForChapter(activity.mCurrentBook, activity.mCurrentChapter, activity.currentJsonArray!!.length())
            }

            // Each verse gets its own book_details object, holding the same four values for the
            // whole chapter.
            for (i in 0 until activity.currentJsonArray!!.length()) {
                val book_details = JSONObject()
                book_details.put("bible_name", activity.mCurrentBibleName)
                book_details.put("book_name", activity.headerTitle)
                book_details.put("book_no", activity.mCurrentBook)
                book_details.put("chapter_no", activity.mCurrentChapter)
                activity.currentJsonArray!!.getJSONObject(i).put("book_details", book_details)

                // A row applies to a verse when its verse_name equals the verse's verseInfo
                // string. datas must hold a JSON object with a "datas" array. A row that fails to
                // parse is skipped, and a later match overwrites an earlier one.
                val hl_data = highlightDb.highlightDao().filterHighlights(activity.mCurrentBibleName, activity.mCurrentBook, activity.mCurrentChapter)
                for (j in hl_data) {
                    try {
                        val currentID = activity.currentJsonArray!!.getJSONObject(i).getString("verseInfo")
                        if (j.verse_name.equals(currentID)) {
                            val highlights = JSONObject(j.datas).getJSONArray("datas")
                            activity.currentJsonArray!!.getJSONObject(i).put("highlight", highlights)
                        }
                    } catch (e: Exception) {
                    }
                }

                val bm_data = bookmarkDb.bookmarkDao().filterBookmarksByChapter(activity.mCurrentBibleName, activity.mCurrentBook, activity.mCurrentChapter)
                for (j in bm_data) {
                    try {
                        val currentID = activity.currentJsonArray!!.getJSONObject(i).getString("verseInfo")
                        if (j.verse_name.equals(currentID)) {
                            // Stores the row's remove value, not a plain true.
                            activity.currentJsonArray!!.getJSONObject(i).put("bookmark", j.remove)
                        }
                    } catch (e: Exception) {
                    }
                }

                // getId and the note lookup run only when the chapter has at least one note
                // record.
                val noteCount = noteDb.noteInfoDao().getCount(activity.mCurrentBibleName, activity.mCurrentBook, activity.mCurrentChapter)
                if (noteCount > 0) {
                    val noteId = noteDb.noteInfoDao().getId(activity.mCurrentBibleName, activity.mCurrentBook, activity.mCurrentChapter)
                    val data = noteDb.noteVerseInfoDao().filterNoteByID(noteId)
                    for (n in data) {
                        try {
                            val currentV = activity.currentJsonArray!!.getJSONObject(i).getString("verseInfo")
                            if (n.verse_name.equals(currentV)) activity.currentJsonArray!!.getJSONObject(i).put("note", true)
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A failure stops the annotation at the verse where it happened. Verses already done
            // keep their data.
            e.printStackTrace()
        } finally {
            // The verses are shown once annotated (as far as a failure let it get), so their first
            // binding already carries their details and marks.
            activity.currentJsonArray?.let { jsonArray ->
                activity.currentRecyclerAdapter = BibleAdapter(jsonArray, "Main")
                
                activity.runOnUiThread {
                    val bibleViewer = activity.findViewById<RecyclerView>(R.id.bible_viewer)
                    if (bibleViewer != null) {
                        bibleViewer.adapter = activity.currentRecyclerAdapter
                        if (activity.fromNotification) {
                            bibleViewer.scrollToPosition(activity.mCurrentVerse)
                        } else if (activity.getIntent() != null && activity.getIntent().hasExtra("notification_book")) {
                            // Also scroll to notification verse if present in intent
                            bibleViewer.scrollToPosition(activity.mCurrentVerse)
                            // Clear the extra so it doesn't scroll again
                            activity.getIntent().removeExtra("notification_book")
                        } else if (activity.mCurrentVerse > 0) {
                            // A saved or returned verse is scrolled to once its rows exist; the
                            // first verse leaves the chapter's header in view.
                            activity.runSmoothScroll(activity.mCurrentVerse)
                        }
                    }
                }
            }
            // Runs on success and on failure, so the handlers are always closed.
            highlightDb.close()
            bookmarkDb.close()
            noteDb.close()
        }
    }
}
