package com.calrero.biblereader

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.messaging.FirebaseMessaging
import com.calrero.biblereader.Need_Help.NeedHelp
import com.calrero.biblereader.Utilities.UIFunctions
import com.calrero.biblereader.modal.HighlightDb
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MainActivity : AppCompatActivity(), SelectListener, InsertListener {

    // request code
    private val BIBLE_LIST_REQUEST_CODE = 21
    private var markedBiblePrefs: SharedPreferences? = null
    // for getting the current selected bible details
    private var mSharedPref: SharedPreferences? = null
    val drawerLayout: DrawerLayout? get() = findViewById(R.id.drawer_layout)
    // controls adapter content
    var currentRecyclerAdapter: BibleAdapter? = null
    // get book for bible
    private val bookResForBible = mapOf("Tamil" to R.array.tamil_books,
        "English" to R.array.english_books,
        "Hindi" to R.array.hindi_books, "Others" to R.array.english_books)
    // get chapter for book
    private val chapterResForBible = mapOf("Chapters" to R.array.chapters)
    private lateinit var currentBookArray: Array<String>
    // set to true when a bible is selected and reset to false in onResume
    private var receivedData = false
    var headerTitle = ""
    // variable for navigating from notification to verse
    var fromNotification = false
    // validation variable
    lateinit var mCurrentBibleName: String
    lateinit var bookArray: JSONArray
    private lateinit var chapterMap: HashMap<Int, Int>
    // current position of book, chapter and verse will be saved in shared preferences
    // saved details will be used for further use
    var mCurrentBook = 0
    var mCurrentChapter = 0
    var mCurrentVerse = 0
    // current json array reference will be updated to this constant when navigating another verse
    // this going to use for when changing highlight color we use this constant reference
    var currentJsonArray: JSONArray? = null
    // get the highlight, bookmark, note details from database
    private var highlightMap: HashMap<String, JSONObject> = HashMap()
    private var bookmarkMap: HashMap<String, JSONObject> = HashMap()
    private var noteMap: HashMap<String, JSONObject> = HashMap()

    override fun onResume() {
        super.onResume()
        // R.id.app is missing while the main layout has not been set yet, for example on a fresh
        // or recreated instance. receivedData is set by onActivityResult, which runs before
        // onResume, so a newly chosen bible is loaded here.
        if (receivedData || findViewById<View>(R.id.app) == null) {
            receivedData = false
            assignMaps()
            // The notification position is written to the preferences first because initBible
            // reads book, chapter and verse back from them.
            if (intent!=null && intent.hasExtra("notification_book")){
                mSharedPref?.edit()?.putInt("current_selected_book",intent.getIntExtra("notification_book", 0))?.apply()
                mSharedPref?.edit()?.putInt("current_selected_chapter",intent.getIntExtra("notification_chapter", 0))?.apply()
                mSharedPref?.edit()?.putInt("current_selected_verse",intent.getIntExtra("notification_verse", 0))?.apply()
            }
            initBible()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        try {
            fromNotification = true
            // A null intent throws here and is caught, leaving the current chapter unchanged.
            navigateToVerse(intent!!)
        }catch (e:Exception){e.printStackTrace()}
    }

    private fun anyBibleAvailable(): Boolean {
        // get directory files
        val bibleList =filesDir.listFiles{ file: File -> folderFileFilter(file) }
        // The first directory in the order returned by listFiles becomes the current bible. Plain
        // files are ignored by folderFileFilter.
        if (bibleList.isNotEmpty()){
            mCurrentBibleName = bibleList.first().name
            return true
        }
        return false
    }
    // assign current book array and chapter array for specific bible
    // assigning bible name to current bible name variable
    private fun assignMaps() {
        try {
            // getPreferences stores values in a preferences file private to this activity.
            if (mSharedPref == null) mSharedPref = getPreferences(Context.MODE_PRIVATE)
            mCurrentBibleName = mSharedPref?.getString("current_selected_bible", "") ?: ""
            Log.d("current bible", mCurrentBibleName)
            bookArray = JSONArray()
            chapterMap = HashMap()
            // put into hash map for books
            val chapterArray: IntArray = resources.getIntArray(chapterResForBible.getValue("Chapters"))
            // Keys are zero-based book indices, and values come from R.array.chapters in the same
            // order. Every bible uses this same table.
            chapterArray.indices.forEach {
                chapterMap[it] = chapterArray[it]
            }
            // the "Book" key have just name and not have any real purpose
            // the "Chapter" key have hash map of chapter
            val bookIdWithChapterArray = JSONObject()
            // bookArray always holds exactly this one object. That is why the navigation methods
            // read index 0 directly.
            bookIdWithChapterArray.put("Book", "Tamil")
            bookIdWithChapterArray.put("Chapter", chapterMap)
            // put into json array
            bookArray.put(bookIdWithChapterArray)
        }catch (e:java.lang.Exception){e.printStackTrace()}
    }

    // assigning color and writing recycler view
    private fun initBible(){
        // initialize push notification
        FirebaseMessaging.getInstance().subscribeToTopic(resources.getString(R.string.topic))
        markedBiblePrefs = getSharedPreferences("Marked_Bible", Context.MODE_PRIVATE)
        if (mSharedPref == null) mSharedPref = getPreferences(Context.MODE_PRIVATE)
        mCurrentBibleName = mSharedPref?.getString("current_selected_bible", "") ?: ""
        // if both available bible and imported bible not exists then call Bible list activity first
        if (mCurrentBibleName.isEmpty() && !anyBibleAvailable()){
            // call from main activity is not necessary here for below function
            // it is used in different scenario so pass some argument
            showBibleList(View(this), "call_first_time")
        }else{
            // check for bible name does not match then set the selected bible to Others (the name
            // may just have come from the first Bible folder)
            val selectedBible = if (mCurrentBibleName != "Tamil"
                && mCurrentBibleName != "English" && mCurrentBibleName != "Hindi"){ "Others" } else mCurrentBibleName
            // get book array from resource
            currentBookArray = resources.getStringArray(bookResForBible.getValue(selectedBible))
            setContentView(R.layout.activity_main)
            // toolbar and spinner actions
            assignToolbar()
            assignSpinnerArrowAction()
            // grid items color change start
            UIFunctions.changeColors(this, findViewById(R.id.bible_viewer))
            UIFunctions.changeIndexRVColor(this,applicationContext)
            // recycler view and adapter
            findViewById<RecyclerView>(R.id.bible_viewer).apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(this@MainActivity)
            }
            // open font and mode settings
            findViewById<LinearLayout>(R.id.change_setting).setOnClickListener {fontSetting(it)}
            // book and text have popup dialog in layout separately
            // so i give separate function for book and chapter
            // show book menu and chapter menu
            findViewById<TextView>(R.id.book_textview).setOnClickListener { showBookMenuList() }
            // A new, never-shown PopupWindow makes showChapterMenuList treat the call as not
            // coming from the book dialog.
            findViewById<TextView>(R.id.chapter_textview).setOnClickListener { showChapterMenuList(mCurrentBook, PopupWindow())}
            // get current selected book details
            mCurrentBook = mSharedPref!!.getInt("current_selected_book", 0)
            mCurrentChapter = mSharedPref!!.getInt("current_selected_chapter", 0)
            mCurrentVerse = mSharedPref!!.getInt("current_selected_verse", 0)
            Log.d("current verse", mCurrentVerse.toString())
            // reset book and chapter array and view changes
            resetBook()
            resetChapterForBook(mCurrentBook)
            // put current book and chapter name in textview
            assignTextViews()
            // database operation class implementation
            DatabaseOperations.getInstance(this)
            // The highlights, bookmarks and notes are kept in three separate database files that
            // share the HighlightDb schema. fallbackToDestructiveMigration drops the stored rows
            // when the schema version changes and no migration exists.
            val highlightDb: HighlightDb = Room.databaseBuilder(
                applicationContext, HighlightDb::class.java,
                "highlightDb.db"
            ).
            fallbackToDestructiveMigration().build()
            // bookmark database operation
            val bookmarkDb: HighlightDb = Room.databaseBuilder(
                applicationContext, HighlightDb::class.java,
                "bookmarkDb.db"
            ).
            fallbackToDestructiveMigration().build()
            // note database operation
            val noteDb: HighlightDb = Room.databaseBuilder(
                applicationContext, HighlightDb::class.java,
                "noteDb.db"
            ).
            fallbackToDestructiveMigration().build()
            // start the background process for getting results
            val task = InitBibleRunnable(this, highlightDb, bookmarkDb, noteDb)
            // Room queries run on a separate thread because Room rejects main-thread queries by
            // default.
            val thread = Thread(task)
            thread.start()
        }
    }

    // implementation of smooth scroll
    internal fun runSmoothScroll(clickedPos: Int) {
        Log.d("Clicked Position", clickedPos.toString())
        val mSmoothScroller: LinearSmoothScroller =
            object : LinearSmoothScroller(this) {
                override fun getVerticalSnapPreference(): Int {
                    return SNAP_TO_START
                }
            }
        // the recyclerView will move to start of clicked position (row 0 is the chapter's header)
        mSmoothScroller.targetPosition = clickedPos + 1
        findViewById<RecyclerView>(R.id.bible_viewer)?.layoutManager?.startSmoothScroll(mSmoothScroller)
    }

    // resets book and it's on item selected listener
    private fun resetBook(){
        // check for bible does not match then set the selected bible to Others
        val selectedBible = if (mCurrentBibleName != "Tamil"
            && mCurrentBibleName != "English" && mCurrentBibleName != "Hindi"){
            "Others"
        }else{
            mCurrentBibleName
        }
        if (bookResForBible.get(selectedBible) != null){
            findViewById<AppCompatSpinner>(R.id.book_spinner)?.apply {
                adapter = ArrayAdapter(this@MainActivity, R.layout.spinner_layout, R.id.label, resources.getStringArray(bookResForBible.getValue(selectedBible)))
                setSelection(mCurrentBook)
                onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
                    var check = 0
                    // change the position when position of spinner changes
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // the selected item text is shown in white
                        view?.findViewById<TextView>(R.id.label)?.setTextColor(Color.WHITE)
                        // The first selection callback is skipped; only later selections call
                        // changeBook.
                        check++
                        if (check > 1) {
                            changeBook(position)
                        }
                    }
                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            }
        }
    }
    // resets chapter and it's on item selected listener
    private fun resetChapterForBook(bookId:Int){
        val chapterIdArray = getChaptersForBook(bookId)
        if (chapterIdArray != null){
            findViewById<AppCompatSpinner>(R.id.chapter_spinner)?.apply {
                adapter = ArrayAdapter(this@MainActivity, R.layout.spinner_layout, R.id.label, chapterIdArray)
                try {
                    // A saved chapter beyond the new book's chapter count falls back to chapter 0,
                    // which keeps the spinner within range.
                    if (mCurrentChapter < adapter.count){
                        setSelection(mCurrentChapter)
                    }else{
                        mCurrentChapter = 0
                        setSelection(0)
                    }
                }catch (e:Exception){e.printStackTrace()}
                onItemSelectedListener = ChapterItemSelectedListener(chapterIdArray, this@MainActivity)
            }
        }
    }
    // change verse array in view
    // so it will change the count in chapter
    internal fun resetVerseForChapter(bookId:Int, chapterId:Int, verseCount:Int){
        val verseNumbers = getVerseForCurrentChapter(bookId,chapterId,verseCount)
        if (verseNumbers != null){
            // update the UI on the main thread
            runOnUiThread(VerseSpinnerRunnable(verseNumbers, this))
        }
    }
    // load chapter through background thread
    private fun loadChapterFromFile(){
        val highlightDb: HighlightDb = Room.databaseBuilder(
            applicationContext, HighlightDb::class.java,
            "highlightDb.db"
        ).
        fallbackToDestructiveMigration().build()
        // bookmark database operation
        val bookmarkDb: HighlightDb = Room.databaseBuilder(
            applicationContext, HighlightDb::class.java,
            "bookmarkDb.db"
        ).
        fallbackToDestructiveMigration().build()
        // note database operation
        val noteDb: HighlightDb = Room.databaseBuilder(
            applicationContext, HighlightDb::class.java,
            "noteDb.db"
        ).
        fallbackToDestructiveMigration().build()
        // start the background process for getting results
        val task = LoadChapterRunnable(this, highlightDb, bookmarkDb, noteDb)
        val thread = Thread(task)
        thread.start()
    }
    // get the file and file is converted to json array to populate recycler view
    // if the file is missing, the saved book and chapter are loaded instead
    @Throws(IOException::class, JSONException::class)
    internal fun getJsonArrayFrom(file: File): JSONArray? {
        try {
            val jsonAsString = file.bufferedReader().use { it.readText() }
            Log.d("Json array", JSONArray(jsonAsString).toString())
            return JSONArray(jsonAsString)
        }catch (e:FileNotFoundException){
            e.printStackTrace()
            mCurrentBook = mSharedPref!!.getInt("current_selected_book", 0)
            mCurrentChapter = mSharedPref!!.getInt("current_selected_chapter", 0)
            mCurrentVerse = 0
            val bookPath = "${filesDir.absolutePath}/$mCurrentBibleName/" +
                    "$mCurrentBook/$mCurrentChapter.json"
            val jsonAsString = File(bookPath).bufferedReader().use { it.readText() }
            return JSONArray(jsonAsString)
        } catch (e:Exception){
            e.printStackTrace()
            return null
        } finally {
            // This runs on every outcome, including a null return, so the preferences always end
            // up holding the current book and chapter, with the verse reset to 0.
            saveBookDetails(mCurrentBook, mCurrentChapter)
        }
    }
    // change the verse and then smooth scroll will be done
    internal fun changeVerse(verse: Int) {
        mCurrentVerse = verse
        val mSmoothScroller: LinearSmoothScroller =
            object : LinearSmoothScroller(this) {
                override fun getVerticalSnapPreference(): Int {
                    return SNAP_TO_START
                }
            }
        // The verse's adapter position follows the chapter's header row. SNAP_TO_START puts that
        // row at the top of the list.
        mSmoothScroller.targetPosition = verse + 1
        findViewById<RecyclerView>(R.id.bible_viewer)?.layoutManager?.startSmoothScroll(mSmoothScroller)
        mSharedPref?.edit()?.putInt("current_selected_verse", mCurrentVerse)?.apply()
    }
    // load chapter through background thread
    internal fun changeChapter(chapter: Int) {
        mCurrentChapter = chapter
        mCurrentVerse = 0
        assignTextViews()
        loadChapterFromFile()
    }
    // load chapter through background thread
    private fun changeBook(book: Int) {
        mCurrentBook = book
        // A book change starts at verse 0. The chapter spinner is rebuilt for the new book before
        // the chapter loads.
        mCurrentVerse = 0
        resetChapterForBook(book)
        assignTextViews()
        loadChapterFromFile()
    }
    // load book and chapter through background thread using function
    internal fun changeBookAndChapter(book: Int, chapter: Int) {
        mCurrentBook = book
        mCurrentChapter = chapter
        mCurrentVerse = 0
        // the book and chapter spinners follow the move
        resetBook()
        resetChapterForBook(book)
        assignTextViews()
        loadChapterFromFile()
    }

    // get verses and put into list
    // as getting as ordered list from 1 we use i = 0 and increase it by 1
    private fun getVerseForCurrentChapter(book: Int, chapter:Int, versesCount:Int): List<Int> {
        val versesArray = arrayListOf<Int>()
        // Verse labels are one-based. For example, versesCount 3 gives [1, 2, 3], and 0 gives an
        // empty list.
        for (i in 0 until versesCount) {
            try {
                versesArray.add(i + 1)
            } catch (e: Exception) {
                e.printStackTrace()
                break
            }
        }
        return versesArray
    }
    // getting the chapter for selected book
    private fun getChaptersForBook(book: Int): List<Int> {
        val chapterArray = arrayListOf<Int>()
        try {
            for (index in 0 until bookArray.length()) {
                // it is a hashmap with Key as book id and value as chapter count
                val chapterMap = bookArray.getJSONObject(index).get("Chapter") as HashMap<Int, Int>
                chapterMap.forEach { (bookId, chapterCount) ->
                    run {
                        if (bookId == book && chapterCount >= 0) {
                            // Each stored value is treated as the last zero-based chapter index,
                            // so a value of 49 yields the chapter labels 1 to 50. A negative value
                            // yields no labels for that book.
                            for (i in 0 until chapterCount + 1) {
                                chapterArray.add(i + 1)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return chapterArray
    }
    // does the file have folder or not
    // this check only folder, nothing more
    private fun folderFileFilter(file: File): Boolean {
        if (file.isDirectory) {
            return true
        }
        return false
    }
    // change bible
    // on some time due to onresume or onactivity result navigation drawer might not be initialized
    // so check it before using
    fun changeBible(view: View) {
        if (drawerLayout != null && drawerLayout?.isDrawerOpen(GravityCompat.START)!!){
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }
        showBibleList(view, "call_from_MainActivity")
    }
    // show available bible list
    private fun showBibleList(view: View, arg: String) {
        val bibleListIntent = Intent(this, AvaiableBibleListActivity::class.java)
        bibleListIntent.putExtra("Argument", arg)
        startActivityForResult(bibleListIntent, BIBLE_LIST_REQUEST_CODE)
    }
    // open the navigation drawer from the home button
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home) findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        return super.onOptionsItemSelected(item)
    }
    // toolbar setup
    private fun assignToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setNavigationIcon(R.drawable.ic_menu)
        setSupportActionBar(toolbar)
        val supportActionBar = supportActionBar
        if(supportActionBar != null){
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setDisplayShowHomeEnabled(true)
        }
    }
    // for assiging current book and chapter text view from book array and chapter number
    private fun assignTextViews(){
        val bookTextView = findViewById<TextView>(R.id.book_textview)
        val chapterTextView = findViewById<TextView>(R.id.chapter_textview)
        bookTextView.text = currentBookArray[mCurrentBook]
        // Chapters are stored zero-based and shown one-based. headerTitle joins the book and
        // chapter with three spaces.
        chapterTextView.text = (mCurrentChapter+1).toString()
        headerTitle = bookTextView.text.toString() + "   " + chapterTextView.text.toString()
    }
    // assign on click listener for spinner arrow
    // so when user clicks arrows spinners would show the corresponding books and chapter
    private fun assignSpinnerArrowAction() {
        findViewById<ImageView>(R.id.book_spinner_arrow).setOnClickListener {
            findViewById<AppCompatSpinner>(R.id.book_spinner).performClick()
        }
        // set on click listener to chapter arrow separately for showing chapter spinner
        findViewById<ImageView>(R.id.chapter_spinner_arrow).setOnClickListener {
            findViewById<AppCompatSpinner>(R.id.chapter_spinner).performClick()
        }
    }
    // save mode details
    private fun saveModeDetails(value:String, settingLayout: ConstraintLayout){
        val pref: SharedPreferences = getSharedPreferences("ModeDetails", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = pref.edit()
        editor.putString("NightModeEnable", value)
        editor.apply()
        UIFunctions.changeColors(this, findViewById(R.id.bible_viewer))
        UIFunctions.changeSettingColors(this,settingLayout)
        UIFunctions.changeIndexRVColor(this,applicationContext)
        // This requires currentRecyclerAdapter to be assigned, which means a chapter must already
        // have been loaded.
        currentRecyclerAdapter!!.notifyDataSetChanged()
    }
    // save font details
    fun saveFontDetails(fontSize:Int){
        val pref: SharedPreferences = getSharedPreferences("FontSetting", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = pref.edit()
        editor.putInt("FontSize", fontSize)
        editor.apply()
        // Open views receive the new size through EventBus rather than by a direct adapter call.
        EventBus.getDefault().post(ChangeTextSizeEvent(fontSize))
    }
    // get font details
    private fun changeFontSize(seekBar: SeekBar){
        val pref: SharedPreferences = getSharedPreferences("FontSetting", Context.MODE_PRIVATE)
        val fontSize = pref.getInt("FontSize", 18)
        // The seek bar's progress is the font size minus 18, so a size of 24 puts the thumb at 6.
        // The listener below maps progress back by adding 18.
        seekBar.progress = (fontSize - 18)
        EventBus.getDefault().post(ChangeTextSizeEvent(fontSize))
    }

    fun needHelp(view: View) {
        if (drawerLayout != null && drawerLayout?.isDrawerOpen(GravityCompat.START)!!){
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }
        startActivity(Intent(this, NeedHelp::class.java))
    }

    fun searchBible(view: View) {
        if (drawerLayout != null && drawerLayout?.isDrawerOpen(GravityCompat.START)!!){
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }
        val intent = Intent(this, SearchActivity::class.java)
        intent.putExtra("bible_name", mCurrentBibleName)
        startActivityForResult(intent, 1)
    }

    fun myHighlights(view: View) {
        if (drawerLayout != null && drawerLayout?.isDrawerOpen(GravityCompat.START)!!){
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }
        val intent = Intent(this, MyHighlightsActivity::class.java)
        intent.putExtra("bible_name", mCurrentBibleName)
        startActivityForResult(intent, 1)
    }

    fun myBookmarks(view: View) {
        if (drawerLayout != null && drawerLayout?.isDrawerOpen(GravityCompat.START)!!){
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }
        val intent = Intent(this, MyBookmarksActivity::class.java)
        intent.putExtra("bible_name", mCurrentBibleName)
        startActivityForResult(intent, 1)
    }

    fun myNotes(view: View) {
        if (drawerLayout != null && drawerLayout?.isDrawerOpen(GravityCompat.START)!!){
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }
       val intent = Intent(this, MyNotesActivity::class.java)
        intent.putExtra("bible_name", mCurrentBibleName)
        startActivityForResult(intent, 2)
    }

    // show the font size and day/night mode settings in a bottom sheet
    private fun fontSetting(view: View){
        try {
            val inflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = inflater.inflate(R.layout.popup_setting, null)
            // assign book, chapter and verse for further use
            mSharedPref?.edit()?.putInt("current_selected_book", mCurrentBook)?.apply()
            mSharedPref?.edit()?.putInt("current_selected_chapter", mCurrentChapter)?.apply()
            mSharedPref?.edit()?.putInt("current_selected_verse", 0)?.apply()
            UIFunctions.changeSettingColors(this,layout as ConstraintLayout)
            val dialog = BottomSheetDialog(this)
            dialog.setContentView(layout)
            dialog.show()
            // For changing seekbar color
            val seekBar = layout.findViewById<SeekBar>(R.id.seekbar)
            seekBar.progressDrawable.colorFilter = PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN)
            // The stored size is applied before the listener is attached, so setting the initial
            // progress does not save it again.
            changeFontSize(seekBar)
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                val minimumValue = 18
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    saveFontDetails(minimumValue + progress)
                }
                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
            // for assigning setOnClickListener in specific modes
            layout.findViewById<ImageView>(R.id.day_mode).setOnClickListener {
                saveModeDetails("No", layout)
            }
            layout.findViewById<ImageView>(R.id.night_mode).setOnClickListener {
                saveModeDetails("Yes", layout)
            }
        }catch (e:Exception){e.printStackTrace()}
    }

    // create and show pop up window
    private fun createPopupWindow(layout: View): PopupWindow {
        val popupWindow = PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        try {
            popupWindow.isOutsideTouchable = true
            // for devices below marshmallow
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                popupWindow.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(applicationContext,android.R.color.transparent)))
            }
            popupWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0)
            // for darken the background of pop up
            try {
                // The popup's window is the parent of its content view. Its layout params are
                // changed to dim the screen behind it by half. A failure here is caught
                // separately, so the popup still shows.
                val container = popupWindow.contentView.parent as View
                val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val p = container.layoutParams as WindowManager.LayoutParams
                p.flags = p.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
                p.dimAmount = 0.5f
                wm.updateViewLayout(container, p)
            }catch (e: Exception){ e.printStackTrace() }
        }catch (e: Exception){ e.printStackTrace() }
        return popupWindow
    }

    // show book menu list
    @SuppressLint("InflateParams")
    private fun showBookMenuList(){
        try {
            // xml to view
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // inflate activity to xml file
            val layout = inflater.inflate(R.layout.book_list_layout, null)
            val popupWindow = createPopupWindow(layout)
            // grid view
            val gridView = popupWindow.contentView.findViewById<GridView>(R.id.grid)
            // initiate the listadapter
            val bookAdapter = BookMenuAdapter(this,
                popupWindow,
                this,
                android.R.layout.simple_list_item_1,
                currentBookArray
            )
            gridView.adapter = bookAdapter
            // scroll to default position
            gridView.setSelection(mCurrentBook)
            // layout change actions
            val bookGridImage = popupWindow.contentView.findViewById<ImageView>(R.id.collection_imageview)
            val bookListImage = popupWindow.contentView.findViewById<ImageView>(R.id.list_imageview)
            val listView = popupWindow.contentView.findViewById<ListView>(R.id.list)
            bookGridImage.setOnClickListener {
                bookGridImage.setColorFilter(Color.WHITE)
                bookListImage.setColorFilter(Color.GRAY)
                gridView.visibility = View.VISIBLE
                listView.visibility = View.GONE
                // scroll to default position
                gridView.setSelection(mCurrentBook)
            }
            bookListImage.setOnClickListener {
                bookListImage.setColorFilter(Color.WHITE)
                bookGridImage.setColorFilter(Color.GRAY)
                listView.visibility = View.VISIBLE
                gridView.visibility = View.GONE
                listView.adapter = bookAdapter
                // The list view is offset by two rows so that two books stay visible above the
                // current one.
                listView.setSelection(mCurrentBook - 2)
            }
        }catch (e:Exception){e.printStackTrace()}
    }
    // show chapter menu list
    @SuppressLint("InflateParams")
    internal fun showChapterMenuList(bookId:Int,bookDialog:PopupWindow) {
        try {
            // xml to view
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // inflate activity to xml file
            val layout = inflater.inflate(R.layout.chapter_list_layout, null)
            val popupWindow = createPopupWindow(layout)
            // when not opened from the book dialog, show a plain "Chapters" title
            if (!bookDialog.isShowing){
                layout.findViewById<TextView>(R.id.back_button).text = "Chapters"
                layout.findViewById<TextView>(R.id.back_button).setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        0
                )
            }
            // set on click listener to back button
            layout.findViewById<TextView>(R.id.back_button)
                    .setOnClickListener(DismissClickListener(popupWindow))
            // function to assign list view
            val gridView = layout.findViewById<GridView>(R.id.grid)
            // initiate the listadapter
            gridView.adapter = ChapterMenuAdapter(this, bookId, bookDialog,
                popupWindow, this, android.R.layout.simple_list_item_1, getChaptersForBook(bookId))
        }catch (e:Exception){e.printStackTrace()}
    }
    // move forward
    fun moveForward(view: View) {
        try {
            mCurrentChapter += 1
            val chapterMap = bookArray.getJSONObject(0).get("Chapter") as HashMap<Int, Int>
            // The stored chapter value is the last zero-based index, so moving past it changes the
            // book. For example, with book 0 stored as 49, chapter 49 plus one gives 50, which
            // moves to book 1, chapter 0. Past the last chapter of the last book, it wraps around
            // to book 0, chapter 0.
            if (chapterMap.size -1 <= mCurrentBook && chapterMap[mCurrentBook]!! < mCurrentChapter){
                mCurrentBook = 0
                mCurrentChapter = 0
            }
            else {
                if (chapterMap[mCurrentBook]!! < mCurrentChapter){
                    mCurrentBook += 1; mCurrentChapter = 0
                }
            }
            assignTextViews()
            changeBookAndChapter(mCurrentBook, mCurrentChapter)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    // move backward
    fun moveBackward(view: View) {
        try {
            val chapterMap = bookArray.getJSONObject(0).get("Chapter") as HashMap<Int, Int>
            mCurrentChapter -= 1
            // Stepping back from book 0, chapter 0 wraps to the last book. The last book opens at
            // its stored value, which is already its last zero-based chapter index.
            if (mCurrentBook == 0 && mCurrentChapter == -1){
                mCurrentBook = chapterMap.size - 1
                mCurrentChapter = chapterMap[mCurrentBook]!!
            }
            else if(mCurrentChapter == -1){--mCurrentBook; mCurrentChapter = chapterMap[mCurrentBook]!! }
            assignTextViews()
            changeBookAndChapter(mCurrentBook, mCurrentChapter)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    // assign number for chapter
    internal fun assignNumber() {
        runOnUiThread{
            val chapterMap = bookArray.getJSONObject(0).get("Chapter") as HashMap<Int, Int>
            // The stored value is the last zero-based index, so the count is the value plus one.
            // For example, chapter index 2 of a book stored as 49 shows "3/50".
            val chapterCount = chapterMap[mCurrentBook]!! + 1
            findViewById<TextView>(R.id.footer).text = "${mCurrentChapter +1  }/$chapterCount"
        }
    }
    // save book details
    private fun saveBookDetails(bookNo:Int, chapterNo:Int){
        // Every save resets the verse to 0, so a later load opens at the top of the chapter.
        mSharedPref?.edit()?.putInt("current_selected_book", bookNo)?.apply()
        mSharedPref?.edit()?.putInt("current_selected_chapter", chapterNo)?.apply()
        mSharedPref?.edit()?.putInt("current_selected_verse", 0)?.apply()
    }
    // update json array for highlight from event bus
    @Subscribe
    @Throws(JSONException::class)
    fun updateJsonAndRecycler(event: JsonAndRecyclerUpdateEvent) {
        if (currentJsonArray != null) {
            // update json object with recently added one
            val highlight = JSONObject()
            highlight.put("highlight_color", event.highlightColor)
            highlight.put("starting_position", event.selStart)
            highlight.put("ending_position", event.selEnd)
            try {
                // A missing "highlight" key throws a JSONException, and the catch block then
                // creates the array holding this highlight.
                currentJsonArray!!.getJSONObject(event.position).getJSONArray("highlight").put(highlight)
            } catch (e: JSONException) {
                // if "highlight" key is not there, a JSONException is thrown
                // so directly create a json array object and put highlight details in it
                // after that update it to the json object
                val highlightArray = JSONArray()
                highlightArray.put(highlight)
                currentJsonArray!!.getJSONObject(event.position).put("highlight", highlightArray)
            }
        }
        // create a value object and pass it to database operations to insert
        val dbValue = JSONObject()
        dbValue.put("bible_name", event.bibleName)
        dbValue.put("book_no", event.bookNo)
        dbValue.put("chapter_no", event.chapterNo)
        dbValue.put("verse_name", event.verseName)
        dbValue.put("starting_pos", event.selStart)
        dbValue.put("ending_pos", event.selEnd)
        dbValue.put("highlight_color", event.highlightColor)
        DatabaseOperations.highlightDbOperation(dbValue, this)
    }
    // update the bookmark
    @Subscribe
    @Throws(JSONException::class)
    fun updateBookmark(event: BookmarkEvent) {
        try {
            currentJsonArray?.getJSONObject(event.bibleDetails.getInt("position"))?.put("bookmark", event.bibleDetails.getBoolean("remove"))
        } catch (e: JSONException) {
            // ignored
        }
        // database operation
        DatabaseOperations.bookmarkDbOperation(event.bibleDetails, this)
        if (event.bibleDetails.getBoolean("remove"))
            Toast.makeText(this, "Bookmark removed", Toast.LENGTH_SHORT).show()
        else Toast.makeText(this, "Bookmarked", Toast.LENGTH_SHORT).show()
    }

    // update json array for highlight from event bus
    @Subscribe
    @Throws(JSONException::class)
    fun removeHighlights(event: RemoveHighlight) {
        if (currentJsonArray != null) {
            // update json object with recently added one
            val highlight = JSONObject()
            // A removal is recorded as an extra entry with an empty colour over the same range;
            // existing entries are not deleted. The chapter's highlights are then reloaded from
            // the database.
            highlight.put("highlight_color", "")
            highlight.put("starting_position", event.sPos)
            highlight.put("ending_position", event.ePos)
            try {
                currentJsonArray!!.getJSONObject(event.position).getJSONArray("highlight").put(highlight)
            } catch (e: JSONException) {
                // if "highlight" key is not there, a JSONException is thrown
                // so directly create a json array object and put highlight details in it
                // after that update it to the json object
                val highlightArray = JSONArray()
                highlightArray.put(highlight)
                currentJsonArray!!.getJSONObject(event.position).put("highlight", highlightArray)
            }
        }
        // get all the highlights for the chapter from the room and pass the result to onSuccess()
        DatabaseOperations.filterHighlightsByChapter(mCurrentBibleName, mCurrentBook, mCurrentChapter, this)
    }
    // update the note icon and reload the notes for the chapter
    @Subscribe
    fun updateNote(event: NoteEvent) {
        try {
            currentJsonArray?.getJSONObject(event.position)?.put("note", event.result)
        } catch (e: JSONException) {
            // ignored
        }
        DatabaseOperations.filterNotesByChapter(mCurrentBibleName, mCurrentBook, mCurrentChapter, this)
    }

    override fun onStart() {
        super.onStart()
        // Events are delivered only between onStart and onStop. The subscribers below do not run
        // while the activity is stopped.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When a different bible is chosen, the saved position resets to 0, because book and
        // chapter indices refer to the previous bible.
        if (requestCode == BIBLE_LIST_REQUEST_CODE && resultCode == RESULT_OK && data!=null) {
            data.getStringExtra("current_selected_bible")?.let {
                // After a process restart this runs before onResume has read the saved details
                if (!::mCurrentBibleName.isInitialized) assignMaps()
                if (mCurrentBibleName != it){
                    mSharedPref?.edit()?.putInt("current_selected_book", 0)?.apply()
                    mSharedPref?.edit()?.putInt("current_selected_chapter", 0)?.apply()
                    mSharedPref?.edit()?.putInt("current_selected_verse", 0)?.apply()
                }
                mCurrentBibleName = it
                // update receivedData to true
                receivedData = true
                if (mSharedPref == null) mSharedPref = getPreferences(Context.MODE_PRIVATE)
                mSharedPref!!.edit().putString("current_selected_bible", it).apply()
                (markedBiblePrefs ?: getSharedPreferences("Marked_Bible", Context.MODE_PRIVATE)).edit().putString("marked_bible", it).apply()
            }
        }
        // Request code 1 is shared by search, highlights and bookmarks. Each returns a book,
        // chapter and verse. The activity is recreated so the fresh instance starts at that
        // position.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            mSharedPref?.edit()?.putInt("current_selected_book", data!!.getIntExtra("book", 0))?.apply()
            mSharedPref?.edit()?.putInt("current_selected_chapter", data!!.getIntExtra("chapter", 0))?.apply()
            mSharedPref?.edit()?.putInt("current_selected_verse", data!!.getIntExtra("verse", 0))?.apply()
            recreate(); // restart the activity
        }
        // Request code 2 comes from notes. initBible reloads the chapter so that note markers are
        // refreshed.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            initBible();
        }
    }

    /**
     * The tag selects which map is applied. Each verse is matched by its "verseInfo" value. A
     * verse with no entry in the map throws inside the inner try and keeps its previous value.
     */
    override fun onSuccess(map: HashMap<String, JSONObject>, tag:String) {
        if (tag == "highlights"){
            try {
                highlightMap = map
                for (i in 0 until currentJsonArray!!.length()) {
                    try {
                        val data = currentJsonArray!!.getJSONObject(i).getString("verseInfo")
                        val datas = highlightMap.get(data)!!.getJSONObject("dataValues").getJSONArray("datas")
                        // The "datas" array is stored on the verse under this key for the adapter
                        // to read.
                        currentJsonArray!!.getJSONObject(i).put("highlight", datas)
                    } catch (e: Exception) {
                    }
                }
                // update the UI on the main thread
                runOnUiThread{
                    findViewById<RecyclerView>(R.id.bible_viewer)?.apply { adapter?.notifyDataSetChanged() }
                    findViewById<RecyclerView>(R.id.bible_viewer)?.invalidate()
                }
            } catch (e: Exception) {
            }
        } else if (tag=="bookmarks"){
            try {
                bookmarkMap = map
                for (i in 0 until currentJsonArray!!.length()) {
                    try {
                        val data = currentJsonArray!!.getJSONObject(i).getString("verseInfo")
                        val remove = bookmarkMap.get(data)!!.getBoolean("remove")
                        currentJsonArray!!.getJSONObject(i).put("bookmark", remove)
                    } catch (e: Exception) {
                    }
                }
                // update the UI on the main thread
                runOnUiThread{
                    findViewById<RecyclerView>(R.id.bible_viewer)?.apply { adapter?.notifyDataSetChanged() }
                }
            } catch (e: Exception) {
            }
        } else {
            try {
                noteMap = map
                for (i in 0 until currentJsonArray!!.length()) {
                    try {
                        val data = currentJsonArray!!.getJSONObject(i).getString("verseInfo")
                        val hasNote = noteMap.get(data)!!.getBoolean("mark_note")
                        currentJsonArray!!.getJSONObject(i).put("note", hasNote)
                    } catch (e: Exception) {
                    }
                }
                // update the UI on the main thread
                runOnUiThread{
                    findViewById<RecyclerView>(R.id.bible_viewer)?.apply { adapter?.notifyDataSetChanged() }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * After an insert, the chapter's records are queried again so onSuccess can refresh the flags
     * in currentJsonArray.
     */
    override fun onInsertSuccess(tag: String) {
        if (tag=="highlight")
            DatabaseOperations.filterHighlightsByChapter(mCurrentBibleName, mCurrentBook, mCurrentChapter, this)
        if (tag=="bookmark")
            DatabaseOperations.filterBookmarkByChapter(mCurrentBibleName, mCurrentBook, mCurrentChapter, this)
    }

    // navigate to verse from notification
    private fun navigateToVerse(intent: Intent) {
        // The position is written before initBible, which reads it back from the preferences.
        mSharedPref?.edit()?.putInt("current_selected_book", intent.getIntExtra("notification_book", 0))?.apply()
        mSharedPref?.edit()?.putInt("current_selected_chapter", intent.getIntExtra("notification_chapter", 0))?.apply()
        mSharedPref?.edit()?.putInt("current_selected_verse", intent.getIntExtra("notification_verse", 0))?.apply()
        initBible();
    }

    override fun onInsertNoteSuccess(noteDbInfo: HashMap<String, JSONObject>) {

    }
}
