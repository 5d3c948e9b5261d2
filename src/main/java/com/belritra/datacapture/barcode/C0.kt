/*
 * Maps pick states to icons: IGNORE and UNKNOWN share k2.b, while TO_PICK and PICKED each wrap
 * their own drawable in t2. With no else branch, a new state must be mapped before this compiles.
 */
package com.belritra.datacapture.barcode

import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.BarcodePickIcon
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState

class C0 : S0 {

    override fun a(state: BarcodePickState): BarcodePickIcon {
        return when (state) {
            BarcodePickState.IGNORE -> k2.b
            BarcodePickState.UNKNOWN -> k2.b
            BarcodePickState.TO_PICK -> {
                t2(R.drawable.sc_ic_barcode_pick_to_pick)
            }
            BarcodePickState.PICKED -> {
                t2(R.drawable.sc_ic_barcode_pick_picked)
            }
        }
    }
}
