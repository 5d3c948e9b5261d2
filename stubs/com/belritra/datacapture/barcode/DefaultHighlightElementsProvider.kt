// Stand-in for the barcode SDK's DefaultHighlightElementsProvider: the highlight view's default
// touch handler. A touch that starts on a drawn highlight is taken, and lifting it there taps
// that highlight's track; touches elsewhere are left to the views below.
package com.belritra.datacapture.barcode

import android.view.MotionEvent

class DefaultHighlightElementsProvider(
    private val lookup: HighlightMapLookup,
    private val tapCallback: QuadrilateralMapperWrapper,
) : TouchHandler {

    override fun handleTouch(event: MotionEvent): Boolean {
        val highlight = lookup.highlightAt(event.x, event.y) ?: return false
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            tapCallback.onTap(highlight.track)
        }
        return true
    }
}
