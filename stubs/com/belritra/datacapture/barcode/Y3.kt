// Stand-in for the barcode SDK's Y3: the warning background behind a count dot. It paints a
// filled circle in the scheme's warning colour while started (c()) and nothing once stopped (d()).
package com.belritra.datacapture.barcode

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayColorScheme

class Y3(context: Context) : View(context) {

    private var started = false
    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    init {
        a(NativeBarcodeCountBasicOverlayColorScheme.DEFAULT)
    }

    fun a(scheme: NativeBarcodeCountBasicOverlayColorScheme) {
        paint.color = when (scheme) {
            NativeBarcodeCountBasicOverlayColorScheme.DEFAULT -> Color.argb(96, 255, 64, 64)
        }
        invalidate()
    }

    fun c() {
        started = true
        invalidate()
    }

    fun d() {
        started = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (started) {
            canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, paint)
        }
    }
}
