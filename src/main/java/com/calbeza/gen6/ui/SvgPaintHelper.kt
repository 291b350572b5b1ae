/*
 * Draws SVG-style shapes onto an Android canvas and turns SVG colour and gradient values into
 * Android colours and shaders. Colour text goes through resolveColor, which handles "none",
 * display-p3, hex and named colours, and gradient definitions become LinearGradient2 values built
 * from their stop children. Each draw method asks createFillPaint and then createStrokePaint for
 * pooled paints built from a PaintSpec, draws with each one that is not null, and hands it back to
 * PaintPool. The fill is always drawn before the stroke, and the spec's style decides which of the
 * two paints exist. Gradient coordinates are stored as fractions and are scaled by the shape's
 * width and height at paint time.
 */
package com.calbeza.gen6.ui

import android.graphics.Bitmap
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import com.calbeza.gen6.util.FloatParser
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlin.math.pow

/**
 * Created once when the file loads and shared by every caller of getExecutor; a cached pool reuses
 * idle threads and starts new ones on demand, with no fixed upper limit.
 */
private val executor = Executors.newCachedThreadPool()

internal object SvgPaintHelper {

    // Returns the one file-level pool, so all callers share its threads rather than getting a pool
    // of their own.
    fun getExecutor(): Executor = executor

    // Turns an SVG number or percentage string into a float, falling back to 0 when the text
    // cannot be read, so callers never have to handle null.
    private fun parsePercent(percentage: String): Float {
        // The percent sign is only stripped here, not divided out: "40%" returns 40, and each
        // caller decides whether to divide by 100.
        return if (percentage.endsWith("%")) {
            percentage.dropLast(1).toFloatOrNull() ?: 0f
        } else {
            FloatParser.parseFloatOrNull(percentage) ?: 0f
        }
    }

    // Public entry that hands a gradient definition element to buildLinearGradient; the result
    // holds the stop colours, stop positions and end points read from the element.
    fun createGradient(def: SvgElement): LinearGradient2 {
        return buildLinearGradient(def)
    }

    // Collects one colour and one position per child stop in document order; the two lists grow
    // together, so index i in one matches index i in the other.
    private fun buildLinearGradient(def: SvgElement): LinearGradient2 {
        val colorList = mutableListOf<Int>()
        val positionList = mutableListOf<Float>()

        for (child in def.children) {
            val stopColorStr = child.attributes["stop-color"]
            // An opacity that is missing or not a number counts as fully opaque.
            val stopOpacity = child.attributes["stop-opacity"]?.toFloatOrNull() ?: 1f
            val offsetStr = child.attributes["offset"] ?: "0.0"
            // An offset with "%" is parsed and then divided by 100, while a bare number is taken
            // as already a fraction, so "25%" and "0.25" both give 0.25.
            val offset = if (offsetStr.contains("%")) parsePercent(offsetStr) / 100f else parsePercent(offsetStr)

            // A stop with no stop-color, or one that resolveColor cannot read, is dropped whole;
            // neither its colour nor its offset is added, so the two arrays keep the same length.
            if (stopColorStr != null) {
                val colorEntry = resolveColor(stopColorStr)
                if (colorEntry != null) {
                    // The stop opacity is applied through withAlpha before the packed argb int is
                    // stored, so the array entry already carries it.
                    colorList.add(colorEntry.withAlpha(stopOpacity).argb)
                    positionList.add(offset)
                }
            }
        }

        val colorsIntArray = colorList.toIntArray()
        val positionsFloatArray = positionList.toFloatArray()

        // Each end-point coordinate is divided by 100 whether or not it has a percent sign, so
        // "50%" becomes 0.5; a missing attribute reads as 0.
        val x1 = parsePercent(def.attributes["x1"] ?: "0.0").div(100f)
        val x2 = parsePercent(def.attributes["x2"] ?: "0.0").div(100f)
        val y1 = parsePercent(def.attributes["y1"] ?: "0.0").div(100f)
        val y2 = parsePercent(def.attributes["y2"] ?: "0.0").div(100f)

        // The coordinates are passed in the order x1, x2, y1, y2, not as two points, so any change
        // here must follow LinearGradient2's parameter order.
        return LinearGradient2(
            colorsIntArray,
            positionsFloatArray,
            x1, x2, y1, y2
        )
    }

