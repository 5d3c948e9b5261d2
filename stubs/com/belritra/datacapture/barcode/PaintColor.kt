// Stand-in for the barcode SDK's toPaintColor: a colour as android.graphics.Paint takes it.
package com.belritra.datacapture.barcode

/** Colours here are already Android ARGB ints, the form Paint.color takes, so they pass as they are. */
fun Int.toPaintColor(): Int = this
