// Stand-in for the barcode SDK's pxFromDp: density-independent pixels to pixels on this display.
package com.belritra.datacapture.core.internal.sdk.utils

import android.content.res.Resources

fun pxFromDp(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