    // Public wrapper over resolveColor; it returns null for colour text it cannot read.
    fun parseColor(color: String): Color2? {
        return resolveColor(color)
    }

    // Draws any path with the fill paint first and the stroke paint second, so the outline is
    // painted over the filled area.
    fun paintPath(shapeCanvas: ShapeCanvas, path: PathCommands, paintContext: PaintSpec) {
        // Bounds are measured only when the fill has a gradient, because only the gradient needs a
        // size.
        val bounds: RectF? = if (paintContext.fill?.gradient != null) {
            ScaledRect().also { path.computeBounds(it, true) }
        } else null

        // Gradient end points become fraction times bounds width or height, without adding the
        // bounds' left or top. With no gradient, 0 is passed, which leaves a plain colour fill
        // unaffected.
        val fillPaint = createFillPaint(paintContext, bounds?.width() ?: 0f, bounds?.height() ?: 0f)
        fillPaint?.let {
            // The fill rule is written onto the path itself and stays there after this call;
            // WINDING is used when the spec gives none.
            val mode = paintContext.fill?.fillRule ?: Path.FillType.WINDING
            path.fillType = mode
            shapeCanvas.getCanvas()?.drawPath(path, it)
            // The paint goes back to the pool even when getCanvas returns null and nothing was
            // drawn.
            PaintPool.recycle(it)
        }

        // A second pooled paint is built for the outline; with style FILL it is null and the
        // stroke pass is skipped.
        val strokePaint = createStrokePaint(paintContext)
        strokePaint?.let {
            shapeCanvas.getCanvas()?.drawPath(path, it)
            PaintPool.recycle(it)
        }
    }

    // Public entry; x and y are the top-left corner, and the box spans x to x + width and y to y +
    // height.
    fun drawRect(shapeCanvas: ShapeCanvas, x: Float, y: Float, width: Float, height: Float, paintContext: PaintSpec) {
        paintRect(shapeCanvas, x, y, width, height, paintContext)
    }

    private fun paintRect(shapeCanvas: ShapeCanvas, x: Float, y: Float, width: Float, height: Float, paintContext: PaintSpec) {
        // The box's own width and height size any gradient, and the end points are computed as
        // fraction times width or height, without adding x or y.
        createFillPaint(paintContext, width, height)?.let { paint ->
            shapeCanvas.getCanvas()?.drawRect(x, y, x + width, y + height, paint)
            PaintPool.recycle(paint)
        }

        // The stroke is drawn on the same box after the fill, so it sits on top, centred on the
        // box edge.
        createStrokePaint(paintContext)?.let { strokePaint ->
            shapeCanvas.getCanvas()?.drawRect(x, y, x + width, y + height, strokePaint)
            PaintPool.recycle(strokePaint)
        }
    }

    // Public entry taking a centre and radii; paintOval turns them into a bounding box.
    fun drawEllipse(shapeCanvas: ShapeCanvas, cx: Float, cy: Float, rx: Float, ry: Float, paintContext: PaintSpec) {
        paintOval(shapeCanvas, cx, cy, rx, ry, paintContext)
    }

    private fun paintOval(shapeCanvas: ShapeCanvas, cx: Float, cy: Float, rx: Float, ry: Float, paintContext: PaintSpec) {
        // The gradient is sized to the full diameters, so rx 10 and ry 5 give a 20 by 10 area.
        createFillPaint(paintContext, 2f * rx, 2f * ry)?.let {
            // With cx 50, cy 30, rx 10 and ry 5, the box is left 40, top 25, right 60, bottom 35.
            shapeCanvas.getCanvas()?.drawOval(cx - rx, cy - ry, cx + rx, cy + ry, it)
            PaintPool.recycle(it)
        }
        // The outline is drawn over the fill on the same box.
        createStrokePaint(paintContext)?.let {
            shapeCanvas.getCanvas()?.drawOval(cx - rx, cy - ry, cx + rx, cy + ry, it)
            PaintPool.recycle(it)
        }
    }

