// Stand-in for the barcode SDK's BarcodePickHighlightDrawer: what the pick view asks of a highlight drawer.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer

import com.belritra.datacapture.barcode.internal.module.tracking.capture.TrackedObject
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle

interface BarcodePickHighlightDrawer {
    fun setHighlightStyle(highlightStyle: BarcodePickViewHighlightStyle)
    fun updateHighlight(track: TrackedObject, pickState: BarcodePickState)
    fun updateHighlightTrack(track: TrackedObject, pickState: BarcodePickState)
    fun removeHighlight(id: Int)
}
