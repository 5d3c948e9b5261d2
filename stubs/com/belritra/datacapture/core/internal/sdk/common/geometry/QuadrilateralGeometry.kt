// Stand-in for the barcode SDK's quadrilateral geometry helpers: bounding box and centre.
package com.belritra.datacapture.core.internal.sdk.common.geometry

import com.belritra.datacapture.core.common.geometry.Point
import com.belritra.datacapture.core.common.geometry.Quadrilateral

private fun Quadrilateral.corners() = listOf(topLeft, topRight, bottomRight, bottomLeft)

/** The smallest axis-aligned rectangle holding all four corners. */
fun Quadrilateral.boundingBox(): Quadrilateral {
    val corners = corners()
    val left = corners.minOf { it.x }
    val top = corners.minOf { it.y }
    val right = corners.maxOf { it.x }
    val bottom = corners.maxOf { it.y }
    return Quadrilateral(Point(left, top), Point(right, top), Point(right, bottom), Point(left, bottom))
}

/** The mean of the four corners. */
fun Quadrilateral.getCenter(): Point {
    val corners = corners()
    return Point(corners.sumOf { it.x.toDouble() }.toFloat() / 4, corners.sumOf { it.y.toDouble() }.toFloat() / 4)
}