    // Public entry that draws a whole bitmap scaled into the given box.
    fun drawBitmap(shapeCanvas: ShapeCanvas, image: Bitmap, x: Float, y: Float, width: Float, height: Float, paintContext: PaintSpec) {
        paintBitmap(shapeCanvas, image, x, y, width, height, paintContext)
    }

    private fun paintBitmap(shapeCanvas: ShapeCanvas, image: Bitmap, x: Float, y: Float, width: Float, height: Float, paintContext: PaintSpec) {
        val paint = PaintPool.obtain()
        // Opacity comes from the fill spec, not the stroke, and is 255 when there is no fill; 0.5
        // gives 127 because toInt truncates 127.5.
        paint.alpha = ((paintContext.fill?.opacity ?: 1f) * 255).toInt()
        // The destination box is cut down to whole pixels: x 10.7 with width 20 gives left 10 and
        // right 30.
        val rect = Rect().apply {
            set(x.toInt(), y.toInt(), (x + width).toInt(), (y + height).toInt())
        }
        // A null source rectangle makes the canvas draw the entire bitmap, stretched to fit rect.
        shapeCanvas.getCanvas()?.drawBitmap(image, null, rect, paint)
        PaintPool.recycle(paint)
    }

    // Public entry; rx and ry are the corner radii along x and y, passed straight to
    // drawRoundRect.
    fun drawRoundRect(shapeCanvas: ShapeCanvas, x: Float, y: Float, width: Float, height: Float, rx: Float, ry: Float, paintContext: PaintSpec) {
        paintRoundRect(shapeCanvas, x, y, width, height, rx, ry, paintContext)
    }

    // The same fill-then-stroke order as the other shapes is kept, and any gradient is sized by
    // width and height.
    private fun paintRoundRect(shapeCanvas: ShapeCanvas, x: Float, y: Float, width: Float, height: Float, rx: Float, ry: Float, paintContext: PaintSpec) {
        createFillPaint(paintContext, width, height)?.let {
            shapeCanvas.getCanvas()?.drawRoundRect(x, y, x + width, y + height, rx, ry, it)
            PaintPool.recycle(it)
        }
        createStrokePaint(paintContext)?.let {
            shapeCanvas.getCanvas()?.drawRoundRect(x, y, x + width, y + height, rx, ry, it)
            PaintPool.recycle(it)
        }
    }

    fun drawLine(shapeCanvas: ShapeCanvas, from: Point2, to: Point2, paintContext: PaintSpec) {
        paintLine(shapeCanvas, from, to, paintContext)
    }

    // A line has no interior, so only the stroke paint is used; with style FILL nothing is drawn.
    private fun paintLine(shapeCanvas: ShapeCanvas, from: Point2, to: Point2, paintContext: PaintSpec) {
        createStrokePaint(paintContext)?.let {
            // Anti-aliasing is set here for lines only; the other draw methods leave this flag as
            // PaintPool supplies it.
            it.isAntiAlias = true
            shapeCanvas.getCanvas()?.drawLine(from.x, from.y, to.x, to.y, it)
            PaintPool.recycle(it)
        }
    }

