// Stand-in for the barcode SDK's highlight elements: a highlight's brush and icon.
package com.belritra.datacapture.barcode

import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.BarcodePickIcon

class HighlightElements(val style: HighlightBrush, val icon: BarcodePickIcon)
