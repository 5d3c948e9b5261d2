// Stand-in for the barcode SDK's IconsHolder: the icon set of a highlight style.
package com.belritra.datacapture.barcode

interface IconsHolder
