/*
 * Exercises DatabaseOperations against its Room database files. Each test calls one of its static
 * operations with a shared listener, waits for the matching callback, then opens its own
 * HighlightDb on the same file name to read the stored rows. Callbacks arrive from other threads,
 * so they are recorded as strings in a thread-safe list, and expect polls that list for one exact
 * string. Because the list only grows, tests clear it before waiting for a string an earlier step
 * may already have added. The tests cover merged highlight ranges, bookmark removal flags, verse
 * names shared across books, and note edits and deletes.
 */
package com.calrero.biblereader

import androidx.room.Room
import com.calrero.biblereader.TestSupport.context
import com.calrero.biblereader.TestSupport.waitFor
import com.calrero.biblereader.modal.HighlightDb
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The stored verse marks (issue 5): DatabaseOperations against the real Room database. */
@RunWith(RobolectricTestRunner::class)
class DatabaseOperationsTest {
    /** Every callback, as "name args", in the order the app's threads made them. */
    private val calls = CopyOnWriteArrayList<String>()
    /**
     * One object implements all five listener interfaces, so every operation takes the same
     * listener. Each callback writes its own prefix, such as "found" for onRemoveSuccess and
     * "removed" for onRemoveDbSuccess, and onSuccess writes its tag, so "highlights [Genesis 1:1]"
     * is a chapter query that returned one verse.
     */
    private val listener = object : InsertListener, SelectListener, RemoveListener, AddListener, DeleteListener {
        override fun onInsertSuccess(tag: String) { calls += "insert $tag" }
        // Keys are sorted so that a map with several verses always gives the same string.
        override fun onInsertNoteSuccess(noteDbInfo: HashMap<String, JSONObject>) { calls += "notes ${noteDbInfo.keys.sorted()}" }
        override fun onSuccess(map: HashMap<String, JSONObject>, tag: String) { calls += "$tag ${map.keys}" }
        override fun onRemoveSuccess(sPos: Int, ePos: Int, updatedObj: String, status: String) { calls += "found $sPos $ePos $updatedObj $status" }
        override fun onRemoveDbSuccess(sPos: Int, ePos: Int) { calls += "removed $sPos $ePos" }
        override fun onAddSuccess() { calls += "added" }
        override fun onDeleteSuccess(result: String, position: Int?) { calls += "deleted $result $position" }
    }
    private val v1 = "Genesis 1:1"
    /**
     * Book 0, chapter 0 of the "English" Bible, named v1 unless another name is given.
     */
    private fun verse(name: String = v1) = JSONObject().put("bible_name", "English").put("book_no", 0).put("chapter_no", 0).put("verse_name", name)
    /**
     * One stored range as JSON text in datas. Comparisons are by exact string, so key order and
     * spelling must match what DatabaseOperations writes.
     */
    private fun range(s: Int, e: Int) = """{"starting_position":$s,"ending_position":$e,"highlight_color":"#ffc125"}"""

    /** Runs [call] and waits for the callback [expected]. */
    private fun expect(expected: String, call: () -> Unit) {
        call()
        // Polls until the exact string is in calls; an identical entry left by an earlier step
        // would satisfy it at once.
        waitFor(expected) { expected in calls }
    }

    private fun <T> db(name: String, query: (HighlightDb) -> T): T {
        // A second Room handle on the same file. Main-thread queries are allowed because the test
        // thread reads, and the finally closes the handle even when the query throws.
        val db = Room.databaseBuilder(context, HighlightDb::class.java, name).allowMainThreadQueries().build()
        try { return query(db) } finally { db.close() }
    }

    private fun highlights() = db("highlightDb.db") { d -> d.highlightDao().highlights().map { "${it.bible_name} ${it.verse_name} ${it.datas}" } }

    /**
     * Asks which stored range of v1 contains the offset. A hit comes back through onRemoveSuccess
     * with the range's ends plus the verse's remaining ranges.
     */
    private fun touch(offset: Int) = DatabaseOperations.filterHighlightsByVerse(verse().put("characterOffset", offset), listener)

    @Before
    fun start() {
        TestSupport.startHost()
        // Creates the DatabaseOperations instance before the tests call its static operations.
        DatabaseOperations.getInstance(context)
    }

    @Test
    fun highlightRangesAreKeptInOneRowPerVerseAndRemovedOnlyWhenTouchedInside() {
        expect("insert highlight") { DatabaseOperations.highlightDbOperation(verse().put("starting_pos", 5).put("ending_pos", 12).put("highlight_color", "#ffc125"), listener) }
        calls.clear()
        // A second range on the same verse joins the first in that verse's row rather than adding
        // a row, which gives the two-range datas below.
        expect("insert highlight") { DatabaseOperations.highlightDbOperation(verse().put("starting_pos", 15).put("ending_pos", 20).put("highlight_color", "#ffc125"), listener) }
        assertEquals(listOf("English $v1 {\"datas\":[${range(5, 12)},${range(15, 20)}]}"), highlights())
        // The chapter query reports one key per highlighted verse, under the tag "highlights".
        expect("highlights [$v1]") { DatabaseOperations.filterHighlightsByChapter("English", 0, 0, listener) }

        // A range holds the offsets strictly between its ends: 5 and 12 are outside 5..12
        calls.clear()
        touch(5)
        touch(12)
        // settle lets pending work finish, so the empty list shows that neither boundary touch
        // produced a callback, not that one had yet to arrive.
        TestSupport.settle()
        assertEquals(emptyList<String>(), calls)
        val rest = "{\"datas\":[${range(15, 20)}]}"
        // Offset 6 lies inside 5..12. The callback gives that range's ends and the datas left once
        // it is taken out, here only 15..20.
        expect("found 5 12 $rest Success") { touch(6) }
        // Removal takes that remaining datas back as updated_obj, together with the ends, and
        // writes it over the row.
        expect("removed 5 12") { DatabaseOperations.removeHighlightFromDb(verse().put("updated_obj", rest), 5, 12, listener) }
        assertEquals(listOf("English $v1 $rest"), highlights())
        // Removing the last range removes the verse's row
        expect("found 15 20 {\"datas\":[]} Success") { touch(19) }
        // With an empty datas, the verse's row is deleted rather than kept empty.
        expect("removed 15 20") { DatabaseOperations.removeHighlightFromDb(verse().put("updated_obj", "{\"datas\":[]}"), 15, 20, listener) }
        assertEquals(emptyList<String>(), highlights())
    }

