/*
 * Wraps an optional Android Canvas and draws shapes, lines, arcs, bitmaps and gradient fills onto
 * it in pixel coordinates. Sizes given in layout units, such as stroke widths, corner radii and
 * polygon or line points, are converted through ComponentView.scaleValue or multiplied by
 * ComponentView.scale2 before drawing, while ScaledRect bounds are used through their pixelRect as
 * they are. A typical drawing call follows the same cycle: take a Paint from PaintPool (and a Path
 * from PathPool where needed), configure it, draw, then recycle. A canvas must be attached first,
 * because every draw and transform call goes through a null-safe reference and does nothing
 * without one. Scratch arrays for corner radii and gradient colors live in the companion object
 * and are shared by every instance.
 */
package com.calbeza.gen6.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathEffect
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient

/**
 * Holds at most one target canvas at a time; callers swap it in and out with attachCanvas,
 * setCanvas and releaseCanvas around each drawing pass.
 */
class ShapeCanvas {
    /**
     * Null between passes; every method reaches the canvas with ?. so calls made while it is null
     * draw nothing, although they still obtain and recycle pooled paints.
     */
    private var canvas: Canvas? = null

    companion object {
        /**
         * Eight radii in the layout Path.addRoundRect expects, an x and y radius for each corner;
         * because it sits in the companion object, all instances write to the same array.
         */
        private val cornerBuffer = FloatArray(8)

        /**
         * Two color stops, at the start and end of the sweep, matching the two entries of
         * gradientColors.
         */
        private val sweepPositions = floatArrayOf(0f, 1f)

        /**
         * Scratch pair of start and end colors, overwritten by each gradient method before its
         * shader is built, so the values only hold for the call that set them.
         */
        private val gradientColors = IntArray(2)

        // Resets the shared corner radii buffer after a drawing call
        private fun clearCornerBuffer() {
            // Needed because drawRoundedRectCorners fills only two entries per given corner;
            // without the reset, radii from an earlier call with more corners would round corners
            // in the next one.
            cornerBuffer[0] = 0f
            cornerBuffer[1] = 0f
            cornerBuffer[2] = 0f
            cornerBuffer[3] = 0f
            cornerBuffer[4] = 0f
            cornerBuffer[5] = 0f
            cornerBuffer[6] = 0f
            cornerBuffer[7] = 0f
        }
    }

    /**
     * Returns null when no canvas is attached rather than an empty rectangle.
     */
    fun getClipBounds(): Rect? = canvas?.getClipBounds()

    fun attachCanvas(context: Canvas) {
        this.canvas = context
    }

    fun releaseCanvas() {
        this.canvas = null
    }

    /**
     * Unlike attachCanvas, accepts null, so it can both attach and release.
     */
    fun setCanvas(canvas: Canvas?) {
        this.canvas = canvas
    }

    fun clipRect(rect: ScaledRect) {
        // Narrows the current clip to the rect's pixel bounds; to undo it, wrap the call in
        // saveCanvas and restoreCanvas.
        canvas?.clipRect(rect.pixelRect)
    }

    fun clipPath(path: PathCommands) {
        // PathCommands is handed straight to Canvas.clipPath, so its points must already be in
        // pixel coordinates.
        canvas?.clipPath(path)
    }

    fun scaleCanvas(x: Float, y: Float) {
        canvas?.scale(x, y)
    }

    fun translateCanvas(x: Float, y: Float) {
        canvas?.translate(x, y)
    }

    fun concatMatrix(transform: Matrix) {
        canvas?.concat(transform)
    }

    fun getCanvas() = canvas

    /**
     * Each save must be matched by a restoreCanvas so clips and transforms applied in between are
     * dropped again.
     */
    fun saveCanvas() {
        canvas?.save()
    }

    fun restoreCanvas() {
        canvas?.restore()
    }

