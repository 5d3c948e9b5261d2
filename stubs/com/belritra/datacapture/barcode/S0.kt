// Stand-in for the barcode SDK's S0: gives the icon for a pick state.
package com.belritra.datacapture.barcode

import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.BarcodePickIcon
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState

interface S0 {
    fun a(state: BarcodePickState): BarcodePickIcon
}
