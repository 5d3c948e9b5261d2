// Stand-in for the barcode SDK's BarcodeCountCameraHandler: focuses the camera before a shot.
package com.belritra.datacapture.barcode.internal.module.count.ui.handlers

interface BarcodeCountCameraHandler {
    fun a(onFocus: () -> Unit)
}
