/*
 * Draws a rounded stroke around the bounds of a ConstraintLayout. The constructor reads color,
 * stroke width and corner radius from attributes into borderPaint and the fields. onSizeChanged
 * rebuilds the cached path, and onDraw strokes it with borderAlpha applied. The path is cached, so
 * after changing the paint's width or the radius, call updateBorderPath again and invalidate the
 * view.
 */
package com.mi.appfinder.ui.globalsearch.airag.view

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.finder.R

/**
 * 圆角描边布局
 */
class BlinkBorderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = BASE_VALUE
) : ConstraintLayout(context, attrs, defStyle) {

    // 边框画笔
    val borderPaint: Paint

    // 边框宽度
    var strokeWidth = 8f

    // 圆角半径
    private var cornerRadius = 20f

    // 透明度
    var borderAlpha = 255

    // 渐变相关
    val gradientColors = intArrayOf(
        Color.parseColor("#6F6AFF"),
        Color.parseColor("#A59BF7"),
        Color.parseColor("#C294D0"),
        Color.parseColor("#E8818A"),
        Color.parseColor("#A09AF5")
    )

    val animatorSet =AnimatorSet()

    companion object {
        private const val BASE_VALUE = 0
    }

    // 绘制区域
    private val borderRect = RectF()
    private val borderPath = Path()

    init {
        // 解析属性
        val ta = this.context.obtainStyledAttributes(attrs, app.finder.R.styleable.NetWorkTypeView, 0, 0)
        borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 8f
            color = context.getColor(android.R.color.holo_blue_light)
            isAntiAlias = true
            isDither = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }
        // The attribute width defaults to the field's 8f and is written back to the field, so both
        // start out equal. Later writes to the field do not reach the paint.
        borderPaint.apply {
            ta.getColor(
                R.styleable.NetWorkTypeView_border_color,
                context.getColor(android.R.color.holo_blue_light)
            ).let { color = it }
            strokeWidth = ta.getDimension(
                R.styleable.NetWorkTypeView_stroke_width,
                this@BlinkBorderView.strokeWidth
            ).let { this@BlinkBorderView.strokeWidth = it; it }
        }
        cornerRadius =
            ta.getDimension(R.styleable.NetWorkTypeView_corner_radius, this.cornerRadius)
        ta.recycle()

        // ViewGroups skip onDraw by default, so without this call the border would never be
        // painted.
        setWillNotDraw(false)
    }


    fun updateBorderPath() {
        val inset = borderPaint.strokeWidth / 2
        // The stroke is centered on the path, so the rect is inset by half its width and then
        // widened by half a pixel. With stroke 8 on a 100x40 view it spans 3.5,3.5 to 96.5,36.5.
        borderRect.set(
            inset - 0.5f, inset - 0.5f, width - inset + 0.5f,
            height - inset + 0.5f
        )
        borderPath.reset()
        borderPath.addRoundRect(borderRect, cornerRadius, cornerRadius, Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A zero stroke width or a fully transparent alpha skips drawing.
        if (borderPaint.strokeWidth <= 0 || borderAlpha <= 0) return
        borderPaint.alpha = borderAlpha
        canvas.drawPath(borderPath, borderPaint)
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateBorderPath()
    }
}
