// Stand-in for the barcode SDK's NoIcons: the icon set of styles without icons.
package com.belritra.datacapture.barcode

object NoIcons : IconsHolder
