/*
 * Draws a filled and stroked shape parsed from either SVG polygon point data or a subset of SVG
 * path commands (M, L, Z). On each layout pass, onLayoutChildren rebuilds the shared path from
 * svgData and tracks its bounding box. It moves the path so the box's minimum corner sits at the
 * origin, multiplies it by scale, and then, in a later main-thread task, sets width and height
 * from the scaled box and invalidates. Changing scale triggers a child update that leads to a
 * fresh parse. Colour and stroke-width changes only trigger a redraw of the existing path.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import android.graphics.Matrix
import android.text.TextUtils
import app.theme.ThemePresets
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.PathCommands
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.min

open class SvgPathView(
    context: Context,
    private var svgData: String,
    private var svgType: SvgType,
    fill: Color2? = ThemePresets.PresetBrown1,
    stroke: Color2? = ThemePresets.PresetBlack0Alt
) : ComponentView(context) {

    /**
     * Holds the unscaled minimum corner of the most recently parsed bounds.
     */
    private var origin = Point2(0f, 0f)

    /**
     * Requesting a child update as well as a redraw is what makes the path be reparsed and resized
     * at the new scale.
     */
    var scale: Float = 1.0f
        set(value) {
            field = value
            requestChildUpdate()
            markGraphicsInvalidated()
        }

    var fill: Color2? = fill
        set(value) {
            field = value
            markGraphicsInvalidated()
        }

    var stroke: Color2? = stroke
        set(value) {
            field = value
            markGraphicsInvalidated()
        }

    var strokeWidth = 1.0f
        set(value) {
            field = value
            markGraphicsInvalidated()
        }

    val path = PathCommands()

    enum class SvgType {
        Path,
        Polygon
    }

    final override fun onFirstAttach() {
        this.markTransparent()
    }

    final override fun onLayoutChildren() {

        // Reads svgData once here, so the parse uses the value current when layout
        // started.
        val data = svgData

        // parse on the main thread, then apply the resulting size on the main thread
        CoroutineScope(Dispatchers.Main).launch {

            // Infinite starting values let the first coordinate read set both the minimum and the
            // maximum on each axis.
            var overallMinx = Float.POSITIVE_INFINITY
            var overallMinY = Float.POSITIVE_INFINITY
            var overallMaxx = Float.NEGATIVE_INFINITY
            var overallMaxY = Float.NEGATIVE_INFINITY

            var index = 0

            // Clearing first stops a repeated layout from appending a second copy of the shape.
            path.reset()

            if (svgType == SvgType.Polygon) {
                // Numbers come in x,y pairs separated by single spaces; "0 0 10 0 10 5" gives
                // (0,0), (10,0), (10,5). A token that fails to parse becomes 0 and still counts
                // toward the bounds. An odd trailing number is ignored.
                val pointsList = data.split(" ")
                val firstPoint = Point2(0f, 0f)
                while (index + 1 < pointsList.size) {
                    val x = try { pointsList[index].toFloat() } catch (e: Exception) { 0f }
                    val y = try { pointsList[index + 1].toFloat() } catch (e: Exception) { 0f }

                    overallMinx = min(overallMinx, x)
                    overallMaxx = max(overallMaxx, x)
                    overallMinY = min(overallMinY, y)
                    overallMaxY = max(overallMaxY, y)

                    if (index == 0) {
                        path.moveTo(x, y)
                        firstPoint.x = x
                        firstPoint.y = y
                    } else {
                        path.lineTo(x, y)
                    }
                    index += 2
                }
                // This closes the outline by drawing a line back to the first point rather than by
                // calling close().
                path.lineTo(firstPoint.x, firstPoint.y)
                // For x in 10..30 and y in 5..25 with scale 2, the path is translated by
                // scaleValue of the negated minimums and then scaled. The size set below is
                // (30-10)*2 = 40 by (25-5)*2 = 40.
                path.transform(Matrix().apply {
                    preTranslate(ComponentView.scaleValue(-overallMinx), ComponentView.scaleValue(-overallMinY))
                    postScale(scale, scale)
                })
                // The nested launch queues the size update as a separate main-thread task that
                // runs after this parse finishes.
                CoroutineScope(Dispatchers.Main).launch {
                    width = (overallMaxx - overallMinx) * scale
                    height = (overallMaxY - overallMinY) * scale
                    origin = Point2(overallMinx, overallMinY)
                    onInvalidated()
                }
            } else if (svgType == SvgType.Path) {
                // Tokens are separated by single spaces, and each may start with a command letter.
                // A token without a letter reuses the previous command, starting with L. For
                // example, "M0,0 L10,0 10,5 Z" moves to (0,0), draws lines to (10,0) and (10,5),
                // then closes, giving bounds 0..10 by 0..5.
                val coords = data.trim().toString()
                val pointsList = coords.split(" ")
                var currentCommand: String? = "L"

                while (index < pointsList.size) {
                    var raw = pointsList[index]
                    // An empty token, such as one produced by two adjacent spaces, ends parsing.
                    // Uppercasing means a lowercase command is handled exactly like its uppercase
                    // form, with coordinates used as given.
                    val opCode = (raw.firstOrNull() ?: break).toString().uppercase()
                    // a leading command letter switches the current command
                    if (opCode.first().isLetter()) {
                        currentCommand = opCode
                        raw = raw.drop(1)
                    }

                    val p = Point2(0f, 0f)

                    when (currentCommand) {
                        "Z" -> {
                            path.close()
                        }

                        "M" -> {
                            val points = raw.split(",")
                            // A token without a comma, or with a non-numeric coordinate, is
                            // skipped and leaves the bounds unchanged.
                            if (points.size > 1) {
                                val x = try { points[0].toFloat() } catch (e: Exception) { null }
                                val y = try { points[1].toFloat() } catch (e: Exception) { null }
                                if (x != null && y != null) {
                                    overallMinx = min(overallMinx, x)
                                    overallMaxx = max(overallMaxx, x)
                                    overallMinY = min(overallMinY, y)
                                    overallMaxY = max(overallMaxY, y)

                                    path.moveTo(x, y)
                                    p.x = x
                                    p.y = y
                                }
                            }
                        }

                        "L" -> {
                            val points = raw.split(",")
                            if (points.size > 1) {
                                val x = try { points[0].toFloat() } catch (e: Exception) { null }
                                val y = try { points[1].toFloat() } catch (e: Exception) { null }
                                if (x != null && y != null) {
                                    overallMinx = min(overallMinx, x)
                                    overallMaxx = max(overallMaxx, x)
                                    overallMinY = min(overallMinY, y)
                                    overallMaxY = max(overallMaxY, y)
                                    path.lineTo(x, y)
                                }
                            }
                        }

                        else -> {
                            // Any other command, such as C or H, stops parsing. The part of the
                            // path read so far is still transformed and sized.
                            break
                        }
                    }
                    ++index
                }

                path.transform(Matrix().apply {
                    preTranslate(ComponentView.scaleValue(-overallMinx), ComponentView.scaleValue(-overallMinY))
                    postScale(scale, scale)
                })
                CoroutineScope(Dispatchers.Main).launch {
                    width = (overallMaxx - overallMinx) * scale
                    height = (overallMaxY - overallMinY) * scale
                    origin = Point2(overallMinx, overallMinY)
                    onInvalidated()
                }
            }
        }
    }

    /**
     * Null colours fall back to the constructor defaults. The fill is drawn first so the stroke
     * lies on top of it.
     */
    final override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillPath(path, fill ?: ThemePresets.PresetBrown1)
        graphics.drawStrokedPath(path, stroke ?: ThemePresets.PresetBlack0Alt, strokeWidth)
    }
}
