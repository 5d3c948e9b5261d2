/*
 * Draws a tappable marker for one tracked barcode: a warning background with a dot stacked above
 * it, both filling the view and centred. Callers push the barcode, state, list status and colour
 * scheme through the a(...) setters. The last three store their value and rerun updateAppearance,
 * which tints the dot from the brush provider and shows the warning background only for UNSCANNED.
 * A tap passes the stored barcode, with the current state and list status, to the registered
 * callback.
 */
package com.belritra.datacapture.barcode

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayColorScheme
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.core.ui.style.Brush

internal class B : FrameLayout, s0 {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defaultStyle: Int) : super(
        context,
        attributeSet,
        defaultStyle
    ) {
        // Clickable so the listener below receives taps; the listener ignores them while no
        // barcode has been set.
        isClickable = true
        isFocusable = true

        setOnClickListener {
            trackedBarcode?.let { barcode ->
                onBarcodeTapped(barcode, state, listStatus)
            }
        }

        // The background is added before the dot, so FrameLayout draws the dot on top. Both
        // lateinit views exist once the constructor finishes, and updateAppearance relies on that.
        addWarningBackground()
        addDot()
    }

    private lateinit var dot: ImageView
    private lateinit var warningBackground: Y3

    // Barcode shown by this view, handed to the tap callback
    private var trackedBarcode: TrackedBarcode? = null
    private var state: u2 = u2.UNKNOWN
    private var listStatus: b2 = b2.NOT_USING_LIST
    private var colorScheme: NativeBarcodeCountBasicOverlayColorScheme =
        NativeBarcodeCountBasicOverlayColorScheme.DEFAULT

    // Invoked when the view is tapped while a barcode is set
    private var onBarcodeTapped:
            (TrackedBarcode, u2, b2) -> Unit =
        { _, _, _ -> }

    // Chooses the dot colour for the current state
    private var brushProvider: (u2, b2, NativeBarcodeCountBasicOverlayColorScheme) -> Brush? =
        { _, _, _ -> null }

    private fun addWarningBackground() {
        warningBackground = Y3(context)
        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        layoutParams.gravity = Gravity.CENTER
        addView(warningBackground, layoutParams)
    }

    private fun addDot() {
        dot = ImageView(context)
        dot.setImageResource(R.drawable.sc_ic_barcode_dot)
        dot.adjustViewBounds = true
        val imageLayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        imageLayoutParams.gravity = Gravity.CENTER
        addView(dot, imageLayoutParams)
    }

    private fun updateAppearance() {
        // A null brush leaves the previous colour filter in place, so with the default provider
        // the dot keeps its drawable's own colours.
        brushProvider(state, listStatus, colorScheme)?.let { brush ->
            dot.setColorFilter(brush.fillColor, PorterDuff.Mode.SRC_IN)
        }
        warningBackground.visibility = if (state == u2.UNSCANNED) {
            VISIBLE
        } else {
            GONE
        }
    }

    /**
     * Storing a provider does not redraw; the new colours show on the next state, list status or
     * scheme change, or on a().
     */
    fun b(provider: (u2, b2, NativeBarcodeCountBasicOverlayColorScheme) -> Brush?) {
        this.brushProvider = provider
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        warningBackground.c()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        warningBackground.d()
    }

    override fun a(trackedBarcode: TrackedBarcode?) {
        this.trackedBarcode = trackedBarcode
    }

    override fun a(value: u2) {
        this.state = value
        updateAppearance()
    }

    override fun a(value: b2) {
        this.listStatus = value
        updateAppearance()
    }

    override fun a(value: NativeBarcodeCountBasicOverlayColorScheme) {
        this.colorScheme = value
        // The scheme goes to the warning background as well, before the dot is recoloured.
        warningBackground.a(value)
        updateAppearance()
    }

    override fun a(onBarcodeTapped: (TrackedBarcode, u2, b2) -> Unit) {
        this.onBarcodeTapped = onBarcodeTapped
    }

    override fun a() {
        updateAppearance()
    }
}
