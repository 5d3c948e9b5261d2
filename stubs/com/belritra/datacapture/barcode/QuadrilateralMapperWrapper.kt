// Stand-in for the barcode SDK's QuadrilateralMapperWrapper: carries the tap callback of a highlight view.
package com.belritra.datacapture.barcode

import com.belritra.datacapture.barcode.internal.module.tracking.capture.TrackedObject

class QuadrilateralMapperWrapper(private val onTrackTap: (TrackedObject) -> Unit) {
    fun onTap(track: TrackedObject) {
        onTrackTap(track)
    }
}
