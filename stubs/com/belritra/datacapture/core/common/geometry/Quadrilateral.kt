// Stand-in for the barcode SDK's Quadrilateral: four corners in order around a barcode's outline.
package com.belritra.datacapture.core.common.geometry

data class Quadrilateral(
    val topLeft: Point,
    val topRight: Point,
    val bottomRight: Point,
    val bottomLeft: Point,
)
