// Stand-in for the barcode SDK's t2: an icon drawn from a drawable resource.
package com.belritra.datacapture.barcode

import android.content.Context
import android.graphics.drawable.Drawable
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.BarcodePickIcon

data class t2(val resId: Int) : BarcodePickIcon {
    override fun toDrawable(context: Context): Drawable? = context.getDrawable(resId)
}
