// Stand-in for the barcode SDK's TorchState: the camera torch on or off.
package com.belritra.datacapture.core.source

enum class TorchState { ON, OFF }
