/*
 * Fills MyHighlightsActivity's highlightArr with highlighted verses from a worker thread, one
 * batch of chapters per run. The batch position, loading flag and threadCount are fields of the
 * activity, shared with every task it starts. That lets each run resume the previous one's
 * position and lets a stale task notice a newer search and stop. addChapter merges one chapter's
 * highlight, bookmark and note rows into the verses read from its JSON file. Each added verse
 * reaches the adapter through NotifyAdapterRunnable on the UI thread.
 */
package com.calrero.biblereader

import com.calrero.biblereader.modal.Highlight
import com.calrero.biblereader.modal.HighlightDb
import java.io.File
import org.json.JSONObject

// Runnable for background thread operations
internal class GenerateHighlightTask(
    val activity: MyHighlightsActivity,
    private val tag: String,
    private val highlightDb: HighlightDb,
    private val bookmarkDb: HighlightDb,
    private val noteDb: HighlightDb
) : Runnable {
    // The search this task belongs to; a refresh or a new book raises the activity's count, and
    // leaving the screen sets it to 0, which stops this task.
    private val threadCount = activity.threadCount

    /**
     * Runs off the UI thread. Reads the highlighted verses of one batch of chapters, from
     * current_searching_chapter up to limit (exclusive), into highlightArr. In "All" mode a batch
     * ends at the end of a book and the next one starts the next book at chapter 0. Batches follow
     * each other until 10 verses are shown or no chapter is left; later ones load on scrolling.
     */
    override fun run() {
        try {
            // With count 0 (screen left) or an older count, the run only closes its databases.
            if (threadCount != 0 && threadCount == activity.threadCount) {
                activity.runOnUiThread(ShowLoadingRunnable(this))
                for (ch in activity.current_searching_chapter until activity.limit) {
                    // A refresh during the batch changes the count, and this task then stops
                    // before its next chapter.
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
                        // Outside All mode the batch stops at chapter_count. With 40 chapters,
                        // batch 30..60 reads 30 to 39.
                        break
                    }
                    addChapter(activity.current_searching_book, ch)
                }
                // A task that went stale during the batch leaves the position and loading state to
                // the newer search.
                if (threadCount != activity.threadCount) return
                // Example for one book of 40 chapters: after batch 30..60, chapter 60 is next. 60
                // < 40 fails below, so no further batch starts.
                activity.current_searching_chapter = activity.limit
                activity.limit += 30

                // All mode counts books, the others chapters. Once past the last book, the index
                // equals book_total_count.
                val chapterRange = if (tag == "All") activity.book_total_count else activity.chapter_count
                val currentIndex = if (tag == "All") activity.current_searching_book else activity.current_searching_chapter
                if (activity.highlightArr.length() < 10 && currentIndex < chapterRange!!) {
                    // Fewer than 10 verses with chapters left: the next batch is requested at
                    // once.
                    activity.filterBible()
                } else {
                    // Lets the scroll listener ask for the next batch
                    activity.loading = true
                    activity.runOnUiThread(FinishLoadingRunnable(this))
                }
            }
        } catch (e: Exception) {
            // Failures from the !! lookups or the databases end the run without posting
            // FinishLoadingRunnable.
            e.printStackTrace()
        } finally {
            // Closed on every exit, the early returns included.
            highlightDb.close()
            bookmarkDb.close()
            noteDb.close()
        }
    }

    /**
     * Adds each highlighted verse of the chapter, in verse order, with its book details, highlight
     * ranges, bookmark and note flags. A later highlight row of a verse overwrites an earlier one.
     */
    private fun addChapter(book: Int, chapter: Int) {
        val bibleName = activity.mCurrentBibleName
        val highlights = HashMap<String, Highlight>()
        // A chapter with no highlight row returns at the next line, before any file is read.
        highlightDb.highlightDao().filterHighlights(bibleName, book, chapter).forEach { highlights[it.verse_name!!] = it }
        if (highlights.isEmpty()) return
        // Reads filesDir/<bibleName>/<book>/<chapter>.json, e.g. English/1/2.json. A null result
        // skips the chapter.
        val verses = activity.getJsonArrayFrom(File(activity.filesDir.absolutePath + "/" + bibleName + "/" + book + "/" + chapter + ".json")) ?: return
        // All bookmark rows of the chapter, including those flagged for removal.
        val bookmarks = bookmarkDb.bookmarkDao().filterBookmarksByChapter(bibleName, book, chapter)
        var notes = HashSet<String?>()
        // Without a note_info row for the chapter, the set stays empty and every verse gets note
        // false.
        if (noteDb.noteInfoDao().getCount(bibleName, book, chapter) > 0) {
            val noteId = noteDb.noteInfoDao().getId(bibleName, book, chapter)
            notes = noteDb.noteVerseInfoDao().filterNoteByID(noteId).map { it.verse_name }.toHashSet()
        }
        for (i in 0 until verses.length()) {
            try {
                val verse = verses.getJSONObject(i)
                val verseInfo = verse.getString("verseInfo")
                // Verses without a highlight row are passed over.
                val highlight = highlights[verseInfo] ?: continue
                val book_details = JSONObject()
                book_details.put("bible_name", bibleName)
                book_details.put("book_no", book)
                book_details.put("chapter_no", chapter)
                verse.put("book_details", book_details)
                // If datas is not JSON with a datas array, this throws and the catch below skips
                // the whole verse.
                verse.put("highlight", JSONObject(highlight.datas).getJSONArray("datas"))
                // Stores the row's remove value: false shows the star
                for (b in bookmarks) if (b.verse_name == verseInfo) verse.put("bookmark", b.remove)
                verse.put("note", notes.contains(verseInfo))
                activity.highlightArr.put(verse)
                // Index of the verse just added: highlightArr.length() - 1.
                activity.runOnUiThread(NotifyAdapterRunnable(this, activity.highlightArr.length() - 1))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