    // Colour names are keyed in lower case, every entry is fully opaque, and the gray and grey
    // spellings map to equal values.
    private val namedColors: Map<String, Color2> = mapOf(
        "aliceblue" to Color2(0xF0, 0xF8, 0xFF, 1f),
        "antiquewhite" to Color2(0xFA, 0xEB, 0xD7, 1f),
        "aqua" to Color2(0x00, 0xFF, 0xFF, 1f),
        "aquamarine" to Color2(0x7F, 0xFF, 0xD4, 1f),
        "azure" to Color2(0xF0, 0xFF, 0xFF, 1f),
        "beige" to Color2(0xF5, 0xF5, 0xDC, 1f),
        "bisque" to Color2(0xFF, 0xE4, 0xC4, 1f),
        "black" to Color2(0x00, 0x00, 0x00, 1f),
        "blanchedalmond" to Color2(0xFF, 0xEB, 0xCD, 1f),
        "blue" to Color2(0x00, 0x00, 0xFF, 1f),
        "blueviolet" to Color2(0x8A, 0x2B, 0xE2, 1f),
        "brown" to Color2(0xA5, 0x2A, 0x2A, 1f),
        "burlywood" to Color2(0xDE, 0xB8, 0x87, 1f),
        "cadetblue" to Color2(0x5F, 0x9E, 0xA0, 1f),
        "chartreuse" to Color2(0x7F, 0xFF, 0x00, 1f),
        "chocolate" to Color2(0xD2, 0x69, 0x1E, 1f),
        "coral" to Color2(0xFF, 0x7F, 0x50, 1f),
        "cornflowerblue" to Color2(0x64, 0x95, 0xED, 1f),
        "cornsilk" to Color2(0xFF, 0xF8, 0xDC, 1f),
        "crimson" to Color2(0xDC, 0x14, 0x3C, 1f),
        "cyan" to Color2(0x00, 0xFF, 0xFF, 1f),
        "darkblue" to Color2(0x00, 0x00, 0x8B, 1f),
        "darkcyan" to Color2(0x00, 0x8B, 0x8B, 1f),
        "darkgoldenrod" to Color2(0xB8, 0x86, 0x0B, 1f),
        "darkgray" to Color2(0xA9, 0xA9, 0xA9, 1f),
        "darkgreen" to Color2(0x00, 0x64, 0x00, 1f),
        "darkgrey" to Color2(0xA9, 0xA9, 0xA9, 1f),
        "darkkhaki" to Color2(0xBD, 0xB7, 0x6B, 1f),
        "darkmagenta" to Color2(0x8B, 0x00, 0x8B, 1f),
        "darkolivegreen" to Color2(0x55, 0x6B, 0x2F, 1f),
        "darkorange" to Color2(0xFF, 0x8C, 0x00, 1f),
        "darkorchid" to Color2(0x99, 0x32, 0xCC, 1f),
        "darkred" to Color2(0x8B, 0x00, 0x00, 1f),
        "darksalmon" to Color2(0xE9, 0x96, 0x7A, 1f),
        "darkseagreen" to Color2(0x8F, 0xBC, 0x8F, 1f),
        "darkslateblue" to Color2(0x48, 0x3D, 0x8B, 1f),
        "darkslategray" to Color2(0x2F, 0x4F, 0x4F, 1f),
        "darkslategrey" to Color2(0x2F, 0x4F, 0x4F, 1f),
        "darkturquoise" to Color2(0x00, 0xCE, 0xD1, 1f),
        "darkviolet" to Color2(0x94, 0x00, 0xD3, 1f),
        "deeppink" to Color2(0xFF, 0x14, 0x93, 1f),
        "deepskyblue" to Color2(0x00, 0xBF, 0xFF, 1f),
        "dimgray" to Color2(0x69, 0x69, 0x69, 1f),
        "dimgrey" to Color2(0x69, 0x69, 0x69, 1f),
        "dodgerblue" to Color2(0x1E, 0x90, 0xFF, 1f),
        "firebrick" to Color2(0xB2, 0x22, 0x22, 1f),
        "floralwhite" to Color2(0xFF, 0xFA, 0xF0, 1f),
        "forestgreen" to Color2(0x22, 0x8B, 0x22, 1f),
        "fuchsia" to Color2(0xFF, 0x00, 0xFF, 1f),
        "gainsboro" to Color2(0xDC, 0xDC, 0xDC, 1f),
        "ghostwhite" to Color2(0xF8, 0xF8, 0xFF, 1f),
        "gold" to Color2(0xFF, 0xD7, 0x00, 1f),
        "goldenrod" to Color2(0xDA, 0xA5, 0x20, 1f),
        "gray" to Color2(0x80, 0x80, 0x80, 1f),
        "grey" to Color2(0x80, 0x80, 0x80, 1f),
        "green" to Color2(0x00, 0x80, 0x00, 1f),
        "greenyellow" to Color2(0xAD, 0xFF, 0x2F, 1f),
        "honeydew" to Color2(0xF0, 0xFF, 0xF0, 1f),
        "hotpink" to Color2(0xFF, 0x69, 0xB4, 1f),
        "indianred" to Color2(0xCD, 0x5C, 0x5C, 1f),
        "indigo" to Color2(0x4B, 0x00, 0x82, 1f),
        "ivory" to Color2(0xFF, 0xFF, 0xF0, 1f),
        "khaki" to Color2(0xF0, 0xE6, 0x8C, 1f),
        "lavender" to Color2(0xE6, 0xE6, 0xFA, 1f),
        "lavenderblush" to Color2(0xFF, 0xF0, 0xF5, 1f),
        "lawngreen" to Color2(0x7C, 0xFC, 0x00, 1f),
        "lemonchiffon" to Color2(0xFF, 0xFA, 0xCD, 1f),
        "lightblue" to Color2(0xAD, 0xD8, 0xE6, 1f),
        "lightcoral" to Color2(0xF0, 0x80, 0x80, 1f),
        "lightcyan" to Color2(0xE0, 0xFF, 0xFF, 1f),
        "lightgoldenrodyellow" to Color2(0xFA, 0xFA, 0xD2, 1f),
        "lightgray" to Color2(0xD3, 0xD3, 0xD3, 1f),
        "lightgreen" to Color2(0x90, 0xEE, 0x90, 1f),
        "lightgrey" to Color2(0xD3, 0xD3, 0xD3, 1f),
        "lightpink" to Color2(0xFF, 0xB6, 0xC1, 1f),
        "lightsalmon" to Color2(0xFF, 0xA0, 0x7A, 1f),
        "lightseagreen" to Color2(0x20, 0xB2, 0xAA, 1f),
        "lightskyblue" to Color2(0x87, 0xCE, 0xFA, 1f),
        "lightslategray" to Color2(0x77, 0x88, 0x99, 1f),
        "lightslategrey" to Color2(0x77, 0x88, 0x99, 1f),
        "lightsteelblue" to Color2(0xB0, 0xC4, 0xDE, 1f),
        "lightyellow" to Color2(0xFF, 0xFF, 0xE0, 1f),
        "lime" to Color2(0x00, 0xFF, 0x00, 1f),
        "limegreen" to Color2(0x32, 0xCD, 0x32, 1f),
        "linen" to Color2(0xFA, 0xF0, 0xE6, 1f),
        "magenta" to Color2(0xFF, 0x00, 0xFF, 1f),
        "maroon" to Color2(0x80, 0x00, 0x00, 1f),
        "mediumaquamarine" to Color2(0x66, 0xCD, 0xAA, 1f),
        "mediumblue" to Color2(0x00, 0x00, 0xCD, 1f),
        "mediumorchid" to Color2(0xBA, 0x55, 0xD3, 1f),
        "mediumpurple" to Color2(0x93, 0x70, 0xDB, 1f),
        "mediumseagreen" to Color2(0x3C, 0xB3, 0x71, 1f),
        "mediumslateblue" to Color2(0x7B, 0x68, 0xEE, 1f),
        "mediumspringgreen" to Color2(0x00, 0xFA, 0x9A, 1f),
        "mediumturquoise" to Color2(0x48, 0xD1, 0xCC, 1f),
        "mediumvioletred" to Color2(0xC7, 0x15, 0x85, 1f),
        "midnightblue" to Color2(0x19, 0x19, 0x70, 1f),
        "mintcream" to Color2(0xF5, 0xFF, 0xFA, 1f),
        "mistyrose" to Color2(0xFF, 0xE4, 0xE1, 1f),
        "moccasin" to Color2(0xFF, 0xE4, 0xB5, 1f),
        "navajowhite" to Color2(0xFF, 0xDE, 0xAD, 1f),
        "navy" to Color2(0x00, 0x00, 0x80, 1f),
        "oldlace" to Color2(0xFD, 0xF5, 0xE6, 1f),
        "olive" to Color2(0x80, 0x80, 0x00, 1f),
        "olivedrab" to Color2(0x6B, 0x8E, 0x23, 1f),
        "orange" to Color2(0xFF, 0xA5, 0x00, 1f),
        "orangered" to Color2(0xFF, 0x45, 0x00, 1f),
        "orchid" to Color2(0xDA, 0x70, 0xD6, 1f),
        "palegoldenrod" to Color2(0xEE, 0xE8, 0xAA, 1f),
        "palegreen" to Color2(0x98, 0xFB, 0x98, 1f),
        "paleturquoise" to Color2(0xAF, 0xEE, 0xEE, 1f),
        "palevioletred" to Color2(0xDB, 0x70, 0x93, 1f),
        "papayawhip" to Color2(0xFF, 0xEF, 0xD5, 1f),
        "peachpuff" to Color2(0xFF, 0xDA, 0xB9, 1f),
        "peru" to Color2(0xCD, 0x85, 0x3F, 1f),
        "pink" to Color2(0xFF, 0xC0, 0xCB, 1f),
        "plum" to Color2(0xDD, 0xA0, 0xDD, 1f),
        "powderblue" to Color2(0xB0, 0xE0, 0xE6, 1f),
        "purple" to Color2(0x80, 0x00, 0x80, 1f),
        "red" to Color2(0xFF, 0x00, 0x00, 1f),
        "rosybrown" to Color2(0xBC, 0x8F, 0x8F, 1f),
        "royalblue" to Color2(0x41, 0x69, 0xE1, 1f),
        "saddlebrown" to Color2(0x8B, 0x45, 0x13, 1f),
        "salmon" to Color2(0xFA, 0x80, 0x72, 1f),
        "sandybrown" to Color2(0xF4, 0xA4, 0x60, 1f),
        "seagreen" to Color2(0x2E, 0x8B, 0x57, 1f),
        "seashell" to Color2(0xFF, 0xF5, 0xEE, 1f),
        "sienna" to Color2(0xA0, 0x52, 0x2D, 1f),
        "silver" to Color2(0xC0, 0xC0, 0xC0, 1f),
        "skyblue" to Color2(0x87, 0xCE, 0xEB, 1f),
        "slateblue" to Color2(0x6A, 0x5A, 0xCD, 1f),
        "slategray" to Color2(0x70, 0x80, 0x90, 1f),
        "slategrey" to Color2(0x70, 0x80, 0x90, 1f),
        "snow" to Color2(0xFF, 0xFA, 0xFA, 1f),
        "springgreen" to Color2(0x00, 0xFF, 0x7F, 1f),
        "steelblue" to Color2(0x46, 0x82, 0xB4, 1f),
        "tan" to Color2(0xD2, 0xB4, 0x8C, 1f),
        "teal" to Color2(0x00, 0x80, 0x80, 1f),
        "thistle" to Color2(0xD8, 0xBF, 0xD8, 1f),
        "tomato" to Color2(0xFF, 0x63, 0x47, 1f),
        "turquoise" to Color2(0x40, 0xE0, 0xD0, 1f),
        "violet" to Color2(0xEE, 0x82, 0xEE, 1f),
        "wheat" to Color2(0xF5, 0xDE, 0xB3, 1f),
        "white" to Color2(0xFF, 0xFF, 0xFF, 1f),
        "whitesmoke" to Color2(0xF5, 0xF5, 0xF5, 1f),
        "yellow" to Color2(0xFF, 0xFF, 0x00, 1f),
        "yellowgreen" to Color2(0x9A, 0xCD, 0x32, 1f)
    )

