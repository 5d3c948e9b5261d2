/*
 * Checks the zoom toggle's image as its pressed and zoomed flags change, the gesture labels C2
 * returns for a start and an end point, and the counts b returns for SparkScanViewUISettings. The
 * toggle is read through Robolectric's shadow of the current state-list drawable, so each
 * assertion names the resource id actually shown.
 */
package com.belritra.datacapture.barcode

import android.graphics.drawable.StateListDrawable
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewUISettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanControlsTest {

    @Test
    fun zoomToggleShowsTheZoomLevelAndItsPressedLook() {
        val view = ZoomToggleView(RuntimeEnvironment.getApplication())
        // The current drawable follows the view's drawable state, so it tracks both the pressed
        // and the zoomed-in flag.
        fun shown() = shadowOf((view.drawable as StateListDrawable).current).createdFromResId

        assertEquals(R.drawable.sc_ic_zoomed_out, shown())
        view.isPressed = true
        assertEquals(R.drawable.sc_ic_zoomed_out_pressed, shown())
        // Zooming in while pressed switches straight to the pressed zoomed-in image.
        view.setZoomedIn(true)
        assertEquals(R.drawable.sc_ic_zoomed_in_pressed, shown())
        view.isPressed = false
        assertEquals(R.drawable.sc_ic_zoomed_in, shown())
        view.setZoomedIn(false)
        assertEquals(R.drawable.sc_ic_zoomed_out, shown())
    }

    @Test
    fun c2TellsAClickFromTheFourDrags() {
        val gestures = C2(touchSlop = 10)
        val start = i2(100f, 100f)
        // With a slop of 10, a move of (5, 5) is expected to be CLICK. Each drag moves 30 on one
        // axis and 10 on the other, and the larger offset's axis and sign give the expected
        // direction.
        assertEquals(B2.CLICK, gestures.a(start, i2(105f, 105f)))
        assertEquals(B2.DRAG_RIGHT, gestures.a(start, i2(130f, 110f)))
        assertEquals(B2.DRAG_LEFT, gestures.a(start, i2(70f, 90f)))
        assertEquals(B2.DRAG_UP, gestures.a(start, i2(110f, 70f)))
        assertEquals(B2.DRAG_DOWN, gestures.a(start, i2(90f, 130f)))
    }

    @Test
    fun b3CountsTheSetFlags() {
        // b is expected to count the true flags: 0 for the defaults, 2 for the two named ones and
        // 8 for all eight positional true values.
        assertEquals(0, SparkScanViewUISettings().b())
        assertEquals(2, SparkScanViewUISettings(flagO = true, flagL = true).b())
        assertEquals(8, SparkScanViewUISettings(true, true, true, true, true, true, true, true).b())
    }
}