    fun drawPolygon(points: Array<Point2>, fillColor: Color2? = null, strokeColor: Color2? = null, strokeWidth: Float? = null) {
        val paint = PaintPool.obtain().apply {
            this.applyFill(TRANSPARENT)
        }
        // The paint carries the TRANSPARENT fill when this covers the whole clip area, before the
        // polygon itself is drawn.
        canvas?.drawPaint(paint)
        val fillPath = PathPool.obtain()
        for (i in points.indices) {
            val point = points[i]
            if (i == 0) {
                // x goes through scaleValue while y is multiplied by ComponentView.scale2. The
                // points arrive unscaled, and the path is closed back to the first point.
                fillPath.moveTo(ComponentView.scaleValue(point.x), ComponentView.scale2 * point.y)
            } else {
                fillPath.lineTo(ComponentView.scaleValue(point.x), ComponentView.scale2 * point.y)
            }
        }
        fillPath.close()
        // With no fillColor the path is drawn with the same transparent paint used above.
        fillColor?.let { paint.applyFill(it) }
        canvas?.drawPath(fillPath, paint)
        // The outline is drawn only when both stroke color and width are given; the same paint is
        // switched to stroke, so the stroke sits on top of the fill. The width goes to applyStroke
        // unscaled here.
        if (strokeColor != null && strokeWidth != null) {
            paint.applyStroke(strokeColor, strokeWidth)
            canvas?.drawPath(fillPath, paint)
        }

        // Recycled only after both draws, since the fill and stroke passes share this paint and
        // path.
        PaintPool.recycle(paint)
        PathPool.recycle(fillPath)
    }

    /**
     * Only the stroke width is multiplied by scale2; the path's own coordinates are drawn as
     * given, so the caller must build it in pixels.
     */
    fun drawStrokedPath(path: PathCommands, color: Color2, strokeWidth: Float = 1f, antiAlias: Boolean = false) {
        val paint = PaintPool.obtain().apply {
            this.applyStroke(color, ComponentView.scale2 * strokeWidth)
            isAntiAlias = antiAlias
        }
        canvas?.drawPath(path, paint)
        PaintPool.recycle(paint)
    }

    fun drawStrokeLine(
        strokeColor: Color2,
        width: Float,
        from: Point2,
        to: Point2,
        strokeCap: Paint.Cap? = null
    ) {

        // Antialiasing is always on for lines; the cap is changed only when one is passed,
        // otherwise the paint keeps whatever cap PaintPool hands out.
        val paint = PaintPool.obtain()

        paint.applyStroke(strokeColor, ComponentView.scale2 * width)
        paint.isAntiAlias = true
        strokeCap?.let {
            paint.strokeCap = it
        }

        // Both ends go through scaleValue on x and y alike, unlike drawPolygon, which multiplies y
        // by scale2.
        canvas?.drawLine(
            ComponentView.scaleValue(from.x),
            ComponentView.scaleValue(from.y),
            ComponentView.scaleValue(to.x),
            ComponentView.scaleValue(to.y),
            paint
        )
        PaintPool.recycle(paint)
    }

    fun drawGradientLine(
        from: Point2,
        to: Point2,
        linierGradient: LinearGradient
    ) {
        // Only the shader is set: stroke width and cap come from the pooled paint as obtained, and
        // the gradient, not a paint color, supplies the line's colors.
        val paint = PaintPool.obtain()

        paint.shader = linierGradient

        canvas?.drawLine(
            ComponentView.scaleValue(from.x),
            ComponentView.scaleValue(from.y),
            ComponentView.scaleValue(to.x),
            ComponentView.scaleValue(to.y),
            paint
        )

        PaintPool.recycle(paint)
    }

    fun fillPath(path: PathCommands, color: Color2, antiAlias: Boolean = false) {
        val paint = PaintPool.obtain().apply {
            this.applyFill(color)
            this.isAntiAlias = antiAlias
        }
        canvas?.drawPath(path, paint)
        PaintPool.recycle(paint)
    }

    /**
     * The shadow layer is added only when the fill color is visible (alpha above zero); the shadow
     * color's own alpha is not checked.
     */
    fun drawShadowPath(path: PathCommands, shadowRadius: Float, shadowX: Float, shadowY: Float, color: Color2, shadowColor: Color2, antiAlias: Boolean = false) {

        val paint = PaintPool.obtain().apply {
            if (color.alpha>0) {
                setShadowLayer(
                    shadowRadius,
                    shadowX,
                    shadowY,
                    shadowColor.argb
                )
            }
            this.isAntiAlias = antiAlias
            // A plain PathEffect instance is set on the paint before the fill color is applied.
            pathEffect = PathEffect()
            this.applyFill(color)
        }

        canvas?.drawPath(path, paint)
        PaintPool.recycle(paint)
    }


