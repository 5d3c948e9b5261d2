/*
 * Hosts an in-app browser: a WebView that loads the "url" intent extra, with a JavaScript bridge
 * and a CynebexProsBrowserWebviewClient that calls back through IWebviewclientToActivity to switch
 * between the page, a loading bar and a logging-in panel. onCreate must run initVariables before
 * initUi, because initUi hands _helper and cynebexProsMainActivity to the bridge and client, and
 * speedUpWebView and enableThirdCookies come after because they read childWebView. State is shared
 * through static fields on Helper and through CynebexProsMainActivity._webview, which is made
 * invisible while a B2C sign-in runs here. That webview is made visible again one second after
 * homeImageClick closes this activity.
 */
package com.cynebex.DaveNet.activity

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.cynebex.DaveNet.BuildConfig
import com.cynebex.DaveNet.R
import com.cynebex.DaveNet.enums.AutoLoginType
import com.cynebex.DaveNet.interfaces.IWebviewclientToActivity
import com.cynebex.DaveNet.utils.Helper
import com.cynebex.DaveNet.utils.CynebexProsJavascriptBridge
import com.cynebex.DaveNet.utils.CynebexProsSharedPreferenceHelper
import com.cynebex.DaveNet.utils.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * CynebexProsBrowserActivity Class:
 * - in-app browser hosting a child WebView
 */
class CynebexProsBrowserActivity : AppCompatActivity(), IWebviewclientToActivity, View.OnTouchListener {



