/*
 * Builds an SvgElement tree from SVG bytes with an Android pull parser and turns each element's
 * paint attributes into a PaintSpec as the element is created. parseElements recurses once per
 * start tag. addElement links the new element under currentElement and makes it current, and each
 * recursion's return steps currentElement back to its parent. elementsById keeps the first element
 * per id, so a later fill url(#id) can build a gradient from it. rootElement is set only while
 * null, so the first element an instance parses stays its root.
 */
package com.calbeza.gen6.ui

import android.graphics.Paint
import android.graphics.Path
import android.util.Xml
import com.calbeza.gen6.util.FloatParser
import java.io.ByteArrayInputStream
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

internal class SvgParser {
    private val elementsById: MutableMap<String, SvgElement> = mutableMapOf()
    var rootElement: SvgElement? = null
    var currentElement: SvgElement? = null

    fun parse(data: ByteArray): SvgElement? {
        val parser = Xml.newPullParser()
        // With namespace processing off, attribute names arrive with their prefix as written, such
        // as xlink:href.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(ByteArrayInputStream(data), null)
        parseElements(parser)
        return rootElement
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun parseElements(parser: XmlPullParser) {
        // A level ends at its own end tag or at document end, and text and other events are
        // skipped. Each start tag recurses, so an element's children are read before the loop
        // reaches its next sibling.
        while (!(parser.next() == XmlPullParser.END_TAG || parser.eventType == XmlPullParser.END_DOCUMENT)) {
            if (parser.eventType != XmlPullParser.START_TAG) continue

            // Read all attributes
            val attributeCount = parser.attributeCount
            // When an attribute name repeats, the later value overwrites the earlier one.
            val pairs: MutableMap<String, String> = mutableMapOf()
            for (i in 0 until attributeCount) {
                pairs[parser.getAttributeName(i)] = parser.getAttributeValue(i)
            }
            val name = parser.name
            addElement(name, pairs.toMap())

            parseElements(parser)
        }
        // Leaving a level moves currentElement to the element reached through parentRef. A null
        // result leaves it null, as after the root closes.
        currentElement = currentElement?.parentRef?.get()
    }

    fun addElement(
        elementName: String,
        attributeMap: Map<String, String>
    ) {
        // A missing id becomes the empty string, which is never registered in elementsById.
        val id = attributeMap["id"] ?: ""
        val element = SvgElement(
            name = elementName,
            attributes = attributeMap,
            id = id,
            parent = currentElement,
            context = parseStyle(attributeMap)
        )
        // For the first element there is no current element, so it attaches to no parent and
        // becomes the root below.
        currentElement?.children?.add(element)
        // The first element with a given id wins; later duplicates are not registered.
        if (element.id != "" && !elementsById.contains(element.id)) {
            elementsById[element.id] = element
        }
        currentElement = element
        if (rootElement == null) {
            rootElement = element
        }
    }

    private fun parseStyle(attributes: Map<String, String>): PaintSpec {
        // A fill attribute creates FillStyle and a stroke attribute creates StrokeStyle on first
        // need, so either is non-null only when a matching attribute was present.
        val paintSpec = PaintSpec()
        attributes["fill-opacity"]?.let { fillOp ->
            if (paintSpec.fill == null) paintSpec.fill = FillStyle()
            // An unparsable fill-opacity falls back to 1.0.
            paintSpec.fill?.apply { opacity = FloatParser.parseFloatOrNull(fillOp) ?: 1.0f }
        }
        attributes["fill"]?.let { fill ->
            if (paintSpec.fill == null) paintSpec.fill = FillStyle()
            // For url(#grad), stripping "url(#" and ")" leaves "grad". If no element with that id
            // exists yet, no gradient is set here.
            if (fill.startsWith("url")) {
                val id = fill.replace("url(#", "").replace(")", "")
                val element = elementsById[id]
                element?.let {
                    paintSpec.fill?.apply {
                        gradient = SvgPaintHelper.createGradient(element)
                    }
                }
            } else {
                paintSpec.fill?.apply {
                    color = SvgPaintHelper.parseColor(fill)
                }
            }
        }
        attributes["fill-rule"]?.let { fillRule ->
            if (paintSpec.fill == null) paintSpec.fill = FillStyle()
            // The match ignores case. Any other value, including nonzero, selects WINDING.
            if (fillRule.lowercase() == "evenodd") paintSpec.fill?.apply {
                this.fillRule = Path.FillType.EVEN_ODD
            } else paintSpec.fill?.apply {
                this.fillRule = Path.FillType.WINDING
            }
        }

        attributes["stroke-opacity"]?.let { strokeOp ->
            val o = strokeOp.toFloatOrNull()
            o?.let { opacity ->
                if (paintSpec.stroke == null) paintSpec.stroke = StrokeStyle()
                paintSpec.stroke?.apply {
                    this.opacity = opacity
                }
            }
        }
        attributes["stroke"]?.let { stroke ->
            if (paintSpec.stroke == null) paintSpec.stroke = StrokeStyle()
            paintSpec.stroke?.apply {
                color = SvgPaintHelper.parseColor(stroke)
            }
        }
        attributes["stroke-width"]?.let { strokeW ->
            val sW = strokeW.toFloatOrNull()
            sW?.let { strokeWidth ->
                if (paintSpec.stroke == null) paintSpec.stroke = StrokeStyle()
                paintSpec.stroke?.apply {
                    this.width = strokeWidth
                }
            }
        }
        attributes["stroke-linecap"]?.let { strokeCap ->
            if (paintSpec.stroke == null) paintSpec.stroke = StrokeStyle()
            // Only exact "square" and "round" are recognised; anything else, including other
            // letter cases, becomes BUTT.
            val sCap = if (strokeCap == "square") Paint.Cap.SQUARE else if (strokeCap == "round") {
                Paint.Cap.ROUND
            } else {
                Paint.Cap.BUTT
            }
            paintSpec.stroke?.apply { lineCap = sCap }
        }
        attributes["stroke-linejoin"]?.let { strokeJ ->
            if (paintSpec.stroke == null) paintSpec.stroke = StrokeStyle()
            // As with caps, only exact "bevel" and "round" match, and anything else becomes MITER.
            val lJoin = if (strokeJ == "bevel") Paint.Join.BEVEL else if (strokeJ == "round") Paint.Join.ROUND else Paint.Join.MITER
            paintSpec.stroke?.apply { lineJoin = lJoin }
        }

        return paintSpec
    }
}
