// Stand-in for the barcode SDK's BarcodePickViewHighlightStyle: the four ways a picked barcode is
// highlighted; the two with icons carry an icon style, its holder and an async style provider.
package com.belritra.datacapture.barcode.pick.ui

import com.belritra.datacapture.barcode.BarcodePickIconMapper
import com.belritra.datacapture.barcode.IconsHolder
import com.belritra.datacapture.barcode.Preset2IconDrawer

sealed class BarcodePickViewHighlightStyle {

    class Dot : BarcodePickViewHighlightStyle()

    class Rectangular : BarcodePickViewHighlightStyle()

    class DotWithIcons(
        val iconStyle: BarcodePickIconStyle,
        val asyncStyleProvider: BarcodePickViewHighlightStyleAsyncProvider?,
        val styleResponseCacheEnabled: Boolean,
    ) : BarcodePickViewHighlightStyle() {
        val _iconsHolder: IconsHolder = iconsHolderFor(iconStyle)
    }

    class RectangularWithIcons(
        val iconStyle: BarcodePickIconStyle,
        val asyncStyleProvider: BarcodePickViewHighlightStyleAsyncProvider?,
        val styleResponseCacheEnabled: Boolean,
    ) : BarcodePickViewHighlightStyle() {
        val _iconsHolder: IconsHolder = iconsHolderFor(iconStyle)
    }
}

private fun iconsHolderFor(iconStyle: BarcodePickIconStyle): IconsHolder = when (iconStyle) {
    BarcodePickIconStyle.PRESET_1 -> BarcodePickIconMapper()
    BarcodePickIconStyle.PRESET_2 -> Preset2IconDrawer()
}
