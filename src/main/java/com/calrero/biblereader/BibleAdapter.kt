/*
 * Binds a JSONArray of verse objects to a RecyclerView, with tagActivity choosing the mode: in
 * "Main" row 0 is a header with the book name and verse rows sit one position later, while other
 * modes, such as "Search", show only verse rows labeled with verseInfo. onCreateViewHolder stores
 * the parent in parentRef. onBindViewHolder reads the night-mode preference through it to color
 * each row, then fills the BibleTextview with plain verse text, highlight and search spans, icon
 * visibility and book details. Clicking a verse's info label posts an ActivityDetails on the
 * default EventBus. For fast scrolling, getSections rebuilds mSectionPositions, which
 * getSectionForPosition and getPositionForSection then read, so it must run before them.
 */
package com.calrero.biblereader

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Html
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LeadingMarginSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SectionIndexer
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

class BibleAdapter (private var bibleData : JSONArray, private var tagActivity : String)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SectionIndexer{
    /**
     * Verse ids of the first verse in each fast-scroll section, in section order; empty until
     * getSections runs, and getPositionForSection indexes into it directly.
     */
    private val mSectionPositions  = ArrayList<Int>(bibleData.length())
    private  var TYPE_HEADER = 0
    private val TYPE_ITEM = 1
    /**
     * Set by onCreateViewHolder and read by onBindViewHolder for its Context, so a bind before the
     * first view holder is created would fail; each creation overwrites it with the latest parent.
     */
    private lateinit var parentRef: ViewGroup

    class ViewHolder(val verseView : LinearLayout) : RecyclerView.ViewHolder(verseView)
    class HeaderViewHolder(val headerView : LinearLayout) : RecyclerView.ViewHolder(headerView)

    /**
     * Inflates both the verse and the header layout on every call but wraps only the one matching
     * viewType; TYPE_HEADER only arises at position 0 in "Main".
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val verse =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.verse_view, parent, false) as LinearLayout
        val header =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_header, parent, false) as LinearLayout
        parentRef = parent
        return if (viewType == TYPE_HEADER){
            HeaderViewHolder(header) }
        else{
            ViewHolder(verse)
        }
    }

    /**
     * Disables and then re-enables the verse text view each time a verse row is attached, so the
     * view ends enabled; header rows are left alone.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if(holder is ViewHolder) {
            holder.verseView.findViewById<BibleTextview>(R.id.verse_textview).isEnabled = false
            holder.verseView.findViewById<BibleTextview>(R.id.verse_textview).isEnabled = true
        }
    }

    /**
     * Applies light colors first, so a missing preference or any value other than "Yes" leaves the
     * header light; only "Yes" switches it to the dark background and font colors.
     */
    private fun changeHeaderColor(parent: ViewGroup, headerView : LinearLayout){
        val sharedData = parent.context.getSharedPreferences("ModeDetails", Context.MODE_PRIVATE)
        val nightMode = sharedData.getString("NightModeEnable", null)
        headerView.setBackgroundColor(Color.WHITE)
        headerView.findViewById<TextView>(R.id.header).setTextColor(parent.context.resources.getColor(R.color.font_color))
        if(nightMode != null){
            when (nightMode) {
                "Yes" -> {
                    headerView.setBackgroundColor(parent.context.resources.getColor(R.color.verse_BG_Dark))
                    headerView.findViewById<TextView>(R.id.header).setTextColor(parent.context.resources.getColor(
                        R.color.font_color_Dark))
                }
                else -> {
                    headerView.setBackgroundColor(Color.WHITE)
                    headerView.findViewById<TextView>(R.id.header).setTextColor(parent.context.resources.getColor(R.color.font_color))
                }
            }
        }
    }
    /**
     * Same light-first rule as changeHeaderColor, applied to the row background, both text views'
     * font colors and the verse_info border, which gets verse_info_border in night mode and
     * rounded_border otherwise.
     */
    private fun changeColor(parent: ViewGroup, verseView : LinearLayout){
        val sharedData = parent.context.getSharedPreferences("ModeDetails", Context.MODE_PRIVATE)
        val nightMode = sharedData.getString("NightModeEnable", null)
        verseView.setBackgroundColor(Color.WHITE)
        verseView.findViewById<BibleTextview>(R.id.verse_textview).setTextColor(parent.context.resources.getColor(R.color.font_color))
        verseView.findViewById<BibleTextview>(R.id.verse_info).setTextColor(parent.context.resources.getColor(R.color.font_color))
        verseView.findViewById<BibleTextview>(R.id.verse_info).setBackgroundDrawable(parent.context.resources.getDrawable(R.drawable.rounded_border))
        if(nightMode != null){
            when (nightMode) {
                "Yes" -> {
                    verseView.setBackgroundColor(parent.context.resources.getColor(R.color.verse_BG_Dark))
                    verseView.findViewById<BibleTextview>(R.id.verse_textview).setTextColor(parent.context.resources.getColor(R.color.font_color_Dark))
                    verseView.findViewById<BibleTextview>(R.id.verse_info).setTextColor(parent.context.resources.getColor(R.color.font_color_Dark))
                    verseView.findViewById<BibleTextview>(R.id.verse_info).setBackgroundDrawable(parent.context.resources.getDrawable(R.drawable.verse_info_border))
                }
                else -> {
                    verseView.setBackgroundColor(Color.WHITE)
                    verseView.findViewById<BibleTextview>(R.id.verse_textview).setTextColor(parent.context.resources.getColor(R.color.font_color))
                    verseView.findViewById<BibleTextview>(R.id.verse_info).setTextColor(parent.context.resources.getColor(R.color.font_color))
                    verseView.findViewById<BibleTextview>(R.id.verse_info).setBackgroundDrawable(parent.context.resources.getDrawable(R.drawable.rounded_border))
                }
            }
        }
    }

