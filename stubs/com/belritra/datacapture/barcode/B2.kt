// Stand-in for the barcode SDK's B2: the gesture a touch movement makes.
package com.belritra.datacapture.barcode

enum class B2 { CLICK, DRAG_LEFT, DRAG_RIGHT, DRAG_UP, DRAG_DOWN }
