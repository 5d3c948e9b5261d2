// Stand-in for the barcode SDK's highlight paths (QuadrilateralPath, DotPath, IgnoredDotPath):
// the outline drawn for a highlight, with the quadrilateral it was built from.
package com.belritra.datacapture.barcode

import android.graphics.Path
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import com.belritra.datacapture.core.internal.sdk.common.geometry.getCenter

abstract class HighlightShape(val quadrilateral: Quadrilateral) {
    abstract val path: Path
}

/** The outline itself, corner to corner. */
class QuadrilateralPath(quadrilateral: Quadrilateral) : HighlightShape(quadrilateral) {
    override val path: Path = Path().apply {
        moveTo(quadrilateral.topLeft.x, quadrilateral.topLeft.y)
        lineTo(quadrilateral.topRight.x, quadrilateral.topRight.y)
        lineTo(quadrilateral.bottomRight.x, quadrilateral.bottomRight.y)
        lineTo(quadrilateral.bottomLeft.x, quadrilateral.bottomLeft.y)
        close()
    }
}

/** A dot on the outline's centre, as wide as the outline's shorter side. */
class DotPath(quadrilateral: Quadrilateral) : HighlightShape(quadrilateral) {
    override val path: Path = Path().apply {
        val center = quadrilateral.getCenter()
        addCircle(center.x, center.y, quadrilateral.dotRadius(), Path.Direction.CW)
    }
}

/** The dot of an ignored barcode: half the size of [DotPath]'s. */
class IgnoredDotPath(quadrilateral: Quadrilateral) : HighlightShape(quadrilateral) {
    override val path: Path = Path().apply {
        val center = quadrilateral.getCenter()
        addCircle(center.x, center.y, quadrilateral.dotRadius() / 2, Path.Direction.CW)
    }
}