    /**
     * Draws a full 5-pixel oval outline in fillCircle, then overlays an arc from 0 to 50 degrees
     * in the sweep gradient; both use the rect's pixel bounds and an unscaled stroke width.
     */
    fun drawSweepGradientRing(rect : ScaledRect, startColor: Color2, endColor: Color2, fillCircle: Color2){
        val paint = PaintPool.obtain().apply {
            style = Paint.Style.STROKE
            strokeWidth = 5f
            color = fillCircle.argb
            isAntiAlias = true
        }
        val rectF = RectF(rect.pixelRect)
        canvas?.drawOval(rectF, paint)

        gradientColors[0] = startColor.argb
        gradientColors[1] = endColor.argb
        // The sweep center is fixed at canvas point (100, 100), not the rect's center, so the
        // gradient lines up with the ring only when the ring is centered there.
        val shader = SweepGradient(100f, 100f, gradientColors, sweepPositions)
        // Once set, the shader rather than fillCircle gives the arc its colors.
        paint.shader = shader
        canvas?.drawArc(
            rectF,
            0f,
            50f,
            false,
            paint
        )

        PaintPool.recycle(paint)
        // The corner buffer is reset on exit.
        clearCornerBuffer()

    }


    /**
     * Canvas.drawArc takes a start angle and a sweep angle, so angleTo is passed as how far the
     * arc extends from angleFrom, in degrees clockwise from the three o'clock position.
     */
    fun drawArc(rect: ScaledRect, fill: Color2, angleFrom: Float, angleTo: Float, stroke:Boolean = true) {
        val rectF = RectF(rect.pixelRect)
        val paint : Paint
        // Stroke mode outlines the whole oval in a 5-pixel stroke before the wedge; fill mode
        // draws only the filled wedge.
        if(stroke){
            paint = PaintPool.obtain().apply {
                this.applyStroke(fill, 5f)
            }
            canvas?.drawOval(rectF, paint)
        }
        else{
            paint = PaintPool.obtain().apply {
                this.applyFill(fill)
            }
        }

        // useCenter is true, so the arc is closed through the oval's center into a pie wedge; in
        // stroke mode this outlines the wedge's two radii as well.
        canvas?.drawArc(
            rectF,
            angleFrom,
            angleTo,
            true,
            paint
        )

        PaintPool.recycle(paint)

    }

    /**
     * Same gradient arc as drawSweepGradientRing without the full oval outline underneath; the
     * shader supplies the arc's colors.
     */
    fun drawSweepGradientCircle(rect: ScaledRect, startColor: Color2, endColor: Color2, fillCircle: Color2){
        val paint = PaintPool.obtain().apply {
            style = Paint.Style.STROKE
            strokeWidth = 5f
            color = fillCircle.argb
            isAntiAlias = true
        }
        val rectF = RectF(rect.pixelRect)

        gradientColors[0] = startColor.argb
        gradientColors[1] = endColor.argb
        val shader = SweepGradient(100f, 100f, gradientColors, sweepPositions)
        paint.shader = shader
        canvas?.drawArc(
            rectF,
            0f,
            50f,
            false,
            paint
        )
        PaintPool.recycle(paint)
        clearCornerBuffer()
    }

    /**
     * Draws an open gradient arc starting at 0 degrees and extending sweepAngle degrees clockwise,
     * with a stroke width given in layout units.
     */
    fun drawSweepArc(rect: ScaledRect, startColor: Color2, endColor: Color2, sweepAngle: Float, strokeWidth:Float) {

        val width = ComponentView.scaleValue(strokeWidth)

        val paint = PaintPool.obtain().apply {
            style = Paint.Style.STROKE
            this.strokeWidth = width
            isAntiAlias = true
        }

        val rectF = RectF(rect.pixelRect)


        gradientColors[0] = startColor.argb
        gradientColors[1] = endColor.argb
        // The sweep center is half the rect's width and height measured from canvas origin, so it
        // matches the rect's center only when the rect starts at 0,0.
        val shader = SweepGradient(rect.pixelRect.width().toFloat()/2, rect.pixelRect.height().toFloat()/2, gradientColors, sweepPositions)
        paint.shader = shader
        // The oval is inset by the full stroke width on each side. Example: pixelRect 0,0,200,200
        // and a scaled width of 10 give oval 10,10,190,190, whose stroke spans 5 to 15 px from
        // each edge.
        canvas?.drawArc(
            rect.pixelRect.left + width,
            rect.pixelRect.top + width,
            rect.pixelRect.right - width,
            rect.pixelRect.bottom - width,
            0f,
            sweepAngle,
            false,
            paint
        )

        PaintPool.recycle(paint)

        clearCornerBuffer()
    }

