// Stand-in for the barcode SDK's NativeBarcodeCountBasicOverlayColorScheme: the count overlay's colour scheme.
package com.belritra.datacapture.barcode.count.internal.module.capture

enum class NativeBarcodeCountBasicOverlayColorScheme { DEFAULT }
