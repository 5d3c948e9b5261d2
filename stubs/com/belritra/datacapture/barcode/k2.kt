// Stand-in for the barcode SDK's k2: the absent icon (k2.b), which gives no drawable.
package com.belritra.datacapture.barcode

import android.content.Context
import android.graphics.drawable.Drawable
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.BarcodePickIcon

class k2 private constructor() : BarcodePickIcon {
    companion object {
        val b: BarcodePickIcon = k2()
    }

    override fun toDrawable(context: Context): Drawable? = null
}