    fun drawRoundedRect(
        rect: ScaledRect,
        fillColor: Color2,
        cornerRadius: Float
    ) {

        val paint = PaintPool.obtain()

        // Both x and y radii use the same scaled value, so all four corners are rounded equally.
        val radius = ComponentView.scaleValue(cornerRadius)

        canvas?.let {
            paint.applyFill(fillColor)

            it.drawRoundRect(
                rect.pixelRect.left.toFloat(),
                rect.pixelRect.top.toFloat(),
                rect.pixelRect.right.toFloat(),
                rect.pixelRect.bottom.toFloat(),
                radius,
                radius,
                paint
            )
        }

        PaintPool.recycle(paint)

    }

    /**
     * Fills the ellipse inscribed in the rect; a square rect gives a circle.
     */
    fun drawOval(rect: ScaledRect, color: Color2) {

        val paint = PaintPool.obtain()

        paint.applyFill(color)

        val rectF = RectF(rect.pixelRect)

        canvas?.drawOval(rectF, paint)

        PaintPool.recycle(paint)
    }


    fun drawBorderedCircle(
        rect: ScaledRect,
        fillColor: Color2,
        borderColor: Color2,
        borderWidth: Float,
    ) {

        // Radius comes from the rect's width alone and the center's y is also top plus that
        // radius, so a rect taller than wide draws the circle against its top.
        val radius = (rect.pixelRect.right - rect.pixelRect.left)/2f

        val centerX = rect.pixelRect.left + radius
        val centerY = rect.pixelRect.top + radius

        val paint = PaintPool.obtain()

        paint.applyFill(fillColor)

        canvas?.drawCircle(centerX, centerY, radius, paint)

        // The border width is multiplied by scale2 here rather than passed through scaleValue.
        val scaledBorder = ComponentView.scale2 * borderWidth

        paint.applyStroke(borderColor, scaledBorder)

        // The stroke is centered on the given radius, so shrinking it by half the border keeps the
        // ring inside the filled circle; the added 0.4 pushes it slightly outward. Example: width
        // 100 and scaled border 4 give fill radius 50 and stroke radius 48.4, so the ring spans
        // 46.4 to 50.4.
        canvas?.drawCircle(
            centerX,
            centerY,
            (radius - scaledBorder / 2 + 0.4).toFloat(),
            paint
        )

        PaintPool.recycle(paint)
    }


    fun drawBitmapTinted(image: Bitmap, rect: ScaledRect, fillColor: Color2) {

        val paint = PaintPool.obtain()

        paint.applyFill(fillColor)

        // Source and destination are both pixelRect, so that region of the bitmap is copied to the
        // same coordinates on the canvas at 1:1 scale.
        canvas?.drawBitmap(
            image,
            rect.pixelRect,
            rect.pixelRect,
            paint
        )

        PaintPool.recycle(paint)

    }

    /**
     * Fills exactly the rect's pixel bounds with no scaling or rounding.
     */
    fun fillRect(rect: ScaledRect, fillColor: Color2) {
        val paint = PaintPool.obtain()
        canvas?.run {
            paint.applyFill(fillColor)
            drawRect(
                rect.pixelRect.left.toFloat(),
                rect.pixelRect.top.toFloat(),
                rect.pixelRect.right.toFloat(),
                rect.pixelRect.bottom.toFloat(),
                paint
            )
        }
        PaintPool.recycle(paint)
    }

    fun drawRectWithBorder(
        rect: ScaledRect,
        fillColor: Color2,
        borderColor: Color2,
        borderWidth: Float
    ) {

        val paint = PaintPool.obtain()
        val scaledBorder = ComponentView.scaleValue(borderWidth)

        // The border is drawn first; the fill is drawn over the interior afterwards, inset by the
        // full border so it does not cover the stroke.
        strokeRectInset(
            rect.pixelRect,
            scaledBorder,
            borderColor,
            paint
        )
        // A fully transparent fill skips the second draw and leaves only the border.
        if (fillColor.alpha == 0) {
            PaintPool.recycle(paint)
            return
        }

        fillRectInset(
            rect.pixelRect,
            scaledBorder,
            scaledBorder,
            fillColor,
            paint
        )
        PaintPool.recycle(paint)
    }

