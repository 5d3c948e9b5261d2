// Stand-in for the barcode SDK's BarcodePickIconStyle: which preset icon set a highlight uses.
package com.belritra.datacapture.barcode.pick.ui

enum class BarcodePickIconStyle { PRESET_1, PRESET_2 }
