/*
 * Lists the user's highlights for one Bible, either across all books or for the book picked in a
 * spinner, and sends the picked verse back to the caller. Each search starts in clearRecycler,
 * which resets the search cursor fields and gives the RecyclerView a new adapter over an empty
 * highlightArr. filterBible then starts a GenerateHighlightTask on a new thread with this activity
 * and three Room databases. The internal fields are the state shared with that task;
 * FinishLoadingRunnable, for one, reads swipeToRefresh and highlightArr through it. Scrolling to
 * the end calls filterBible again while loading is set, and an ActivityDetails event on the
 * EventBus ends the activity with the chosen location as its result.
 */
package com.calrero.biblereader

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calrero.biblereader.Utilities.UIFunctions
import com.calrero.biblereader.modal.HighlightDb
import java.io.File
import java.util.HashMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONObject

class MyHighlightsActivity: AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener {
    // Bibles other than Tamil and English use the English book names
    private val bookResForBible = mapOf(Pair("Tamil", R.array.tamil_books), Pair("English", R.array.english_books), Pair("Others", R.array.english_books))
    /**
     * One chapter-count resource, indexed by book position, is used whatever the Bible name is.
     */
    private val chapterResForBible = mapOf(Pair("Chapters", R.array.chapters))
    lateinit var mCurrentBibleName: String
    internal lateinit var recyclerView: RecyclerView
    private lateinit var currentRecyclerAdapter: BibleAdapter
    internal lateinit var swipeToRefresh: SwipeRefreshLayout
    private lateinit var bookArray: JSONArray
    internal var mCurrentBook = 0
    /**
     * Maps a book index to its chapter entry, filled from the chapters resource.
     */
    private lateinit var chapterMap: HashMap<Int,Int>
    internal lateinit var chapter_map_details: HashMap<Int,Int>
    /**
     * Rows shown by the current adapter; clearRecycler swaps in a new empty array for each search.
     */
    internal var highlightArr: JSONArray = JSONArray()
    private var tmp_holder = HashMap<String, JSONObject>()
    /**
     * The scroll listener clears this before asking for the next batch, so one scroll event starts
     * at most one extra task.
     */
    internal var loading = false
    internal var limit = 30
    /**
     * Search cursor for the next book and chapter to scan; clearRecycler resets it before each
     * search.
     */
    internal var current_searching_book =0
    internal var current_searching_chapter =0
    /**
     * Number of entries in chapterMap; an "All" search goes on only while current_searching_book
     * is below it.
     */
    internal var book_total_count = 0
    /**
     * One more than the chosen book's chapter entry; it is only set when a single book is picked.
     */
    internal var chapter_count: Int? = 0
    /**
     * Raised before every new search and reset to 0 when leaving by the home button.
     */
    internal var threadCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_highlights)
        // A missing extra gives an empty name, which falls through to the "Others" book names
        // below.
        mCurrentBibleName = intent.getStringExtra("bible_name") ?: ""
        assignToolbar()
        assignMaps()
        assignSpinnerArrowAction()
        swipeToRefresh = findViewById(R.id.swipeToRefresh)
        swipeToRefresh.setOnRefreshListener(this)
        val mLayoutManager = LinearLayoutManager(this)
        recyclerView = findViewById(R.id.bible_viewer)
        recyclerView.layoutManager = mLayoutManager
        // setEndReached uses recyclerView, so it has to come after recyclerView is assigned.
        setEndReached(mLayoutManager)
        UIFunctions.changeColors(this, recyclerView)
        // With mCurrentBook still 0, clearRecycler does not read chapter_map_details here.
        clearRecycler()
        val initialArr = arrayOf("All")
        var bibleNameKey = mCurrentBibleName
        if (mCurrentBibleName != "Tamil" && mCurrentBibleName != "English") {
            bibleNameKey = "Others"
        }
        val bookArrayId = bookResForBible[bibleNameKey]
        bookArrayId?.let {
            val spinner = findViewById<AppCompatSpinner>(R.id.book_spinner)
            spinner?.let {
                val bookNames = it.resources.getStringArray(bookResForBible.getValue(bibleNameKey))
                // Putting "All" first makes spinner position 0 mean every book and position n mean
                // book index n-1.
                val arrayOfBooks = initialArr + bookNames
                val arrayAdapter = ArrayAdapter(this, R.layout.spinner_layout, R.id.label, arrayOfBooks)
                it.adapter = arrayAdapter
                it.onItemSelectedListener = object: android.widget.AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
                    override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // Recolours the label shown in the closed spinner so it stays white.
                        parent!!.getChildAt(0).findViewById<TextView>(R.id.label).setTextColor(Color.WHITE)
                        // Each selection stores the position and restarts the search from scratch.
                        mCurrentBook = position
                        threadCount += 1
                        clearRecycler()
                        filterBible()
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home) {
            threadCount = 0
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * Pull-to-refresh restarts the current search the same way a spinner change does.
     */
    override fun onRefresh() { threadCount += 1; clearRecycler(); filterBible() }

    /**
     * Reads the whole file as text and parses it as a JSON array; any read or parse error is
     * printed and gives null.
     */
    internal fun getJsonArrayFrom(file: File): JSONArray? {
        try {
            val fileContent =
                file.inputStream().bufferedReader().use { it.readText() }
            Log.d("Json array", JSONArray(fileContent).toString())
            file.inputStream().close()
            return JSONArray(fileContent)
        } catch(e: Exception) {e.printStackTrace()}
        return null
    }

    private fun assignToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        if(supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
    }

    private fun assignSpinnerArrowAction() {
        val spinnerArrow = findViewById<ImageView>(R.id.book_spinner_arrow)
        spinnerArrow.setOnClickListener { findViewById<AppCompatSpinner>(R.id.book_spinner).performClick() }
    }

    private fun assignMaps() {
        try {
            bookArray = JSONArray()
            chapterMap = HashMap()
            // Entry i of the chapters resource becomes chapterMap[i], so keys are 0-based book
            // indexes.
            resources.getIntArray(chapterResForBible.getValue("Chapters")).forEachIndexed { index, element -> chapterMap[index] = element }
            val bookDic = JSONObject()
            bookDic.put("Book",mCurrentBibleName)
            bookDic.put("Chapter",chapterMap)
            bookArray.put(bookDic)
            // chapter_map_details is taken back out of the JSON entry with a cast; any failure in
            // this method is only printed, which leaves the lateinit fields unset.
            chapter_map_details = bookArray.getJSONObject(0).get("Chapter") as HashMap<Int,Int>
            book_total_count = chapterMap.size
        } catch(e: Exception) { e.printStackTrace() }
    }

    private fun clearRecycler() {
        // the new search asks for its later batches itself, until it pauses
        loading = false
        limit = 30
        current_searching_book =0
        current_searching_chapter =0
        // Spinner position 0 is "All", so book indexes are shifted by one
        if(mCurrentBook != 0) {
            current_searching_book = mCurrentBook - 1
            current_searching_chapter = 0
            // Picking position 3 sets current_searching_book to 2 and, if chapter_map_details[2]
            // is 50, sets chapter_count to 51; without that key chapter_count keeps its old value.
            if (chapter_map_details.containsKey(mCurrentBook - 1))
                chapter_count = chapter_map_details[mCurrentBook - 1]!!+1
        }
        // A new adapter over a new array drops every row from the earlier search.
        highlightArr = JSONArray()
        currentRecyclerAdapter = BibleAdapter(highlightArr, "MyHighlight")
        recyclerView.adapter = currentRecyclerAdapter
    }

    /**
     * EventBus delivers this only while the activity is registered, between onStart and onStop.
     */
    @Subscribe
    fun callMainActivity(event: ActivityDetails) {
        val intent = Intent()
        intent.putExtra("Tag",event.tag)
        intent.putExtra("verse",event.verse_no)
        intent.putExtra("book",event.book_no)
        intent.putExtra("chapter",event.chapter_no)
        intent.putExtra("bible",event.bible_name)
        // Sends the verse location back to the starting activity and closes this screen.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onStart() { super.onStart(); EventBus.getDefault().register(this)}
    override fun onStop() { EventBus.getDefault().unregister(this); super.onStop()}

    internal fun filterBible() {
        try {
            // In "All" mode a task starts only while books remain to scan; in book mode it starts
            // only while current_searching_chapter has not passed chapter_count, so once the
            // cursor runs past the end this does nothing.
            if (mCurrentBook == 0) {
                if (current_searching_book < book_total_count) generateHighlight("All")
            } else if (current_searching_chapter <= chapter_count!!) generateHighlight("Book")
        } catch(e: Exception) { e.printStackTrace() }
    }

    private fun generateHighlight(tag: String) {
        // Each call opens three Room databases over the HighlightDb schema, one per file name;
        // fallbackToDestructiveMigration lets Room recreate the tables instead of failing when the
        // schema version differs.
        var highlightDb = Room.databaseBuilder(applicationContext,
            HighlightDb::class.java, "highlightDb.db")
            .fallbackToDestructiveMigration()
            .build()
        val bookMarkDb = Room.databaseBuilder(applicationContext,
            HighlightDb::class.java, "bookmarkDb.db")
            .fallbackToDestructiveMigration()
            .build()
        val noteDb = Room.databaseBuilder(applicationContext,
            HighlightDb::class.java, "noteDb.db")
            .fallbackToDestructiveMigration()
            .build()
        // The task runs off the main thread and is given this activity, so it reaches the shared
        // fields directly.
        Thread(GenerateHighlightTask(this, tag, highlightDb, bookMarkDb, noteDb)).start()
    }

    private fun setEndReached(linearLayoutManager: LinearLayoutManager) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val visibleItemCount = recyclerView.layoutManager?.childCount
                val totalItemCount = recyclerView.layoutManager?.itemCount
                val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
                // Example: last visible position 25 plus 6 visible children gives 31, which is at
                // least 30 items, so the end counts as reached; the check runs on every scroll
                // state change.
                if (lastVisibleItemPosition + visibleItemCount!! >= totalItemCount!!) {
                    // Clearing loading first makes the request happen once, until something sets
                    // loading true again.
                    if(loading) { loading = false; filterBible() }
                }
            }
        })
    }
}
