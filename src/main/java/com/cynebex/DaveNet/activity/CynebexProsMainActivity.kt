/*
 * Hosts the portal in a main WebView plus a second helper WebView, and can lay a camera preview
 * over part of the page. onCreate pads the layout for the system bars, creates the Helper and
 * registers this activity on it, and configures both WebViews (clients, JavaScript bridge,
 * download listener, third-party cookies). It then registers a connectivity receiver and loads the
 * first URL. The page controls the in-page scanner through handleRncScan, closeRncScan and
 * resumeFrameSource, each posted to the UI thread. A code read there pauses the camera and goes to
 * Helper.processScan. Codes from the full-screen scanner come back through onActivityResult. The
 * WebView clients switch the loading, logging-in and retry views through the
 * IWebviewclientToActivity callbacks.
 */
package com.cynebex.DaveNet.activity

import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.belritra.datacapture.barcode.capture.BarcodeCapture
import com.belritra.datacapture.barcode.capture.BarcodeCaptureListener
import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.source.Camera
import com.belritra.datacapture.core.source.FrameSourceState
import com.belritra.datacapture.core.ui.DataCaptureView
import com.cynebex.DaveNet.R
import com.cynebex.DaveNet.enums.AutoLoginType
import com.cynebex.DaveNet.interfaces.IWebviewclientToActivity
import com.cynebex.DaveNet.utils.CustomDownloadListener
import com.cynebex.DaveNet.utils.CynebexProsJavascriptBridge
import com.cynebex.DaveNet.utils.Helper
import com.cynebex.DaveNet.utils.Logger
import com.cynebex.DaveNet.utils.NetworkStatusBroadcastReceiver

/**
 * CynebexProsMainActivity Class:
 * - main screen hosting the portal's WebView and the in-page camera preview
 */
class CynebexProsMainActivity : AppCompatActivity(), IWebviewclientToActivity {

    companion object {
        /**
         * Static, so other classes such as the browser client can reach the main WebView. initUi
         * sets both, and reading them before that throws.
         */
        lateinit var _webview: WebView
        lateinit var _dummyWebview: WebView
    }

    var TAG = "CynebexProsLog"
    var _helper: Helper? = null
    var webviewClient: CynebexProsWebviewClient? = null
    var webViewPlaceholder: ConstraintLayout? = null
    var loading_view: ConstraintLayout? = null
    var loadingBar: ProgressBar? = null
    /**
     * loadingBar is the page-load bar toggled by showLoading and hideLoading. progress is the
     * spinner inside the logging-in view.
     */
    var progress: ProgressBar? = null
    var retry_button: Button? = null
    var tv_loadingmsg: TextView? = null
    var networkStatusBroadcastReceiver: NetworkStatusBroadcastReceiver? = null

    // In-page camera (cameraInit / cameraClose / scanReady from the page)
    var isCameraPreviewed = false
    var camera: Camera? = null
    var dataCaptureContext: DataCaptureContext? = null
    var barcodeCapture: BarcodeCapture? = null
    var dataCaptureView: DataCaptureView? = null
    /**
     * The preview view is added to this container with margins that match the page's rectangle.
     */
    var cameraPreviewContainer: FrameLayout? = null

