/*
 * Fills MyBookmarksActivity's bookmarkArr with bookmarked verses from a worker thread, one batch
 * of chapters per run. The task keeps no position of its own: current_searching_book,
 * current_searching_chapter, limit, loading and threadCount all live on the activity. Each run
 * therefore continues where the last one stopped, and a task left behind by a newer search sees a
 * changed threadCount and returns. addChapter joins one chapter's bookmark, highlight and note
 * rows with the verses of its JSON file. Each verse it adds is announced to the adapter through
 * NotifyAdapterRunnable on the UI thread.
 */
package com.calrero.biblereader

import com.calrero.biblereader.modal.Bookmark
import com.calrero.biblereader.modal.HighlightDb
import java.io.File
import org.json.JSONObject

// Runnable for background thread operations
class GenerateBookmarkTask(
    val activity: MyBookmarksActivity,
    private val tag: String,
    private val bookmarkDb: HighlightDb,
    private val highlightDb: HighlightDb,
    private val noteDb: HighlightDb
) : Runnable {
    // The search this task belongs to; a refresh or a new book raises the activity's count, and
    // leaving the screen sets it to 0, which stops this task.
    private val threadCount = activity.threadCount

    /**
     * Runs off the UI thread. Reads the bookmarked verses of one batch of chapters, from
     * current_searching_chapter up to limit (exclusive), into bookmarkArr. In "All" mode a batch
     * ends at the end of a book and the next one starts the next book at chapter 0. Batches follow
     * each other until 10 verses are shown or no chapter is left; later ones load on scrolling.
     */
    override fun run() {
        try {
            // A task made after leaving the screen (count 0), or overtaken by a newer search
            // before it started, does nothing except close its databases in finally.
            if (threadCount != 0 && threadCount == activity.threadCount) {
                activity.runOnUiThread(ShowLoadingRunnable(this))
                for (ch in activity.current_searching_chapter until activity.limit) {
                    // Checked before each chapter, so a refresh in the middle of a batch stops the
                    // old task without moving the new search's position.
                    if (threadCount != activity.threadCount) return
                    if (tag == "All") {
                        // Chapters 0 to the book's last chapter index are read
                        if (ch > activity.chapter_map_details[activity.current_searching_book]!!) {
                            activity.current_searching_book += 1
                            activity.current_searching_chapter = 0
                            // The lines after the loop turn this into the batch 0..30
                            activity.limit = 0
                            break
                        }
                    } else if (ch >= activity.chapter_count!!) {
                        // Outside All mode, chapter_count is the number of chapters. With 50
                        // chapters, the batch 30..60 reads chapters 30 to 49 and stops at 50.
                        break
                    }
                    // Chapters are read in ascending order, so verses land in bookmarkArr in
                    // reading order.
                    addChapter(activity.current_searching_book, ch)
                }
                // Checked again so an outdated task never moves the activity's position or starts
                // another batch.
                if (threadCount != activity.threadCount) return
                // Example for one book of 50 chapters: batch 0..30 leaves chapter 30 next and
                // limit 60. Batch 30..60 then leaves chapter 60 next, 60 < 50 fails below, and
                // loading stops.
                activity.current_searching_chapter = activity.limit
                activity.limit += 30

                // All mode counts progress in books, the other modes in chapters. After the last
                // book, current_searching_book equals book_total_count and the check below fails.
                val chapterRange = if (tag == "All") activity.book_total_count else activity.chapter_count
                val currentIndex = if (tag == "All") activity.current_searching_book else activity.current_searching_chapter
                if (activity.bookmarkArr.length() < 10 && currentIndex < chapterRange!!) {
                    // With fewer than 10 verses and something left, filterBible is called again at
                    // once, so a Bible with few bookmarks is read batch after batch.
                    activity.filterBible()
                } else {
                    // Lets the scroll listener ask for the next batch
                    activity.loading = true
                    activity.runOnUiThread(FinishBookmarkLoadingRunnable(this))
                }
            }
        } catch (e: Exception) {
            // Exceptions from the !! lookups or the databases end the run here, and then no
            // finishing runnable is posted.
            e.printStackTrace()
        } finally {
            // Runs on every exit, including the early returns above.
            bookmarkDb.close()
            highlightDb.close()
            noteDb.close()
        }
    }

    /**
     * Adds each bookmarked verse of the chapter, in verse order, with its book details, highlight
     * ranges, bookmark and note flags. Bookmarks flagged for removal are left out.
     */
    private fun addChapter(book: Int, chapter: Int) {
        val bibleName = activity.mCurrentBibleName
        val bookmarks = HashMap<String, Bookmark>()
        // Keyed by verse_name, so when two kept rows name the same verse, the later one wins.
        bookmarkDb.bookmarkDao().filterBookmarksByChapter(bibleName, book, chapter).forEach { if (it.remove == false) bookmarks[it.verse_name!!] = it }
        // A chapter with no kept bookmark is skipped before its file is read.
        if (bookmarks.isEmpty()) return
        // For example, Bible English, book 1, chapter 2 reads filesDir/English/1/2.json. A null
        // result skips the chapter.
        val verses = activity.getJsonArrayFrom(File(activity.filesDir.absolutePath + "/" + bibleName + "/" + book + "/" + chapter + ".json")) ?: return
        val highlights = highlightDb.highlightDao().filterHighlights(bibleName, book, chapter)
        var notes = HashSet<String?>()
        // The verse names of the chapter's note. A chapter with no note_info row leaves the set
        // empty, so every verse gets note false.
        if (noteDb.noteInfoDao().getCount(bibleName, book, chapter) > 0) {
            val noteId = noteDb.noteInfoDao().getId(bibleName, book, chapter)
            notes = noteDb.noteVerseInfoDao().filterNoteByID(noteId).map { it.verse_name }.toHashSet()
        }
        for (i in 0 until verses.length()) {
            try {
                val verse = verses.getJSONObject(i)
                val verseInfo = verse.getString("verseInfo")
                // Verses with no kept bookmark are passed over. A verse lacking verseInfo throws,
                // and the catch below skips just that verse.
                val bookmark = bookmarks[verseInfo] ?: continue
                val book_details = JSONObject()
                book_details.put("bible_name", bibleName)
                book_details.put("book_no", book)
                book_details.put("chapter_no", chapter)
                verse.put("book_details", book_details)
                // A later highlight row of the verse overwrites an earlier one; a row that fails to
                // parse is skipped
                for (h in highlights) {
                    try {
                        if (h.verse_name == verseInfo) verse.put("highlight", JSONObject(h.datas).getJSONArray("datas"))
                    } catch (e: Exception) {
                    }
                }
                // Stores the row's remove value: false shows the star
                verse.put("bookmark", bookmark.remove)
                verse.put("note", notes.contains(verseInfo))
                activity.bookmarkArr.put(verse)
                // length() - 1 is the index the verse was just put at, e.g. 0 for the first verse
                // found.
                activity.runOnUiThread(NotifyAdapterRunnable(this, activity.bookmarkArr.length() - 1))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
