/*
 * Draws a circular progress indicator on top of an image. It paints a faint full ring, an arc
 * running clockwise from the top in proportion to progress (0 to 100), a dot at the arc's end and
 * a dot at the start. Both rings use a square of side fav_icon_size whose left and top offsets are
 * both computed from the view's width. setIconColor tints the image and both paints from one
 * colour resource, and setProgress triggers the redraw.
 */
package com.mi.appfinder.ui.globalsearch.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.mi.appfinder.R
import listener.OnProgressChangedListener
import app.config2.DensityUtil

/**
 * 圆形进度视图
 */
open class CircleProgressView(
    context: Context, attrs: AttributeSet?
) : AppCompatImageView(context, attrs) {

    private val bgPaint: Paint = Paint()
    private val progressPaint: Paint = Paint()
    private var progress: Int = 0

    /**
     * In dp for the paints, which convert it through DensityUtil. getThumbRadius uses the raw
     * value: 4 / 10 = 0.4, which is clamped to 0.5.
     */
    private val strokeWidth = 4f
    private val progressSize = resources.getDimensionPixelSize(R.dimen.fav_icon_size)

    private var mOnProgressChangedListener: OnProgressChangedListener? = null

    init {
        bgPaint.style = Paint.Style.STROKE
        bgPaint.strokeWidth = DensityUtil.dpToPx(strokeWidth)
        bgPaint.isAntiAlias = true

        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeWidth = DensityUtil.dpToPx(strokeWidth)
        progressPaint.isAntiAlias = true
    }

    // 线宽的 1/10 作为圆点半径，最小为 0.5
    private fun getThumbRadius(): Float {
        val radius = strokeWidth / 10f
        return if (radius < 0.5f) 0.5f else radius
    }

    fun setProgress(progress: Int) {
        // Values outside 0..100 are ignored and no redraw happens.
        if (progress in 0..100) {
            this.progress = progress
            invalidate()  // 重新绘制视图
        }
    }

    open fun setOnProgressChangedListener(listener: OnProgressChangedListener) {
        this.mOnProgressChangedListener = listener
    }

    fun getMOnProgressChangedListener(): OnProgressChangedListener? {
        return mOnProgressChangedListener
    }

    fun setMOnProgressChangedListener(listener: OnProgressChangedListener?) {
        this.mOnProgressChangedListener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 绘制整圆（背景）
        val rectF1 = RectF((width - progressSize * 1f) / 2, (width - progressSize * 1f) / 2, (width - progressSize * 1f) / 2 + progressSize * 1f, (width - progressSize * 1f) / 2 + progressSize * 1f)
        canvas.drawArc(rectF1, -90f, 360f, false, bgPaint)

        // 绘制按进度比例的圆弧（进度圆）
        val rectF2 = RectF((width - progressSize * 1f) / 2, (width - progressSize * 1f) / 2, (width - progressSize * 1f) / 2 + progressSize * 1f, (width - progressSize * 1f) / 2 + progressSize * 1f)
        // Integer arithmetic truncates the angle. For example, progress 33 gives 11880 / 100 = 118
        // degrees.
        canvas.drawArc(rectF2, -90f, (progress * 360 / 100).toFloat(), false, progressPaint)

        // 计算出进度圆动点的横纵坐标
        val x = (width / 2) + (progressSize * 0.5f) * Math.sin((progress * 360 / 100 * Math.PI / 180).toFloat().toDouble())
        val y = (height / 2) - (progressSize * 0.5f) * Math.cos((progress * 360 / 100 * Math.PI / 180).toFloat().toDouble())
        // 绘制动点圆
        canvas.drawCircle(x.toFloat(), y.toFloat(), getThumbRadius(), progressPaint)
        // 绘制起始圆
        canvas.drawCircle((width / 2).toFloat(), (width - progressSize * 1f) / 2, getThumbRadius(), progressPaint)
    }

    fun setIconColor(color: Int) {
        val drawable = this.drawable
        // Needs an image already set, because drawable is used directly. color is a resource id,
        // not a colour value.
        drawable.setTint(context.getColor(color)) // 应用颜色
        setImageDrawable(drawable)
        bgPaint.color = resources.getColor(color)
        // 76 of 255 gives the background ring about 30% opacity.
        bgPaint.alpha = 76
        progressPaint.color = resources.getColor(color)
        invalidate()
    }
}
