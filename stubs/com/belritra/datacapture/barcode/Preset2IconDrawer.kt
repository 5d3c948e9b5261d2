// Stand-in for the barcode SDK's Preset2IconDrawer: the second preset's icon set.
package com.belritra.datacapture.barcode

class Preset2IconDrawer : IconsHolder
