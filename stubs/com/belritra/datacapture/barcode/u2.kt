// Stand-in for the barcode SDK's u2: a counted barcode's scan state.
package com.belritra.datacapture.barcode

enum class u2 { UNKNOWN, UNSCANNED }