    // Tries the forms in a fixed order (empty, the keyword none, display-p3, hex, then names), and
    // the first match wins.
    private fun resolveColor(color: String): Color2? {
        // Empty text gives null, which makes buildLinearGradient skip that stop.
        if (color.isEmpty()) return null

        // Only "none" is matched without regard to case here. It maps to TRANSPARENT, which both
        // paint builders apply without opacity.
        when (val lower = color.lowercase(Locale.ROOT)) {
            "none" -> return TRANSPARENT
        }

        // This prefix test is case-sensitive and needs exactly "color(display-p3" with no inner
        // space; any other spelling falls through to the hex or name branch.
        if (color.startsWith("color(display-p3")) {
            return parseDisplayP3Color(color)
        }

        return when {
            color.contains("#") || color.contains("url") -> {
                // Every # is removed and a three-digit form has each digit doubled, so "#f80"
                // becomes "ff8800".
                val hex = color.replace("#", "").let { str ->
                    if (str.length == 3) "${str[0]}${str[0]}${str[1]}${str[1]}${str[2]}${str[2]}" else str
                }
                // The text is read as a base-16 Int, so "ff8800" gives 0xFF8800; text with any
                // non-hex character gives null.
                hex.toIntOrNull(16)?.let { Color2(it) }
            }
            else -> {
                // Names are looked up in lower case, so "Red" and "RED" both match, and an unknown
                // name gives null.
                namedColors[color.lowercase(Locale.ROOT)]
            }
        }
    }

