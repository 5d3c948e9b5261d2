/*
 * Drives a BarcodePickHighlightView, built on a Robolectric DataCaptureView, through its drawing
 * lifecycle and checks both what it records and which track a tap reaches. Each view writes into
 * the test's drawn map as its drawing data and reports taps into the tapped list, so the
 * assertions read those two collections rather than pixels. Highlights are recorded only between
 * startDrawing and stopDrawing, and a tap is matched against the grown boxes of the tracks the
 * view currently holds.
 */
package com.belritra.datacapture.barcode

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import com.belritra.datacapture.barcode.internal.module.tracking.capture.TrackedObject
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle
import com.belritra.datacapture.core.common.geometry.Point
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import com.belritra.datacapture.core.ui.DataCaptureView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BarcodePickHighlightViewTest {

    /**
     * The view fills this map itself, keyed by track id, because it is passed in as drawingData.
     */
    private val drawn = mutableMapOf<Int, TrackedHighlight>()
    private val tapped = mutableListOf<TrackedObject>()

    /**
     * Every barcode gets the same yellow and black brush of width 2 and the icon C0 gives for its
     * state; tap highlighting is on, with inset 8, icon size 24 and padding 4.
     */
    private fun view(style: BarcodePickViewHighlightStyle) = BarcodePickHighlightView(
        DataCaptureView(RuntimeEnvironment.getApplication()), { tapped.add(it) }, style, { it },
        showTapHighlight = true, styleInsetDp = 8f, iconSizeDp = 24f, paddingDp = 4f,
        elementsProvider = object : HighlightElementsProvider {
            override fun elementsFor(data: String, state: BarcodePickState) =
                HighlightElements(HighlightBrush(Color.YELLOW, Color.BLACK, 2f), C0().a(state))
        },
        drawingData = drawn,
    )

    /**
     * Builds an axis-aligned 100 by 50 box with its top-left corner at (left, top), and data
     * "code-" followed by the id.
     */
    private fun track(id: Int, left: Float, top: Float) = TrackedObject(
        id, "code-$id",
        Quadrilateral(Point(left, top), Point(left + 100, top), Point(left + 100, top + 50), Point(left, top + 50)),
    )

    /**
     * A down and an up at the same point, 10 ms apart, make a tap with no movement.
     */
    private fun tap(view: BarcodePickHighlightView, x: Float, y: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun drawsOneHighlightPerTrackWhileActiveAndTapsTheOneUnderTheFinger() {
        val view = view(BarcodePickViewHighlightStyle.Rectangular())
        // Before startDrawing an update records nothing.
        view.updateHighlight(track(1, 100f, 100f), BarcodePickState.TO_PICK)
        assertTrue(drawn.isEmpty())

        view.startDrawing()
        view.updateHighlight(track(1, 100f, 100f), BarcodePickState.TO_PICK)
        val moved = track(1, 300f, 100f)
        // Updating the track for id 1 moves its box to 300..400 across and still leaves one entry
        // per id.
        view.updateHighlightTrack(moved, BarcodePickState.PICKED)
        val other = track(2, 100f, 300f)
        view.updateHighlight(other, BarcodePickState.TO_PICK)
        assertEquals(setOf(1, 2), drawn.keys)
        assertSame(moved, drawn.getValue(1).track)
        view.draw(Canvas(Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)))

        // Padding and icon grow (100..200, 300..350) by 16 a side, the inset by 8 more.
        tap(view, 80f, 280f)
        // The first tap lies inside track 2's tap area of 76..224 by 276..374. This one lies where
        // track 1 started but outside its moved area of 276..424 by 76..174, so it reaches
        // nothing.
        tap(view, 150f, 125f)
        assertEquals(listOf(other), tapped)

        view.removeHighlight(1)
        assertEquals(setOf(2), drawn.keys)
        view.stopDrawing()
        assertTrue(drawn.isEmpty())
        // Once drawing stops, the map is cleared and the centre of track 2 no longer reaches the
        // listener.
        tap(view, 150f, 325f)
        assertEquals(listOf(other), tapped)
    }

    @Test
    fun dotStyleDrawsIgnoredTracksAsTheIgnoredDotAndTapsAroundTheDot() {
        val view = view(BarcodePickViewHighlightStyle.Rectangular())
        // The style is switched before drawing starts, so every shape recorded after startDrawing
        // uses the dot style.
        view.setHighlightStyle(BarcodePickViewHighlightStyle.Dot())
        view.startDrawing()
        view.updateHighlight(track(1, 100f, 100f), BarcodePickState.IGNORE)
        val picked = track(2, 100f, 300f)
        view.updateHighlight(picked, BarcodePickState.PICKED)
        // An ignored track gets the ignored-dot shape and a picked track the plain dot.
        assertTrue(drawn.getValue(1).shape is IgnoredDotPath)
        assertTrue(drawn.getValue(2).shape is DotPath)

        // The grown box (84..216, 284..366) holds a dot of radius 41; its tap square adds 8.
        tap(view, 90f, 325f)
        // The dot is centred at (150, 325), so its tap square spans 101..199 by 276..374: x 90
        // misses it and y 280 lands inside.
        tap(view, 150f, 280f)
        assertEquals(listOf(picked), tapped)
    }
}
