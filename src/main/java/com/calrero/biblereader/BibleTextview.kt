/*
 * Shows one verse as text, and on a tap or long press, when tag is "Main", looks up stored
 * highlights at the touched character and opens an options popup for share, bookmark, notes and
 * highlight. onTouchEvent records the touched character offset and the raw screen point before the
 * gesture detector runs, so the tap callbacks and the later remove popup use the latest touch.
 * This view is passed to DatabaseOperations as its RemoveListener: onRemoveSuccess opens a remove
 * popup at the touch point, and onRemoveDbSuccess clears the range. Text size is kept under the
 * "SaveFontSize" preferences and updated through ChangeTextSizeEvent while the view is attached.
 * Bookmark and highlight changes go out as EventBus events that carry positionOnRecycler.
 */
package com.calrero.biblereader

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView

import com.calrero.biblereader.fragments.AddNotesFragment
import com.calrero.biblereader.fragments.ViewNotesFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class BibleTextview : AppCompatTextView,
    View.OnLongClickListener, RemoveListener {
    private lateinit var mDetector: GestureDetectorCompat
    /**
     * Character index under the last touch, sent with the highlight lookup; it keeps its old value
     * when the layout is still null.
     */
    private var characterOffset = 0
    /**
     * Copied from onSelectionChanged; highlight() only acts when start and end differ.
     */
    private var currentSelStart = 0
    private var currentSelEnd = 0
    /**
     * Sent as "remove" in BookmarkEvent; it is true after a toggle hides the bookmark icon.
     */
    private var removeBookmark = false
    var verseNo = 0
    /**
     * Raw screen coordinates of the last touch, used to place the remove-highlight popup.
     */
    private var pos_x = 0
    private var pos_y = 0
    var bookNo = 0
    var chapterNo = 0
    var verseName = ""
    /**
     * Only the value "Main" lets a tap or long press open the options popup.
     */
    var tag = ""
    /**
     * Its visibility stands for the bookmark state, and showPopup dereferences it with !!, so it
     * must be set before a tap.
     */
    var favourite: ImageView? = null
    var note: ImageView? = null
    var highlightColor = "#3498DB"
    lateinit var recyclerView: RecyclerView
    var bibleName = ""
    /**
     * Adapter position sent in every event so receivers can update that row.
     */
    var positionOnRecycler = 0
    private var fontSize = 18f
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0
    )
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // mDetector is lateinit and onTouchEvent uses it, so it must be built here, before any
        // touch arrives. The default 18 is applied first and then replaced by any saved size.
        setOnLongClickListener(this)
        assignGestureListener()
        setTextSize(fontSize)
        changeFontSize()
    }

    // Registered while attached, so every shown verse view follows a ChangeTextSizeEvent and a
    // recycled or closed one is let go.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
        // a size chosen while this view was detached
        changeFontSize()
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    /**
     * Vibrates for 50 ms, using a one-shot effect on API 26 and up and the older call below that,
     * then opens the same popup as a single tap. Returning false leaves the press unconsumed, so
     * TextView's own long-press handling, such as starting a selection, can still run.
     */
    override fun onLongClick(v: View?): Boolean {
        val vibrator = context
            .getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(
            VibrationEffect.createOneShot(
                50,
                VibrationEffect.DEFAULT_AMPLITUDE
            )
        ) else {
            vibrator.vibrate(50)
        }
        if (tag == "Main") {
            filterHighlightsByVerse()
            showPopup(bibleName,bookNo,chapterNo,verseName,verseNo)

        }
        return false
    }

    private fun assignGestureListener() {
        // The base listener does nothing; only the double-tap listener matters.
        // onSingleTapConfirmed fires only after the double-tap window has passed, so a double tap
        // never opens the popup.
        mDetector = GestureDetectorCompat(context, GestureDetector.SimpleOnGestureListener())
        mDetector.setOnDoubleTapListener(object : GestureDetector.OnDoubleTapListener {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {

                if (tag == "Main") {
                    filterHighlightsByVerse()
                    showPopup(bibleName,bookNo,chapterNo,verseName,verseNo)

                }
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                return false
            }

            override fun onDoubleTapEvent(e: MotionEvent): Boolean {
                return false
            }
        })
    }

    /**
     * Maps the touch to a character: the local y picks the line and the local x picks the offset
     * within it. This runs before mDetector so the tap callbacks read the fresh offset. The event
     * still goes to super for normal selection and click handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val layout = layout
        val x = event.x.toInt()
        val y = event.y.toInt()
        pos_x=event.rawX.toInt()
        pos_y=event.rawY.toInt()
        var line = 0
        if (layout != null) {
            line = layout.getLineForVertical(y)
            val offset = layout.getOffsetForHorizontal(line, x.toFloat())
            characterOffset = offset
        }
        mDetector.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        currentSelStart = selStart
        currentSelEnd = selEnd
    }

    /**
     * Reads the saved size, falling back to 18 when none is stored. setTextSize treats the value
     * as sp.
     */
    private fun changeFontSize(){
        val sharedPreferences = context.getSharedPreferences("SaveFontSize", Context.MODE_PRIVATE)
        setTextSize(sharedPreferences.getFloat("FontSize",18f))
    }

    @Subscribe
    fun onEvent(event: ChangeTextSizeEvent){
        fontSize=event.fontSize.toFloat()
        val sharedPreferences = context.getSharedPreferences("SaveFontSize", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putFloat("FontSize",fontSize)
        editor.apply()
        changeFontSize()
    }
    /**
     * Shows the popup at the bottom centre, 130 px up, and dismisses it after 5 s. Handler() binds
     * to the calling thread's looper, so this must run on the UI thread. An exception during setup
     * is only printed.
     */
    private fun showPopup(
        bibleName: String,
        bookNo: Int,
        chapterNo: Int,
        verseName: String,
        verseId: Int
    ) {
        try {
            val inflater: LayoutInflater = LayoutInflater.from(context)
            val popup: View = inflater.inflate(R.layout.show_option_new, null)
            val popupWindow = PopupWindow(popup, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            popupWindow.showAtLocation(popup, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 130)
            Handler().postDelayed({ popupWindow.dismiss() }, 5000)
            val share = popup.findViewById<TextView>(R.id.share)
            share.setOnClickListener(OnClickListener { v: View? ->
                val shareBody: String = getText().toString()
                val sharingIntent: Intent = Intent(Intent.ACTION_SEND)
                sharingIntent.setType("text/plain")
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                share.context.startActivity(Intent.createChooser(sharingIntent, "Share It"))
            })

            val bookmark = popup.findViewById<TextView>(R.id.bookmark)
            if (favourite!!.visibility == VISIBLE) {
                // Index 1 of the compound drawables is the top drawable; it is tinted yellow when
                // the verse is already bookmarked.
                val drawableTop =  bookmark.getCompoundDrawables()[1];
                drawableTop.setTintMode(PorterDuff.Mode.SRC_IN);
                drawableTop.setTint(Color.YELLOW);
            }

            bookmark.setOnClickListener(OnClickListener { v: View? ->
                try {
                    // Flips the icon and the drawable tint together, then posts the new state with
                    // the row position.
                    if (favourite!!.visibility == GONE) {
                        favourite!!.setVisibility(VISIBLE)
                        val drawableTop =  bookmark.getCompoundDrawables()[1];
                        drawableTop.setTint(Color.YELLOW);
                        removeBookmark = false
                    } else {
                        favourite!!.setVisibility(GONE)
                        val drawableTop =  bookmark.getCompoundDrawables()[1];

                        drawableTop.setTint(Color.WHITE);
                        removeBookmark = true
                    }
                    val b = JSONObject()
                    b.put("bible_name", bibleName)
                    b.put("book_no", bookNo)
                    b.put("chapter_no", chapterNo)
                    b.put("verse_name", verseName)
                    b.put("remove", removeBookmark)
                    b.put("position", positionOnRecycler)
                    EventBus.getDefault().post(BookmarkEvent(b))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
            val addNote = popup.findViewById<TextView>(R.id.add_notes)
            addNote.setOnClickListener(OnClickListener { v: View? ->
                val dialog: AddNotesFragment = AddNotesFragment.newInstance()
                // The values are set on the fragment's companion before show, so they must be
                // assigned before the dialog reads them.
                AddNotesFragment.assignValues(bibleName, bookNo, chapterNo, verseName, verseId)
                // Requires the context to be MainActivity; any other host makes the !! throw
                // inside the click handler.
                dialog.show((addNote.context as? MainActivity)!!.supportFragmentManager, "Add")
            })
            val viewNote = popup.findViewById<TextView>(R.id.note_list)
            viewNote.setOnClickListener(OnClickListener { v: View? ->
                val dialog: ViewNotesFragment = ViewNotesFragment.newInstance()
                ViewNotesFragment.assignValues(bibleName, bookNo, chapterNo, verseName, verseId)
                dialog.show((viewNote.context as? MainActivity)!!.supportFragmentManager, "View")
            })
            val addHighlight = popup.findViewById<TextView>(R.id.add_highlight)
            addHighlight.setOnClickListener(OnClickListener { v: View? ->
                highlight()
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a query keyed by verse, book, chapter and touched offset. getInstance is called
     * before the static filter call, and this view is passed as the listener for the result.
     */
    private fun filterHighlightsByVerse() {
        val b = JSONObject()
        b.put("verse_name", verseName)
        b.put("book_no", bookNo)
        b.put("chapter_no", chapterNo)
        b.put("characterOffset", characterOffset)
        DatabaseOperations.getInstance(context)
        DatabaseOperations.filterHighlightsByVerse(b, this)
    }



    /**
     * Posts to the main looper because the callback that calls this may come from another thread.
     * The popup is focusable and closes on an outside touch. With NO_GRAVITY, pos_x and pos_y act
     * as absolute screen coordinates. The remove click passes this view on, so onRemoveDbSuccess
     * receives the result.
     */
    private fun openRemovePopup(sPos: Int, ePos: Int, updatedObj: String) {
        try {
            Handler(Looper.getMainLooper()).post(Runnable {
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val customView = inflater.inflate(R.layout.popup_notes, null)
                val mPopupWindow = PopupWindow(
                    customView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true
                )
                mPopupWindow.isOutsideTouchable = true
                mPopupWindow.showAtLocation(customView, Gravity.NO_GRAVITY,pos_x,pos_y)
                val removeHighlight = customView.findViewById<TextView>(R.id.removeHighlight)
                removeHighlight.setOnClickListener(OnClickListener {
                    val b = JSONObject()
                    b.put("verse_name", verseName)
                    b.put("book_no", bookNo)
                    b.put("chapter_no", chapterNo)
                    b.put("updated_obj", updatedObj)
                    DatabaseOperations.removeHighlightFromDb(b, sPos, ePos, this)

                    mPopupWindow.dismiss()
                })
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRemoveSuccess(sPos: Int, ePos: Int, updatedObj: String, status: String) {
        // Any status other than "Success" is ignored, and no popup opens.
        if (status == "Success") {
            openRemovePopup(sPos, ePos, updatedObj)
        }
    }

    override fun onRemoveDbSuccess(sPos: Int, ePos: Int) {
        // Runs on the main thread because it changes the text. It copies the current text with its
        // spans, posts RemoveHighlight for the row, then adds a transparent background over
        // sPos..ePos.
        Handler(Looper.getMainLooper()).post(Runnable {
            val mSpannable = SpannableString(text)
            EventBus.getDefault().post(RemoveHighlight(sPos,ePos,positionOnRecycler))
            mSpannable.setSpan(
                BackgroundColorSpan(Color.TRANSPARENT),
                sPos,
                ePos,
                0
            )
            setText(mSpannable)
        })
    }

    private fun highlight() {
        // Needs a non-empty selection, e.g. 0..12 or 5..12 highlights, while 7..7 shows the toast.
        if (currentSelEnd != currentSelStart) {
            val mSpannable = SpannableString(text)
            // Posts the range, row and fixed colour so listeners can store and redraw the
            // highlight, then applies the same span locally. setText clears the current selection.
            EventBus.getDefault().post(
                JsonAndRecyclerUpdateEvent(
                    currentSelStart,
                    currentSelEnd,
                    positionOnRecycler,
                    verseName,
                    bookNo,
                    chapterNo,
                    "#ffc125",
                    bibleName
                )
            )

            mSpannable.setSpan(
                BackgroundColorSpan(Color.parseColor("#ffc125")),
                currentSelStart,
                currentSelEnd,
                0
            )
            setText(mSpannable)
        } else {
            Toast.makeText(context, "Select a text to highlight", Toast.LENGTH_SHORT).show()
        }
    }
}
