package com.mi.ai.search.business.answers.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import kotlin.math.hypot
import widgets.GradientOutlineProvider

/**
 * A view that fills its bounds with a faint sweep gradient and draws a radial
 * glow at its center whose color follows the night mode.
 */
class GradientView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs, 0) {

    // --- Appearance parameters ---

    // Sweep gradient colors and their relative positions in [0f, 1f]
    private val colors = arrayOf("#FF82A5","#C37AFF","#9673FF","#589AFF","#85DAFF","#FFAF1A").map { Color.parseColor(it) }.toIntArray()

    private val positions = floatArrayOf(0f, 1f / 6f, 2f / 6f, 0.5f, 4f / 6f, 5f / 6f)

    // Extra stop near the end to avoid tail crushing artifacts at 360°.
    private val endStop = 0.999f

    // Start angle: -90° = top center (12 o'clock).
    private val startAngle = -90f

    // ===== Center highlight / radial gradient =====

    private val centerAlpha = 0.5f      // "light center" alpha.
    private val radiusFactor = 0.1f     // radius = hypot(width, height) * radiusFactor
    private var lightCenterColor: Int = Color.WHITE
    private var darkCenterColor: Int = Color.BLACK

    // --- Shaders / geometry ---

    // View bounds (in pixels)
    private val bounds = RectF()
    private val clipPath = Path()

    private var sweepGradient: SweepGradient? = null

