/*
 * Searches the verses of a Bible stored as one JSON file per chapter under the app's files
 * directory, lists the matches in a RecyclerView, and returns a chosen verse to the caller. A tap
 * on the search field, a spinner change or a swipe refresh calls clearRecycler and then
 * filterBible; reaching the list end calls filterBible alone. filterBible waits one second and
 * then calls generateSearch, which starts a worker thread over a batch of up to 30 chapters. The
 * worker adds matches on the UI thread and, while fewer than 10 matches are listed, chains the
 * next batch through filterBible. threadCount, globalArr, the book and chapter cursors, limit and
 * loading are shared between the UI thread and these workers.
 */
package com.calrero.biblereader

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calrero.biblereader.Utilities.UIFunctions
import com.calrero.biblereader.modal.HighlightDb
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream

class SearchActivity : AppCompatActivity(), SelectListener, SwipeRefreshLayout.OnRefreshListener {

    var close: ImageView? = null
    lateinit var searchText: EditText
    /**
     * Spinner position of the selected book: 0 means "All", and position k means book index k - 1
     * in the chapter map and the file paths.
     */
    private var mCurrentBook = 0
    /**
     * Cursor of the running search: the book index and the first chapter of the next batch.
     * clearRecycler resets both, and a worker advances them after each batch.
     */
    var current_searching_book = 0
    var current_searching_chapter = 0
    /**
     * Maps each book index to the highest chapter number searched in that book; it is read back
     * from the map built in assignMaps.
     */
    lateinit var chapter_map_details: HashMap<Int, Int>
    /**
     * Number of books in the chapter map; an "All" search stops once current_searching_book
     * reaches it.
     */
    var book_total_count = 0
    private var currentRecyclerAdapter: BibleAdapter? = null
    private lateinit var bookArray: JSONArray
    private lateinit var chapterMap: HashMap<Int, Int>
    var currentJsonArray: JSONArray? = null
    /**
     * Run token for the workers: each request to search increments it, and a worker only searches
     * when it finds the token nonzero, then sets it back to 0. Setting it to 0 makes a search
     * still waiting on its one-second delay do nothing.
     */
    var threadCount = 0;
    lateinit var recyclerView: RecyclerView
    lateinit var swipeToRefresh: SwipeRefreshLayout
    lateinit var mCurrentBibleName: String

    /** Resource IDs for Books Name inside Spinner */
    private val bookResForBible = mapOf(
        "Tamil" to R.array.tamil_books,
        "English" to R.array.english_books,
        "Others" to R.array.english_books
    )

    /** Resource ID for the chapter counts of the books */
    private val chapterResForBible = mapOf("Chapters" to R.array.chapters)