    /**
     * Verse rows are rebuilt step by step, most steps in their own try so a missing key affects
     * only that step: labels, plain text, highlight spans, icons, search marking, then book
     * details and the click listener.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is ViewHolder) {
            changeColor(parentRef, holder.verseView)

            // In "Main" the first row is the header, so verses are shifted by one
            val dataIndex = when (tagActivity) {
                "Main" -> position-1
                else -> position
            }

            // Row 1 in "Main" reads index 0; in other modes position and index match.
            val JSONObj = bibleData.getJSONObject(dataIndex)
            if (JSONObj != null) {
                val bibleTextview = holder.verseView.findViewById<BibleTextview>(R.id.verse_textview)

                bibleTextview?.let {
                    it.favourite = holder.verseView.findViewById<ImageView>(R.id.favourite)
                    it.note = holder.verseView.findViewById<ImageView>(R.id.note)
                    // In "Main" the number label shows verseId plus one (verseId 0 shows "1") and
                    // the info label is hidden; otherwise the number is hidden and the info label
                    // carries verseInfo.
                    try {
                        if (tagActivity == "Main") {
                            holder.verseView.findViewById<TextView>(R.id.verse_id).text =
                                JSONObj.getInt("verseId").plus(1)
                                    .toString()
                            holder.verseView.findViewById<TextView>(R.id.verse_info).visibility =
                                View.GONE
                        }
                        else {
                            holder.verseView.findViewById<TextView>(R.id.verse_id).visibility =
                                View.GONE
                            holder.verseView.findViewById<TextView>(R.id.verse_info)
                                ?.let { verseInfo ->
                                    verseInfo.text = JSONObj.getString("verseInfo")
                                }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                        finally{
                        // Runs even if the label setup threw, turning the HTML into a plain string
                        // that the later span steps start from; a missing "verse" key throws here,
                        // outside any catch.
                        bibleTextview.text =
                            Html.fromHtml(JSONObj.getString("verse")).toString()
                    }
                    try {
                        // A missing highlight array jumps to the catch, which keeps only the
                        // verse-number indent.
                        val highlightArray = JSONObj.getJSONArray("highlight")

                        val spannable = SpannableString(bibleTextview.text)

                        // A zero-length span at offset 0 in the view's highlightColor; an
                        // unparseable color string also lands in the catch.
                        spannable.setSpan(BackgroundColorSpan(Color.parseColor(bibleTextview.highlightColor)),  0, 0, 0) // default highlight Color

                        // Check verse number is visible
                        if (holder.verseView.findViewById<TextView>(R.id.verse_id).visibility == View.VISIBLE) {
                            // LeadingMarginSpan.Standard(85, 0) over the first character indents
                            // only the paragraph's first line, by 85 px, while the verse number is
                            // visible; later lines start at the margin.
                            spannable.setSpan(LeadingMarginSpan.Standard(85, 0), 0, 1, 0)
                        }


                        // Offsets are character indices into the plain verse text, and spans added
                        // later draw over earlier ones. An empty highlight_color adds a
                        // transparent span (Color.TRANSPARENT).
                        for (i in 0..(highlightArray.length() - 1)) {
                            val highlightObj = highlightArray.getJSONObject(i)
                            if(highlightObj.getString("highlight_color")==""){
                                spannable.setSpan(
                                    BackgroundColorSpan(Color.TRANSPARENT),
                                    highlightObj.getInt("starting_position"),
                                    highlightObj.getInt("ending_position"),
                                    0
                                )
                            }
                            else{
                                spannable.setSpan(
                                    BackgroundColorSpan(
                                        Color.parseColor(highlightObj.getString("highlight_color"))),
                                    highlightObj.getInt("starting_position"),
                                    highlightObj.getInt("ending_position"),
                                    0
                                )
                            }

                        }

                        bibleTextview.text = spannable
                    } catch (e: Exception) {
                        // Starts again from the text as it stood before this try, so highlight
                        // spans set before a failing entry are dropped along with the rest and
                        // only the indent is kept.
                        val spannable = SpannableString(bibleTextview.text)

                        // Check verse number is visible
                        if (holder.verseView.findViewById<TextView>(R.id.verse_id).visibility == View.VISIBLE) {
                            spannable.setSpan(LeadingMarginSpan.Standard(85, 0), 0, 1, 0)
                        }

                        bibleTextview.text = spannable
                    }
                    try {
                        if (JSONObj.getBoolean("bookmark") != true) bibleTextview.favourite!!.visibility =
                            View.VISIBLE

                        else {
                            bibleTextview.favourite!!.visibility = View.GONE
                        }
                    }catch (e: Exception) {
                        // A missing or non-boolean "bookmark" key hides the favourite icon.
                        bibleTextview.favourite!!.visibility = View.GONE
                    }
                    try {
                        // The note icon shows only when "note" is true; a missing or non-boolean
                        // key hides it.
                        if (JSONObj.getBoolean("note")) {
                            bibleTextview.note!!.visibility = View.VISIBLE
                        }
                        else{
                            bibleTextview.note!!.visibility = View.GONE
                        }

                    }catch (e: Exception) {
                        bibleTextview.note!!.visibility = View.GONE
                    }

                    try {
                        // Mark every occurrence of the searched text in the verse
                        if (tagActivity.equals("Search")) {
                            // Matching is case-insensitive: both the term and a snapshot of the
                            // verse text are lower-cased, and the offsets found in the snapshot
                            // are applied to the displayed text.
                            val searchedText =JSONObj.getString("search_text").toLowerCase()
                            val verses_text = bibleTextview.text.toString().toLowerCase()
                            var start=verses_text.indexOf(searchedText,0)
                            while(start>=0){
                                // Each match copies the current text, whose spans SpannableString
                                // carries over, so marks from earlier matches and the highlights
                                // build up instead of being replaced.
                                val marked = SpannableString(bibleTextview.text)
                                marked.setSpan(StyleSpan(Typeface.BOLD_ITALIC),start,start+searchedText.length ,0)
                                marked.setSpan(ForegroundColorSpan(bibleTextview.resources.getColor(R.color.search_text_color)),start,start+searchedText.length ,0)
                                bibleTextview.text = marked
                                // Searching again from start + 1 also finds overlapping matches:
                                // "aa" in "aaa" is marked at 0 and at 1.
                                start=verses_text.indexOf(searchedText,start+1)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    bibleTextview.setTextIsSelectable(true)
                    bibleTextview.isFocusableInTouchMode = true
                    // Stores the data index, not the adapter position.
                    bibleTextview.positionOnRecycler = dataIndex
                    // The view's tag holds the mode string, the same value later passed on in
                    // ActivityDetails.
                    bibleTextview.tag = tagActivity
                    try {

                        // Copies the location fields into the text view; if any key is missing,
                        // the rest of this block, including setting the click listener, is skipped
                        // without a trace.
                        val bookDetails = bibleData.getJSONObject(dataIndex).getJSONObject("book_details")
                        bibleTextview.bibleName = bookDetails.getString("bible_name")
                        bibleTextview.bookNo = bookDetails.getInt("book_no")
                        bibleTextview.chapterNo = bookDetails.getInt("chapter_no")
                        bibleTextview.verseName = JSONObj.getString("verseInfo")
                        bibleTextview.verseNo = JSONObj.getInt("verseId")
                       // The listener reads verseNo, chapterNo, bookNo and bibleName from the text
                       // view at click time, so it posts whatever the view holds then, not what it
                       // held at bind time.
                       holder.verseView.findViewById<TextView>(R.id.verse_info)?.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(p0: View?) {
                                EventBus.getDefault().post(ActivityDetails(tagActivity, bibleTextview.verseNo,bibleTextview.chapterNo, bibleTextview.bookNo, bibleTextview.bibleName))
                            }
                        })
                    }catch (e :Exception){
                    }
                    val iconLayout = holder.verseView.findViewById<LinearLayout>(R.id.icons_container)
                    // Runs after both icons' visibility is settled, since the chosen height
                    // depends on it.
                    changeHeight(iconLayout, bibleTextview.favourite!!, bibleTextview.note!!)
                }
            }
        }
        if(holder is HeaderViewHolder){
            try {
                // Colors apply in every mode, but the header is shown only in "Main", where it
                // takes book_name from data index 0's book_details, since the header is at
                // position 0.
                changeHeaderColor(parentRef, holder.headerView)
                holder.headerView.visibility = View.GONE
                if(tagActivity.equals("Main")){
                    holder.headerView.visibility = View.VISIBLE
                    val bookDetails = bibleData.getJSONObject(position).getJSONObject("book_details")
                    holder.headerView.findViewById<TextView>(R.id.header).text = bookDetails.getString("book_name")
                }
            }catch (e :Exception){
                e.printStackTrace()
            }

        }
    }

    override fun getItemCount(): Int {
        // "Main" adds one row for the header: 31 verses give 32 rows.
        return if(tagActivity.equals("Main"))bibleData.length()+1 else bibleData.length()
    }

    /**
     * Only row 0 of "Main" is a header; every other row, and every row in other modes, is a verse.
     */
    override fun getItemViewType(position: Int): Int {
        if(tagActivity.equals("Main") && position == 0){
            return TYPE_HEADER
        }
        return TYPE_ITEM
    }
    /**
     * Heights are raw pixel values: 75 when either the favourite or the note icon is visible, 25
     * when both are hidden.
     */
    private fun changeHeight(iconLayout : LinearLayout, favourite : ImageView, note :ImageView){
        val layoutPrams = iconLayout.layoutParams
        if(favourite.visibility == View.VISIBLE)
            layoutPrams.height = 75
        else if(note.visibility == View.VISIBLE)
            layoutPrams.height = 75
        else
            layoutPrams.height = 25

        iconLayout.layoutParams = layoutPrams
    }


