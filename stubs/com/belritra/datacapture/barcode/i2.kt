// Stand-in for the barcode SDK's i2: a screen point, x by a() and y by b().
package com.belritra.datacapture.barcode

class i2(private val x: Float, private val y: Float) {
    fun a(): Float = x
    fun b(): Float = y
}