    // Paint for the sweep-gradient background fill.
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        isDither = true
        // 0.1 × 255 truncates to 25.
        alpha = (255 * 0.1f).toInt().coerceIn(0, 255)
    }

    // Paint for the radial gradient "stardust glow".
    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        isDither = true
    }

    // Paint used to cut out the inner hole via PorterDuff.DST_OUT
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.BLACK // Color is irrelevant in DST_OUT as long as alpha is non-zero.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        isDither = true
    }

    // ===== Glow / shadow-like =====
    private var radius = 0f

    @JvmField
    var rotationAnimator: ValueAnimator? = null
    @JvmField
    var radiusAnimator: ValueAnimator? = null

    private val matrix = Matrix()

    // Fill paint that clears pixels via PorterDuff.DST_OUT
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }

    private val blurRadius = 100f * resources.displayMetrics.density

    init {
        // Let custom onDraw be called.
        setWillNotDraw(false)

        setCircleStyle()
    }

    private fun currentCenterColor(): Int {
        // This reads the live configuration, so after a night-mode switch the color matches once
        // updateRadialGradient runs again.
        val mode = context.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK

        return when (mode) {
            Configuration.UI_MODE_NIGHT_YES -> darkCenterColor
            else -> lightCenterColor
        }
    }

    fun updateRadialGradient() {
        val w = width.toFloat()
        val h = height.toFloat()
        // Width and height are zero before layout, and RadialGradient rejects a non-positive
        // radius, so wait for onSizeChanged.
        if (w <= 0f || h <= 0f) return

        // For example, a 300×400 view has a diagonal of 500, giving a radius of 50.
        radius = hypot(w, h) * radiusFactor

        val c = currentCenterColor()
        val r = Color.red(c)
        val g = Color.green(c)
        val b = Color.blue(c)

        // The center starts at alpha 127 (0.5 × 255) and fades to the same RGB with alpha 0 at the
        // radius.
        val radialGradient = RadialGradient(
            w / 2f,
            h / 2f,
            radius,
            intArrayOf(
                Color.argb((centerAlpha * 255).toInt(), r, g, b),
                Color.argb(0, r, g, b)
            ),
            floatArrayOf(0f, 1f),
            Shader.TileMode.CLAMP
        )

        glowPaint.shader = radialGradient

        invalidate()
    }

    /**
     * Sets up the outline clipping and the center colors for light and night mode.
     */
    private fun setCircleStyle() {
        fillPaint.maskFilter = null
        invalidate()

        setOutlineProvider(GradientOutlineProvider(0))
        setClipToOutline(true)
        strokePaint.maskFilter = null
        // Center colors for gradient
        this.lightCenterColor = context.getColor(android.R.color.white)
        this.darkCenterColor = context.getColor(android.R.color.background_dark)
    }

    override fun draw(canvas: Canvas) {
        val ckp = canvas.save()
        // clipPath is empty until the first onSizeChanged, so nothing is drawn before then.
        canvas.clipPath(clipPath)

        super.draw(canvas)
        canvas.restoreToCount(ckp)
    }

    override fun onDraw(canvas: Canvas) {
        // Drawing is skipped until onSizeChanged has built the sweep shader for a non-zero size.
        if (sweepGradient == null) return
        val cp = canvas.saveLayer(bounds, null)

        canvas.drawPath(clipPath, fillPaint)
        canvas.drawCircle(
            width / 2f, height / 2f, radius, glowPaint
        )

        canvas.restoreToCount(cp)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Night-mode changes arrive here; rebuilding the shader picks the matching center color.
        updateRadialGradient()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val fw = w.toFloat()
        val fh = h.toFloat()
        bounds.set(0f, 0f, fw, fh)

        clipPath.reset()
        clipPath.addRect(bounds, Path.Direction.CW)
        clipPath.close()

        if (fw <= 0f || fh <= 0f) return

        // Duplicate the first color at the end for smooth wrap-around.
        val smoothColors: IntArray = IntArray(colors.size + 1).also { result ->
            for (i in colors.indices) {
                result[i] = colors[i]
            }
            result[colors.size] = colors[0]
        }

        // Add an endStop < 1f to avoid 360° tail crushing.
        val adjustedPositions = FloatArray(positions.size + 1).also { arr ->
            for (i in positions.indices) {
                arr[i] = positions[i]
            }
            arr[positions.size] = endStop
        }

        sweepGradient = SweepGradient(
            fw / 2f, fh / 2f, smoothColors, adjustedPositions
        ).apply {
            val matrix = Matrix()
            matrix.postRotate(startAngle, fw / 2f, fh / 2f)
            setLocalMatrix(matrix)
        }

        // Bind functional paints:
        fillPaint.shader = sweepGradient
        // The glow radius depends on the new size, so the glow is rebuilt after the sweep shader.
        updateRadialGradient()

        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // The infinite animator would otherwise keep ticking after detach. The next
        // setRepeatRotation builds a new one.
        rotationAnimator?.cancel()
        rotationAnimator = null
        radiusAnimator?.cancel()
        radiusAnimator = null
    }

    /**
     * Rotation of the sweep gradient in degrees.
     */
    var gradientRotation: Float = 0f
        set(degrees) {
            // Kotlin's % keeps the sign, so the value stays in (-360, 360). For example, 450
            // becomes 90, and -30 stays -30.
            field = degrees % 360f

            // Recompute localMatrix each time to rotate the sweep shader.
            val cx = width / 2f
            val cy = height / 2f

            matrix.reset()
            // startAngle is added so that a rotation of 0 matches the 12 o'clock start set in
            // onSizeChanged.
            matrix.postRotate(startAngle + field, cx, cy)

            sweepGradient?.setLocalMatrix(matrix)
            invalidate()
        }

    fun setRepeatRotation(
        toAngle: Float
    ) {
        // Only the first call, or the first after detach, builds the animator. Later calls reuse
        // it and ignore toAngle.
        rotationAnimator ?: apply {
            rotationAnimator = ValueAnimator.ofFloat(0f, toAngle).apply {
                // One pass from 0 to toAngle takes 8.3 s and then restarts at 0. With toAngle 360
                // the jump is invisible, since 360 % 360 is 0.
                duration = 8_300
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                addUpdateListener { anim ->
                    val deg = anim.animatedValue as Float
                    gradientRotation = deg
                }
            }
        }
        rotationAnimator?.start()
    }
}