    /**
     * verticalBorder insets the left and right sides and horizontalBorder the top and bottom.
     * Example: rect 0,0,100,40 with 4 and 0 fills 4,0,96,40.
     */
    private fun fillRectInset(
        rect: Rect,
        verticalBorder: Float = 0f,
        horizontalBorder: Float = 0f,
        color: Color2,
        brush: Paint
    ) {
        val left = rect.left + verticalBorder
        val top = rect.top + horizontalBorder
        val right = rect.right - verticalBorder
        val bottom = rect.bottom - horizontalBorder

        canvas?.let {
            brush.applyFill(color)

            it.drawRect(left, top, right, bottom, brush)
        }
    }

    /**
     * Insets each side by half the stroke width so the stroke, which is centered on its path, lies
     * entirely inside rect. Example: rect 0,0,100,40 and width 4 draw at 2,2,98,38, covering 0 to
     * 4 px from each edge.
     */
    private fun strokeRectInset(
        rect: Rect,
        width: Float,
        color: Color2,
        brush: Paint
    ) {
        val inset = width / 2f

        // The left edge is kept unshifted here and inset when drawn, giving the same half-width
        // inset as the other sides.
        val left = rect.left.toFloat()
        val top = rect.top + inset
        val right = rect.right - inset
        val bottom = rect.bottom - inset

        canvas?.let {
            brush.applyStroke(color, width)

            it.drawRect(left + inset, top, right, bottom, brush)
        }
    }

    /**
     * Shows the border only on the top and bottom edges.
     */
    fun drawBorderedRectTopBottom(rect: ScaledRect, fillColor: Color2, borderColor: Color2, borderWidth: Float) {

        val scaledBorder = ComponentView.scaleValue(borderWidth)

        // With a transparent fill, two solid bands are drawn instead of a stroke; they are
        // positioned from 0,0 using only the rect's width and height, so they land on the rect
        // only when the canvas origin is at its top-left corner.
        if (fillColor.alpha == 0) {
            PaintPool.obtain().apply {
                this.applyFill(borderColor)
                canvas?.drawRect(0f, 0f, rect.pixelRect.width().toFloat(), scaledBorder, this)
                canvas?.drawRect(
                    0f,
                    rect.pixelRect.height() - scaledBorder,
                    rect.pixelRect.width().toFloat(),
                    rect.pixelRect.height().toFloat(),
                    this
                )
                // Recycled inside apply, after both bands are drawn with this same paint.
                PaintPool.recycle(this)
            }
        } else {
            val paint = PaintPool.obtain()

            // The stroke covers all four sides, then the fill is inset only at top and bottom, so
            // it paints over the left and right stroke and just the top and bottom borders remain
            // visible.
            strokeRectInset(
                rect.pixelRect,
                scaledBorder,
                borderColor,
                paint
            )
            fillRectInset(
                rect.pixelRect,
                0f,
                scaledBorder,
                fillColor,
                paint
            )
            PaintPool.recycle(paint)
        }
    }

    /**
     * Mirror of drawBorderedRectTopBottom with the border shown only on the left and right edges.
     */
    fun drawBorderedRectLeftRight(rect: ScaledRect, fillColor: Color2, borderColor: Color2, borderWidth: Float) {

        val scaledBorder = ComponentView.scaleValue(borderWidth)

        // The transparent-fill bands, like those in drawBorderedRectTopBottom, are placed from 0,0
        // with the rect's width and height.
        if (fillColor.alpha == 0) {
            PaintPool.obtain().apply {
                this.applyFill(borderColor)
                canvas?.drawRect(0f, 0f, scaledBorder, rect.pixelRect.height().toFloat(), this)
                canvas?.drawRect(
                    rect.pixelRect.width() - scaledBorder,
                    0f,
                    rect.pixelRect.width().toFloat(),
                    rect.pixelRect.height().toFloat(),
                    this
                )
                PaintPool.recycle(this)
            }
        } else {
            val paint = PaintPool.obtain()

            strokeRectInset(
                rect.pixelRect,
                scaledBorder,
                borderColor,
                paint
            )

            // Insetting only left and right lets the fill cover the top and bottom stroke, leaving
            // just the side borders.
            fillRectInset(
                rect.pixelRect,
                scaledBorder,
                0f,
                fillColor,
                paint
            )

            PaintPool.recycle(paint)
        }

    }

