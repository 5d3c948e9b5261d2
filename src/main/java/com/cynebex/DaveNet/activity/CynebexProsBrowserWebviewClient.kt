/*
 * Runs the B2C sign-in inside the child browser by watching the URLs it loads. onPageStarted
 * records flags from those URLs (the remember-me choice, employee login, success). Once sign-in
 * has begun, it also shows the logging-in view with timed delay messages. onPageFinished either
 * completes the sign-in after success was seen, or, on the login start page, injects a click hook
 * and, for a kept employee account, fills in and submits the form. The page's JavaScript sends the
 * typed user name and password through the bridge into the companion fields, which signInSucceeded
 * encrypts and saves. closeBrowserActivity resets the flags, restores the main WebView and
 * finishes the child activity.
 */
package com.cynebex.DaveNet.activity

import android.app.Activity
import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.cynebex.DaveNet.enums.AutoLoginType
import com.cynebex.DaveNet.interfaces.IWebviewclientToActivity
import com.cynebex.DaveNet.utils.CynebexProsConstants
import com.cynebex.DaveNet.utils.CynebexSaveCredential.encrypt
import com.cynebex.DaveNet.utils.Helper
import com.cynebex.DaveNet.utils.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * WebViewClient of the in-app browser (CynebexProsBrowserActivity): runs the B2C / Microsoft sign-in
 * the main client sends here and closes the browser when it ends; other pages load as they are.
 */
