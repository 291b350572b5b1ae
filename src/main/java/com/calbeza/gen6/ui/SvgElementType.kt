package com.calbeza.gen6.ui

/**
 * The kinds of SVG element that SvgElement tells apart.
 */
enum class SvgElementType {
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
