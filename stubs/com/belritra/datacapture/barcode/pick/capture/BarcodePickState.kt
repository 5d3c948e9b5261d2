// Stand-in for the barcode SDK's BarcodePickState: a tracked barcode's pick state.
package com.belritra.datacapture.barcode.pick.capture

enum class BarcodePickState { IGNORE, UNKNOWN, TO_PICK, PICKED }
