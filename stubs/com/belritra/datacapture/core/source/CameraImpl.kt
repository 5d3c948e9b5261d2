// Stand-in for the barcode SDK's CameraImpl: the camera's device side; counts autofocus triggers.
package com.belritra.datacapture.core.source

class CameraImpl {
    var autoFocusCount: Int = 0
        private set

    fun triggerAutoFocus() {
        autoFocusCount++
    }
}
