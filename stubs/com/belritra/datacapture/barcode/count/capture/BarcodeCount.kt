// Stand-in for the barcode SDK's BarcodeCount: the count mode's context and its shutter autofocus
// settings.
package com.belritra.datacapture.barcode.count.capture

import com.belritra.datacapture.core.capture.DataCaptureContext

class BarcodeCount(
    val dataCaptureContext: DataCaptureContext?,
    val triggerAutoFocusOnShutter: Boolean,
    // In milliseconds
    val triggerAutoFocusDelay: Long,
)
