// Stand-in for the barcode SDK's BarcodeCapture: hands each code its context receives to its
// listeners while enabled.
package com.belritra.datacapture.barcode.capture

import com.belritra.datacapture.core.capture.DataCaptureContext

class BarcodeCapture(context: DataCaptureContext) {

    private val listeners = mutableListOf<BarcodeCaptureListener>()

    var isEnabled: Boolean = true

    init {
        context.addReceiver { data ->
            if (isEnabled) {
                listeners.toList().forEach { it.onBarcodeScanned(this, data) }
            }
        }
    }

    fun addListener(listener: BarcodeCaptureListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: BarcodeCaptureListener) {
        listeners.remove(listener)
    }
}