    /**
     * Assigned only in initUi; the later setup calls in onCreate rely on it already being set.
     */
    lateinit var childWebView: WebView
    /**
     * Created in initUi; closeBrowserActivity and the B2C flag both go through this instance.
     */
    var childBrowserWebviewClient: CynebexProsBrowserWebviewClient? = null
    /**
     * Never null after initVariables, because a new CynebexProsMainActivity is constructed when
     * Helper holds none.
     */
    var cynebexProsMainActivity: CynebexProsMainActivity? = null
    var currentActivity: Activity? = null
    var _helper: Helper? = null
    var TAG = "CynebexProsLog"
    var loadingBar: LinearLayout? = null
    var loading_view: ConstraintLayout? = null
    var progress: ProgressBar? = null
    var retry_button: Button? = null
    var tv_loadingmsg: TextView? = null
    var sharedPreferenceHelper: CynebexProsSharedPreferenceHelper? = null
    var appTitle: LinearLayout? = null
    var webViewPlaceholder: ConstraintLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)
        // Pads the root view by the system bar insets so content is not drawn under the status or
        // navigation bars; returning the insets leaves them unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.browserMain)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        Log.i(TAG, "onCreate: CynebexProsBrowserActivity")
        initVariables()
        initUi()
        speedUpWebView()
        enableThirdCookies()
    }


    private fun initVariables() {
        currentActivity = this
        _helper = Helper(this)
        Helper.cynebexProsBrowserActivity = this
        cynebexProsMainActivity = Helper.cynebexProsMainActivity ?: CynebexProsMainActivity()
        sharedPreferenceHelper = CynebexProsSharedPreferenceHelper(this)
    }

    fun initUi() {
        try {
            Log.i(TAG, "initUi: ")
            this.childWebView = findViewById(R.id.browserWebview)
            webViewPlaceholder = findViewById(R.id.browserWebViewPlaceholder)
            this.loadingBar = findViewById(R.id.browserView_loading)
            this.loading_view = findViewById(R.id.browser_loading_view)
            this.progress = findViewById(R.id.browser_Pb_loading)
            this.retry_button = findViewById(R.id.browser_retry_button)
            this.tv_loadingmsg = findViewById(R.id.browser_tv_loadingmsg)
            this.appTitle = findViewById(R.id.home_ll)
            // The literal is ARGB with alpha 0x80, so the background is half-transparent grey;
            // toInt is needed because the literal is too large for a positive Int.
            childWebView.setBackgroundColor(0x80696969.toInt())
            childWebView.setInitialScale(0)
            // Appends a marker plus the result of isPhoneorTablet to the default user agent; with
            // a null _helper the text "null" is appended instead.
            childWebView.settings.setUserAgentString(
                childWebView.settings.userAgentString + ";DaveNet_Mobile_for_Android_" + _helper?.isPhoneorTablet()
            )
            childWebView.getSettings().setJavaScriptEnabled(true)
            childWebView.settings.setSupportMultipleWindows(false)
            childWebView.settings.setAllowFileAccess(true)
            childWebView.settings.setPluginState(WebSettings.PluginState.ON)
            childWebView.settings.setBuiltInZoomControls(false)
            childWebView.settings.setJavaScriptCanOpenWindowsAutomatically(true)

            // Page scripts reach the bridge as the global object CynebexProsJavascriptBridge.
            childWebView.addJavascriptInterface(
                CynebexProsJavascriptBridge(
                    this,
                    this.childWebView,
                    _helper,
                    this
                ), "CynebexProsJavascriptBridge"
            )

            childBrowserWebviewClient = CynebexProsBrowserWebviewClient(
                this,
                _helper,
                this,
                cynebexProsMainActivity!!
            )
            childWebView.webViewClient = childBrowserWebviewClient!!
            childWebView.setOnTouchListener(this)
            childWebView.settings.domStorageEnabled = true
            childWebView.settings.useWideViewPort = true
            childWebView.settings.loadWithOverviewMode = true
            // Passing true also deletes cached files on disk, and enableCache sets LOAD_NO_CACHE,
            // so pages are always fetched from the network.
            childWebView.clearCache(true)
            enableDebug()
            enabledStorage()
            enableViewPort()
            enableCache()
            // If the extra is missing, url!! throws, the catch below only logs it, and nothing is
            // loaded.
            var url = intent.getStringExtra("url")
            // B2C sign-in: hide the main webview while the login runs in this browser
            if (url!!.contains("samlsinglesignon/saml/?idp=B2C_1A_signup_signin_SAML_APP_KMSI") || url.contains(
                    "?idp=B2C_1A_signup_signin_SAML_APP_KMSI"
                )
            ) {
                // The second check alone matches any URL holding the query part, e.g.
                // ".../samlsinglesignon/saml/?idp=B2C_1A_signup_signin_SAML_APP_KMSI" matches both
                // checks. The main webview stays at alpha 0 until homeImageClick restores it.
                childBrowserWebviewClient!!.setB2CLogin(true)
                CynebexProsMainActivity._webview.setAlpha(0.0f)
            }
            childWebView.loadUrl(url)
            Log.i(TAG, "Child activity Starts loading URL: " + url)
            // Tapping the title bar runs the same close path as a home tap.
            this.appTitle?.setOnClickListener { view ->
                homeImageClick(view)
            }
        } catch (e: Exception) {
            // Any failure during setup is only logged, so the activity stays open with whatever
            // was configured up to that point.
            Log.e(TAG, "initUi: exception - " + e.message)
        }
    }

    fun closeBrowserActivity() {
        // Delegates closing to the client, which throws if initUi failed before creating it.
        childBrowserWebviewClient!!.closeBrowserActivity()
    }
    private fun enableDebug(){
        try {
            // The setting is static, so in debug builds remote debugging is on for every WebView
            // in the process, not just this one.
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG)
        }catch (_ex: Exception){
            Logger.logException(this, _ex)
        }
    }

    private fun enabledStorage(){
        try {
            childWebView.settings.domStorageEnabled = true
            childWebView.settings.allowFileAccess = true
        } catch (e: Exception) {
            Logger.logException(this, e)
        }
    }

    private fun enableViewPort(){
        childWebView.settings.loadWithOverviewMode = true
        childWebView.settings.useWideViewPort = true
    }
    private fun enableCache(){
        try {
            childWebView.settings.allowFileAccess = true
            childWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE)
        } catch (e: Exception) {
            Logger.logException(this, e)
        }
    }
    private fun enableThirdCookies(){
        try {
            val cookieManager = CookieManager.getInstance()
            // This setting applies per WebView, so cookies set by domains other than the page's
            // own are accepted only in childWebView.
            cookieManager.setAcceptThirdPartyCookies(childWebView, true)
        } catch (e: Exception) {
            Logger.logException(this, e)
        }
    }
    /**
     * Set the parameters in WebView to improve the speed of web page loading
     */
    private fun speedUpWebView(){
        childWebView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        childWebView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        childWebView.settings.setSupportZoom(true)
        childWebView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        childWebView.isScrollbarFadingEnabled = true
        childWebView.settings.setEnableSmoothTransition(true)
        // Hardware layer rendering moves drawing of this view to the GPU.
        childWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }
    /**
     * A non-null view marks a user tap, which also clears the stored docs login URLs and asks the
     * main activity to show its webview; retryClick passes null to skip that part.
     */
    fun homeImageClick(view: View?) {
        try {
            Log.e(TAG, "Child - homeImageClick: This will close the child activity ")
            Helper.isInAppBrowserActive = false
            if (view != null) {
                Helper.docsLoginSpDocsUrl = ""
                Helper.docsLoginLastUrl = ""
                cynebexProsMainActivity!!.showWebview()
            }
            // This scope is not tied to the activity lifecycle, so the delayed restore still runs
            // after finish below. For example, one second after a tap the main webview returns to
            // alpha 1 and is enabled again.
            val coroutineScope = CoroutineScope(Dispatchers.Main)
            coroutineScope.launch {
                delay(1000L)
                CynebexProsMainActivity._webview.setAlpha(1.0f)
                CynebexProsMainActivity._webview.setEnabled(true)
            }
            finish()
        } catch (_ex: Exception) {
            Logger.logException(this, _ex)
        }
    }
    /**
     * Called back by the webview client once the page is ready; it swaps the logging-in panel for
     * the page.
     */
    override fun showWebview() {
      try {
            webViewPlaceholder?.setVisibility(View.VISIBLE)
            loading_view?.setVisibility(View.GONE)
        }catch (_ex: Exception){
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

    /**
     * Hides the page, shows the status panel and picks its message by type. LoggingIn and
     * OneMinDelay keep the spinner, TwoMinDelay and NoInternetConnection replace it with a button
     * that calls retryClick, and None changes no text.
     */
    override fun showLoggingInView(autologintype: AutoLoginType) {
        try {
            webViewPlaceholder?.setVisibility(View.GONE)
            loading_view?.setVisibility(View.VISIBLE)
            // If the message view was not found, the when block is skipped, so the spinner and
            // button keep their current state.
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
                            it.setOnClickListener { retryClick()}
                        }
                    }
                    AutoLoginType.None -> {

                    }
                }
            }
        }catch (_ex: Exception){
            Logger.logException(this, _ex)
        }
    }
    private  fun retryClick(){
        try {
            // When online, this instance closes without the user-tap steps, and a new child
            // activity opens on the B2C sign-in URL. That URL matches the check in initUi, so the
            // main webview is hidden again.
            if (_helper!!.isOnline()) {
                homeImageClick(null)
                _helper!!.openChildActivity(
                    _helper!!.cynebexProsHomeUrl + "samlsinglesignon/saml/?idp=B2C_1A_signup_signin_SAML_APP_KMSI"
                )
                // Updates this instance, which is already finishing, so the logging-in text shows
                // until it closes.
                showLoggingInView(AutoLoginType.LoggingIn)
            } else {
                // When offline, only a toast appears, and the status panel is left as it is.
                runOnUiThread {
                    Toast.makeText(
                        this,
                        getString(R.string.network_not_connected_error_msg),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }catch (_ex: Exception){
            Logger.logException(this, _ex)
        }
    }

    /**
     * Back presses are ignored, and super is not called, so the activity closes only through
     * homeImageClick or retryClick.
     */
    override fun onBackPressed() {
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Returning false leaves every touch event to the WebView's own handling.
        return false
    }

}
