/*
 * Runs the given callback, first triggering camera autofocus when
 * barcodeCount.triggerAutoFocusOnShutter is set and the context's frame source is a Camera with an
 * implementation. In that case the callback runs after triggerAutoFocusDelay on the handler, which
 * by default posts to the main looper; in every other case it runs at once.
 */
package com.belritra.datacapture.barcode

import android.os.Handler
import android.os.Looper
import com.belritra.datacapture.barcode.count.capture.BarcodeCount
import com.belritra.datacapture.barcode.internal.module.count.ui.handlers.BarcodeCountCameraHandler
import com.belritra.datacapture.core.source.Camera

internal class A(
    private val barcodeCount: BarcodeCount,
    private val handler: Handler
) : BarcodeCountCameraHandler {

    constructor(barcodeCount: BarcodeCount) : this(barcodeCount, Handler(Looper.getMainLooper()))

    override fun a(onFocus: () -> Unit) {
        if (!barcodeCount.triggerAutoFocusOnShutter) {
            onFocus()
            return
        }

        (barcodeCount.dataCaptureContext?.frameSource as? Camera)?._impl()?.let { camera ->
            camera.triggerAutoFocus()

            handler.postDelayed(
                { onFocus() },
                barcodeCount.triggerAutoFocusDelay
            )
        } ?: onFocus()
    }
}
