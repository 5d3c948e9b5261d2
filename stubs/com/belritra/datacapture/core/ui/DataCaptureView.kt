// Stand-in for the barcode SDK's DataCaptureView: a plain container for overlays; it renders no
// camera preview.
package com.belritra.datacapture.core.ui

import android.content.Context
import android.widget.FrameLayout
import com.belritra.datacapture.core.capture.DataCaptureContext

open class DataCaptureView(context: Context) : FrameLayout(context) {

    companion object {
        @JvmStatic
        fun newInstance(context: Context, dataCaptureContext: DataCaptureContext?): DataCaptureView =
            DataCaptureView(context).also { it.dataCaptureContext = dataCaptureContext }
    }

    var dataCaptureContext: DataCaptureContext? = null
        private set
}
