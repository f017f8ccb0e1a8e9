/*
 * Lists saved bookmarks in a RecyclerView, filtered by a book spinner whose first entry covers all
 * books. A swipe refresh or a spinner choice raises threadCount, resets the search cursor and
 * installs an empty adapter in clearRecycler, then calls filterBible. filterBible starts a
 * GenerateBookmarkTask on a background thread with three Room databases. The scroll listener asks
 * for further batches once the list end is reached and loading is set. An ActivityDetails event
 * received over EventBus, registered only between onStart and onStop, is returned to the caller as
 * the activity result.
 */
package com.calrero.biblereader

import android.app.Activity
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
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calrero.biblereader.Utilities.UIFunctions
import com.calrero.biblereader.modal.HighlightDb
import java.io.File
import java.io.FileInputStream
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONObject

/**
 * UNCHECKED_CAST is suppressed for the cast in assignMaps that reads the stored chapter map back
 * as HashMap<Int, Int>.
 */
@Suppress("UNCHECKED_CAST")
class MyBookmarksActivity : AppCompatActivity(),
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Number of entries in the chapters resource array, which is how many books an All search
     * walks through.
     */
    var book_total_count = 0
    lateinit var mCurrentBibleName: String
    /**
     * Book-name string arrays per bible; Others reuses the English names.
     */
    private val bookResForBible: Map<String, Int> = mapOf(
        "Tamil" to R.array.tamil_books,
        "English" to R.array.english_books,
        "Others" to R.array.english_books
    )
    private val chapterResForBible: Map<String, Int> = mapOf(
        "Chapters" to R.array.chapters
    )
    private lateinit var bookArray: JSONArray
    private lateinit var chapterMap: HashMap<Int, Int>
    /**
     * Spinner position: 0 means all books, and position n stands for book index n - 1.
     */
    private var mCurrentBook = 0
    lateinit var recyclerView: RecyclerView
    lateinit var swipeToRefresh: SwipeRefreshLayout
    private var currentRecyclerAdapter: BibleAdapter? = null
    var bookmarkArr = JSONArray()
    var loading = false
    private var highlightMap = HashMap<String, JSONObject>()
    private var bookmarkMap = HashMap<String, JSONObject>()
    private var noteMap = HashMap<String, JSONObject>()
    var limit = 30
    lateinit var chapter_map_details: HashMap<Int, Int>
    /**
     * Search cursor where the next batch begins; clearRecycler resets it, and filterBible starts
     * no batch once it is past the last book or chapter.
     */
    var current_searching_book = 0
    var current_searching_chapter = 0
    /**
     * Keeps its previous value when the chosen book has no entry in chapter_map_details.
     */
    var chapter_count: Int? = 0
    /**
     * Reruns the current filter from the start, the same way a spinner change does.
     */
    override fun onRefresh() {
        ++threadCount
        clearRecycler()
        filterBible()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_bookmarks)
        mCurrentBibleName = intent.getStringExtra("bible_name") ?: ""
        assignToolbar()
        assignMaps()
        assignSpinnerArrowAction()
        swipeToRefresh = findViewById(R.id.swipeToRefresh)
        swipeToRefresh.setOnRefreshListener(this)
        val recyclerViewLayoutManager = LinearLayoutManager(this)
        recyclerView = findViewById(R.id.bible_viewer)
        recyclerView.layoutManager = recyclerViewLayoutManager
        setEndReached(recyclerViewLayoutManager)
        clearRecycler()
        UIFunctions.changeColors(this, recyclerView)
        // An empty or unknown bible name, including a missing extra, falls back to Others.
        var tempBibleName = mCurrentBibleName
        when (mCurrentBibleName) {
            "Tamil" -> {
            }
            "English" -> {
            }
            else -> {
                tempBibleName = "Others"
            }
        }
        // This All entry takes spinner position 0, which is why book positions are shifted by one.
        val all = arrayOf("All")
        val bookArrayId = bookResForBible[tempBibleName]
        if (bookArrayId != null) {
            val bookSpinner = findViewById<AppCompatSpinner>(R.id.book_spinner)
            bookSpinner?.let { spinner ->
                val bookValues = spinner.resources.getStringArray(bookArrayId)
                spinner.adapter = ArrayAdapter(
                    this,
                    R.layout.spinner_layout,
                    R.id.label,
                    all + bookValues
                )
                // Android spinners report the initial selection of position 0 after layout, so the
                // first load also starts here.
                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }

                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // Recolours the label of the selected view shown in the closed spinner.
                        val textView = parent!!.getChildAt(0).findViewById<TextView>(R.id.label)
                        textView.setTextColor(Color.WHITE)
                        mCurrentBook = position
                        threadCount += 1
                        clearRecycler()
                        filterBible()
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Events arrive only while the activity is started; onStop unregisters, so none reach a
        // stopped screen.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    var threadCount = 0
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home resets threadCount before going back; the call still returns the superclass
            // result.
            android.R.id.home -> {
                threadCount = 0
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun assignToolbar() {
        // Set up the toolbar.
        var toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        }
        // Must run before supportActionBar is read, or it stays null and the up button is not
        // shown.
        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
            }
        }
    }

    private fun assignSpinnerArrowAction() {
        val bookSpinnerArrow = findViewById<ImageView>(R.id.book_spinner_arrow)
        bookSpinnerArrow.setOnClickListener {
            val bookSpinner = findViewById<AppCompatSpinner>(R.id.book_spinner)
            bookSpinner.performClick()
        }
    }

    /**
     * Returns null when the file can't be read or its text isn't a JSON array; the error is only
     * printed.
     */
    fun getJsonArrayFrom(file: File): JSONArray? {
        var jsonArrayBible: JSONArray? = null
        try {
            val bibleJsonString = FileInputStream(file).bufferedReader().use { it.readText() }
            val fis = FileInputStream(file)
            fis.close()
            jsonArrayBible = JSONArray(bibleJsonString)
        } catch (exp: Exception) {
            exp.printStackTrace()
        }
        return jsonArrayBible
    }

    private fun assignMaps() {
        try {
            bookArray = JSONArray()
            chapterMap = hashMapOf()
            // Index i of the chapters array becomes key i, so keys run from 0 to the book count
            // minus one.
            resources.getIntArray(chapterResForBible["Chapters"]!!).forEachIndexed { i, e ->
                chapterMap[i] = e
            }
            bookArray.put(JSONObject().apply {
                put("Book", this@MyBookmarksActivity.mCurrentBibleName)
                put("Chapter", chapterMap)
            })
            chapter_map_details = bookArray.getJSONObject(0).get("Chapter") as HashMap<Int, Int>
            book_total_count = chapterMap.size
        } catch (exp: Exception) {
            exp.printStackTrace()
        }
    }

    private fun clearRecycler() {
        // the new search asks for its later batches itself, until it pauses
        loading = false
        limit = 30
        current_searching_book = 0
        current_searching_chapter = 0
        when {
            // Example: spinner position 3 selects book index 2; if the chapters array holds 50
            // there, chapter_count becomes 51 and the search starts at chapter 0 of that book.
            mCurrentBook != 0 -> {
                current_searching_book = mCurrentBook - 1
                current_searching_chapter = 0
                if (chapter_map_details.containsKey(mCurrentBook - 1))
                    chapter_count = chapter_map_details[mCurrentBook - 1]!! + 1
            }
        }
        // A fresh array and adapter replace the old ones, so rows from the previous filter vanish
        // at once.
        bookmarkArr = JSONArray()
        currentRecyclerAdapter = BibleAdapter(bookmarkArr, "MyBookmark")
        recyclerView.adapter = currentRecyclerAdapter
    }

    @Subscribe
    fun callMainActivity(activityDetails: ActivityDetails) {
        // Puts the event's tag, verse, book, chapter and bible into the result with RESULT_OK and
        // closes the screen.
        var intent = Intent()
        intent.putExtra("Tag", activityDetails.tag)
        intent.putExtra("verse", activityDetails.verse_no)
        intent.putExtra("book", activityDetails.book_no)
        intent.putExtra("chapter", activityDetails.chapter_no)
        intent.putExtra("bible", activityDetails.bible_name)
        setResult(Activity.RESULT_OK, intent)
        this.finish()
    }

    fun filterBible() {
        try {
            // All mode continues while books remain; Book mode continues while
            // current_searching_chapter is at most chapter_count. Any exception is printed and no
            // batch starts.
            if (mCurrentBook == 0) {
                if (current_searching_book < book_total_count)
                    generateBookmarks("All")
            } else {
                if (current_searching_chapter <= chapter_count!!) {
                    generateBookmarks("Book")
                }
            }
        } catch (exp: Exception) {
            exp.printStackTrace()
        }
    }

    private fun generateBookmarks(tag: String) {
        // The three databases share the HighlightDb schema but live in separate files. Each call
        // builds new instances. A schema version change wipes the data instead of failing.
        val myBookmarkdb =
            Room.databaseBuilder(applicationContext, HighlightDb::class.java, "bookmarkDb.db")
                .fallbackToDestructiveMigration().build()
        val highlightdb =
            Room.databaseBuilder(applicationContext, HighlightDb::class.java, "highlightDb.db")
                .fallbackToDestructiveMigration().build()
        val noteDb =
            Room.databaseBuilder(applicationContext, HighlightDb::class.java, "noteDb.db")
                .fallbackToDestructiveMigration().build()
        // Queries run on a plain thread because Room rejects database access on the main thread by
        // default.
        Thread(GenerateBookmarkTask(this, tag, myBookmarkdb, highlightdb, noteDb)).start()
    }

    private fun setEndReached(linearLayoutManager: LinearLayoutManager) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Checked only when the scroll state changes. Example: last visible position 22 plus 8
            // visible rows gives 30, which meets 30 loaded items, so the next batch is requested.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val visibleItemCount = recyclerView.layoutManager?.childCount
                val totalItemCount = recyclerView.layoutManager?.itemCount
                val lastPosition = linearLayoutManager.findLastVisibleItemPosition()
                if (lastPosition + visibleItemCount!! >= totalItemCount!!) {
                    if (loading) {
                        // Clearing loading before filterBible keeps later state changes from
                        // asking for the same batch twice.
                        loading = false
                        filterBible()
                    }
                }
            }
        })


    }
}
