// Stand-in for the barcode SDK's TouchHandler: handles the touches of a highlight view.
package com.belritra.datacapture.barcode

import android.view.MotionEvent

interface TouchHandler {
    fun handleTouch(event: MotionEvent): Boolean
}