    /**
     * corners holds up to four radii in the order Path.addRoundRect uses (top-left, top-right,
     * bottom-right, bottom-left); each is scaled and used for both the x and y radius of its
     * corner.
     */
    fun drawRoundedRectCorners(
        rect: ScaledRect,
        fillColor: Color2,
        corners: FloatArray
    ) {

        val paint = PaintPool.obtain()

        paint.applyFill(fillColor)

        val path = PathPool.obtain()


        // Corner i writes buffer slots 2i and 2i+1, so more than four entries run past the
        // eight-slot buffer. Example: corners [8, 8] rounds only the top two corners, since the
        // remaining slots stay zero from the last clear.
        for (i in corners.indices) {
            val radius =
                ComponentView.scaleValue(corners[i])
            cornerBuffer[i * 2] = radius
            cornerBuffer[i * 2 + 1] = radius
        }

        path.addRoundRect(
            rect.pixelRect.left.toFloat(),
            rect.pixelRect.top.toFloat(),
            rect.pixelRect.right.toFloat(),
            rect.pixelRect.bottom.toFloat(),
            cornerBuffer,
            Path.Direction.CW
        )

        canvas?.drawPath(path, paint)

        PathPool.recycle(path)
        PaintPool.recycle(paint)
        // Clearing after the draw keeps these radii out of the next caller's buffer.
        clearCornerBuffer()
    }

    // noinspection PointlessArithmetic
    fun drawRoundedBorderedRect(
        rect: ScaledRect,
        fillColor: Color2,
        borderColor: Color2,
        borderWidth: Float,
        cornerRadius: Float
    ) {
        val paint = PaintPool.obtain()

        // Radius and border are both multiplied by scale2.
        val radius = cornerRadius * 1f * ComponentView.scale2
        val borderStrokePx = borderWidth * 1f * ComponentView.scale2

        val left = rect.pixelRect.left.toFloat()
        val top = rect.pixelRect.top
        val right = rect.pixelRect.right
        val bottom = rect.pixelRect.bottom
        // The stroke is centered on its path, so insetting by half its width keeps the whole
        // border inside the rect.
        val inset = borderStrokePx / 2f

        canvas?.let {
            paint.applyStroke(borderColor, borderStrokePx)

            it.drawRoundRect(
                left + inset,
                top + inset,
                right - inset,
                bottom - inset,
                radius,
                radius,
                paint
            )
        }

        // A fully transparent fill skips the fill pass and leaves only the border.
        if (fillColor.alpha == 0) {
            PaintPool.recycle(paint)
            return
        }

        // The fill is inset by the full border width and reuses the outer radius, so it sits
        // inside the stroke.
        val fillLeft = rect.pixelRect.left + borderStrokePx
        val fillTop = rect.pixelRect.top + borderStrokePx
        val fillRight = rect.pixelRect.right - borderStrokePx
        val fillBottom = rect.pixelRect.bottom - borderStrokePx

        canvas?.let {
            paint.applyFill(fillColor)
            it.drawRoundRect(fillLeft, fillTop, fillRight, fillBottom, radius, radius, paint)
        }
        PaintPool.recycle(paint)
    }

    // noinspection PointlessArithmetic
    fun drawGradientBorderRoundedRect(
        rect: ScaledRect,
        fillColor: Color2,
        fromColor: Color2,
        toColor: Color2,
        borderWidth: Float,
        cornerRadius: Float,
        horizontalGradient: Boolean = true
    ) {
        val borderStrokePx = borderWidth * 1f * ComponentView.scale2
        val radius = cornerRadius * 1f * ComponentView.scale2

        val paint = PaintPool.obtain()

        // A fresh color array is used here rather than the shared gradientColors buffer.
        val colors = intArrayOf(fromColor.argb, toColor.argb)

        // The horizontal gradient runs along the top edge from left to right; the vertical one
        // runs down the left edge from top to bottom. Null positions spread the two colors evenly,
        // and CLAMP repeats the end colors beyond the rect.
        val shader = if (horizontalGradient) {
            LinearGradient(
                rect.pixelRect.left.toFloat(), rect.pixelRect.top.toFloat(),
                rect.pixelRect.right.toFloat(), rect.pixelRect.top.toFloat(),
                colors, null, Shader.TileMode.CLAMP
            )
        } else {
            LinearGradient(
                rect.pixelRect.left.toFloat(), rect.pixelRect.top.toFloat(),
                rect.pixelRect.left.toFloat(), rect.pixelRect.bottom.toFloat(),
                colors, null, Shader.TileMode.CLAMP
            )
        }

        paint.shader = shader
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = borderStrokePx

        val left = rect.pixelRect.left.toFloat()
        val top = rect.pixelRect.top
        val right = rect.pixelRect.right
        val bottom = rect.pixelRect.bottom
        val inset = borderStrokePx / 2f

        canvas?.drawRoundRect(
            left + inset,
            top + inset,
            right - inset,
            bottom - inset,
            radius,
            radius,
            paint
        )

        // Only a visible fill is drawn; the shader must be cleared first, or it would override the
        // solid fill color.
        if (fillColor.alpha > 0) {
            paint.shader = null
            paint.style = Paint.Style.FILL
            paint.color = fillColor.argb
            canvas?.drawRoundRect(
                rect.pixelRect.left + borderStrokePx,
                rect.pixelRect.top + borderStrokePx,
                rect.pixelRect.right - borderStrokePx,
                rect.pixelRect.bottom - borderStrokePx,
                radius,
                radius,
                paint
            )
        }

        PaintPool.recycle(paint)
    }

