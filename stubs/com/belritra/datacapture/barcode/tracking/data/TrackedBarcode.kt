// Stand-in for the barcode SDK's TrackedBarcode: a barcode followed across frames.
package com.belritra.datacapture.barcode.tracking.data

class TrackedBarcode
