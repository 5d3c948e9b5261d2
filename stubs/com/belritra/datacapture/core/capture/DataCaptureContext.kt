// Stand-in for the barcode SDK's DataCaptureContext: joins a frame source to the captures that
// read the codes it shows.
package com.belritra.datacapture.core.capture

import com.belritra.datacapture.core.source.Camera
import com.belritra.datacapture.core.source.FrameSource

class DataCaptureContext {

    private var source: FrameSource? = null
    private val receivers = mutableListOf<(String) -> Unit>()

    val frameSource: FrameSource?
        get() = source

    fun setFrameSource(frameSource: FrameSource?) {
        (source as? Camera)?.let { camera ->
            if (camera.feeds === this) camera.feeds = null
        }
        source = frameSource
        (frameSource as? Camera)?.feeds = this
    }

    internal fun addReceiver(receiver: (String) -> Unit) {
        receivers.add(receiver)
    }

    internal fun deliver(data: String) {
        receivers.toList().forEach { it(data) }
    }
}
