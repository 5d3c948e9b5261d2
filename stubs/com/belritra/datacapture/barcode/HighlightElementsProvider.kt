// Stand-in for the barcode SDK's HighlightElementsProvider: the brush and icon of a barcode's
// highlight for its data and pick state.
package com.belritra.datacapture.barcode

import com.belritra.datacapture.barcode.pick.capture.BarcodePickState

interface HighlightElementsProvider {
    fun elementsFor(data: String, state: BarcodePickState): HighlightElements
}
