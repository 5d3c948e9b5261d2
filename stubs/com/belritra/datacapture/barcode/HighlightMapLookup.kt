// Stand-in for the barcode SDK's HighlightMapLookup: finds the drawn highlight under a point.
package com.belritra.datacapture.barcode

import com.belritra.datacapture.core.common.geometry.Quadrilateral

class HighlightMapLookup(private val drawingData: Map<Int, TrackedHighlight>) {

    /** The last drawn (topmost) highlight whose tap area holds the point, or null. */
    fun highlightAt(x: Float, y: Float): TrackedHighlight? =
        drawingData.values.lastOrNull { it.tapArea.quadrilateral.contains(x, y) }

    // Even-odd ray casting: a point is inside when a ray from it crosses the outline an odd
    // number of times.
    private fun Quadrilateral.contains(x: Float, y: Float): Boolean {
        val corners = listOf(topLeft, topRight, bottomRight, bottomLeft)
        var inside = false
        for (i in corners.indices) {
            val a = corners[i]
            val b = corners[(i + 3) % 4]
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside
            }
        }
        return inside
    }
}
