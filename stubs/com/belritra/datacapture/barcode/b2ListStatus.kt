// Stand-in for the barcode SDK's b2: a counted barcode's status against the target list.
package com.belritra.datacapture.barcode

enum class b2 { NOT_USING_LIST }
