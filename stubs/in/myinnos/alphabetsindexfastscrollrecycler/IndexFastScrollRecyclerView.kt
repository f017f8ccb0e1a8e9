// Stand-in for the fast-scroll index RecyclerView library (served by no reachable registry): a small
// replacement written from its callers (activity_main's bible_viewer, UIFunctions.changeIndexRVColor).
// It draws the adapter's SectionIndexer sections in a bar at the right edge; touching the bar
// scrolls to the touched section.
package `in`.myinnos.alphabetsindexfastscrollrecycler

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.widget.SectionIndexer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class IndexFastScrollRecyclerView : RecyclerView {

    constructor(context: Context) : super(context)
    /**
     * The attribute set only reaches RecyclerView here, so the index bar keeps its defaults; the
     * library itself reads its bar settings from XML attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var highlightVisible = true
    private var barMarginDp = 0f
    private var cornerRadiusDp = 0
    private var textSizeSp = 11
    private var barAlpha = 0.5f
    private var previewVisible = true
    private var textColor = Color.GRAY
    private var barColor = Color.LTGRAY
    private var highlightColor = Color.BLUE

    // The sections are read once per adapter.
    private var sectionsAdapter: Adapter<*>? = null
    private var sections: Array<Any> = emptyArray()
    private var currentSection = -1
    private val barRect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setIndexBarHighLateTextVisibility(visible: Boolean) { highlightVisible = visible; invalidate() }
    fun setIndexbarMargin(margin: Float) { barMarginDp = margin; invalidate() }
    fun setIndexBarCornerRadius(radius: Int) { cornerRadiusDp = radius; invalidate() }
    fun setIndexTextSize(size: Int) { textSizeSp = size; invalidate() }
    fun setIndexBarTransparentValue(value: Float) { barAlpha = value; invalidate() }
    fun setPreviewVisibility(visible: Boolean) { previewVisible = visible; invalidate() }
    fun setIndexBarTextColor(color: String) { textColor = Color.parseColor(color); invalidate() }
    fun setIndexBarColor(color: String) { barColor = Color.parseColor(color); invalidate() }
    fun setIndexbarHighLateTextColor(color: String) { highlightColor = Color.parseColor(color); invalidate() }

    private fun px(unit: Int, value: Float): Float =
        TypedValue.applyDimension(unit, value, resources.displayMetrics)

    /** Reads the sections of a new adapter and places the bar; false when there is nothing to show. */
    private fun updateBar(): Boolean {
        val current = adapter
        if (current !== sectionsAdapter) {
            sectionsAdapter = current
            sections = (current as? SectionIndexer)?.sections ?: emptyArray()
            currentSection = -1
        }
        if (sections.isEmpty()) return false
        val margin = px(TypedValue.COMPLEX_UNIT_DIP, barMarginDp)
        val barWidth = px(TypedValue.COMPLEX_UNIT_DIP, 20f)
        barRect.set(width - margin - barWidth, margin, width - margin, height - margin)
        return true
    }

    override fun draw(c: Canvas) {
        super.draw(c)
        if (!updateBar()) return
        val radius = px(TypedValue.COMPLEX_UNIT_DIP, cornerRadiusDp.toFloat())
        paint.color = barColor
        paint.alpha = (barAlpha * 255).toInt()
        c.drawRoundRect(barRect, radius, radius, paint)
        paint.textSize = px(TypedValue.COMPLEX_UNIT_SP, textSizeSp.toFloat())
        paint.textAlign = Paint.Align.CENTER
        val step = barRect.height() / sections.size
        for (i in sections.indices) {
            paint.color = if (highlightVisible && i == currentSection) highlightColor else textColor
            val y = barRect.top + step * i + (step - paint.ascent() - paint.descent()) / 2
            c.drawText(sections[i].toString(), barRect.centerX(), y, paint)
        }
        if (previewVisible && currentSection >= 0) {
            val size = px(TypedValue.COMPLEX_UNIT_DIP, 50f)
            val box = RectF(width / 2f - size / 2, height / 2f - size / 2, width / 2f + size / 2, height / 2f + size / 2)
            paint.color = barColor
            c.drawRoundRect(box, radius, radius, paint)
            paint.color = textColor
            paint.textSize = size / 2
            c.drawText(sections[currentSection].toString(), box.centerX(),
                box.centerY() - (paint.ascent() + paint.descent()) / 2, paint)
        }
    }

    private fun inBar(ev: MotionEvent): Boolean = updateBar() && barRect.contains(ev.x, ev.y)

    private fun scrollToSection(y: Float) {
        val indexer = adapter as? SectionIndexer ?: return
        val index = ((y - barRect.top) / barRect.height() * sections.size).toInt()
            .coerceIn(0, sections.size - 1)
        currentSection = index
        val position = indexer.getPositionForSection(index)
        val manager = layoutManager
        if (manager is LinearLayoutManager) manager.scrollToPositionWithOffset(position, 0)
        else scrollToPosition(position)
        invalidate()
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN && inBar(e)) return true
        return super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> if (inBar(e)) { scrollToSection(e.y); return true }
            MotionEvent.ACTION_MOVE -> if (currentSection >= 0) { scrollToSection(e.y); return true }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (currentSection >= 0) {
                currentSection = -1
                invalidate()
                return true
            }
        }
        return super.onTouchEvent(e)
    }
}
