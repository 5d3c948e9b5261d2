// Stand-in for the barcode SDK's Camera: the one device camera, with no image pipeline. A code
// "shown" to it goes to the data-capture context it feeds, and only while it is switched on.
package com.belritra.datacapture.core.source

import com.belritra.datacapture.core.capture.DataCaptureContext

class Camera private constructor() : FrameSource {

    companion object {
        private val defaultCamera = Camera()

        @JvmStatic
        fun getDefaultCamera(): Camera? = defaultCamera
    }

    private var state = FrameSourceState.OFF
    private val impl = CameraImpl()

    // The context this camera feeds; set by DataCaptureContext.setFrameSource
    internal var feeds: DataCaptureContext? = null

    override val currentState: FrameSourceState
        get() = state

    var desiredTorchState: TorchState = TorchState.OFF

    override fun switchToDesiredState(state: FrameSourceState) {
        this.state = state
    }

    fun _impl(): CameraImpl? = impl

    fun showCode(data: String) {
        if (state == FrameSourceState.ON) {
            feeds?.deliver(data)
        }
    }
}
