// Stand-in for the barcode SDK's FrameSource: something that can be switched on and off.
package com.belritra.datacapture.core.source

interface FrameSource {
    val currentState: FrameSourceState
    fun switchToDesiredState(state: FrameSourceState)
}