    @Test
    fun bookmarkRemovalIsFlaggedThenDroppedOnTheNextChapterLoad() {
        fun bookmarks() = db("bookmarkDb.db") { d -> d.bookmarkDao().bookmarks().map { "${it.verse_name} ${it.remove}" } }
        expect("insert bookmark") { DatabaseOperations.bookmarkDbOperation(verse().put("remove", false), listener) }
        assertEquals(listOf("$v1 false"), bookmarks())
        expect("bookmarks [$v1]") { DatabaseOperations.filterBookmarkByChapter("English", 0, 0, listener) }
        calls.clear()
        // Storing the same verse with remove set to true updates its row in place, so the table
        // still has one row, now flagged.
        expect("insert bookmark") { DatabaseOperations.bookmarkDbOperation(verse().put("remove", true), listener) }
        assertEquals(listOf("$v1 true"), bookmarks())
        // The next chapter load reports no bookmarks and deletes the flagged row, leaving the
        // table empty.
        expect("bookmarks []") { DatabaseOperations.filterBookmarkByChapter("English", 0, 0, listener) }
        assertEquals(emptyList<String>(), bookmarks())
    }

    @Test
    fun aVerseNamedLikeOneOfAnotherBookGetsItsOwnHighlightAndBookmark() {
        // a Bible whose references leave out the book
        fun verse(book: Int) = JSONObject().put("bible_name", "English").put("book_no", book).put("chapter_no", 0).put("verse_name", "1:1")
        for (book in 0..1) {
            // Each book's range starts at its book number, 0..4 and 1..4, so the two rows can be
            // told apart below.
            expect("insert highlight") { DatabaseOperations.highlightDbOperation(verse(book).put("starting_pos", book).put("ending_pos", 4).put("highlight_color", "#ffc125"), listener) }
            calls.clear()
            expect("insert bookmark") { DatabaseOperations.bookmarkDbOperation(verse(book).put("remove", false), listener) }
            calls.clear()
        }
        // There are two rows with the same verse name, one per book, instead of the second merging
        // into the first.
        assertEquals(listOf("English 1:1 {\"datas\":[${range(0, 4)}]}", "English 1:1 {\"datas\":[${range(1, 4)}]}"), highlights())
        assertEquals(listOf(0, 1), db("bookmarkDb.db") { d -> d.bookmarkDao().bookmarks().map { it.book_no } })
    }

    /**
     * The JSON shape a note row stores in datas, nested under "note".
     */
    private fun note(text: String) = JSONObject().put("note", JSONObject().put("title", "T").put("notes", text).put("date", "01-02-2024 03:04:05"))

    private fun addNote(name: String, id: Int, text: String) {
        // The operation reports "added", and calls is cleared so that the next wait cannot match
        // it.
        expect("added") { DatabaseOperations.noteDbOperation(verse(name).put("verse_id", id).put("title", "T").put("notes", text).put("date", "01-02-2024 03:04:05"), listener) }
        calls.clear()
    }

    private fun notes() = db("noteDb.db") { d -> d.noteVerseInfoDao().fetchNoteInfo().map { "${it.verse_name} ${it.datas}" } }

    @Test
    fun noteIsAddedThenEditedAndDeletedByItsStoredText() {
        addNote(v1, 0, "first")
        assertEquals(listOf("$v1 ${note("first")}"), notes())
        expect("notes [$v1]") { DatabaseOperations.fetchNotesDb("English", 0, 0, v1, listener) }
        // The edit finds the stored note by its old text and replaces it with the new one. The
        // test waits for the callback shown, then checks the row.
        expect("deleted failed 0") { DatabaseOperations.editNotesDb(verse(), note("second"), note("first"), listener, "edit") }
        assertEquals(listOf("$v1 ${note("second")}"), notes())
        // Deleting passes an empty new note and the stored text; the row is removed, leaving no
        // notes.
        expect("deleted success 0") { DatabaseOperations.editNotesDb(verse(), JSONObject(), note("second"), listener, "delete") }
        assertEquals(emptyList<String>(), notes())
    }

    @Test
    fun deletingOneVerseNotesKeepsTheOtherVersesNotesOfTheChapter() {
        addNote(v1, 0, "first")
        addNote("Genesis 1:2", 1, "other")
        // Only v1's note is deleted, and the fetch for Genesis 1:2 in the same chapter still
        // reports that verse.
        expect("deleted success 0") { DatabaseOperations.editNotesDb(verse(), JSONObject(), note("first"), listener, "delete") }
        expect("notes [Genesis 1:2]") { DatabaseOperations.fetchNotesDb("English", 0, 0, "Genesis 1:2", listener) }
    }
}
