/*
 * Extension functions that read per-style settings from a BarcodePickViewHighlightStyle by
 * matching Rectangular, RectangularWithIcons, Dot and DotWithIcons. Only the two "WithIcons"
 * variants carry an async provider, a response-cache flag and an icon style. The plain Rectangular
 * and Dot variants fall back to null, false or NoIcons. createIconsHolder builds a holder from the
 * icon style, while getIconsHolder returns the one already stored on the style.
 */
package com.belritra.datacapture.barcode

import com.belritra.datacapture.barcode.pick.ui.BarcodePickIconStyle
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle.Dot
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle.DotWithIcons
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle.Rectangular
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle.RectangularWithIcons
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyleAsyncProvider

fun BarcodePickViewHighlightStyle.wrapStyle(): StyleWrapper = StyleWrapper(this)

fun BarcodePickViewHighlightStyle.getAsyncProvider(): BarcodePickViewHighlightStyleAsyncProvider? {
    return when (val style = this) {
        is RectangularWithIcons -> style.asyncStyleProvider
        is DotWithIcons -> style.asyncStyleProvider
        is Rectangular,
        is Dot -> null
    }
}

fun BarcodePickViewHighlightStyle.isResponseCacheEnabled(): Boolean {
    return when (val style = this) {
        is DotWithIcons -> style.styleResponseCacheEnabled
        is RectangularWithIcons -> style.styleResponseCacheEnabled
        is Rectangular,
        is Dot -> false
    }
}

fun BarcodePickViewHighlightStyle.createIconsHolder(): IconsHolder {
    // Only the styles with icons carry an icon style.
    val iconStyle = when (val style = this) {
        is DotWithIcons -> style.iconStyle
        is RectangularWithIcons -> style.iconStyle
        is Dot,
        is Rectangular -> null
    }
    // PRESET_1 maps to BarcodePickIconMapper, PRESET_2 to Preset2IconDrawer, and a style without
    // icons to NoIcons; a new holder is created on each call.
    return when (iconStyle) {
        BarcodePickIconStyle.PRESET_1 -> BarcodePickIconMapper()
        BarcodePickIconStyle.PRESET_2 -> Preset2IconDrawer()
        null -> NoIcons
    }
}

/**
 * Unlike createIconsHolder, this builds nothing and reads the holder held in the style's
 * _iconsHolder.
 */
fun BarcodePickViewHighlightStyle.getIconsHolder(): IconsHolder {
    return when (val style = this) {
        is RectangularWithIcons -> style._iconsHolder
        is DotWithIcons -> style._iconsHolder
        is Rectangular,
        is Dot -> NoIcons
    }
}
