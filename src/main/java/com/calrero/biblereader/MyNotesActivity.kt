/*
 * Lists the user's notes for one Bible in a RecyclerView, reading them from a Room database and
 * merging them by verse name into noteMap, the map the list adapter is built on. A spinner picks
 * either every book or one book. Each selection, swipe refresh or canceled result resets a shared
 * cursor (book, chapter, limit) and calls filterBible, which starts a background worker that
 * queries one window of 20 chapters and merges matches on the UI thread. Workers chain further
 * windows until at least 20 verse entries exist or the range ends, then set loading so the scroll
 * listener can ask for more. A generation counter, threadCount, is captured by each worker and
 * makes older workers stop once it changes.
 */
package com.calrero.biblereader

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calrero.biblereader.Utilities.UIFunctions
import com.calrero.biblereader.modal.HighlightDb
import org.json.JSONArray
import org.json.JSONObject

/**
 * Receives SelectListener callbacks through onSuccess and serves as the swipe-to-refresh listener.
 */
class MyNotesActivity : AppCompatActivity(), SelectListener,
    SwipeRefreshLayout.OnRefreshListener {


    /**
     * Any Bible name other than Tamil or English is looked up under "Others", which shares the
     * English book names.
     */
    private val bookResForBible = mapOf(
        "Tamil" to R.array.tamil_books,
        "English" to R.array.english_books, "Others" to R.array.english_books
    )
    /**
     * Chapter counts come from one resource array for every Bible, indexed by book position.
     */
    private val chapterResForBible = mapOf("Chapters" to R.array.chapters)
    /**
     * Read from the "bible_name" extra, falling back to an empty string when absent, and passed
     * as-is to every database query.
     */
    private lateinit var mCurrentBibleName: String

    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeToRefresh: SwipeRefreshLayout

    /**
     * Rebuilt by clearRecycler around the current noteMap, so the adapter and the workers share
     * the same map.
     */
    private var currentRecyclerAdapter: NoteHeaderAdapter? = null
    /**
     * Holds one object whose "Chapter" entry is the chapter map; only index 0 is ever read.
     */
    private lateinit var bookArray: JSONArray
    /**
     * Maps a 0-based book index to that book's number of chapters; built in assignMaps.
     */
    private lateinit var chapterMap: HashMap<Int, Int>
    /**
     * The same map as read back out of bookArray; the search reads chapter limits from this one.
     */
    private lateinit var chapter_map_details: HashMap<Int, Int>
    private var resumeData: Boolean = false
    /**
     * 0 means "All" in the spinner; any other value is the spinner position, so the book index is
     * mCurrentBook - 1.
     */
    private var mCurrentBook: Int = 0
    /**
     * Keys are verse_name values and values are row objects; written by workers only through
     * runOnUiThread and replaced on every reset.
     */
    private var noteMap: HashMap<String, JSONObject> = HashMap()
    /**
     * For a single-book search, the selected book's chapter count plus one; chapter_loop stops on
     * reaching it, so chapters 0 through the count are queried.
     */
    private var chapter_count: Int? = 0
    /**
     * Number of entries in chapterMap; an all-books search ends when current_searching_book
     * reaches it.
     */
    private var book_total_count: Int = 0
    /**
     * Book cursor of the running search; the worker advances it in all-books mode.
     */
    private var current_searching_book: Int = 0


    /*Search Variables*/
    private var loading = false
    /**
     * Exclusive upper chapter of the next window; each finished window moves
     * current_searching_chapter to it and then adds 20.
     */
    private var limit = 20
    /**
     * First chapter of the next window in the book at current_searching_book.
     */
    private var current_searching_chapter = 0
    /**
     * Search generation. Each new search increments it; a worker compares its captured copy before
     * starting, on every chapter, before merging and before moving the cursor, and quits on a
     * mismatch.
     */
    private var threadCount = 0

    /**
     * Increments threadCount first, so a worker from the previous search quits before
     * clearRecycler resets the cursor it shares.
     */
    override fun onRefresh() {
        threadCount++
        clearRecycler()
        filterBible()
    }

    /**
     * A canceled result for request 11 reloads the list from the start without raising
     * threadCount.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 11) {
            if (resultCode == RESULT_CANCELED) {
                clearRecycler()
                filterBible()
            }
        }
    }


    /**
     * No search starts here; filterBible runs from the spinner's selection listener, a refresh or
     * an activity result.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_notes)
        resumeData = false
        mCurrentBibleName = intent.getStringExtra("bible_name") ?: ""
        assignToolbar()
        assignMaps()
        assignSpinnerArrowAction()

        swipeToRefresh = findViewById(R.id.swipeToRefresh)
        swipeToRefresh.setOnRefreshListener(this)
        val layoutManager = LinearLayoutManager(this)
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = layoutManager

        // The scroll listener needs the layout manager to find the last visible row.
        setEndReached(layoutManager)
        clearRecycler()
        UIFunctions.changeColors(this, recyclerView)
        DatabaseOperations.getInstance(this)

        /*Assign Spinners*/

        val bibleName = when (mCurrentBibleName) {
            "Tamil" -> "Tamil"
            "English" -> "English"
            else -> "Others"
        }
        // "All" is prepended, so spinner position 0 means every book and position n means book
        // index n - 1.
        val data = arrayOf("All")
        bookResForBible[bibleName]?.let { bookNamesRes ->
            findViewById<androidx.appcompat.widget.AppCompatSpinner>(R.id.book_spinner)?.let { spinner ->
                spinner.adapter = ArrayAdapter(
                    this,
                    R.layout.spinner_layout,
                    R.id.label,
                    (data + spinner.resources.getStringArray(bookNamesRes))
                )
                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parentView: AdapterView<*>?,
                        selectedItemView: View?, position: Int, id: Long
                    ) {
                        // Turns the label of the spinner's first shown child white.
                        parentView!!.getChildAt(0).findViewById<TextView>(R.id.label)
                            .setTextColor(Color.WHITE)
                        mCurrentBook = position
                        // Raising threadCount before the reset stops any worker of the previous
                        // selection.
                        threadCount++
                        clearRecycler()
                        filterBible()
                    }

                    override fun onNothingSelected(parentView: AdapterView<*>?) {
                    }
                }
            }
        }

    }

    /**
     * The toolbar's up arrow ends the activity with RESULT_OK; every item then also goes through
     * the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            setResult(RESULT_OK)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun assignToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
    }

    /**
     * Tapping the arrow image opens the spinner as if the spinner itself were tapped.
     */
    private fun assignSpinnerArrowAction() {
        findViewById<ImageView>(R.id.book_spinner_arrow).setOnClickListener {
            findViewById<androidx.appcompat.widget.AppCompatSpinner>(R.id.book_spinner).performClick()
        }

    }

    /**
     * Fills chapterMap from the resource array (a value of 50 at index 0 means book 0 has 50
     * chapters), wraps it in bookArray and reads it back into chapter_map_details. Any exception
     * is printed and not rethrown.
     */
    private fun assignMaps() {
        try {
            bookArray = JSONArray()
            chapterMap = HashMap<Int, Int>()
            resources.getIntArray(chapterResForBible.getValue("Chapters"))
                .forEachIndexed { index, chapters ->
                    chapterMap.put(index, chapters)
                }

            val bookObject = JSONObject().apply {
                put("Book", mCurrentBibleName)
                put("Chapter", chapterMap)
            }
            bookArray.put(bookObject)
            chapter_map_details = bookArray.getJSONObject(0)
                .get("Chapter") as HashMap<Int, Int>
            book_total_count = chapterMap.size
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Resets the cursor for a new search and gives the adapter a fresh, empty noteMap. It must run
     * before filterBible, because the worker reads the cursor fields it sets.
     */
    private fun clearRecycler() {
        // the new search asks for its later windows itself, until it pauses
        loading = false
        limit = 20
        current_searching_book = 0
        current_searching_chapter = 0

        // For a single book, for example spinner position 3, the search starts at book index 2,
        // chapter 0. chapter_count becomes that book's chapter count plus one; if the book is
        // missing from the map, chapter_count keeps its old value.
        if (mCurrentBook != 0) {
            current_searching_book = mCurrentBook - 1
            current_searching_chapter = 0
            if (chapter_map_details.containsKey(mCurrentBook - 1)) {
                val bookChapters = chapter_map_details.get(mCurrentBook - 1)!!
                chapter_count = bookChapters + 1
            }
        }
        noteMap = HashMap<String, JSONObject>()
        currentRecyclerAdapter = NoteHeaderAdapter(noteMap, this)
        recyclerView.adapter = currentRecyclerAdapter
    }


    /**
     * Starts a worker only while the cursor is inside the range: a book index below
     * book_total_count for all books, or a chapter not past chapter_count for one book. It is
     * called from the UI thread and, when windows chain, from a worker thread. Exceptions are
     * printed and swallowed.
     */
    fun filterBible() {
        try {
            if (mCurrentBook == 0) {
                if (current_searching_book < book_total_count) {
                    generateNote("All")
                }
            } else {
                if (current_searching_chapter <= chapter_count!!) {
                    generateNote("Book")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each call builds its own Room instance on "noteDb.db" and hands it to a new thread, which
     * closes it in its finally block. The tag selects the stop rule: "All" walks every book, while
     * anything else stays in current_searching_book and stops at chapter_count.
     */
    private fun generateNote(tag: String) {
        Room.databaseBuilder(
            applicationContext,
            HighlightDb::class.java, "noteDb.db"
        ).fallbackToDestructiveMigration().build().let { noteDb ->
            // The search this worker belongs to; a refresh or a new book raises threadCount, which
            // stops it.
            val count = threadCount
            Thread(object : Runnable {
                override fun run() {
                    try {
                        if (count == threadCount) {
                            // threadCount is still 0 before any search was triggered, so such a
                            // worker does nothing.
                            if (threadCount != 0) {
                                runOnUiThread {
                                    swipeToRefresh.isRefreshing = true
                                    this@MyNotesActivity.findViewById<TextView>(R.id.info_msg).visibility =
                                        View.GONE
                                }
                                // Scans one window, from current_searching_chapter up to but not
                                // including limit. With current_searching_chapter = 20 and limit =
                                // 40, chapters 20 through 39 are queried.
                                var chapter_loop = current_searching_chapter
                                val chapter_limit = limit
                                if (chapter_loop <= chapter_limit) {
                                    while (true) {
                                        // Checked on every chapter, so a stale worker stops
                                        // between queries.
                                        if (count != threadCount) return
                                        if (tag == "All") {
                                            try {
                                                // Past the book's last chapter, the cursor moves to
                                                // chapter 0 of the next book. Setting limit to 0
                                                // makes the update after the loop give
                                                // current_searching_chapter 0 and limit 20. For a
                                                // 50-chapter book, windows cover chapters 0-19,
                                                // 20-39 and 40-50, and chapter 51 advances the book.
                                                if (chapter_loop > chapter_map_details.get(current_searching_book)!!) {
                                                    current_searching_book++
                                                    current_searching_chapter = 0
                                                    limit = 0;
                                                    break
                                                }
                                            } catch (e: Exception) {
                                                // a book missing from the chapter map is still searched
                                            }
                                        } else {
                                            // In single-book mode, reaching chapter_count ends the
                                            // window. With 50 chapters, chapter_count is 51 and
                                            // chapter 50 is the last one queried.
                                            if (chapter_loop >= chapter_count!!) {
                                                break
                                            }
                                        }
                                        // A chapter is searched only when the note-info table has
                                        // a row for this Bible, book and chapter; that row's id
                                        // then selects the verse notes.
                                        if (noteDb.noteInfoDao().getCount(
                                                mCurrentBibleName,
                                                current_searching_book,
                                                chapter_loop
                                            ) > 0
                                        ) {
                                            val id = noteDb.noteInfoDao().getId(
                                                mCurrentBibleName,
                                                current_searching_book,
                                                chapter_loop
                                            )
                                            if (noteDb.noteVerseInfoDao()
                                                    .filterNoteByID(id)
                                                    .isNotEmpty()
                                            ) {
                                                for (info in noteDb.noteVerseInfoDao()
                                                    .filterNoteByID(id)) {
                                                    try {
                                                        // Each note becomes a row object whose "datas"
                                                        // starts as a one-element array parsed from
                                                        // info.datas. A parse failure is printed and skips
                                                        // only that note.
                                                        val verseEntry =
                                                            JSONObject().apply {
                                                                put(
                                                                    "bible_name",
                                                                    mCurrentBibleName
                                                                )
                                                                put(
                                                                    "book_no",
                                                                    current_searching_book
                                                                )
                                                                put(
                                                                    "chapter_no",
                                                                    chapter_loop
                                                                )
                                                                put(
                                                                    "verse_name",
                                                                    info.verse_name
                                                                )
                                                                put(
                                                                    "datas",
                                                                    JSONArray().put(
                                                                        JSONObject(info.datas)
                                                                    )
                                                                )
                                                                put("mark_note", true)
                                                            }

                                                        val verse_name =
                                                            info.verse_name

                                                        // Notes are grouped by verse_name: a second note on
                                                        // the same verse is appended to that entry's "datas"
                                                        // array instead of adding a new row. The list
                                                        // reads noteMap on the UI thread, so it changes there.
                                                        runOnUiThread {
                                                        if (count != threadCount) return@runOnUiThread
                                                        if (noteMap.containsKey(verse_name)) {
                                                            noteMap[verse_name]!!.apply {
                                                                getJSONArray("datas")
                                                                    .put(JSONObject(info.datas))

                                                                noteMap.put(
                                                                    verse_name!!,
                                                                    this
                                                                )
                                                            }

                                                        } else {
                                                            noteMap.put(
                                                                verse_name!!,
                                                                verseEntry
                                                            )
                                                        }
                                                            recyclerView.adapter?.notifyDataSetChanged()
                                                        }
                                                    } catch (e: Exception) {
                                                        e.printStackTrace()
                                                    }
                                                }
                                            }
                                        }
                                        // Ends the window before its exclusive limit, so the next
                                        // window begins exactly where this one stopped.
                                        if (chapter_loop + 1 >= chapter_limit) {
                                            break
                                        }
                                        chapter_loop++
                                    }
                                }
                                // A stale worker must not move the cursor, which now belongs to
                                // the newer search.
                                if (count != threadCount) return
                                current_searching_chapter = limit
                                limit += 20

                                // In all-books mode, progress is counted in books against
                                // book_total_count; in single-book mode, in chapters against
                                // chapter_count.
                                val chapterRange =
                                    if (tag == "All") book_total_count else chapter_count
                                val currentIndex =
                                    if (tag == "All") current_searching_book else current_searching_chapter

                                // Chains another window while fewer than 20 verse entries exist
                                // and the range is not finished, so sparse notes still fill the
                                // first screen. For example, with 5 entries after chapters 0-19,
                                // chapters 20-39 are searched at once. noteMap.size counts verses,
                                // not notes.
                                if (noteMap.size < 20 && currentIndex < chapterRange!!) {
                                    filterBible()
                                } else {
                                    // Lets the scroll listener request the next window once the
                                    // user reaches the end of the list; not while windows chain,
                                    // which would scan one twice.
                                    loading = true
                                    // Stops the refresh indicator and shows info_msg only when
                                    // nothing was found.
                                    runOnUiThread {
                                        swipeToRefresh.isRefreshing = false
                                        if (noteMap.size == 0) {
                                            this@MyNotesActivity.findViewById<TextView>(R.id.info_msg).visibility =
                                                View.VISIBLE
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {

                    } finally {
                        // Closes the database this worker was given, also when it returns early or
                        // fails.
                        noteDb.close()
                    }
                }
            }).apply { start() }
        }
    }

    /**
     * Registers a listener that fires when the scroll state changes near the end of the list while
     * loading is true; it clears loading and asks for the next window. The test adds the visible
     * child count to the last visible position: with 30 rows, 8 on screen and row 22 last visible,
     * 22 + 8 reaches 30 and fires.
     */
    private fun setEndReached(linearLayoutManager: LinearLayoutManager) {
        (object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
                val childCount = recyclerView.layoutManager?.childCount
                val totalItemCount = recyclerView.layoutManager?.getItemCount()
                val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
                if ((lastVisibleItemPosition + childCount!!) >= (totalItemCount!!) && loading) {
                    // Cleared before filterBible, so further scroll events cannot start a second
                    // worker for the same window.
                    loading = false
                    filterBible()
                }
            }
        }).apply {
            recyclerView.addOnScrollListener(
                this
            )
        }
    }

    /**
     * A map delivered with the "notes" tag replaces the noteMap field; other tags are ignored. The
     * adapter built in clearRecycler is not replaced here.
     */
    override fun onSuccess(map: HashMap<String, JSONObject>, tag: String) {
        if (tag == "notes") {
            try {
                noteMap = map
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


}