    // Reads "color(display-p3 R G B)" with an optional "/ A", treating the channels as fractions,
    // and returns an sRGB Color2, or null when any part is malformed.
    private fun parseDisplayP3Color(colorString: String): Color2? {
        return try {
            // If the prefix or the closing parenthesis is missing, the substring calls fall back
            // to the whole string instead of throwing, and the token checks below reject it.
            val inner = colorString
                .substringAfter("color(display-p3", colorString)
                .let { it.substringBefore(")", it) }
                .trim()

            // Splitting on runs of whitespace means the slash must stand alone: "1 0 0 / 0.5"
            // gives five tokens, but "1 0 0/0.5" leaves "0/0.5" as the third token, which fails to
            // parse and returns null.
            val tokens = inner.split("\\s+".toRegex()).filter { it.isNotEmpty() }

            if (tokens.size < 3) return null

            val p3R = tokens[0].toFloatOrNull() ?: return null
            val p3G = tokens[1].toFloatOrNull() ?: return null
            val p3B = tokens[2].toFloatOrNull() ?: return null

            // Alpha is read only when the fourth token is exactly "/" and a fifth exists; a fifth
            // token that cannot be read falls back to 1.
            val alpha = if (tokens.size > 4 && tokens[3] == "/") {
                tokens[4].toFloatOrNull() ?: 1.0f
            } else {
                1.0f
            }

            val srgb = displayP3ToSrgb(p3R, p3G, p3B)
            // Each channel is scaled to 0..255, truncated, and then clamped, so 0.5 gives 127.
            val r = (srgb[0] * 255).toInt().coerceIn(0, 255)
            val g = (srgb[1] * 255).toInt().coerceIn(0, 255)
            val b = (srgb[2] * 255).toInt().coerceIn(0, 255)

            // This packs 0xRRGGBB only; alpha travels separately in the Color2.
            val packed = (r shl 16) or (g shl 8) or b
            Color2(packed, alpha)
        } catch (e: Exception) {
            // Any exception during parsing gives null instead of reaching the caller.
            null
        }
    }

