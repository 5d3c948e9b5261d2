// Stand-in for the barcode SDK's highlight brush: a highlight's fill and stroke, turned into the
// paints the shape is drawn with (forStyle()).
package com.belritra.datacapture.barcode

import android.graphics.Paint

class HighlightBrush(
    private val fillColor: Int,
    private val strokeColor: Int,
    private val strokeWidth: Float,
) {
    fun forStyle(): StrokeStyle = StrokeStyle(
        fillPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = fillColor.toPaintColor()
        },
        strokePaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = strokeColor.toPaintColor()
            strokeWidth = this@HighlightBrush.strokeWidth
        },
    )
}

class StrokeStyle(val fillPaint: Paint, val strokePaint: Paint)
