// Stand-in for the barcode SDK's TrackedObject: a tracked barcode's id, data and location.
package com.belritra.datacapture.barcode.internal.module.tracking.capture

import com.belritra.datacapture.core.common.geometry.Quadrilateral

class TrackedObject(val id: Int, val data: String, val location: Quadrilateral)
