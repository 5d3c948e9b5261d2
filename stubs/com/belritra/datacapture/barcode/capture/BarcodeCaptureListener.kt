// Stand-in for the barcode SDK's BarcodeCaptureListener: told of each scanned code.
package com.belritra.datacapture.barcode.capture

fun interface BarcodeCaptureListener {
    fun onBarcodeScanned(barcodeCapture: BarcodeCapture, data: String)
}
