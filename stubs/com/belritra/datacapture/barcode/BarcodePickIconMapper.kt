// Stand-in for the barcode SDK's BarcodePickIconMapper: the first preset's icon set.
package com.belritra.datacapture.barcode

class BarcodePickIconMapper : IconsHolder