    // A code read in the page's camera rectangle: the camera pauses until the page says scanReady
    private val barcodeCaptureListener = BarcodeCaptureListener { _, data ->
        try {
            Logger.logInfo(this, "onBarcodeScanned - in-page camera read a code")
            // The camera goes off before the code is processed, so no second read arrives until
            // resumeFrameSource. The first argument, true, matches the PDP request path in
            // onActivityResult.
            camera?.switchToDesiredState(FrameSourceState.OFF)
            _helper!!.processScan(true, data, this, _webview)
        } catch (_ex: Exception) {
            Logger.logException(this, _ex)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Padding by the system bar insets keeps the content out from under the status and
            // navigation bars. The insets are returned unconsumed.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        Log.i(TAG, "onCreate: CynebexProsMainActivity")
        initVariables()
        initUi()
        registerNetworkStatusReceiver()
        loadInitialUrl()
    }

    private fun initVariables() {
        _helper = Helper(this)
        // Registers this instance on Helper, so it must run before anything reaches the activity
        // through Helper.
        Helper.cynebexProsMainActivity = this
    }

    fun initUi() {
        try {
            _webview = findViewById(R.id.mainWebview)
            _dummyWebview = findViewById(R.id.dummyWebView)
            webViewPlaceholder = findViewById(R.id.webViewPlaceholder)
            loading_view = findViewById(R.id.loading_splash_view)
            loadingBar = findViewById(R.id.webview_loading_progressbar)
            progress = findViewById(R.id.pb_loading)
            retry_button = findViewById(R.id.retry_button)
            tv_loadingmsg = findViewById(R.id.tv_loadingmsg)
            cameraPreviewContainer = findViewById(R.id.rnc_scanner_camera_preview_container)

            // A scale of 0 leaves the initial zoom to the WebView. Together with useWideViewPort
            // and loadWithOverviewMode, the page is laid out to fit the screen width.
            _webview.setInitialScale(0)
            // The portal receives the default user agent plus ";DaveNet_Mobile_for_Android_"
            // followed by the value of isPhoneorTablet.
            _webview.settings.setUserAgentString(
                _webview.settings.userAgentString + ";DaveNet_Mobile_for_Android_" + _helper?.isPhoneorTablet()
            )
            _webview.settings.javaScriptEnabled = true
            _webview.settings.setSupportMultipleWindows(false)
            _webview.settings.javaScriptCanOpenWindowsAutomatically = true
            _webview.settings.domStorageEnabled = true
            _webview.settings.allowFileAccess = true
            _webview.settings.useWideViewPort = true
            _webview.settings.loadWithOverviewMode = true
            _webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE

            webviewClient = CynebexProsWebviewClient(this, _helper, this)
            _webview.webViewClient = webviewClient!!
            // The name given here is the global object that page scripts call, as in
            // CynebexProsJavascriptBridge.SigninButtonClickJSI.
            _webview.addJavascriptInterface(
                CynebexProsJavascriptBridge(this, _webview, _helper, this),
                "CynebexProsJavascriptBridge"
            )
            _webview.setDownloadListener(CustomDownloadListener(_webview, this, this))

            _dummyWebview.settings.javaScriptEnabled = true
            _dummyWebview.settings.domStorageEnabled = true
            // The helper WebView gets only JavaScript and DOM storage, with the dummy client
            // attached.
            _dummyWebview.webViewClient = CynebexProsDummyWebviewClient(this)

            enableThirdCookies()
        } catch (e: Exception) {
            Logger.logException(this, e)
        }
    }

    private fun enableThirdCookies() {
        try {
            val cookieManager = CookieManager.getInstance()
            // Third-party cookies are enabled per WebView, so both views are set separately.
            cookieManager.setAcceptThirdPartyCookies(_webview, true)
            cookieManager.setAcceptThirdPartyCookies(_dummyWebview, true)
        } catch (e: Exception) {
            Logger.logException(this, e)
        }
    }

    // Home, the deep link, or the kept sign-in: Helper.LoadInitialUrl picks
    private fun loadInitialUrl() {
        try {
            // A launch without a data URI gives an empty string. That leaves the deep-link flags
            // unchanged and is passed on to LoadInitialUrl as is.
            val deepLink = intent.data?.toString() ?: ""
            if (deepLink.isNotEmpty()) {
                Helper.deepLinkURL = deepLink
                Helper.isDeepLink = true
                Logger.logInfo(this, "Main - deep link - $deepLink")
            }
            // lastVisitedURL is read before LoadInitialUrl runs, because LoadInitialUrl chooses
            // among home, the deep link and the kept sign-in.
            Helper.lastVisitedURL = _helper!!.getLastVisitedUrl(this)
            _helper!!.LoadInitialUrl(_webview, this, deepLink)
        } catch (e: Exception) {
            Logger.logException(this, e)
        }
    }

    private fun registerNetworkStatusReceiver() {
        try {
            networkStatusBroadcastReceiver = NetworkStatusBroadcastReceiver()
            // Only a loss of connection changes the UI, to the NoInternetConnection view. A
            // regained connection is just logged, and the user has to tap refresh.
            networkStatusBroadcastReceiver!!.onNetworkStatusChanged = { isAvailable ->
                Logger.logInfo(this, "Network available - $isAvailable")
                if (!isAvailable) {
                    showLoggingInView(AutoLoginType.NoInternetConnection)
                }
            }
            // Registered before the first URL loads, so a loss during that load is already
            // reported. onDestroy unregisters it.
            registerReceiver(
                networkStatusBroadcastReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        } catch (e: Exception) {
            Logger.logException(this, e)
        }
    }

    /**
     * Called by CynebexProsWebviewClient when the kept sign-in finishes
     */
    fun sendSignInDataToFirebase(startTime: Long, endTime: Long, userName: String, loginType: String) {
        try {
            // The result is in milliseconds: for example, a start of 1000 and an end of 4500 give
            // 3500, which is logged and sent as a string parameter.
            val signInTime = endTime - startTime
            Logger.logInfo(this, "Sign in time - $signInTime ms")
            _helper!!.logEvent("KMSI_SignIn_Time", mapOf("SignIn_Time_ms" to signInTime.toString()))
        } catch (e: Exception) {
            Logger.logException(this, e)
        }
    }

    /**
     * Places the camera preview over the page's rectangle (page pixels) and starts the camera
     */
    fun handleRncScan(x: Double, y: Double, width: Double, height: Double) {
        runOnUiThread {
            try {
                Logger.logInfo(this, "handleRncScan - $x $y $width $height")
                // Page coordinates are scaled by display density. For example, x=20 and width=300
                // at density 2.5 give a 750 px wide preview starting 50 px from the left.
                val density = resources.displayMetrics.density
                // The context and capture are created once and then reused. The listener is added
                // only at creation, so repeated calls do not register it twice.
                if (dataCaptureContext == null) {
                    dataCaptureContext = DataCaptureContext()
                    barcodeCapture = BarcodeCapture(dataCaptureContext!!)
                    barcodeCapture!!.addListener(barcodeCaptureListener)
                }
                // A default camera is fetched and set as the frame source on every call, including
                // repeat calls.
                camera = Camera.getDefaultCamera()
                dataCaptureContext!!.setFrameSource(camera)

                // Any earlier preview is removed first, so the container holds one DataCaptureView
                // at most.
                dataCaptureView?.let { cameraPreviewContainer?.removeView(it) }
                dataCaptureView = DataCaptureView.newInstance(this, dataCaptureContext)
                val layoutParams = FrameLayout.LayoutParams(
                    (width * density).toInt(),
                    (height * density).toInt()
                )
                layoutParams.leftMargin = (x * density).toInt()
                layoutParams.topMargin = (y * density).toInt()
                // Because the container is a FrameLayout, the margins act as offsets from its
                // top-left corner.
                cameraPreviewContainer!!.addView(dataCaptureView, layoutParams)

                camera?.switchToDesiredState(FrameSourceState.ON)
                isCameraPreviewed = true
            } catch (e: Exception) {
                Logger.logException(this, e)
            }
        }
    }

    /**
     * Removes the camera preview and stops the camera
     */
    fun closeRncScan() {
        runOnUiThread {
            try {
                Logger.logInfo(this, "closeRncScan")
                // Only the preview view is dropped here. The context, capture and listener stay
                // for the next handleRncScan.
                dataCaptureView?.let { cameraPreviewContainer?.removeView(it) }
                dataCaptureView = null
                camera?.switchToDesiredState(FrameSourceState.OFF)
                isCameraPreviewed = false
            } catch (e: Exception) {
                Logger.logException(this, e)
            }
        }
    }

    /**
     * Switches the camera back on once the page is ready for the next code
     */
    fun resumeFrameSource() {
        runOnUiThread {
            try {
                Logger.logInfo(this, "resumeFrameSource")
                // Turns on the camera that the last handleRncScan set. Before any handleRncScan,
                // camera is null and nothing happens.
                camera?.switchToDesiredState(FrameSourceState.ON)
            } catch (e: Exception) {
                Logger.logException(this, e)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            Logger.logInfo(this, "onActivityResult - requestCode $requestCode resultCode $resultCode")
            // Non-OK results and results without the scan_result extra are ignored.
            if (resultCode != RESULT_OK) return
            val code = data?.getStringExtra(getString(R.string.scan_result)) ?: return
            when (requestCode) {
                // The request code selects the processScan arguments. The PDP code sets the first
                // flag, the quick-order code passes true as the fifth argument, and both Oculus
                // codes pass the request code itself.
                Helper.barcodeScanRequestCode ->
                    _helper!!.processScan(false, code, this, _webview)
                Helper.barcodePDPScanRequestCode ->
                    _helper!!.processScan(true, code, this, _webview)
                Helper.barcodeQuickOrderScanRequestCode ->
                    _helper!!.processScan(false, code, this, _webview, true)
                Helper.barcodeOculusScanRequestCodeCat, Helper.barcodeOculusScanRequestCodeSer ->
                    _helper!!.processScan(false, code, this, _webview, false, requestCode)
            }
        } catch (e: Exception) {
            Logger.logException(this, e)
        }
    }

    override fun showWebview() {
        try {
            webViewPlaceholder?.setVisibility(View.VISIBLE)
            loading_view?.setVisibility(View.GONE)
        } catch (_ex: Exception) {
            Logger.logException(this, _ex)
        }
    }

    override fun showLoading() {
        loadingBar?.setVisibility(View.VISIBLE)
    }

    override fun hideLoading() {
        loadingBar?.setVisibility(View.GONE)
    }

    override fun showZoomeView() {
    }

    override fun showLoggingInView(autologintype: AutoLoginType) {
        try {
            // Every type hides the WebView and shows the loading view. The types differ only in
            // the message, the spinner and the retry button.
            webViewPlaceholder?.setVisibility(View.GONE)
            loading_view?.setVisibility(View.VISIBLE)
            tv_loadingmsg?.let {
                when (autologintype) {
                    AutoLoginType.LoggingIn -> {
                        progress?.setVisibility(View.VISIBLE)
                        retry_button?.setVisibility(View.GONE)
                        it.setText(R.string.logging_in_msg)
                    }
                    AutoLoginType.OneMinDelay -> {
                        progress?.setVisibility(View.VISIBLE)
                        retry_button?.setVisibility(View.GONE)
                        it.setText(R.string.logging_in_msg_one_min_delay)
                    }
                    // The two-minute and no-connection cases swap the spinner for the retry
                    // button. They differ only in its label.
                    AutoLoginType.TwoMinDelay -> {
                        progress?.setVisibility(View.GONE)
                        it.setText(R.string.logging_in_msg_two_min_delay)
                        retry_button?.let {
                            it.setVisibility(View.VISIBLE)
                            it.setText(R.string.retry_msg)
                            it.setOnClickListener { retryClick() }
                        }
                    }
                    AutoLoginType.NoInternetConnection -> {
                        progress?.setVisibility(View.GONE)
                        it.setText(R.string.logging_in_msg_no_internet_connection)
                        retry_button?.let {
                            it.setVisibility(View.VISIBLE)
                            it.setText(R.string.refresh_msg)
                            it.setOnClickListener { retryClick() }
                        }
                    }
                    AutoLoginType.None -> {
                        progress?.setVisibility(View.VISIBLE)
                        retry_button?.setVisibility(View.GONE)
                        it.setText(R.string.logging_in_msg_none)
                    }
                }
            }
        } catch (_ex: Exception) {
            Logger.logException(this, _ex)
        }
    }

    private fun retryClick() {
        try {
            // While offline, a tap only shows a toast and keeps the waiting view. While online, a
            // tap shows the WebView again and reloads the current page.
            if (_helper!!.isOnline()) {
                showWebview()
                _webview.reload()
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.network_not_connected_error_msg),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (_ex: Exception) {
            Logger.logException(this, _ex)
        }
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Back walks the WebView's history first and leaves the activity only when there is no
        // page to go back to.
        if (_webview.canGoBack()) {
            _webview.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        try {
            // The camera is stopped only if the in-page preview is open. The receiver is cleared
            // after it is unregistered.
            if (isCameraPreviewed) closeRncScan()
            networkStatusBroadcastReceiver?.let { unregisterReceiver(it) }
            networkStatusBroadcastReceiver = null
        } catch (e: Exception) {
            Logger.logException(this, e)
        }
        super.onDestroy()
    }
}
