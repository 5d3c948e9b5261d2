// Stand-in for the barcode SDK's s0: the setters of a count overlay's barcode view.
package com.belritra.datacapture.barcode

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayColorScheme
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode

interface s0 {
    fun a(trackedBarcode: TrackedBarcode?)
    fun a(value: u2)
    fun a(value: b2)
    fun a(value: NativeBarcodeCountBasicOverlayColorScheme)
    fun a(onBarcodeTapped: (TrackedBarcode, u2, b2) -> Unit)
    fun a()
}
