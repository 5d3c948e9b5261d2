/*
 * Robolectric tests that run on the main looper. The first two build a BarcodeCount through the
 * focus helper, hand it to A, and count callback runs in focused while watching the default
 * camera's autoFocusCount. The last two drive a B view directly and check its first two children
 * and what its tap callback reports. JUnit creates a new instance for each test, so focused starts
 * at 0 in each one.
 */
package com.belritra.datacapture.barcode

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.belritra.datacapture.barcode.count.capture.BarcodeCount
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.source.Camera
import com.belritra.datacapture.core.ui.style.Brush
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BarcodeCountViewsTest {

    private val camera = Camera.getDefaultCamera()!!
    private var focused = 0

    private fun focus(onShutter: Boolean, withCamera: Boolean) {
        // In the no-camera case the context gets a null frame source.
        val context = DataCaptureContext().apply { setFrameSource(if (withCamera) camera else null) }
        // The test brackets the 500L argument with 499 ms and then 2 s of idle main looper time.
        A(BarcodeCount(context, onShutter, 500L)).a { focused++ }
    }

    @Test
    fun aFocusesAtOnceWhenTheFlagIsOffOrNoCameraIsThere() {
        // Both calls are expected to run the callback at once and to leave the camera's autofocus
        // count unchanged from this baseline.
        val autoFocus = camera._impl()!!.autoFocusCount
        focus(onShutter = false, withCamera = true)
        assertEquals(1, focused)
        focus(onShutter = true, withCamera = false)
        assertEquals(2, focused)
        assertEquals(autoFocus, camera._impl()!!.autoFocusCount)
    }

    @Test
    fun aTriggersAutofocusAndFocusesOnceAfterTheDelay() {
        val autoFocus = camera._impl()!!.autoFocusCount
        focus(onShutter = true, withCamera = true)
        assertEquals(autoFocus + 1, camera._impl()!!.autoFocusCount)
        val looper = shadowOf(Looper.getMainLooper())
        // Checks that the callback has not run at 499 ms, and that it has run exactly once after 2
        // more seconds have passed.
        looper.idleFor(Duration.ofMillis(499))
        assertEquals(0, focused)
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals(1, focused)
    }

    @Test
    fun bTintsTheDotPerStateAndShowsTheWarningOnlyWhenUnscanned() {
        val view = B(RuntimeEnvironment.getApplication())
        // Only UNSCANNED gets a brush. The test expects UNKNOWN (a null brush) to keep the earlier
        // red filter but hide the warning.
        view.b { state, _, _ -> if (state == u2.UNSCANNED) Brush(Color.RED) else null }
        val warning = view.getChildAt(0)
        val dot = view.getChildAt(1) as ImageView
        val red = PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN)

        view.a(u2.UNSCANNED)
        assertEquals(red, dot.colorFilter)
        assertEquals(View.VISIBLE, warning.visibility)
        view.a(u2.UNKNOWN)
        assertEquals(red, dot.colorFilter)
        assertEquals(View.GONE, warning.visibility)
    }

    @Test
    fun bReportsTapsOnlyOnceABarcodeIsSet() {
        val view = B(RuntimeEnvironment.getApplication())
        val taps = mutableListOf<Triple<TrackedBarcode, u2, b2>>()
        view.a { barcode, state, status -> taps.add(Triple(barcode, state, status)) }
        // A click before any barcode is set must record nothing. Afterwards, one click must record
        // the barcode, UNSCANNED and NOT_USING_LIST.
        view.performClick()
        assertTrue(taps.isEmpty())

        val barcode = TrackedBarcode()
        view.a(barcode)
        view.a(u2.UNSCANNED)
        view.performClick()
        assertEquals(listOf(Triple(barcode, u2.UNSCANNED, b2.NOT_USING_LIST)), taps)
    }
}
