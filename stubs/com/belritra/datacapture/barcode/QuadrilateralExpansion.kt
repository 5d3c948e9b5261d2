// Stand-in for the barcode SDK's highlight geometry (expand, expandForStyle): growing a barcode's
// outline into a highlight shape and its tap area.
package com.belritra.datacapture.barcode

import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle
import com.belritra.datacapture.core.common.geometry.Point
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import com.belritra.datacapture.core.internal.sdk.common.geometry.boundingBox
import com.belritra.datacapture.core.internal.sdk.common.geometry.getCenter
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.min

/**
 * Grows the outline by [amount] in total across each side: every edge moves outwards by half of
 * it, and the new corners are where neighbouring moved edges meet. A negative amount shrinks it.
 */
fun Quadrilateral.expand(amount: Float): Quadrilateral {
    val shift = amount / 2
    val p = listOf(topLeft, topRight, bottomRight, bottomLeft)
    // Twice the signed area: its sign tells the winding, so the normals can be turned outwards.
    val area2 = (0..3).sumOf { i ->
        val a = p[i]
        val b = p[(i + 1) % 4]
        (a.x * b.y - b.x * a.y).toDouble()
    }
    val outward = if (area2 < 0) -1f else 1f
    // Edge i runs from p[i] to p[i + 1]; start = its first corner moved outwards.
    val starts = ArrayList<Point>(4)
    val dirs = ArrayList<Point>(4)
    for (i in 0..3) {
        val a = p[i]
        val b = p[(i + 1) % 4]
        val dx = b.x - a.x
        val dy = b.y - a.y
        val length = hypot(dx, dy)
        val nx = if (length > 0f) outward * dy / length else 0f
        val ny = if (length > 0f) -outward * dx / length else 0f
        starts.add(Point(a.x + nx * shift, a.y + ny * shift))
        dirs.add(Point(dx, dy))
    }
    val corners = (0..3).map { i ->
        val prev = (i + 3) % 4
        val a0 = starts[prev]
        val ea = dirs[prev]
        val b0 = starts[i]
        val eb = dirs[i]
        val denominator = ea.x * eb.y - ea.y * eb.x
        if (abs(denominator) < 1e-6f) {
            // Parallel or empty neighbouring edges meet nowhere; keep the corner on its own edge.
            b0
        } else {
            val t = ((b0.x - a0.x) * eb.y - (b0.y - a0.y) * eb.x) / denominator
            Point(a0.x + t * ea.x, a0.y + t * ea.y)
        }
    }
    return Quadrilateral(corners[0], corners[1], corners[2], corners[3])
}

/**
 * The tap area of a shape drawn in [style]: a rectangular outline grows by [inset] on each side;
 * a dot's square (the dot's bounding square, see [dotRadius]) grows by [inset] on each side.
 */
fun Quadrilateral.expandForStyle(style: BarcodePickViewHighlightStyle, inset: Float): Quadrilateral {
    return when (style) {
        is BarcodePickViewHighlightStyle.Rectangular,
        is BarcodePickViewHighlightStyle.RectangularWithIcons -> expand(2 * inset)
        is BarcodePickViewHighlightStyle.Dot,
        is BarcodePickViewHighlightStyle.DotWithIcons -> {
            val center = getCenter()
            val half = dotRadius() + inset
            Quadrilateral(
                Point(center.x - half, center.y - half),
                Point(center.x + half, center.y - half),
                Point(center.x + half, center.y + half),
                Point(center.x - half, center.y + half),
            )
        }
    }
}

/** A dot drawn for an outline fills the shorter side of its bounding box. */
internal fun Quadrilateral.dotRadius(): Float {
    val box = boundingBox()
    return min(box.bottomRight.x - box.topLeft.x, box.bottomRight.y - box.topLeft.y) / 2
}
