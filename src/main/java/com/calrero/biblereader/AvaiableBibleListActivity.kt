package com.calrero.biblereader

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.flexbox.FlexboxLayout
import com.calrero.biblereader.Utilities.UIFunctions

import java.io.File
import java.io.FileFilter
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Activity that displays available online Bibles for download using Flexbox layout
 */
class AvaiableBibleListActivity : AppCompatActivity() {

    /**
     * Keyed by DownloadManager id, so the completion broadcast and cancel can find a button.
     */
    internal val dowloadingBibleButtonList: MutableMap<Long, View> = LinkedHashMap()
    internal val downloadAvailableBibleButtonList: MutableList<View> = ArrayList()
    private var buttonWidth: Int = 0
    private var initCompleted = false
    private var margin: Int = 0
    private var mSharedPref: SharedPreferences? = null
    private val alreadyDownloadedBibleButtonList: MutableList<View> = ArrayList()
    var downloadableBibleLists: MutableMap<String, String> = LinkedHashMap()
    private lateinit var moveExtractCompleteReceiver: BroadcastReceiver

    var searchBibleText:String = ""

    /**
     * We grab the names and urls of the Bibles so that the user
     * can download them
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The search filter is kept in this activity's preferences and is cleared whenever a Bible
        // is selected.
        this.searchBibleText = getPreferences(Context.MODE_PRIVATE).getString("searchText","").toString()
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_avaiable_bible_list)
        assignToolbar()

        // calculating the button width for the bible buttons
        val metrics = DisplayMetrics()
        margin = (5 * resources.displayMetrics.density).toInt()
        windowManager.defaultDisplay.getMetrics(metrics)
        // Three buttons fit a row with their margins. For example, 1080 px wide at density 3.0
        // gives round(1080 / 3.4) = 318 px buttons and 15 px margins: 3 × (318 + 2 × 15) = 1044
        // px, which is within 1080.
        buttonWidth = Math.round(metrics.widthPixels / 3.4).toInt()

        createBibleList()

        // The search field keeps its text under "searchText" and rebuilds the list on each change.
        val searchField = findViewById<EditText>(R.id.search_text)
        searchField.setText(searchBibleText)
        searchField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                searchBibleText = s.toString()
                getPreferences(Context.MODE_PRIVATE).edit().putString("searchText", searchBibleText).apply()
                findViewById<FlexboxLayout>(R.id.bible_list_holder).removeAllViews()
                findViewById<View>(R.id.info_msg).visibility = View.GONE
                createBibleList()
                EventBus.getDefault().post(InitBibleEvent())
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        //Set background color of activity
        UIFunctions.changeColors(this, null)

        moveExtractCompleteReceiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                // A missing extra becomes 0 or an empty name. With an empty name, the new click
                // handler only finishes without result data.
                val completedId = intent?.getLongExtra("id", 0L) ?: 0L
                val name = intent?.getStringExtra("name") ?: ""
                onDownloadComplete(completedId, name)
            }
        }
        val lbm = LocalBroadcastManager.getInstance(this@AvaiableBibleListActivity)
        // This receiver lives from onCreate to onDestroy, so completions still arrive while the
        // activity is stopped. The EventBus subscription is dropped in that state.
        lbm.registerReceiver(moveExtractCompleteReceiver, IntentFilter("com.calrero.biblereader.moveextractcomplete"))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            // Up navigation returns RESULT_OK without a selected Bible.
            setResult(Activity.RESULT_OK)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sets the toolbar for this activity
     */
    private fun assignToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)

        // Get the ActionBar here to configure the way it behaves.
        val actionBar = supportActionBar
        if (actionBar != null) {
            // On the first launch, up navigation is hidden, so the user must pick a Bible to
            // leave.
            if (intent.getStringExtra("Argument") == "call_first_time") {
                actionBar.setDisplayHomeAsUpEnabled(false)
                actionBar.setDisplayShowHomeEnabled(false)
            } else {
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setDisplayShowHomeEnabled(true)
            }
        }
    }

    /**
     * Since the "names" of the Bibles and their urls don't come from online (they're kept in resources)
     * we set them here, filtered by the current search text.
     */
    private fun createBibleList() {
        val bibleNames = resources.getStringArray(R.array.bible_names)
        val bibleUrls = resources.getStringArray(R.array.bible_urls)
        if(searchBibleText.length>0){
            println(this.searchBibleText)
            // With a search, a fresh map holds only the names whose shown form (dashes as spaces)
            // contains the search text, case-insensitively. Without one, the existing map is
            // filled with every name.
            downloadableBibleLists = LinkedHashMap()
            for(index in bibleNames.indices){
                if(bibleNames[index].replace("-", " ").lowercase(Locale.getDefault()).contains(this.searchBibleText.lowercase(Locale.getDefault()))){
                    downloadableBibleLists[bibleNames[index]] = bibleUrls[index]
                }
            }
        }else{
            for (index in bibleNames.indices) {
                downloadableBibleLists[bibleNames[index]] = bibleUrls[index]
            }
        }
        // This stores a reference to the same map, not a copy, so later removals here also change
        // the companion's map.
        assignBiblePairs(downloadableBibleLists)
    }

    /**
     * Figure out what Bibles are available for download and divide them
     * into those that are already downloaded, those that are currently being downloaded
     * and those that we can download ( but aren't ). Post an event for each Bible
     * so its button gets created
     *
     * @param event The event that triggers the initialisation
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun initBibleLists(event: InitBibleEvent) {
        val downloadingIds = getSharedPreferences(getString(R.string.downloadid_file_key), Context.MODE_PRIVATE)
        val alreadyDownloaded = ArrayList<String>()
        // This runs on a background thread. Only files in internal storage ending exactly in "zip"
        // count as downloaded, and the check is case-sensitive. Button events are posted to be
        // built on the main thread.
        for (file in filesDir.listFiles(FileFilter { pathname -> zipFileFilter(pathname) })) {
            // The name is matched as its button shows it (dashes as spaces), case-insensitively
            // using the default locale. An empty search keeps every file.
            if (file.name.replace(".zip", "").replace("-", " ").lowercase(Locale.getDefault()).contains(this.searchBibleText.lowercase(Locale.getDefault())) || this.searchBibleText == ""){
                alreadyDownloaded.add(file.name.replace(".zip", ""))
            }

        }

        // The info message is shown only when no downloaded file and no downloadable entry survive
        // the search filter.
        if (alreadyDownloaded.size==0 && downloadableBibleLists.isEmpty()){
            val infoMsgView = findViewById<TextView>(R.id.info_msg)
            // views may only be changed on the UI thread
            runOnUiThread { infoMsgView.visibility = View.VISIBLE }
        }else{
            for (bibleName in alreadyDownloaded) {
                // Downloaded Bibles are dropped from the downloadable map so each Bible gets
                // exactly one button. Downloaded buttons are posted first, then the rest in
                // resource order.
                downloadableBibleLists.remove(bibleName)
                EventBus.getDefault().post(AlreadyDownloadedBibleEvent(bibleName))
            }
            for (bibleName in downloadableBibleLists.keys) {
                // Zero means no download id was stored. startDownload stores the id under the
                // Bible name and stopDownload removes it, so a running download keeps its state
                // across new instances of this activity.
                val downloadId = downloadingIds.getLong(bibleName, 0)
                if (downloadId == 0L) {
                    EventBus.getDefault().post(AvailableToDownloadBibleEvent(bibleName, downloadableBibleLists[bibleName] ?: ""))
                }else{
                    EventBus.getDefault().post(CurrentlyDownloadingBibleEvent(bibleName, downloadId))
                }
            }
        }

        // onStart posts the init event only while this is false, so stopping and restarting the
        // activity does not add a second set of buttons.
        initCompleted = true
    }

    /**
     * Called when a bible has finished downloaded. We move it out of the downloading views set and into the already
     * downloaded views set
     *
     * @param completedId The id of the completed Bible download
     */
    private fun onDownloadComplete(completedId: Long, bibleName: String) {
        try {
            // The button is looked up by download id, so only downloads tracked by this instance
            // change their look. The id entry is removed either way.
            val button = dowloadingBibleButtonList[completedId]
            if (button != null) {
                button.findViewById<View>(R.id.download_needed).visibility = View.GONE
                button.findViewById<View>(R.id.downloading_indicator).visibility = View.GONE
                button.findViewById<View>(R.id.download_success_indicator).visibility = View.VISIBLE
                val imageView = button.findViewById<ImageView>(R.id.download_success_indicator)
                imageView?.setBackgroundResource(R.drawable.active_drawable)
                // This replaces the cancel handler with the same select-and-finish behaviour used
                // by already-downloaded buttons.
                button.setOnClickListener {
                    if (bibleName.isNotEmpty()){
                        val editor = getPreferences(Context.MODE_PRIVATE).edit()
                        editor.putString("searchText","")
                        editor.apply()
                        val resultIntent = Intent()
                        resultIntent.putExtra("current_selected_bible", bibleName)
                        setResult(Activity.RESULT_OK, resultIntent)
                    }
                    finish()
                }
                alreadyDownloadedBibleButtonList.add(button)
            }
            dowloadingBibleButtonList.remove(completedId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Creates a button for a Bible that was already downloaded. Also sets up the
     * onclick to start the reader with the correct Bible selected
     *
     * @param alreadyDownloadedBibleEvent event with info about the Bible that was already downloaded
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun alreadyDownloadedBible(alreadyDownloadedBibleEvent: AlreadyDownloadedBibleEvent) {
        // Inflated with no parent, so the layout params are set by hand before adding the view.
        val button = layoutInflater.inflate(R.layout.view_bible_button, null)
        if (button != null) {
            val layoutParams = RelativeLayout.LayoutParams(buttonWidth, buttonWidth)
            layoutParams.setMargins(margin, margin, margin, margin)
            button.layoutParams = layoutParams
            val downloadNeeded = button.findViewById<View>(R.id.download_needed)
            downloadNeeded?.visibility = View.GONE
            val downloading = button.findViewById<View>(R.id.downloading_indicator)
            downloading?.visibility = View.GONE
            val downloadCompleted = button.findViewById<View>(R.id.download_success_indicator)
            downloadCompleted?.visibility = View.VISIBLE
            if (mSharedPref == null){
                mSharedPref = getSharedPreferences("Marked_Bible", Context.MODE_PRIVATE)
            }
            // The Bible saved as marked gets the completed drawable; every other downloaded Bible
            // gets the active drawable.
            if (mSharedPref?.getString("marked_bible", "") == alreadyDownloadedBibleEvent.name){
                val imageView = button.findViewById<ImageView>(R.id.download_success_indicator)
                imageView?.setBackgroundResource(R.drawable.completed_drawable)
            }else{
                val imageView = button.findViewById<ImageView>(R.id.download_success_indicator)
                imageView?.setBackgroundResource(R.drawable.active_drawable)
            }
            val label = button.findViewById<TextView>(R.id.bible_label)
            label?.text = alreadyDownloadedBibleEvent.name.replace("-", " ")

            button.setOnClickListener {
                // Clearing the search means the next opening shows the full list.
                val editor = getPreferences(Context.MODE_PRIVATE).edit()
                editor.putString("searchText","")
                editor.apply()
                val resultIntent = Intent()
                resultIntent.putExtra("current_selected_bible", alreadyDownloadedBibleEvent.name)
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
            val bibleFlexboxLayout = findViewById<FlexboxLayout>(R.id.bible_list_holder)
            bibleFlexboxLayout?.addView(button)
            alreadyDownloadedBibleButtonList.add(button)
        }
    }

    /**
     * Create a button for a Bible that we have yet to download. Also set up the onclick to download
     * the Bible
     *
     * @param availableToDownloadBibleEvent event containing info on the Bible so we can download it
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun downloadAvailableBible(availableToDownloadBibleEvent: AvailableToDownloadBibleEvent) {
        val button = layoutInflater.inflate(R.layout.view_bible_button, null)
        if (button != null) {
            val layoutParams = RelativeLayout.LayoutParams(buttonWidth, buttonWidth)
            layoutParams.setMargins(margin, margin, margin, margin)
            button.layoutParams = layoutParams
            val downloadNeeded = button.findViewById<View>(R.id.download_needed)
            downloadNeeded?.visibility = View.VISIBLE
            val downloading = button.findViewById<View>(R.id.downloading_indicator)
            downloading?.visibility = View.GONE
            val downloadCompleted = button.findViewById<View>(R.id.download_success_indicator)
            downloadCompleted?.visibility = View.GONE

            button.setOnClickListener {
                // Without a connected network nothing is enqueued and only a toast is shown.
                if (isNetworkAvailable()) {
                    startDownload(availableToDownloadBibleEvent, button)
                } else {
                    Toast.makeText(this@AvaiableBibleListActivity, "Network Failed", Toast.LENGTH_LONG).show()
                }
            }
            val label = button.findViewById<TextView>(R.id.bible_label)
            label?.text = availableToDownloadBibleEvent.name.replace("-", " ")
            val bibleFlexboxLayout = findViewById<FlexboxLayout>(R.id.bible_list_holder)
            bibleFlexboxLayout?.addView(button)
            downloadAvailableBibleButtonList.add(button)
        }
    }

    internal fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // A null network info means there is no default network.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    fun startDownload(event: AvailableToDownloadBibleEvent, button: View) {
        val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        if (downloadManager != null) {
            try{
                val request = DownloadManager.Request(Uri.parse(event.url))
                // The destination is the app's external files directory, so nothing is enqueued
                // unless external storage is mounted. The file is saved as the Bible name plus
                // ".zip".
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    request.setDestinationInExternalFilesDir(this@AvaiableBibleListActivity, null, event.name + ".zip")
                    val downloadId = downloadManager.enqueue(request)
                    // commit writes synchronously, so the id is stored before the button switches
                    // to the downloading state.
                    getSharedPreferences(getString(R.string.downloadid_file_key), Context.MODE_PRIVATE)
                        .edit()
                        .putLong(event.name, downloadId)
                        .commit()
                    button.findViewById<View>(R.id.download_needed)?.visibility = View.GONE
                    button.findViewById<View>(R.id.downloading_indicator)?.visibility = View.VISIBLE
                    button.findViewById<View>(R.id.download_success_indicator)?.visibility = View.GONE
                    // Clicking now asks to cancel this download instead of starting another.
                    button.setOnClickListener { stopDownload(CurrentlyDownloadingBibleEvent(event.name, downloadId), button) }
                    // The button is re-keyed by download id so the completion broadcast can find
                    // it.
                    downloadAvailableBibleButtonList.remove(button)
                    dowloadingBibleButtonList[downloadId] = button
                }else{
                    Toast.makeText(this@AvaiableBibleListActivity, "No External Storage", Toast.LENGTH_SHORT).show()
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Called if you decide to cancel a Bible that is being downloaded.
     * @param event The event that holds information about the Bible that is being downloaded
     * @param button The button associated with the bible you wish to cancel
     */
    fun stopDownload(event: CurrentlyDownloadingBibleEvent, button: View) {
        AlertDialog.Builder(this)
            .setTitle(R.string.cancel_download)
            .setMessage(R.string.cancel_download_description)
            .setPositiveButton(R.string.yes) { dialog, which ->
                val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                if (downloadManager != null) {
                    // This cancels the download in DownloadManager. The stored id is then removed
                    // so the next list build shows the Bible as downloadable.
                    downloadManager.remove(event.downloadId)
                    getSharedPreferences(getString(R.string.downloadid_file_key), Context.MODE_PRIVATE)
                        .edit()
                        .remove(event.name)
                        .commit()
                    button.findViewById<View>(R.id.download_needed).visibility = View.VISIBLE
                    button.findViewById<View>(R.id.downloading_indicator)?.visibility = View.GONE
                    button.findViewById<View>(R.id.download_success_indicator).visibility = View.GONE
                    button.setOnClickListener {
                        // The url is looked up again by name, since the cancelled event carries
                        // only the name and the id.
                        startDownload(AvailableToDownloadBibleEvent(event.name, downloadableBibleLists[event.name]!!), button)
                    }
                    dowloadingBibleButtonList.remove(event.downloadId)
                    downloadAvailableBibleButtonList.add(button)
                }
            }
            .setNegativeButton(R.string.no) { dialog, which -> dialog.dismiss() }
            .create()
            .show()
    }

    /**
     * Creates a button that contains the name of the Bible currently being downloaded inside of a FlexboxLayout
     * Allows the user to cancel a Bible currently being downloaded
     *
     * @param event The event containing information about the Bible that is downloading
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun currentlyDownloadingBible(event: CurrentlyDownloadingBibleEvent) {
        val button = layoutInflater.inflate(R.layout.view_bible_button, null)
        if (button != null) {
            val layoutParams = RelativeLayout.LayoutParams(buttonWidth, buttonWidth)
            layoutParams.setMargins(margin, margin, margin, margin)
            button.layoutParams = layoutParams
            val downloadNeeded = button.findViewById<View>(R.id.download_needed)
            downloadNeeded?.visibility = View.GONE
            val downloading = button.findViewById<View>(R.id.downloading_indicator)
            downloading?.visibility = View.VISIBLE
            val downloadCompleted = button.findViewById<View>(R.id.download_success_indicator)
            downloadCompleted?.visibility = View.GONE
            val label = button.findViewById<TextView>(R.id.bible_label)
            label?.text = event.name.replace("-", " ")

            button.setOnClickListener { stopDownload(event, button) }
            val bibleFlexboxLayout = findViewById<FlexboxLayout>(R.id.bible_list_holder)
            bibleFlexboxLayout?.addView(button)
            // Restored downloads are keyed by their stored id, so a later completion updates this
            // button.
            dowloadingBibleButtonList[event.downloadId] = button
        }
    }

    fun zipFileFilter(file: File): Boolean {
        return file.extension == "zip"
    }

    override fun onStart() {
        super.onStart()
        // Events posted while unregistered are not delivered. The init event is posted after
        // registering so its button events reach this activity.
        EventBus.getDefault().register(this)
        if (!initCompleted) {
            EventBus.getDefault().post(InitBibleEvent())
        }
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Ensure we don't have the receiver hanging around AFTER this activity has finished
     */
    override fun onDestroy() {
        val lbm = LocalBroadcastManager.getInstance(this)
        // This matches the registration in onCreate.
        lbm.unregisterReceiver(moveExtractCompleteReceiver)
        super.onDestroy()
    }

    companion object {
        /**
         * Inside the companion, this name refers to the companion's own map, not the instance
         * property of the same name.
         */
        var downloadableBibleLists: MutableMap<String, String> = LinkedHashMap()
        fun assignBiblePairs(downloadableBibleLists: MutableMap<String, String>) {
            this.downloadableBibleLists = downloadableBibleLists
        }
    }
}