    /**
     * Result list shown by the adapter. clearRecycler replaces it with a new array, and each
     * worker compares its captured reference with it to tell whether its search has been
     * superseded.
     */
    var globalArr = JSONArray()
    /**
     * These three maps are filled by onSuccess according to its tag.
     */
    private var highlightMap = HashMap<String, JSONObject>()
    private var bookmarkMap = HashMap<String, JSONObject>()
    private var noteMap = HashMap<String, JSONObject>()
    /**
     * Exclusive chapter bound of the current batch; a batch covers the chapters from
     * current_searching_chapter up to, but not including, limit.
     */
    var limit = 30;
    /**
     * Highest chapter of the selected book plus one, used as the exclusive chapter bound in
     * single-book searches; it is set only when a book is selected.
     */
    var chapter_count: Int? = 0
    private var bibleDetails = JSONArray()
    /**
     * Gate for the scroll listener: a worker sets it to true when a batch finishes, and the
     * listener sets it to false when it asks for more, so one scroll queues only one batch.
     */
    var loading = true;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        close = findViewById(R.id.close)
        // Resets the field and the list, shows the info message and zeroes threadCount so that any
        // queued worker finds nothing to do.
        close!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                close!!.setColorFilter(Color.GRAY)
                searchText.hint = "Type to search"
                searchText.setText("")
                clearRecycler()
                this@SearchActivity.runOnUiThread(object : Runnable {
                    override fun run() {
                        findViewById<TextView>(R.id.info_msg).visibility = View.VISIBLE
                    }
                })
                threadCount = 0
            }
        })
        // Read before assignToolbar and assignMaps, which use it for the title and the book entry;
        // a missing extra gives an empty name.
        mCurrentBibleName = intent.getStringExtra("bible_name") ?: ""
        //Assign Toolbar with back button
        assignToolbar()

        //Assign Books & Chapters Maps for Spinner
        assignMaps()

        // Assign Spinner Arrow Action
        assignSpinnerArrowAction()

        //Set Chapter Details
        chapter_map_details = bookArray.getJSONObject(0).get("Chapter") as HashMap<Int, Int>
        //Find Search Text
        searchText = findViewById(R.id.search_text)
        println("search text:" + searchText.text.toString())
        // Search Action Performed when user click that edit text
        searchText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A nonempty query starts a new search; an empty one cancels any queued worker and
                // shows the info message instead.
                if (searchText.text.toString() != "") {
                    threadCount += 1
                    clearRecycler()
                    filterBible()
                } else {
                    threadCount = 0
                    clearRecycler()
                    Log.d("loading:", loading.toString())
                    // Blocks the scroll listener from requesting more batches until a worker sets
                    // the flag again.
                    loading = false
                    this@SearchActivity.runOnUiThread(object : Runnable {
                        override fun run() {
                            findViewById<TextView>(R.id.info_msg).visibility = View.VISIBLE
                        }
                    })
                }
            }
        })
        // Swipe actions performed
        swipeToRefresh = findViewById(R.id.swipeToRefresh);
        // This activity's onRefresh handles the swipe gesture.
        swipeToRefresh.setOnRefreshListener(this)
        val linearLayoutManager = LinearLayoutManager(this)
        //Assign Recycler view with data
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = linearLayoutManager

        //Get Recycler View End Reached
        setEndReached(linearLayoutManager)
        // Book Details according to Selections from Intent
        val bibleKey = if (mCurrentBibleName == "Tamil" || mCurrentBibleName == "English") mCurrentBibleName else "Others"
        // Position 0 of the spinner is "All", so book names start at position 1.
        val booksList = mutableListOf("All")
        // Spinner Assign with Books Name
        val bookRes = bookResForBible[bibleKey]
        if (bookRes != null) {
            val spinner = findViewById<AppCompatSpinner>(R.id.spinner)
            if (spinner != null) {
                booksList.addAll(resources.getStringArray(bookRes))
                spinner.adapter = ArrayAdapter<String>(
                    this, R.layout.spinner_layout, R.id.label, booksList
                )
                //Spinner On Click Events
                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                        parent!!.getChildAt(0).findViewById<TextView>(R.id.label).setTextColor(Color.WHITE)
                        // The first selection callback, which fires when the spinner is set up, is
                        // ignored apart from the recoloring; only later choices change the book
                        // and restart the search.
                        ++check

                        if (check > 1) {
                            /***
                             *Get the Current Book Selected by the User
                             */
                            mCurrentBook = pos
                            if (searchText.text.toString().length > 0) {
                                threadCount += 1
                                clearRecycler()
                                filterBible()
                            }
                        }
                    }
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }

                    var check: Int = 0
                }
            }
        }
        UIFunctions.changeColors(this, this.recyclerView)
    }
    /**
     * Shows the Bible name as the toolbar title and enables the up arrow, which
     * onOptionsItemSelected handles.
     */
    private fun assignToolbar() {
        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        val title = myToolbar.findViewById<TextView>(R.id.toolbar_title)
        myToolbar?.setNavigationIcon(R.drawable.ic_arrow_back)
        title.text = mCurrentBibleName
        setSupportActionBar(myToolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
    }
    /**
     * Lets the arrow image open the book spinner as if the spinner itself were tapped.
     */
    private fun assignSpinnerArrowAction() {
        val spinnerArrow: ImageView = findViewById(R.id.book_spinner_arrow)
        spinnerArrow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<AppCompatSpinner>(R.id.spinner).performClick()
            }
        })
    }
    /**
     * Builds the chapter map from R.array.chapters, which is the same resource for every Bible:
     * index i is the book and the value is its highest chapter number searched. Any exception is
     * only printed, which can leave the map partly filled.
     */
    private fun assignMaps() {
        try {
            bookArray = JSONArray()
            chapterMap = HashMap()

            //Assign Chapters Maps
            val chapters = resources.getIntArray(chapterResForBible.getValue("Chapters"))
            for (i in chapters.indices) {
                chapterMap.put(i, chapters[i])
            }
            //Assign all books with chapters
            val booksObject = JSONObject()
            booksObject.put("Book", mCurrentBibleName)
            booksObject.put("Chapter", chapterMap)
            bookArray.put(booksObject)

            //Global Variable Book Count for All Books (Iterations)
            book_total_count = chapterMap.size
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //On Back Pressed
        if (item.getItemId() == android.R.id.home) {
            // Zeroes the token and pushes the book cursor past the last book, so filterBible posts
            // no new batch and any queued worker stops before searching; the activity is then
            // left.
            threadCount = 0
            mCurrentBook = 0
            current_searching_book = book_total_count + 1
            filterBible()
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * Reads the whole chapter file as text and parses it as a JSON array of verse objects. A
     * missing file or invalid JSON is printed and gives null, which the worker skips.
     */
    fun getJsonArrayFrom(file: File): JSONArray? {
        try {
            var ret = FileInputStream(file).bufferedReader().use { it.readText() }
            FileInputStream(file).close()
            return JSONArray(ret)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
    /**
     * Resets the search to its start: the first batch of 30 chapters, and either the first book or
     * the selected book, with chapter_count set to that book's highest chapter plus one. It then
     * installs a new result array and adapter, which also signals running workers to stop.
     * Example: spinner position 3 gives book index 2, and if that book's value is 24,
     * chapter_count becomes 25, so chapters 0 to 24 are searched.
     */
    fun clearRecycler() {
        swipeToRefresh.isRefreshing = false
        limit = 30;
        current_searching_book = 0
        current_searching_chapter = 0

        // Book Details according to Selections
        if (mCurrentBook != 0) {
            current_searching_book = mCurrentBook - 1
            current_searching_chapter = 0
            if (chapter_map_details.containsKey(mCurrentBook - 1)) {
                val chapterCount = chapter_map_details.get(mCurrentBook - 1)!!
                chapter_count = chapterCount + 1
            }
        }
        globalArr = JSONArray()
        bibleDetails = JSONArray()
        currentRecyclerAdapter = BibleAdapter(globalArr, "Search")
        recyclerView.adapter = currentRecyclerAdapter
    }
    /**
     * Schedules generateSearch one second later on the main thread, with tag "All" while books
     * remain or "Book" while chapters of the selected book remain; if neither holds, it only turns
     * on the refresh indicator. The caller must already have made threadCount nonzero, or the
     * worker will not search.
     */
    fun filterBible() {
        try {
            swipeToRefresh.isRefreshing = true;
            if (mCurrentBook == 0) {
                if (current_searching_book < book_total_count) {
                    Handler(Looper.getMainLooper()).postDelayed(
                        object : Runnable {
                            override fun run() {
                                generateSearch("All")
                            }
                        }, 1000 // value in milliseconds
                    )
                }
            } else {
                if (current_searching_chapter <= chapter_count!!) {
                    Handler(Looper.getMainLooper()).postDelayed(
                        object : Runnable {
                            override fun run() {
                                generateSearch("Book")
                            }
                        }, 1000 // value in milliseconds
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the three Room databases for highlights, bookmarks and notes, then starts a worker
     * thread that searches one batch of chapters and closes the databases when it is done.
     */
    private fun generateSearch(tag: String?) {
        val highRoom = Room.databaseBuilder(
            applicationContext,
            HighlightDb::class.java, "highlightDb.db"
        )
            .fallbackToDestructiveMigration()
            .build()
        val bookmarkRoom = Room.databaseBuilder(
            applicationContext,
            HighlightDb::class.java, "bookmarkDb.db"
        )
            .fallbackToDestructiveMigration()
            .build()
        val noteRoom = Room.databaseBuilder(
            applicationContext,
            HighlightDb::class.java, "noteDb.db"
        )
            .fallbackToDestructiveMigration()
            .build()
        // The list this batch fills: clearRecycler gives a new or cleared search a new one, which
        // stops this batch.
        val results = globalArr

        try {
            var job = Thread(object : Runnable {
                override public fun run() {
                    var current_thread_count = threadCount
                    Log.d("thread count:", Thread.activeCount().toString())
                    // The worker only searches if threadCount is nonzero, and it then zeroes the
                    // token, so a second queued worker finds 0 and stops. Example: two quick taps
                    // raise threadCount to 2; the first worker to run searches and sets it to 0,
                    // and the second logs "Stopped".
                    if (current_thread_count != 0 && current_thread_count == threadCount) {
                        threadCount = 0
                        Log.d(
                            "Current thread id",
                            Thread.currentThread().id.toString() + "......" + current_thread_count + "......" + threadCount
                        )

                        this@SearchActivity.runOnUiThread(object : Runnable {
                            public override fun run() {
                                findViewById<TextView>(R.id.info_msg).visibility = View.GONE
                            }
                        })

                        //Search the chapters of the current batch in order
                        for (ch in current_searching_chapter until limit) {
                            if (results !== globalArr) {
                                Log.d("Thread", "Stopped")
                                break
                            }
                            //Check tag to Get Current Chapter
                            //Check for Chapter Count less then iterate
                            if (tag.equals("All")) {
                                try {
                                    val lastChapter = chapter_map_details.get(current_searching_book)
                                    if (ch > lastChapter!!) {
                                        current_searching_book += 1
                                        current_searching_chapter = 0
                                        limit = 0
                                        break
                                    }
                                }catch (e : Exception){
                                    println("inside tag in search"+e)
                                    break
                                }

                            } else {
                                // In a single-book search chapter_count is exclusive, so chapters
                                // 0 through chapter_count minus one are read.
                                if (ch >= chapter_count!!) {
                                    break
                                }
                            }
                            //Read the JSON file of the Current Chapter
                            val chapterFile = File(
                                this@SearchActivity.filesDir.absolutePath + "/" + mCurrentBibleName + "/" + current_searching_book + "/" + ch + ".json"
                            )
                            currentJsonArray = getJsonArrayFrom(chapterFile)
                            currentJsonArray?.let { verses ->

                                //Start Search Actions for Extracted JSON from File
                                for (verseIndex in 0 until verses.length()) {
                                    if (results !== globalArr) {
                                        Log.d("Thread", "Stopped")
                                        break
                                    }
                                    try {
                                        val verse_text = verses.getJSONObject(verseIndex).getString("verse")
                                        val verse_info =
                                            verses.getJSONObject(verseIndex).getString("verseInfo")

                                        //Stop searching once the search text is cleared
                                        if (searchText.text.toString().length == 0) {
                                            threadCount = 0
                                            // views change on the UI thread only
                                            this@SearchActivity.runOnUiThread {
                                                clearRecycler()
                                                findViewById<TextView>(R.id.info_msg).visibility = View.VISIBLE
                                            }
                                            break
                                        }
                                        //Add only Matched Verse
                                        if (verse_text.contains(
                                                searchText.text.toString(),
                                                false
                                            )
                                        ) {
                                            // Tags the matched verse object with its Bible, book
                                            // and chapter and with the query, and these travel
                                            // with the verse into the result list.
                                            try {
                                                //Extract the Verse Details
                                                var bible_details: JSONObject =
                                                    JSONObject().put("bible_name", mCurrentBibleName)
                                                        .put("book_no", current_searching_book).put(
                                                            "chapter_no",
                                                            ch
                                                        )
                                                //Generate Json object using Book array
                                                verses.getJSONObject(verseIndex).put(
                                                    "book_details",
                                                    bible_details
                                                ).put("search_text", searchText.text.toString())
                                            } catch (e: Exception) {
                                                println("inside bible in search"+e)
                                            }


                                            //Fetch Highlight, bookmark, Note from local db
                                            try {
                                                // highlight holds the "datas" array parsed from the
                                                // datas text of the stored highlight record.
                                                verses.getJSONObject(verseIndex).put(
                                                    "highlight",
                                                    JSONObject(
                                                        highRoom.highlightDao()
                                                            .filterHighlightByVerse(
                                                                current_searching_book,
                                                                ch,
                                                                verse_info
                                                            )?.datas
                                                    ).getJSONArray("datas")
                                                )
                                            } catch (e: Exception) {
                                            }
                                            try {
                                                // bookmark holds the remove value of the stored
                                                // bookmark record.
                                                verses.getJSONObject(verseIndex).put(
                                                    "bookmark",
                                                    bookmarkRoom.bookmarkDao()
                                                        .filterBookmarkByVerse(
                                                            current_searching_book,
                                                            ch,
                                                            verse_info
                                                        )?.remove
                                                )
                                            } catch (e: Exception) {
                                            }
                                            try {
                                                // Notes are found through the note record for this
                                                // Bible, book and chapter, and note is true when
                                                // this verse's datas JSON has any entries.
                                                val noteId = noteRoom.noteInfoDao().getId(
                                                    mCurrentBibleName, current_searching_book, ch
                                                )
                                                val hasNote = JSONObject(
                                                    noteRoom.noteVerseInfoDao()
                                                        .filterNoteByVerseInSearch(noteId, verse_info)
                                                        ?.datas
                                                ).length() != 0
                                                verses.getJSONObject(verseIndex).put(
                                                    "note",
                                                    hasNote
                                                )
                                            } catch (e: Exception) {
                                            }
                                            // The list reads its array on the UI thread, so the
                                            // match is added and shown there
                                            val verse = verses.getJSONObject(verseIndex)
                                            this@SearchActivity.runOnUiThread {
                                                results.put(verse)
                                                recyclerView.adapter?.notifyDataSetChanged()
                                            }
                                        }

                                    } catch (e: Exception) {
                                    }
                                }
                            }
                        }
                        // Refreshes the list once more at the end of this batch.
                        this@SearchActivity.runOnUiThread(object : Runnable {
                            public override fun run() {
                                recyclerView.adapter?.notifyDataSetChanged()
                            }
                        })
                        // Lets the scroll listener ask for the next batch.
                        loading = true
                        // This one-second pause, together with the one-second delay in
                        // filterBible, spaces the batches apart.
                        Thread.sleep(1000);
                        // A search cleared or started meanwhile owns the batch window and the list
                        if (results !== globalArr) {
                            highRoom.close()
                            bookmarkRoom.close()
                            noteRoom.close()
                            return
                        }
                        // Advances the window by 30 chapters. After a move to a new book, limit
                        // was 0, so the window becomes 0 to 29.
                        current_searching_chapter = limit
                        limit += 30;
                        // Progress is measured in books for "All" and in chapters for a single
                        // book.
                        var chapterRange: Int? = book_total_count
                        if (tag.equals("All")) {

                        } else {
                            chapterRange = chapter_count
                        }

                        var currentIndex = current_searching_book
                        if (!tag.equals("All")) {
                            currentIndex = current_searching_chapter
                        }
                        // Chains the next batch only while fewer than 10 matches are listed,
                        // progress remains and the field is not empty; otherwise later batches
                        // wait for the scroll listener. Example: a single-book search with
                        // chapter_count 51 continues after the first batch (30 < 51) and stops
                        // after the second (60 is not below 51).
                        if (globalArr.length() < 10 && currentIndex < chapterRange!! && searchText.text.toString() != "") {
                            // Re-arms the token that this worker zeroed, so the next worker
                            // searches.
                            ++threadCount
                            filterBible()
                        } else {
                            //Last Update into recycler
                            this@SearchActivity.runOnUiThread(object : Runnable {
                                public override fun run() {
                                    swipeToRefresh.isRefreshing = false
                                    // With no matches at all, the info message is shown again.
                                    if (globalArr.length() == 0) {
                                        findViewById<TextView>(R.id.info_msg).visibility = View.VISIBLE
                                    }
                                }
                            })
                        }
                    } else {
                        Log.d("Main ===> Thread", "Stopped")
                    }
                    // The worker closes the databases once its reads are done: closing them from
                    // the main thread while it opens one deadlocks both threads.
                    highRoom.close()
                    bookmarkRoom.close()
                    noteRoom.close()
                }
            })
            job.start()
        } catch (e: Exception) {
            println("Last exception in search"+e)
            e.printStackTrace()
        }
    }
    /**
     * Requests the next batch when the last visible position plus the visible count reaches the
     * item count, but only when loading is set and no refresh is showing. Example: 10 items with 6
     * visible and the last visible at position 5 gives 11 ≥ 10, so a batch is requested. It
     * continues from the current cursors without calling clearRecycler, so new matches are
     * appended.
     */
    private fun setEndReached(linearLayoutManager: LinearLayoutManager) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val visibleItemCount = recyclerView.layoutManager?.getChildCount();
                val totalItemCount = recyclerView.layoutManager?.getItemCount()
                val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
                if ((lastVisibleItemPosition + visibleItemCount!!) >= totalItemCount!!) {
                    if (loading && !swipeToRefresh.isRefreshing) {
                        ++threadCount
                        filterBible()
                        loading = false
                        swipeToRefresh.isRefreshing = false
                    }
                }
            }
        })
    }
    /**
     * Receives ActivityDetails events through EventBus while the activity is started. It returns
     * the tag, verse, book, chapter and Bible name to the caller as RESULT_OK and then finishes.
     */
    @Subscribe fun callMainActivity(event: ActivityDetails) {
        var intent: Intent = Intent()
        intent.putExtra("Tag", event.tag)
        intent.putExtra("verse", event.verse_no)
        intent.putExtra("book", event.book_no)
        intent.putExtra("chapter", event.chapter_no)
        intent.putExtra("bible", event.bible_name)
        setResult(RESULT_OK, intent)
        finish()
    }
    //Overrides activity Functions
    override fun onStart() {
        super.onStart()
        // Registration here is paired with the unregister call in onStop, so events are delivered
        // only between onStart and onStop.
        EventBus.getDefault().register(this)
    }
    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Stores a map under its tag: "highlights", "bookmarks", or, for any other tag, notes.
     */
    override fun onSuccess(map: HashMap<String, JSONObject>, tag: String) {
        if (tag == "highlights") {
            try {
                highlightMap = map
            } catch (e: Exception) {
            }
        } else if (tag == "bookmarks") {
            try {
                bookmarkMap = map
            } catch (e: Exception) {
            }
        } else {
            try {
                noteMap = map
            } catch (e: Exception) {
            }
        }
    }

    /**
     * A swipe restarts the search from the beginning with the current text, or just clears the
     * list when the field is empty.
     */
    override fun onRefresh() {
        if (searchText.text.toString().length > 0) {
            threadCount += 1
            clearRecycler()
            filterBible()
        } else {
            threadCount = 0
            clearRecycler()
        }
    }
}
