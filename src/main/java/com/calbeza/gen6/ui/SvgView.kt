package com.calbeza.gen6.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.calbeza.gen6.net.HttpLoader

/**
 * Shows an SVG document, scaled from its viewBox (or width and height) into the view's bounds.
 * Documents are parsed off the main thread and kept by key (the URL, or the key given with the
 * text), so a second view of the same document is not parsed again.
 */
class SvgView(context: Context) : ComponentView(context) {

    var root: SvgElement? = null
        set(value) {
            field = value
            markGraphicsInvalidated()
        }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        val svg = root ?: return
        val canvas = graphics.getCanvas() ?: return
        val box = viewBox(svg) ?: return
        val bounds = rect.pixelRect
        graphics.saveCanvas()
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        canvas.scale(bounds.width() / box[2], bounds.height() / box[3])
        canvas.translate(-box[0], -box[1])
        drawElement(graphics, svg, PaintSpec(FillStyle(Color2(0x000000))))
        graphics.restoreCanvas()
    }

    private fun drawElement(graphics: ShapeCanvas, element: SvgElement, inherited: PaintSpec) {
        // Definitions (gradients) and masks are not drawn themselves.
        if (element.type == SvgElementType.Defs || element.type == SvgElementType.Mask) return
        val paint = PaintSpec.merge(inherited, element.context)
        graphics.saveCanvas()
        element.transforms?.forEach { graphics.concatMatrix(it) }
        fun number(name: String) = element.attributes[name]?.removeSuffix("px")?.toFloatOrNull() ?: 0f
        when (element.type) {
            SvgElementType.Path, SvgElementType.Polygon, SvgElementType.Polyline ->
                element.path?.let { SvgPaintHelper.paintPath(graphics, it, paint) }
            SvgElementType.Rect -> {
                val rx = if (element.attributes["rx"] != null) number("rx") else number("ry")
                val ry = if (element.attributes["ry"] != null) number("ry") else rx
                if (rx > 0f || ry > 0f)
                    SvgPaintHelper.drawRoundRect(graphics, number("x"), number("y"), number("width"), number("height"), rx, ry, paint)
                else
                    SvgPaintHelper.drawRect(graphics, number("x"), number("y"), number("width"), number("height"), paint)
            }
            SvgElementType.Circle ->
                SvgPaintHelper.drawEllipse(graphics, number("cx"), number("cy"), number("r"), number("r"), paint)
            SvgElementType.Ellipse ->
                SvgPaintHelper.drawEllipse(graphics, number("cx"), number("cy"), number("rx"), number("ry"), paint)
            SvgElementType.Line ->
                SvgPaintHelper.drawLine(graphics, Point2(number("x1"), number("y1")), Point2(number("x2"), number("y2")), paint)
            else -> {}
        }
        for (child in element.children)
            drawElement(graphics, child, paint)
        graphics.restoreCanvas()
    }

    companion object {
        private val documents = HashMap<String, SvgElement>()
        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * [minX, minY, width, height] of the document, from viewBox or else width and height.
         */
        private fun viewBox(svg: SvgElement): FloatArray? {
            val box = svg.attributes["viewBox"]?.split(' ', ',')?.mapNotNull { it.toFloatOrNull() }
            if (box != null && box.size == 4 && box[2] > 0f && box[3] > 0f) return box.toFloatArray()
            val width = svg.attributes["width"]?.removeSuffix("px")?.toFloatOrNull() ?: return null
            val height = svg.attributes["height"]?.removeSuffix("px")?.toFloatOrNull() ?: return null
            return floatArrayOf(0f, 0f, width, height)
        }

        /**
         * The view comes back at once, empty; it shows the document once it is loaded, then
         * completion gets it (or null if the document could not be read).
         */
        fun fromUrl(context: Context, url: String, completion: ((SvgView?) -> Unit)? = null): SvgView {
            val view = SvgView(context)
            val done = completion ?: {}
            val cached = documents[url]
            if (cached != null) {
                onParsedRoot(view, url, done, cached)
                return view
            }
            val loader = HttpLoader()
            loader.bytesCallback = { data -> onDownloaded(KeyedFunction1(view, url, done), url, data) }
            loader.failureCallback = { _, _, _ -> mainHandler.post { done(null) } }
            loader.executeRequest(url, HttpLoader.RequestOptions())
            return view
        }

        fun fromString(context: Context, svg: String, cacheKey: String): SvgView {
            val view = SvgView(context)
            onParsedRoot(view, cacheKey, {}, documents[cacheKey] ?: SvgParser().parse(svg.toByteArray()))
            return view
        }

        /**
         * Parses the downloaded document on the SVG executor and hands the root to parsed on the
         * main thread.
         */
        fun onDownloaded(parsed: KeyedFunction1, key: String, data: ByteArray) {
            SvgPaintHelper.getExecutor().execute {
                val root = try {
                    SvgParser().parse(data)
                } catch (e: Exception) {
                    null
                }
                mainHandler.post { parsed.invoke(root) }
            }
        }

        fun onParsedRoot(owner: SvgView, key: String, handler: (SvgView?) -> Unit, root: SvgElement?) {
            if (root != null) documents[key] = root
            owner.root = root
            handler(if (root != null) owner else null)
        }
    }
}
