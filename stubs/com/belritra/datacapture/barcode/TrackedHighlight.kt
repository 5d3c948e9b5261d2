// Stand-in for the barcode SDK's TrackedHighlight: what is drawn for one track and where it is tapped.
package com.belritra.datacapture.barcode

import android.graphics.drawable.Drawable
import com.belritra.datacapture.barcode.internal.module.tracking.capture.TrackedObject

class TrackedHighlight(
    val strokeStyle: StrokeStyle?,
    val shape: HighlightShape,
    val tapArea: QuadrilateralPath,
    val boundingBox: QuadrilateralPath,
    val track: TrackedObject,
    val icon: Drawable?,
)
