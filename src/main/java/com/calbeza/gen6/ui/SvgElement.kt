/*
 * Builds one node of an SVG element tree from its tag name and attribute map, keeping its parent
 * only through a weak reference. On construction it maps the tag to an SvgElementType; for path,
 * polygon and polyline it tokenizes the geometry string into commands with numeric arguments and
 * replays them into a PathCommands object, tracking the current point, subpath start and reflected
 * control point. Any transform attribute is then parsed into a list of Android Matrix objects, one
 * per recognized transform function, kept in the order written.
 */
package com.calbeza.gen6.ui

import android.graphics.Matrix
import com.calbeza.gen6.util.FloatParser
import java.lang.ref.WeakReference
import kotlin.math.pow
import kotlin.math.tan

/**
 * The parent is held only as a weak reference, so a child never keeps its parent alive; geometry
 * and transforms are fully parsed before the constructor returns.
 */
class SvgElement(name: String, val attributes: Map<String, String>, val id: String, parent: SvgElement?, val context: PaintSpec) {
    /**
     * Stays null for a root element created without a parent.
     */
    var parentRef: WeakReference<SvgElement>? = null

    var type: SvgElementType

    /**
     * Set only for path, polygon and polyline elements whose geometry attribute is present; every
     * other element leaves it null.
     */
    var path: PathCommands? = null
    /**
     * Null until a transform attribute is parsed; afterwards it holds one matrix per accepted
     * transform function, in source order, possibly empty.
     */
    var transforms: Array<Matrix>? = null

    var children = arrayListOf<SvgElement>()

    init {
        parent?.let { parentRef = WeakReference(it) }

        // The tag is matched case-insensitively, so "Rect" and "RECT" both give Rect; any unlisted
        // tag becomes Unknown.
        type = when(name.lowercase()) {
            "rect" -> SvgElementType.Rect
            "mask" -> SvgElementType.Mask
            "circle" -> SvgElementType.Circle
            "line" -> SvgElementType.Line
            "path" -> SvgElementType.Path.apply {
                attributes["d"]?.let {
                    parsePathData(it)
                }
            }
            "polygon" -> SvgElementType.Polygon.apply {
                attributes["points"]?.let {
                    // Polygon points are wrapped as a moveto followed by a close, so "0,0 10,0
                    // 10,10" becomes "M0,0 10,0 10,10Z"; the pairs after the first turn into
                    // implicit linetos.
                    parsePathData("M${it}Z")
                }
            }
            "polyline" -> SvgElementType.Polyline.apply {
                attributes["points"]?.let {
                    // A polyline gets the same treatment without the closing Z, so its outline
                    // stays open.
                    parsePathData("M${it}")
                }
            }
            "ellipse" -> SvgElementType.Ellipse
            "image" -> SvgElementType.Image
            "use" -> SvgElementType.Use
            "defs" -> SvgElementType.Defs
            "svg" -> SvgElementType.SVG
            else -> SvgElementType.Unknown
        }

        // This runs after the type and path are set, so the transform never changes the stored
        // path coordinates.
        attributes["transform"]?.let {
            applyTransform(it)
        }
    }