    /**
     * The gradient runs from canvas x 0 to the rect's right edge, not from its left edge, so a
     * rect offset from the origin shows only the later part of the gradient.
     */
    fun fillHorizontalGradientRoundedRect(
        rect: ScaledRect,
        from: Color2,
        to: Color2,
        colorLocations: FloatArray? = null,
        cornerRadius: Float
    ) {
        // colors aliases the shared companion buffer, so both slots are overwritten here.
        val colors = gradientColors
        colors[0] = from.argb
        colors[1] = to.argb

        PaintPool.obtain().also { paint ->
            paint.shader = LinearGradient(
                0f, 0f,
                rect.pixelRect.right.toFloat(), 0f,
                colors,
                colorLocations,
                Shader.TileMode.CLAMP
            )

            val scaledRadius = ComponentView.scaleValue(cornerRadius)

            canvas?.drawRoundRect(
                rect.pixelRect.left.toFloat(),
                rect.pixelRect.top.toFloat(),
                rect.pixelRect.right.toFloat(),
                rect.pixelRect.bottom.toFloat(),
                scaledRadius,
                scaledRadius,
                paint
            )

            PaintPool.recycle(paint)
        }
    }

    /**
     * The gradient runs diagonally from canvas origin to the rect's bottom-right corner, so it
     * lines up with the rect only when the rect starts at 0,0.
     */
    fun fillGradientRoundedRect(
        rect: ScaledRect,
        from: Color2,
        to: Color2,
        colorLocations: FloatArray? = null,
        cornerRadius: Float
    ) {
        val colors = gradientColors
        colors[0] = from.argb
        colors[1] = to.argb

        PaintPool.obtain().also { paint ->
            paint.shader = LinearGradient(
                0f, 0f,
                rect.pixelRect.right.toFloat(), rect.pixelRect.bottom.toFloat(),
                colors,
                colorLocations,
                Shader.TileMode.CLAMP
            )
            val cornerRadiusScaled = ComponentView.scaleValue(cornerRadius)
            canvas?.drawRoundRect(
                rect.pixelRect.left.toFloat(),
                rect.pixelRect.top.toFloat(),
                rect.pixelRect.right.toFloat(),
                rect.pixelRect.bottom.toFloat(),
                cornerRadiusScaled,
                cornerRadiusScaled,
                paint
            )

            PaintPool.recycle(paint)
        }
    }

    /**
     * Start and end points are scaled through scaleValue, so they are given in layout units and
     * can point the gradient in any direction.
     */
    fun fillAngledGradientRoundedRect(
        rect: ScaledRect,
        from: Color2,
        to: Color2,
        colorLocations: FloatArray? = null,
        cornerRadius: Float,
        startPoint: Point2,
        endPoint: Point2
    ) {
        val colors = gradientColors
        colors[0] = from.argb
        colors[1] = to.argb

        PaintPool.obtain().also { paint ->
            paint.shader = LinearGradient(
                ComponentView.scaleValue(startPoint.x),
                ComponentView.scaleValue(startPoint.y),
                ComponentView.scaleValue(endPoint.x),
                ComponentView.scaleValue(endPoint.y),
                colors,
                colorLocations,
                Shader.TileMode.CLAMP
            )
            // Unlike the other gradient fills, the radius is multiplied by scale2 instead of
            // passed through scaleValue.
            val cornerRadiusScaled = cornerRadius * 1f * ComponentView.scale2
            canvas?.drawRoundRect(
                rect.pixelRect.left.toFloat(),
                rect.pixelRect.top.toFloat(),
                rect.pixelRect.right.toFloat(),
                rect.pixelRect.bottom.toFloat(),
                cornerRadiusScaled,
                cornerRadiusScaled,
                paint
            )
            PaintPool.recycle(paint)
        }
    }

