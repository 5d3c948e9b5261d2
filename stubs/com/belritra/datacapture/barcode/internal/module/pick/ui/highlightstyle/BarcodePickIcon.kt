// Stand-in for the barcode SDK's BarcodePickIcon: an icon drawn on a highlight, or none.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle

import android.content.Context
import android.graphics.drawable.Drawable

interface BarcodePickIcon {
    fun toDrawable(context: Context): Drawable?
}
