// Stand-in for FluidSlider of the Ramotion Fluid Slider library (com.ramotion.fluidslider): a plain horizontal slider.
package com.ramotion.fluidslider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A horizontal slider whose position runs from 0 to 1. A drag or tap moves the thumb, and every
 * change of position, from touch or code, is passed to positionListener. The thumb shows
 * bubbleText; startText and endText are drawn at the two ends of the track.
 */
class FluidSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var positionListener: ((Float) -> Unit)? = null

    var position: Float = 0.5f
        set(value) {
            field = value.coerceIn(0f, 1f)
            invalidate()
            positionListener?.invoke(field)
        }

    var bubbleText: String? = null
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Starts null, so nothing is drawn at the track's start or end; the Ramotion slider defaults
     * to "0" and "100".
     */
    var startText: String? = null
        set(value) {
            field = value
            invalidate()
        }

    var endText: String? = null
        set(value) {
            field = value
            invalidate()
        }

    private val density = context.resources.displayMetrics.density
    private val thumbRadius = 18 * density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#1e88e5") }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val bubbleTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#212121")
        textSize = 14 * density
        textAlign = Paint.Align.CENTER
    }
    private val endTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 12 * density
        textAlign = Paint.Align.CENTER
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = resolveSize((thumbRadius * 2 + paddingTop + paddingBottom + 8 * density).toInt(), heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height)
    }

    private fun trackStart() = paddingLeft + thumbRadius

    private fun trackEnd() = width - paddingRight - thumbRadius

    /**
     * Draws a flat bar and a thumb that stays on it; the Ramotion slider lifts a bubble above the
     * bar while it is dragged.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = height / 2f
        val start = trackStart()
        val end = trackEnd()
        canvas.drawRoundRect(paddingLeft.toFloat(), centerY - thumbRadius, (width - paddingRight).toFloat(), centerY + thumbRadius, thumbRadius, thumbRadius, trackPaint)
        val textY = centerY - (endTextPaint.descent() + endTextPaint.ascent()) / 2
        startText?.let { canvas.drawText(it, start, textY, endTextPaint) }
        endText?.let { canvas.drawText(it, end, textY, endTextPaint) }
        val thumbX = start + (end - start) * position
        canvas.drawCircle(thumbX, centerY, thumbRadius * 0.85f, thumbPaint)
        bubbleText?.let { canvas.drawText(it, thumbX, centerY - (bubbleTextPaint.descent() + bubbleTextPaint.ascent()) / 2, bubbleTextPaint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                parent?.requestDisallowInterceptTouchEvent(event.actionMasked != MotionEvent.ACTION_UP)
                val length = trackEnd() - trackStart()
                if (length > 0) position = (event.x - trackStart()) / length
                if (event.actionMasked == MotionEvent.ACTION_UP) performClick()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean = super.performClick()
}