    // Splits SVG path data into commands with their numeric arguments, then builds the path from them
    private fun parsePathData(pathData: String) {
        // Each entry pairs a command letter with the numbers that followed it, before any geometry
        // is computed.
        val commandTuples = arrayListOf<Pair<PathCommand, ArrayList<Number>>>()

        // Tokenizer state: parsingNumber marks a number in progress, decimal means digits now go
        // after the point, and exponent means digits now build the power of ten.
        var parsingNumber = false
        var decimal = false
        var exponent = false

        var sign = 1
        var exponentValue: Int = 1
        var exponentSign = 1
        var number = 0.0f
        var decimalPos = 1.0f

        // Applies the sign and any exponent, attaches the number to the most recent command, then
        // resets the number state; decimal and parsingNumber are left for the caller to manage.
        fun appendParsedNumber() {
            number *= sign

            if (exponent) {
                exponentValue *= exponentSign
                number *= 10.0f.pow(exponentValue)
            }

            // Numbers that appear before any command letter have nowhere to go and are dropped.
            if (commandTuples.isNotEmpty()) {
                commandTuples.last().second.add(number)
            }

            number = 0.0f
            decimalPos = 1.0f
            sign = 1
            exponentSign = 1
            exponentValue = 0
            exponent = false
        }

        for (i in pathData.indices) {
            val char = pathData[i]

            when {
                // In the fraction branch each digit is scaled by a shrinking factor, so "3.25"
                // builds 3, then 3 + 0.2, then 3.2 + 0.05.
                char in '0'..'9' -> {
                    if (exponent) {
                        exponentValue = (exponentValue * 10) + (char - '0')
                    } else if (decimal) {
                        decimalPos *= 0.1f
                        number += (char - '0') * decimalPos
                    } else {
                        number = (number * 10) + (char - '0')
                    }
                    parsingNumber = true
                }
                char == '.' -> {
                    // A leading point such as ".5" starts a number that is fractional from the
                    // first digit.
                    if (!parsingNumber && !decimal) {
                        parsingNumber = true
                        decimal = true
                    } else if (!decimal) {
                        decimal = true
                    } else {
                        // A second decimal point starts a new number
                        appendParsedNumber()
                    }
                }
                // A minus that arrives mid-number ends it, so "10-5" yields 10 and -5 with no
                // separator needed.
                char == '-' -> {
                    if (!parsingNumber) {
                        // Right after 'e' no number is in progress, so in "1e-3" this minus sets
                        // the exponent sign and the result is 1 × 10^-3.
                        if (exponent) {
                            exponentSign = -1
                        } else {
                            sign = -1
                        }
                        parsingNumber = true
                    } else {
                        appendParsedNumber()
                        sign = -1
                        decimal = false
                    }
                }
                // Only lowercase 'e' is an exponent marker; this branch runs before the letter
                // branch, so 'e' never starts a command.
                char == 'e' -> {
                    exponentValue = 0
                    exponent = true
                    parsingNumber = false
                    // Setting decimal here makes a following point end the number in the third
                    // branch of the '.' case.
                    decimal = true
                }
                // Spaces and commas only end a number; repeated separators add nothing because
                // parsingNumber is already false.
                char == ' ' || char == ',' -> {
                    if (parsingNumber) {
                        appendParsedNumber()
                    }
                    parsingNumber = false
                    decimal = false
                }
                // Any letter ends the pending number and opens a new command whose argument list
                // starts empty.
                char in 'a'..'z' || char in 'A'..'Z' -> {
                    if (parsingNumber) {
                        appendParsedNumber()
                        exponent = false
                        commandTuples.add(Pair(PathCommand.fromChar(char), arrayListOf()))
                    } else {
                        exponent = false
                        commandTuples.add(Pair(PathCommand.fromChar(char), arrayListOf()))
                    }
                    parsingNumber = false
                    decimal = false
                }
            }
        }

        // The last number has no trailing separator, so it is flushed here or it would be lost.
        if (parsingNumber) {
            appendParsedNumber()
        }

        val pathCommands = PathCommands()
        // pathStart is the start of the current subpath for Z, currentPoint is the pen position
        // that relative commands add to, and nextControlPoint is the first control point an S or s
        // will use.
        val pathStart = Point2(0f, 0f)
        val currentPoint = Point2(0f, 0f)
        val nextControlPoint = Point2(0f, 0f)
        commandTuples.forEach { (pathCommand, args) ->
            if (pathCommand == PathCommand.Z) {
                pathCommands.closeTo(pathStart)

                currentPoint.x = pathStart.x
                currentPoint.y = pathStart.y

                nextControlPoint.x = pathStart.x
                nextControlPoint.y = pathStart.y
                return@forEach
            }

            val numberOfArgs: Int
            // Commands outside this list, such as quadratic curves, are skipped together with
            // their arguments.
            when (pathCommand) {
                PathCommand.M, PathCommand.m -> {
                    numberOfArgs = 2
                }
                PathCommand.L, PathCommand.l -> {
                    numberOfArgs = 2
                }
                PathCommand.C, PathCommand.c -> {
                    numberOfArgs = 6
                }
                PathCommand.H, PathCommand.h -> {
                    numberOfArgs = 1
                }
                PathCommand.V, PathCommand.v -> {
                    numberOfArgs = 1
                }
                PathCommand.S, PathCommand.s -> {
                    numberOfArgs = 4
                }
                PathCommand.A, PathCommand.a -> {
                    numberOfArgs = 7
                }
                else -> return@forEach
            }

            var i = 0
            var adjPathCmd = pathCommand
            // Arguments are consumed in whole groups, so "L 1 2 3 4" draws two lines, and a
            // trailing group that is too short, such as the lone 5 in "L 1 2 3 4 5", is ignored.
            while (i + numberOfArgs <= args.size) {
                when (adjPathCmd) {
                    PathCommand.M -> {
                        currentPoint.x = args[i].toFloat()
                        currentPoint.y = args[i + 1].toFloat()

                        pathStart.x = currentPoint.x
                        pathStart.y = currentPoint.y

                        nextControlPoint.x = pathStart.x
                        nextControlPoint.y = pathStart.y

                        pathCommands.moveTo(currentPoint.x, currentPoint.y)

                        // Further coordinate pairs after a moveto are implicit lineto commands
                        adjPathCmd = PathCommand.L
                    }
                    PathCommand.m -> {
                        val x = currentPoint.x + args[i].toFloat()
                        val y = currentPoint.y + args[i + 1].toFloat()

                        pathStart.x = x
                        pathStart.y = y

                        currentPoint.x = x
                        currentPoint.y = y

                        nextControlPoint.x = x
                        nextControlPoint.y = y

                        pathCommands.moveTo(x, y)

                        // Like M, a relative moveto turns extra pairs into relative linetos, each
                        // measured from the point just reached.
                        adjPathCmd = PathCommand.l
                    }
                    PathCommand.L -> {
                        val x = args[i].toFloat()
                        val y = args[i + 1].toFloat()

                        currentPoint.x = x
                        currentPoint.y = y

                        nextControlPoint.x = x
                        nextControlPoint.y = y

                        pathCommands.lineTo(currentPoint.x, currentPoint.y)
                    }
                    PathCommand.l -> {
                        val x = currentPoint.x + args[i].toFloat()
                        val y = currentPoint.y + args[i + 1].toFloat()

                        currentPoint.x = x
                        currentPoint.y = y

                        nextControlPoint.x = x
                        nextControlPoint.y = y

                        pathCommands.lineTo(currentPoint.x, currentPoint.y)
                    }
                    PathCommand.C -> {
                        val control1X = args[i].toFloat()
                        val control1Y = args[i + 1].toFloat()
                        val control2X = args[i + 2].toFloat()
                        val control2Y = args[i + 3].toFloat()
                        var x = args[i + 4].toFloat()
                        var y = args[i + 5].toFloat()

                        currentPoint.x = x
                        currentPoint.y = y

                        // The second control point is mirrored through the endpoint: end (10,10)
                        // with control (8,6) gives (12,14) for a following S.
                        nextControlPoint.x = x - control2X + x
                        nextControlPoint.y = y - control2Y + y

                        // PathCommands.cubicTo receives the endpoint first, then the two control
                        // points.
                        pathCommands.cubicTo(Point2(x, y), Point2(control1X, control1Y), Point2(control2X, control2Y))
                    }
                    PathCommand.c -> {
                        val x1 = currentPoint.x + args[i].toFloat()
                        val y1 = currentPoint.y + args[i + 1].toFloat()
                        // Every coordinate of a relative cubic is offset from the pen position at
                        // the start of the segment, not from the previous control point.
                        val x2 = currentPoint.x + args[i + 2].toFloat()
                        val y2 = currentPoint.y + args[i + 3].toFloat()
                        val x = currentPoint.x + args[i + 4].toFloat()
                        val y = currentPoint.y + args[i + 5].toFloat()

                        currentPoint.x = x
                        currentPoint.y = y

                        nextControlPoint.x = x - x2 + x
                        nextControlPoint.y = y - y2 + y

                        pathCommands.cubicTo(Point2(x, y), Point2(x1, y1), Point2(x2, y2))
                    }
                    PathCommand.H -> {
                        val x = args[i].toFloat()

                        currentPoint.x = x
                        currentPoint.y = currentPoint.y

                        // Straight segments set the reflected control point to the new pen
                        // position, so an S after a line starts its curve with no mirrored handle.
                        nextControlPoint.x = x
                        nextControlPoint.y = currentPoint.y

                        pathCommands.lineTo(currentPoint.x, currentPoint.y)
                    }
                    PathCommand.h -> {
                        val x = currentPoint.x + args[i].toFloat()

                        currentPoint.x = x
                        currentPoint.y = currentPoint.y

                        nextControlPoint.x = x
                        nextControlPoint.y = currentPoint.y

                        pathCommands.lineTo(currentPoint.x, currentPoint.y)
                    }
                    PathCommand.V -> {
                        val y = args[i].toFloat()

                        currentPoint.x = currentPoint.x
                        currentPoint.y = y

                        nextControlPoint.x = currentPoint.x
                        nextControlPoint.y = y

                        pathCommands.lineTo(currentPoint.x, currentPoint.y)
                    }
                    PathCommand.v -> {
                        val y = currentPoint.y + args[i].toFloat()

                        currentPoint.x = currentPoint.x
                        currentPoint.y = y

                        nextControlPoint.x = currentPoint.x
                        nextControlPoint.y = y

                        pathCommands.lineTo(currentPoint.x, currentPoint.y)
                    }
                    PathCommand.S -> {
                        // The first control point comes from the previous segment: the mirror of
                        // its last control point after a curve, otherwise the pen position.
                        val controlX = nextControlPoint.x
                        val controlY = nextControlPoint.y
                        var x1 = args[i].toFloat()
                        var y1 = args[i + 1].toFloat()
                        var x2 = args[i + 2].toFloat()
                        var y2 = args[i + 3].toFloat()

                        currentPoint.x = x2
                        currentPoint.y = y2

                        // In S the first pair is the second control point and the second pair is
                        // the endpoint, so the mirror for the next S is taken about (x2, y2).
                        nextControlPoint.x = currentPoint.x - x1 + currentPoint.x
                        nextControlPoint.y = currentPoint.y - y1 + currentPoint.y

                        pathCommands.cubicTo(Point2(x2, y2), Point2(controlX, controlY), Point2(x1, y1))
                    }
                    PathCommand.s -> {
                        val controlX = nextControlPoint.x
                        val controlY = nextControlPoint.y
                        val x1 = currentPoint.x + args[i].toFloat()
                        val y1 = currentPoint.y + args[i + 1].toFloat()
                        val x2 = currentPoint.x + args[i + 2].toFloat()
                        val y2 = currentPoint.y + args[i + 3].toFloat()

                        currentPoint.x = x2
                        currentPoint.y = y2

                        nextControlPoint.x = currentPoint.x - x1 + currentPoint.x
                        nextControlPoint.y = currentPoint.y - y1 + currentPoint.y

                        pathCommands.cubicTo(Point2(x2, y2), Point2(controlX, controlY), Point2(x1, y1))
                    }
                    PathCommand.A, PathCommand.a -> {
                        val rx = args[i].toFloat()
                        val ry = args[i + 1].toFloat()
                        val xAxisRotation = args[i + 2].toFloat()
                        // An arc flag is true only when its value equals exactly 1.
                        val largeArcFlag = args[i + 3].toFloat() == 1f
                        val sweepFlag = args[i + 4].toFloat() == 1f
                        // Only the endpoint is relative for the lowercase arc; radii and rotation
                        // are used as written in both forms.
                        val x = if (adjPathCmd == PathCommand.A) args[i + 5].toFloat() else currentPoint.x + args[i + 5].toFloat()
                        val y = if (adjPathCmd == PathCommand.A) args[i + 6].toFloat() else currentPoint.y + args[i + 6].toFloat()

                        // The start point is passed explicitly because the pen position is updated
                        // only after the arc is added.
                        pathCommands.arcTo(
                            currentPoint.x, currentPoint.y,
                            rx, ry,
                            xAxisRotation,
                            largeArcFlag,
                            sweepFlag,
                            x, y)

                        currentPoint.x = x
                        currentPoint.y = y

                        nextControlPoint.x = x
                        nextControlPoint.y = y
                    }
                    else -> break
                }

                i += numberOfArgs
            }
        }

        path = pathCommands
    }