    // Linearises with gamma 2.2, maps through the P3-to-sRGB matrix, clamps and re-encodes
    private fun displayP3ToSrgb(r: Float, g: Float, b: Float): FloatArray {
        // A negative channel makes pow return NaN, which spreads into every output because each
        // row multiplies all three linear values. It passes through coerceIn and turns into 0 at
        // toInt, so the result is black.
        fun srgbEotf(v: Float): Float = v.toDouble().pow(2.2).toFloat()
        val rLin = srgbEotf(r)
        val gLin = srgbEotf(g)
        val bLin = srgbEotf(b)
        val m00 = 1.2249f
        val m01 = -0.2247f
        val m02 = 0.0000000f
        val m10 = -0.042f
        val m11 = 1.0419f
        val m12 = 0.0000000f
        val m20 = -0.0197f
        val m21 = -0.0786f
        val m22 = 1.0979f
        // Worked case: P3 red (1, 0, 0) stays (1, 0, 0) when linearised, the rows give (1.2249,
        // -0.042, -0.0197), clamping makes (1, 0, 0), and the caller turns that into 255, 0, 0.
        // The zero third column means blue input reaches only the blue output.
        val rOut = (m00 * rLin + m01 * gLin + m02 * bLin).coerceIn(0f, 1f)
        val gOut = (m10 * rLin + m11 * gLin + m12 * bLin).coerceIn(0f, 1f)
        val bOut = (m20 * rLin + m21 * gLin + m22 * bLin).coerceIn(0f, 1f)
        fun srgbOetf(v: Float): Float = v.toDouble().pow(1 / 2.2).toFloat()
        return floatArrayOf(srgbOetf(rOut), srgbOetf(gOut), srgbOetf(bOut))
    }

