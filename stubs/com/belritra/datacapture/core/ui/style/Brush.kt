// Stand-in for the barcode SDK's Brush: the colour a highlight is filled with.
package com.belritra.datacapture.core.ui.style

class Brush(val fillColor: Int)