    fun applyTransform(transformData: String) {
        // Removing the space after commas lets the later split on "[ ,]" keep a separated pair
        // such as "10, 20" as two values.
        val transforms = transformData.replace(", ", ",")
        // Functions are separated on ") ", so in "translate(5 5) scale(2)" only the last piece
        // still carries its closing parenthesis.
        val newTransforms = transforms.split(") ")

        val transformList = arrayListOf<Matrix>()
        val separator = "[ ,]".toRegex()
        newTransforms.forEach {
            val splitTransform = it.split("(")
            // A piece without an opening parenthesis, such as an empty string, adds no matrix.
            if (splitTransform.size < 2) return@forEach // No arguments
            when (splitTransform[0]) {
                "matrix" -> {
                    val values = splitTransform[1].replace(")", "").split(separator)
                    if (values.size == 6) {
                        // Any value that fails to parse becomes 0 instead of discarding the
                        // matrix.
                        val mA = FloatParser.parseFloatOrNull(values[0]) ?: (0.0).toFloat()
                        val mB = FloatParser.parseFloatOrNull(values[1]) ?: (0.0).toFloat()
                        val mC = FloatParser.parseFloatOrNull(values[2]) ?: (0.0).toFloat()
                        val mD = FloatParser.parseFloatOrNull(values[3]) ?: (0.0).toFloat()
                        val mE = FloatParser.parseFloatOrNull(values[4]) ?: (0.0).toFloat()
                        val mF = FloatParser.parseFloatOrNull(values[5]) ?: (0.0).toFloat()

                        // The values are laid out row by row:
                        // m11 m21 dx
                        // m12 m22 dy
                        // 0   0   1
                        val matrix = Matrix()
                        // The SVG order (a, b, c, d, e, f) is transposed into Android's row-major
                        // 3×3 layout: a c e / b d f / 0 0 1.
                        matrix.setValues(floatArrayOf(mA, mC, mE, mB, mD, mF, 0.0f, 0.0f, 1.0f))
                        transformList.add(matrix)
                    }
                }
                "translate" -> {
                    val values = splitTransform[1].split(separator)
                    // With one value, y defaults to 0, so "translate(7)" moves only horizontally;
                    // the closing parenthesis is stripped from whichever value comes last.
                    var x = values[0]
                    var y = "0"
                    if (values.size > 1) {
                        y = values[1].replace(")", "").replace(" ", "")
                    } else {
                        x = x.replace(")", "")
                    }

                    // If either coordinate fails to parse, the translation is skipped entirely.
                    val xValue = FloatParser.parseFloatOrNull(x)
                    if (xValue != null) {
                        val yValue = FloatParser.parseFloatOrNull(y)
                        if (yValue != null) {
                            val matrix = Matrix()
                            matrix.setTranslate(xValue, yValue)
                            transformList.add(matrix)
                        }
                    }
                }
                "scale" -> {
                    val values = splitTransform[1].split(separator)
                    val x = values[0].replace(")", "")
                    // A single value scales uniformly, so "scale(2)" yields setScale(2, 2).
                    var y = x

                    if (values.size > 1) {
                        y = values[1].replace(")", "").replace(" ", "")
                    }

                    val xValue = FloatParser.parseFloatOrNull(x)
                    if (xValue != null) {
                        val yValue = FloatParser.parseFloatOrNull(y)
                        if (yValue != null) {
                            val matrix = Matrix()
                            matrix.setScale(xValue, yValue)
                            transformList.add(matrix)
                        }
                    }
                }
                "rotate" -> {
                    val values = splitTransform[1].replace(")", "").split(separator)

                    val angle = FloatParser.parseFloatOrNull(values[0])
                    var x = 0.0f
                    var y = 0.0f

                    // A rotation center is used only when exactly three values are given;
                    // otherwise the rotation is about the origin.
                    if (values.size == 3) {
                        x = FloatParser.parseFloatOrNull(values[1]) ?: 0.0f
                        y = FloatParser.parseFloatOrNull(values[2]) ?: 0.0f
                    }

                    if (angle != null) {
                        val matrix = Matrix()
                        // Android's setRotate takes degrees, matching SVG, so the angle is passed
                        // unconverted.
                        matrix.setRotate(angle, x, y)
                        transformList.add(matrix)
                    }
                }
                "skewX" -> {
                    val value = splitTransform[1].replace(")", "")
                    val angle = FloatParser.parseFloatOrNull(value)
                    if (angle != null) {
                        val matrix = Matrix()
                        // SVG gives skew as an angle while setSkew wants a shear factor, so
                        // skewX(45) becomes tan(45°) = 1, moving x by one unit per unit of y.
                        matrix.setSkew(tan(Math.toRadians(angle.toDouble())).toFloat(), 0f)
                        transformList.add(matrix)
                    }
                }
                "skewY" -> {
                    val value = splitTransform[1].replace(")", "")
                    val angle = FloatParser.parseFloatOrNull(value)
                    if (angle != null) {
                        val matrix = Matrix()
                        // skewY is the same conversion applied to the vertical shear factor.
                        matrix.setSkew(0f, tan(Math.toRadians(angle.toDouble())).toFloat())
                        transformList.add(matrix)
                    }
                }
            }
        }

        // The matrices are stored separately in source order rather than combined here, and this
        // replaces any earlier transforms array.
        this.transforms = transformList.toTypedArray()
    }
}
