/*
 * An image view that shows a zoom-in or zoom-out icon, each with a pressed variant, and starts
 * with the zoomed-out icon.
 */
package com.belritra.datacapture.barcode

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.widget.ImageView

internal class ZoomToggleView(context: Context) : ImageView(context) {

    private val zoomOutDrawable = StateListDrawable().apply {
        // The pressed state is added before the empty state set because StateListDrawable uses the
        // first matching entry, and the empty set matches any state.
        addState(intArrayOf(android.R.attr.state_pressed), context.getDrawable(R.drawable.sc_ic_zoomed_out_pressed))
        addState(intArrayOf(), context.getDrawable(R.drawable.sc_ic_zoomed_out))
    }

    private val zoomInDrawable = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_pressed), context.getDrawable(R.drawable.sc_ic_zoomed_in_pressed))
        addState(intArrayOf(), context.getDrawable(R.drawable.sc_ic_zoomed_in))
    }

    init {
        setImageDrawable(zoomOutDrawable)
    }

    fun setZoomedIn(zoomedIn: Boolean) {
        when (zoomedIn) {
            true -> setImageDrawable(zoomInDrawable)
            false -> setImageDrawable(zoomOutDrawable)
        }
    }
}
