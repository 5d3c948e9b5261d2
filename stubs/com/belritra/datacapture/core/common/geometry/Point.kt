// Stand-in for the barcode SDK's Point: a position in view pixels.
package com.belritra.datacapture.core.common.geometry

data class Point(val x: Float, val y: Float)