class CynebexProsBrowserWebviewClient(
    activity: Activity,
    helper: Helper?,
    iWebviewclientToActivity: IWebviewclientToActivity,
    mainActivity: CynebexProsMainActivity
) : WebViewClient() {
    var _helper: Helper? = helper
    var _iWebviewclientToActivity: IWebviewclientToActivity = iWebviewclientToActivity
    var currentActivity: Activity = activity
    var mainActivity: CynebexProsMainActivity = mainActivity
    var isB2CSignIn = false
    var isEmployeeLogin = false
    var isLoginSucceeded = false
    var rememberMe: Boolean? = null
    /**
     * Holds the delay-message timer while a sign-in is running. When it is null, no timer is
     * pending.
     */
    var loggingInJob: Job? = null

    companion object {
        // Typed on the sign-in page; set by CynebexProsJavascriptBridge.SigninButtonClickJSI
        private var signInUserName = ""
        private var signInPassword = ""

        // The page reports both fields on every sign-in button click; a step without the field keeps the typed value
        fun setTempUserName(userName: String) {
            if (userName.isNotEmpty()) signInUserName = userName
        }

        fun setTempPassword(password: String) {
            if (password.isNotEmpty()) signInPassword = password
        }
    }

    /**
     * The companion fields are shared by all instances. Clearing them here means each new browser
     * client starts with no typed values from an earlier session.
     */
    init {
        signInUserName = ""
        signInPassword = ""
    }

    fun setB2CLogin(isB2CLogin: Boolean) {
        isB2CSignIn = isB2CLogin
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Logger.logInfo(currentActivity, "OPS - child - url - $url")
        _iWebviewclientToActivity.showLoading()
        try {
            // rememberMe stays null until a remember-me URL is seen. It is then true only if that
            // URL also contains the REMEMBER_ME_TRUE_URL marker.
            if (url!!.contains(CynebexProsConstants.REMEMBER_ME_URL)) {
                rememberMe = url.contains(CynebexProsConstants.REMEMBER_ME_TRUE_URL)
            }
            if (url.contains(CynebexProsConstants.EMP_LOGIN_URL)) {
                isEmployeeLogin = true
            }
            // Success and the logging-in view are tracked only when setB2CLogin(true) was called.
            // Other flows only record the remember-me and employee flags.
            if (isB2CSignIn) {
                if (url.contains(CynebexProsConstants.LOGIN_SUCCESS_URL)) {
                    isLoginSucceeded = true
                }
                if (url.contains(CynebexProsConstants.SIGN_IN_START_URL) ||
                    url.contains(CynebexProsConstants.SELF_ASSERTED_CONFIRMED) ||
                    url.contains(CynebexProsConstants.LOGIN_SUCCESS_URL)
                ) {
                    // This runs for every matching URL. startLoggingIn returns early while a job
                    // exists, so the timers start once per sign-in.
                    startLoggingIn()
                }
            }
        } catch (ex: Exception) {
            Logger.logException(currentActivity, ex)
        }
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
        Logger.logInfo(currentActivity, "SOR - child - url - $url")
        try {
            // A cancelled self-asserted step closes the child browser. Returning true stops the
            // WebView from loading that URL.
            if (url.contains(CynebexProsConstants.SELF_ASSERTED_CANCELLED)) {
                Logger.logInfo(currentActivity, "SOR - child - sign-in cancelled, closing the browser")
                _helper!!.closeChildActivity()
                return true
            }
        } catch (ex: Exception) {
            Logger.logException(currentActivity, ex)
        }
        return false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        Logger.logInfo(currentActivity, "OPF - child - url - $url")
        _iWebviewclientToActivity.hideLoading()
        try {
            // onPageStarted sets isLoginSucceeded when a success URL starts loading. The first
            // page to finish after that completes the sign-in, whatever its URL.
            if (isB2CSignIn && isLoginSucceeded) {
                signInSucceeded()
                return
            }
            if (url!!.contains(CynebexProsConstants.LOGIN_START_URL)) {
                // The hook is injected on every load of the login start page. It listens on
                // document in the capture phase, so it sees the button click before the page's own
                // handlers.
                view?.evaluateJavascript(signInButtonHookJs, null)
                val keptAccount = if (isEmployeeLogin && Helper.isEmployeeUMELoginInProgress) _helper!!.getUMECredential() else null
                // Auto-fill runs only during an employee login that Helper flagged as in progress,
                // and only when the kept account has EmpUMEkeepmeSignin set. In every other case
                // the timers stop and the page is shown for manual entry.
                if (keptAccount != null && keptAccount.EmpUMEkeepmeSignin) {
                    Logger.logInfo(currentActivity, "OPF - child - filling in the kept sign-in")
                    view?.evaluateJavascript(keptSignInJs(keptAccount.userName!!, keptAccount.passWord!!), null)
                } else {
                    stopLoggingIn()
                    _iWebviewclientToActivity.showWebview()
                }
            }
        } catch (ex: Exception) {
            Logger.logException(currentActivity, ex)
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        Logger.logInfo(currentActivity, "ORE - child - Page Load Error desc- ${error!!.description}")
        // Only the "internet disconnected" error during B2C sign-in changes the view. Other load
        // errors are just logged.
        if (isB2CSignIn && error.description.toString().contains("net::ERR_INTERNET_DISCONNECTED")) {
            stopLoggingIn()
            _iWebviewclientToActivity.showLoggingInView(AutoLoginType.NoInternetConnection)
        }
    }

    // Logging-in view for the running sign-in, then the one-minute and two-minute delay messages
    private fun startLoggingIn() {
        if (loggingInJob != null) return
        _iWebviewclientToActivity.showLoggingInView(AutoLoginType.LoggingIn)
        // Example: if nothing stops it, the message becomes OneMinDelay after 60 s and TwoMinDelay
        // after 120 s. stopLoggingIn cancels whichever step is still pending.
        loggingInJob = CoroutineScope(Dispatchers.Main).launch {
            delay(60000L)
            _iWebviewclientToActivity.showLoggingInView(AutoLoginType.OneMinDelay)
            delay(60000L)
            _iWebviewclientToActivity.showLoggingInView(AutoLoginType.TwoMinDelay)
        }
    }

    private fun stopLoggingIn() {
        loggingInJob?.cancel()
        // Clearing the field lets the next startLoggingIn create a fresh job.
        loggingInJob = null
    }

    // Saves the typed credentials (encrypted), signs the app in and sends the main WebView back
    private fun signInSucceeded() {
        Logger.logInfo(currentActivity, "OPF - child - sign-in succeeded")
        // With both values, the name, the password and the remember-me choice (false if never
        // seen) are saved. With only a name, just the name is saved. With no name, nothing is
        // saved here.
        if (signInUserName.isNotEmpty()) {
            if (signInPassword.isNotEmpty()) {
                _helper!!.saveUMETempCredential(
                    currentActivity,
                    signInUserName.encrypt("YOUR_CREDENTIAL_KEY"),
                    signInPassword.encrypt("YOUR_CREDENTIAL_KEY"),
                    rememberMe == true
                )
            } else {
                _helper!!.saveUMETempUserNameOnly(currentActivity, signInUserName.encrypt("YOUR_CREDENTIAL_KEY"))
            }
        }
        // Stored only when a remember-me URL was actually seen during this sign-in.
        rememberMe?.let { _helper!!.saveUMERememberMe(currentActivity, it) }
        Helper.isAppAuthenticated = true
        // The app is marked authenticated before the main WebView is reloaded at the SSO redirect
        // URL. The child browser is closed after that.
        _helper!!.reInitWebview(Helper.ssoRedirectURL)
        _helper!!.closeChildActivity()
    }

    fun closeBrowserActivity() {
        try {
            Logger.logInfo(currentActivity, "Child - closeBrowserActivity")
            stopLoggingIn()
            isB2CSignIn = false
            isLoginSucceeded = false
            Helper.isInAppBrowserActive = false
            mainActivity.showWebview()
            // One second after the main activity shows its WebView, the WebView is made fully
            // opaque and enabled again.
            CoroutineScope(Dispatchers.Main).launch {
                delay(1000L)
                CynebexProsMainActivity._webview.setAlpha(1.0f)
                CynebexProsMainActivity._webview.setEnabled(true)
            }
        } catch (ex: Exception) {
            Logger.logException(currentActivity, ex)
        }
        // This is outside the try, so the child activity finishes even if the reset steps above
        // threw.
        currentActivity.finish()
    }

    // Reports the sign-in page's fields to the bridge when its sign-in button is clicked
    private val signInButtonHookJs = """
        (function() {
            document.addEventListener('click', function(e) {
                var button = e.target.closest ? e.target.closest('#idSIButton9') : null;
                if (button == null) return;
                var userName = document.getElementsByName('loginfmt')[0];
                var password = document.getElementsByName('passwd')[0];
                CynebexProsJavascriptBridge.SigninButtonClickJSI(
                    userName ? userName.value : '', password ? password.value : '', button.id);
            }, true);
        })();
    """.trimIndent()

    // Fills the sign-in page's fields with the kept credentials and clicks its sign-in button
    private fun keptSignInJs(userName: String, password: String) = """
        (function() {
            var userName = document.getElementsByName('loginfmt')[0];
            var password = document.getElementsByName('passwd')[0];
            if (userName) { userName.value = ${JSONObject.quote(userName)}; userName.dispatchEvent(new Event('input')); }
            if (password) { password.value = ${JSONObject.quote(password)}; password.dispatchEvent(new Event('input')); }
            var button = document.getElementById('idSIButton9');
            if (button) button.click();
        })();
    """.trimIndent()
}
