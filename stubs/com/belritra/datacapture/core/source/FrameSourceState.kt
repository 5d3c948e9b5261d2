// Stand-in for the barcode SDK's FrameSourceState: whether a frame source is on or off.
package com.belritra.datacapture.core.source

enum class FrameSourceState { ON, OFF }
