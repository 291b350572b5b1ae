package com.calbeza.gen6.ui

/**
 * Private, so only code in this file can name these values.
 */
private enum class SvgElementType {
    Circle,
    Defs,
    Ellipse,
    Image,
    Line,
    Mask,
    Path,
    Polygon,
    Polyline,
    Rect,
    SVG,
    Use,
    Unknown
}