    // Returns null when the style is STROKE, otherwise a pooled paint that the caller must hand
    // back to PaintPool. w and h are used only to scale gradient coordinates.
    private fun createFillPaint(paintContext: PaintSpec, w: Float, h: Float): Paint? {
        if (paintContext.style == Paint.Style.STROKE) return null
        val paint = PaintPool.obtain()
        val fill = paintContext.fill
        val fillColor = fill?.color

        // With no fill colour, this method leaves the paint's colour as PaintPool supplied it.
        fillColor?.let {
            val opacity = fill?.opacity ?: 1f;
            // TRANSPARENT is applied as it is, so fill opacity cannot change it; any other colour
            // gets the opacity through withAlpha, and a missing opacity means 1.
            if (it == TRANSPARENT) {
                paint.applyFill(it);
            } else {
                paint.applyFill(it.withAlpha(opacity))
            }
        }

        // Each coordinate is a fraction scaled by w or h, and a missing one defaults to 1; with x1
        // 0, x2 1 and w 200, the shader runs from 0 to 200 along x, and CLAMP repeats the end
        // colours beyond the end points.
        fill?.gradient?.let { gradient ->
            val x1 = (gradient.x1 ?: 1f) * w
            val y1 = (gradient.y1 ?: 1f) * h
            val x2 = (gradient.x2 ?: 1f) * w
            val y2 = (gradient.y2 ?: 1f) * h
            val shader = LinearGradient(
                x1, y1,
                x2, y2,
                gradient.colors,
                gradient.stops,
                Shader.TileMode.CLAMP
            )
            // The shader is set after the colour, so when drawing, the gradient takes the place of
            // the solid colour.
            paint.shader = shader
        }
        return paint
    }

    // Returns null when the style is FILL; with FILL_AND_STROKE both paints are made and drawn in
    // turn. The width defaults to 1 when the spec has no stroke.
    private fun createStrokePaint(paintContext: PaintSpec): Paint? {
        if (paintContext.style == Paint.Style.FILL) return null
        val paint = PaintPool.obtain()
        val stroke = paintContext.stroke
        val strokeWidth = stroke?.width ?: 1f
        val strokeColor = stroke?.color

        strokeColor?.let {
            // As with the fill, TRANSPARENT skips opacity, while any other colour gets it through
            // withAlpha.
            if (it == TRANSPARENT) {
                paint.applyStroke(it, strokeWidth)
            } else {
                val opacity = stroke?.opacity ?: 1f
                paint.applyStroke(it.withAlpha(opacity), strokeWidth)
            }
        }

        // The cap and join are set only when the spec gives them; otherwise this method leaves
        // them as the pooled paint has them.
        stroke?.lineCap?.let { paint.strokeCap = it }

        stroke?.lineJoin?.let {
            paint.strokeJoin = it
        }

        return paint
    }
}