    /**
     * The gradient runs from canvas y 0 to the rect's bottom edge, so it lines up with the rect
     * only when the rect starts at 0,0.
     */
    fun fillTopToBottomGradient(
        rect: ScaledRect,
        from: Color2,
        to: Color2,
        colorLocations: FloatArray? = null,
        cornerRadius: Float
    ) {
        val colors = gradientColors
        colors[0] = from.argb
        colors[1] = to.argb

        PaintPool.obtain().also { paint ->
            paint.shader = LinearGradient(
                0f, 0f,
                0f, rect.pixelRect.bottom.toFloat(),
                colors,
                colorLocations,
                Shader.TileMode.CLAMP
            )
            val cornerRadiusScaled = ComponentView.scaleValue(cornerRadius)
            canvas?.drawRoundRect(
                rect.pixelRect.left.toFloat(),
                rect.pixelRect.top.toFloat(),
                rect.pixelRect.right.toFloat(),
                rect.pixelRect.bottom.toFloat(),
                cornerRadiusScaled,
                cornerRadiusScaled,
                paint
            )
            PaintPool.recycle(paint)
        }
    }

    /**
     * Combines a top-to-bottom gradient with per-corner radii; corners follow the same order and
     * four-entry limit as in drawRoundedRectCorners.
     */
    fun fillGradientCornerRect(
        rect: ScaledRect,
        from: Color2,
        to: Color2,
        colorLocations: FloatArray? = null,
        corners: FloatArray
    ) {
        val colors = gradientColors
        colors[0] = from.argb
        colors[1] = to.argb

        val paint = PaintPool.obtain()
        paint.shader = LinearGradient(
            0f, 0f,
            0f, rect.pixelRect.bottom.toFloat(),
            colors,
            colorLocations,
            Shader.TileMode.CLAMP
        )

        // FloatArray must have exactly 8 elements: [topLeft, topRight, bottomRight, bottomLeft]
        val radii = FloatArray(8)
        // Radii go into a local eight-slot array rather than the shared buffer, so corners left
        // unset always stay zero.
        for (i in corners.indices) {
            val radius =
                ComponentView.scaleValue(corners[i])
            radii[i * 2] = radius
            radii[i * 2 + 1] = radius
        }

        val path = PathPool.obtain()

        path.addRoundRect(
            rect.pixelRect.left.toFloat(),
            rect.pixelRect.top.toFloat(),
            rect.pixelRect.right.toFloat(),
            rect.pixelRect.bottom.toFloat(),
            radii,
            Path.Direction.CW
        )

        canvas?.drawPath(path, paint)

        PathPool.recycle(path)
        PaintPool.recycle(paint)
        clearCornerBuffer()

    }

    /**
     * The gradient spans canvas y 0 to the rect's height, so for a rect whose top is not zero the
     * gradient ends above its bottom edge, unlike fillTopToBottomGradient, which ends at the
     * bottom coordinate.
     */
    fun fillVerticalGradientRoundedRect(
        rect: ScaledRect,
        from: Color2,
        to: Color2,
        colorLocations: FloatArray? = null,
        cornerRadius: Float
    ) {
        val colors = gradientColors
        colors[0] = from.argb
        colors[1] = to.argb

        PaintPool.obtain().also { paint ->
            paint.shader = LinearGradient(
                0f, 0f,
                0f, rect.pixelRect.height().toFloat(),
                colors,
                colorLocations,
                Shader.TileMode.CLAMP
            )
            val cornerRadiusScaled = ComponentView.scaleValue(cornerRadius)
            canvas?.drawRoundRect(
                rect.pixelRect.left.toFloat(),
                rect.pixelRect.top.toFloat(),
                rect.pixelRect.right.toFloat(),
                rect.pixelRect.bottom.toFloat(),
                cornerRadiusScaled,
                cornerRadiusScaled,
                paint
            )
            PaintPool.recycle(paint)
        }
    }


}
