// Stand-in for the barcode SDK's StyleWrapper: holds a highlight style.
package com.belritra.datacapture.barcode

import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle

class StyleWrapper(val style: BarcodePickViewHighlightStyle)
