/*
 * Shows a full-screen camera preview, reads one barcode and returns it to the caller as the
 * activity result. onCreate first looks up the views, then builds the capture chain (a context,
 * the default camera as its frame source, a BarcodeCapture with this activity as listener, and the
 * preview view), and finally asks for camera permission. The camera is started either by the
 * permission callback or by onRequestPermissionsResult. isCameraStarted controls what onResume
 * does, and onPause switches the camera off. A scan and a cancel both turn the camera off, set a
 * result and finish.
 */
package com.cynebex.DaveNet.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.belritra.datacapture.barcode.capture.BarcodeCapture
import com.belritra.datacapture.barcode.capture.BarcodeCaptureListener
import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.source.Camera
import com.belritra.datacapture.core.source.FrameSourceState
import com.belritra.datacapture.core.source.TorchState
import com.belritra.datacapture.core.ui.DataCaptureView
import com.cynebex.DaveNet.R
import com.cynebex.DaveNet.utils.Logger
import com.cynebex.DaveNet.utils.RuntimePermissionUtil

/**
 * Full-screen barcode scanner started for a result by Helper.startScanner.
 * The first code read is returned with RESULT_OK in the extra named by R.string.scan_result;
 * cancel returns RESULT_CANCELED.
 */
class BelritraBarcodeActivity : AppCompatActivity(), BarcodeCaptureListener {

    var TAG: String = "CynebexProsLog"
    var runtimePermissionUtil: RuntimePermissionUtil? = null
    var dataCaptureContext: DataCaptureContext? = null
    var camera: Camera? = null
    var barcodeCapture: BarcodeCapture? = null
    /**
     * Only startCamera sets this, which happens after permission is granted. onResume reads it, so
     * coming back to the screen does not start the camera before permission exists.
     */
    var isCameraStarted = false
    var previewContainer: FrameLayout? = null
    var scanningLine: View? = null
    var flashButton: Button? = null
    var cancelButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_belritra_barcode)
        Log.i(TAG, "onCreate: BelritraBarcodeActivity")
        initUi()
        // initUi must run before this. initScanner adds the preview to previewContainer, and that
        // field is null until initUi has looked it up.
        initScanner()
        runtimePermissionUtil = RuntimePermissionUtil(this)
        // If permission is already held, the callback starts the camera at once. Otherwise the
        // answer from the system dialog arrives in onRequestPermissionsResult.
        runtimePermissionUtil!!.requestCamera(object : RuntimePermissionUtil.OnCameraPermissionGranted {
            override fun onCameraPermissionGranted() {
                startCamera()
            }
        })
    }

    private fun initUi() {
        previewContainer = findViewById(R.id.rnc_scanner_camera_preview_container)
        scanningLine = findViewById(R.id.scanning_line)
        flashButton = findViewById(R.id.flash_left)
        cancelButton = findViewById(R.id.cancel_right)
        scanningLine?.visibility = View.INVISIBLE
        flashButton?.setOnClickListener { toggleFlash() }
        cancelButton?.setOnClickListener { cancelScan() }
    }

    private fun initScanner() {
        try {
            dataCaptureContext = DataCaptureContext()
            camera = Camera.getDefaultCamera()
            // An exception anywhere in this chain is only logged, and the remaining fields stay
            // null. The later camera?. and barcodeCapture?. calls then do nothing.
            dataCaptureContext!!.setFrameSource(camera)
            barcodeCapture = BarcodeCapture(dataCaptureContext!!)
            barcodeCapture!!.addListener(this)
            previewContainer?.addView(DataCaptureView.newInstance(this, dataCaptureContext))
        } catch (ex: Exception) {
            Logger.logException(this, ex)
        }
    }

    fun startCamera() {
        Logger.logInfo(this, "BelritraBarcodeActivity - camera started")
        isCameraStarted = true
        switchCamera(true)
    }

    private fun switchCamera(on: Boolean) {
        // The scanning line follows the camera state, so it is visible only while frames are being
        // read.
        camera?.switchToDesiredState(if (on) FrameSourceState.ON else FrameSourceState.OFF)
        scanningLine?.visibility = if (on) View.VISIBLE else View.INVISIBLE
    }

    private fun toggleFlash() {
        camera?.let {
            // Flips the desired torch state: ON becomes OFF, and any other value becomes ON.
            it.desiredTorchState = if (it.desiredTorchState == TorchState.ON) TorchState.OFF else TorchState.ON
        }
    }

    private fun cancelScan() {
        Logger.logInfo(this, "BelritraBarcodeActivity - scan cancelled")
        switchCamera(false)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onBarcodeScanned(barcodeCapture: BarcodeCapture, data: String) {
        // Only the first code is returned; later ones are dropped while the activity finishes.
        barcodeCapture.isEnabled = false
        Logger.logInfo(this, "BelritraBarcodeActivity - barcode scanned")
        switchCamera(false)
        // The extra key is the string resource scan_result. The caller reads the code with the
        // same key in onActivityResult.
        setResult(Activity.RESULT_OK, Intent().putExtra(getString(R.string.scan_result), data))
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Three cases only log and leave the camera off: a result for another request code, an
        // empty grant array (the dialog was dismissed), or a denial. Cancel still works in each
        // case.
        if (requestCode == runtimePermissionUtil?.CAMERA_PERMISSION_REQUEST_CODE &&
            grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            startCamera()
        } else {
            Logger.logInfo(this, "BelritraBarcodeActivity - camera permission denied")
        }
    }

    override fun onResume() {
        super.onResume()
        // After a scan, isEnabled is false. Resuming while the activity finishes therefore does
        // not restart the camera.
        if (isCameraStarted && barcodeCapture?.isEnabled == true) {
            switchCamera(true)
        }
    }

    override fun onPause() {
        super.onPause()
        switchCamera(false)
    }

    override fun onDestroy() {
        // Detaches this activity from the capture object so that no scan callback reaches a
        // destroyed activity.
        barcodeCapture?.removeListener(this)
        super.onDestroy()
    }
}