    /**
     * Samples every verse for up to 50 verses, every second for 51 to 100 and every tenth beyond
     * 100; 120 verses give data indices 0, 10, ..., 110, so 12 sections, each labeled with its
     * verseId plus one.
     */
    override fun getSections(): Array<Any> {
        var factor:Int=0
        if(bibleData.length()>100){
            factor=10
        }else if(bibleData.length()>50){
            factor=2
        }else{
            factor=1
        }
        val sections = ArrayList<Any>(bibleData.length())
        mSectionPositions.clear()
        for (i in 0 until bibleData.length() step factor)
        {
            val jsonObj = bibleData.getJSONObject(i)
            val label = jsonObj.getInt("verseId").plus(1)
            sections.add(label.toString())
             // Filled anew on every call, one entry per section.
             mSectionPositions.add(jsonObj.getInt("verseId"))
        }
        return sections.toTypedArray()
    }

    override fun getSectionForPosition(position: Int): Int {
        // The last section that starts at or before the row's verse (the reader's first row is the
        // chapter header)
        val verse = position - if (tagActivity == "Main") 1 else 0
        // indexOfLast returns -1 when no section starts at or before the verse, or before
        // getSections has run, and maxOf turns that into section 0. With sections at verse ids 0,
        // 10, 20, row 15 in "Main" is verse 14 and gives section 1.
        return maxOf(0, mSectionPositions.indexOfLast { it <= verse })
    }

    /**
     * Returns the stored verseId, used as a data index, shifted past the header in "Main"; a
     * section index outside mSectionPositions throws.
     */
    override fun getPositionForSection(section: Int): Int {
        // The reader's first row is the chapter header
        return mSectionPositions.get(section) + if (tagActivity == "Main") 1 else 0
    }
}
