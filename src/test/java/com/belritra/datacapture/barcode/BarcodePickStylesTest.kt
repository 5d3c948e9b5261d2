/*
 * Checks the getters of the four BarcodePickViewHighlightStyle variants and the icon C0 gives for
 * each state. The plain Dot and Rectangular styles are compared against the shared NoIcons object.
 * The styles with icons are expected to hand back their constructor arguments and to build a new
 * icon holder on each createIconsHolder call, apart from the one they keep in _iconsHolder.
 */
package com.belritra.datacapture.barcode

import com.belritra.datacapture.barcode.pick.capture.BarcodePickState
import com.belritra.datacapture.barcode.pick.ui.BarcodePickIconStyle
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyleAsyncProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class BarcodePickStylesTest {

    @Test
    fun plainStylesHaveNoProviderCacheOrIcons() {
        // Both the created and the kept holder must be the very NoIcons instance, not just an
        // equal object.
        for (style in listOf(BarcodePickViewHighlightStyle.Dot(), BarcodePickViewHighlightStyle.Rectangular())) {
            assertNull(style.getAsyncProvider())
            assertFalse(style.isResponseCacheEnabled())
            assertSame(NoIcons, style.createIconsHolder())
            assertSame(NoIcons, style.getIconsHolder())
        }
    }

    @Test
    fun iconStylesGiveTheirProviderCacheFlagAndIconSet() {
        // An object with no overrides is enough, since only its identity is compared.
        val provider = object : BarcodePickViewHighlightStyleAsyncProvider {}
        val dot = BarcodePickViewHighlightStyle.DotWithIcons(BarcodePickIconStyle.PRESET_1, provider, true)
        val rect = BarcodePickViewHighlightStyle.RectangularWithIcons(BarcodePickIconStyle.PRESET_2, provider, false)
        assertSame(provider, dot.getAsyncProvider())
        assertSame(provider, rect.getAsyncProvider())
        assertTrue(dot.isResponseCacheEnabled())
        assertFalse(rect.isResponseCacheEnabled())
        // The icon preset decides the holder type: PRESET_1 gives BarcodePickIconMapper and
        // PRESET_2 gives Preset2IconDrawer.
        assertTrue(dot.createIconsHolder() is BarcodePickIconMapper)
        assertTrue(rect.createIconsHolder() is Preset2IconDrawer)
        // A created holder is a new object, unlike the one getIconsHolder returns.
        assertNotSame(dot.getIconsHolder(), dot.createIconsHolder())
        assertSame(dot._iconsHolder, dot.getIconsHolder())
        assertSame(rect._iconsHolder, rect.getIconsHolder())
    }

    @Test
    fun c0GivesPickIconsToPickAndPickedOnly() {
        val icons = C0()
        // IGNORE and UNKNOWN are expected to share the single k2.b instance, while the two pick
        // states get equal t2 values built from their drawable ids.
        assertSame(k2.b, icons.a(BarcodePickState.IGNORE))
        assertSame(k2.b, icons.a(BarcodePickState.UNKNOWN))
        assertEquals(t2(R.drawable.sc_ic_barcode_pick_to_pick), icons.a(BarcodePickState.TO_PICK))
        assertEquals(t2(R.drawable.sc_ic_barcode_pick_picked), icons.a(BarcodePickState.PICKED))
    }
}
