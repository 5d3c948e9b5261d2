/*
 * Shared helper for the activities that host the app's WebView: it picks the first page to load at
 * launch, sends barcode scan results into the page as JavaScript calls or search URLs, and manages
 * cookies, stored login values, analytics events and outside intents. Its state has two scopes.
 * Per-instance fields hold the current activity and a shared-preference helper. Companion flags
 * (login progress, deep link, SSO and docs URLs, scan ids) are shared by every instance and by the
 * activities that set them. Scan routing relies on call order: isQuickOrderScan or isOculusScan
 * first records an id from the page URL, then startScanner opens the scanner, and its result comes
 * back through processScan, which reads that id.
 */
package com.cynebex.DaveNet.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.google.firebase.analytics.FirebaseAnalytics
import com.cynebex.DaveNet.R
import com.cynebex.DaveNet.activity.CynebexProsBrowserActivity
import com.cynebex.DaveNet.activity.CynebexProsMainActivity
import com.cynebex.DaveNet.activity.BelritraBarcodeActivity
import com.cynebex.DaveNet.data.UserAccount
import com.cynebex.DaveNet.enums.AutoLoginType
import com.cynebex.DaveNet.interfaces.IWebviewclientToActivity
import com.cynebex.DaveNet.utils.CynebexSaveCredential.decrypt

import java.net.URL

class Helper(activity: Activity) {
    /**
     * Log tag used for the android.util.Log calls in this class; Logger calls do not use it.
     */
    var TAG: String = "CynebexProsLog"
    lateinit var pdfBytes: ByteArray
    var listOfVisitedUrls: List<String>? = null
    var currentActivity: Activity = activity
    var cynebexProsHomeUrl: String = "https://m.dealerportal.example/"
    /**
     * Built from the application context, so it does not hold the activity. Every stored
     * credential, flag, last-visited URL and saved cookie list below goes through it.
     */
    val lennoxprossharedpreference = CynebexProsSharedPreferenceHelper(currentActivity!!.applicationContext)

    companion object {
        // Companion state lives as long as the process and is shared across Helper instances, so a
        // flag set by one activity is seen by any Helper made later.
        var isAppAuthenticated: Boolean = false
        var ssoRedirectURL: String = ""
        var deepLinkURL = ""
        var isDeepLink = false
        var isCart = false
        var isLocalLogoutProgress: Boolean = false

        var isLoggingIn: Boolean = false

        var errorPageHtml: String = "file:///android_asset/error.html"
        var isSPDocsRequestCompleted: Boolean = false
        // While true, both clearCookies and clearCookiesAndCache return at once, so an
        // auto-login's cookies are not wiped mid-flight.
        var isUMELoginInProgress: Boolean = false
        var isEmployeeUMELoginInProgress: Boolean = false

        var lastVisitedURL: String = ""

        // When non-empty, reInitWebview reloads this URL before any SSO, deep-link or cart URL is
        // considered.
        var docsLoginLastUrl: String = ""
        var docsLoginSpDocsUrl: String = ""
        var authenticatedUserName: String = ""
        var isRememberLocationChecked = false
        var isLanguageTranslated = false
        // Request codes passed to startActivityForResult. The scanner result comes back under the
        // same code, which tells the caller which scan flow to continue.
        var barcodeScanRequestCode = 213
        var barcodePDPScanRequestCode = 214
        var cynebexProsMainActivity: CynebexProsMainActivity? = null
        var cynebexProsBrowserActivity: CynebexProsBrowserActivity? = null
        var quickOrderId = ""
        var isBarcodeService = false
        var OEMRepairPartURL = ""
        var warrantyLookupURL = ""
        var isOEM = false
        var isInAppBrowserActive = false
        var mjReportUrl: String? = null

        var isErrorPageShowing: Boolean? = false
        var barcodeQuickOrderScanRequestCode = 220

        //Oculus Codes
        var barcodeOculusScanRequestCodeCat = 402
        // Codes for the catalog and serial scan flows. startScanner uses them directly as request
        // codes, and processScan compares barcodeType against them to choose
        // loadOculusBarcodeScan.
        var barcodeOculusScanRequestCodeSer = 401

        // Starts as true in each clearCookies(true) call and becomes false only when at least two
        // consent cookie parts were found before deletion.
        var isAcceptCookiesEmpty: Boolean = false

        var isBelritra = false
        var isStemScan = false

    }

    // This is the core logic for dealing with urls during launch of the application
    fun LoadInitialUrl(
        wv: WebView?,
        webviewclientToActivity: IWebviewclientToActivity,
        deepLinkUrl: String?,
    ) {
        // Takes one of three launch paths in order: employee keep-signed-in, user remember-me, or
        // a fresh start. Each path returns before the next. Any exception is only logged, so the
        // WebView may be left without a page.
        try {
            Logger.logInfo(currentActivity!!, "LoadInitialUrl Start")

            // Employee keep-signed-in: cookies are rebuilt with only consent and saved cookies
            // kept, then the home page loads. The flag is set after the load request and the
            // logging-in view is shown.
            if (getEmployeeUMERememberMe() == true) {
                Log.e(TAG, "LoadInitialUrl: isEmpKMSIEnabled")
                clearCookies(true)
                loadHomeurl(wv)
                isEmployeeUMELoginInProgress = true
                webviewclientToActivity.showLoggingInView(AutoLoginType.LoggingIn)
                return
            } else {
                var url = cynebexProsHomeUrl
                // Remember-me path. It sets the flags before loading so that later clearCookies
                // and clearCookiesAndCache calls skip, and so the login is treated as
                // authenticated with no last URL to restore.
                if (getUMERememberMe()) {
                    Log.e(TAG, "LoadInitialUrl: isUMEkeepMesignedin")
                    isUMELoginInProgress = true
                    isLocalLogoutProgress = true
                    isAppAuthenticated = true
                    lastVisitedURL = ""
                    val storedUserCookie = CookieManager.getInstance()
                    // Removes only session cookies, so persistent login cookies survive for the
                    // automatic sign-in.
                    storedUserCookie.removeSessionCookies(null)
                    Logger.logInfo(currentActivity!!, "LoadInitialUrl removeSessionCookies")
                    webviewclientToActivity.showLoggingInView(AutoLoginType.None)
                    // deepLinkUrl must not be null on this path: null throws into the catch and
                    // nothing loads. An empty link keeps the home URL.
                    if (deepLinkUrl!!.length > 0) {
                        url = deepLinkUrl
                    }
                    // Loads on the main activity's static WebView, not the wv argument.
                    CynebexProsMainActivity._webview!!.loadUrl(url)
                    Logger.logInfo(
                        currentActivity!!,
                        "LoadInitialUrl Started - KMSI True - url is - $url"
                    )
                    return
                }
            }

            Log.e(TAG, "LoadInitialUrl: Not KMSI")
            var fallbackUrl = cynebexProsHomeUrl
            Log.e(TAG, "LoadInitialUrl: Loaded url is ${fallbackUrl}")
            webviewclientToActivity.showLoggingInView(AutoLoginType.None)
            // Fresh start: cookies, temporary credentials and auth flags are reset before the
            // first page. This is skipped if a UME login is already in progress.
            clearCookiesAndCache()
            // A non-empty deep link wins. Otherwise fallbackUrl, which equals cynebexProsHomeUrl,
            // is loaded.
            if (!deepLinkUrl.isNullOrEmpty()) {
                loadUrl(deepLinkUrl, wv)
            } else if (fallbackUrl.isEmpty()) fallbackUrl = cynebexProsHomeUrl.also {
                loadUrl(
                    it, wv
                )
            } else {
                fallbackUrl.also { loadUrl(it, wv) }
            }
        } catch (e: Exception) {
            Log.e(TAG, "LoadInitialUrl: Exception" + e.message)
        }
    }

    fun processScan(
        isPDP: Boolean,
        result: String,
        iwebview: IWebviewclientToActivity,
        _webview: WebView,
        isQuickOrder: Boolean = false,
        barcodeType: Int = 0
    ) {
        try {
            // Runs the loading indicator on the UI thread around parsing, because this may be
            // called from a non-UI thread. The WebView calls are likewise posted to the UI thread
            // further down.
            Logger.logInfo(currentActivity!!, "processScan")
            currentActivity?.runOnUiThread(Runnable { iwebview.showLoading() })
            val BarcodeData = BarcodeHelper.getFieldsFromScannedData(
                result,
                currentActivity!!
            )
            currentActivity?.runOnUiThread(Runnable { iwebview.hideLoading() })

            // Prefers the parsed serial number. Only when it is empty is the cleaned-up scan value
            // sent to the page.
            var refactoredData: String = if (BarcodeData.serialNumber.length == 0) {
                 BarcodeData.refactoredData
            } else{
                BarcodeData.serialNumber
            }

            Logger.logInfo(currentActivity!!, "barcode scan value is $refactoredData")
            currentActivity!!.runOnUiThread {
                // Checks run in this order: PDP first, then the catalog/serial codes, then quick
                // order, and otherwise the general scan handler.
                when {
                    isPDP -> loadPdpBarcodeScan(refactoredData, _webview)
                    (barcodeType == barcodeOculusScanRequestCodeCat) || (barcodeType == barcodeOculusScanRequestCodeSer) ->
                        loadOculusBarcodeScan(refactoredData, _webview, barcodeType)
                    isQuickOrder -> {
                        // Takes the row index from the id saved by isQuickOrderScan. For
                        // ".../scansn_pdp:barcode3": substring from the last "/" gives
                        // "/scansn_pdp:barcode3", dropping "/" gives "scansn_pdp:barcode3", and
                        // [1] after splitting on ":" gives "barcode3". An id with no ":" throws
                        // and is logged by the catch.
                        val rowIndex = quickOrderId.substring(quickOrderId.lastIndexOf("/"))
                        loadQuickOrderBarcode(
                            rowIndex.replace("/", "").split(":")[1],
                            refactoredData,
                            _webview
                        )
                    }
                    else -> loadBarcodeScan(refactoredData, _webview)
                }
            }
        } catch (ex: Exception) {
            Logger.logException(currentActivity, ex)
        }
    }

    // Escapes a value so it can be placed inside a quoted JavaScript string literal
    private fun escapeJs(value: String): String = value
        .replace("\\", "\\\\")
        .replace("'", "\\'")
        .replace("\"", "\\\"")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
        .replace("%", "\\x25")

    /**
     * Builds a javascript: URL that calls functionName with the escaped result. The call is
     * wrapped in try/catch so a missing page function only writes to the console. functionName is
     * inserted as code, unescaped, so only fixed function names should be passed.
     */
    private fun loadJStoSearchScanResult(functionName: String, result: String, webview: WebView?) {
        Logger.logInfo(
            currentActivity!!,
            "Inside loadJStoScan - functionName - $functionName - result - $result"
        )
        // Escaping is needed because the value sits inside double quotes in the script.
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again. For example, a'b becomes a\'b.
        val safeResult = escapeJs(result)
        webview!!.loadUrl(
            """
        javascript:
        try {
        console.log("FERT Barcode Calling JS Function $functionName from Android Mobile Scanned Value: $safeResult");
        $functionName("$safeResult");
        } catch(err) {
        console.log("FERT Barcode Android Webview Exception - $functionName: "+ err.message);
        }
        """.trimIndent()
        )
    }

    private fun loadPdpBarcodeScan(result: String, _webview: WebView) {
        try {
            Logger.logInfo(currentActivity!!, "Inside loadPdpBarcodeScan $result")
            // The stem-scan flag picks which page function receives the value: barcode_stem_search
            // or barcode_search.
            if (isStemScan) loadJStoSearchScanResult(
                "barcode_stem_search",
                result,
                _webview
            )
            else loadJStoSearchScanResult(
                "barcode_search",
                result,
                _webview
            )
        } catch (ex: Exception) {
            Logger.logInfo(currentActivity!!, "Exception in loadPdpBarcodeScan $ex")
        }
    }

    //Function to load function calls for Oculus application from Mobile Wrapper
    fun loadOculusBarcodeScan(result: String, _webview: WebView?, barcodeType: Int){
        try {
            Logger.logInfo(currentActivity!!, "Inside loadOculusBarcodeScan $result")
            // A null WebView makes this a silent no-op. Both the scanned value and the field id
            // are escaped because they are placed inside single-quoted script arguments.
            if (_webview != null) {
                val safeResult = escapeJs(result)
                // The catalog code selects the catalog field id stored by isOculusScan. Any other
                // code, including the serial code, uses the serial field id.
                val currId = escapeJs((if (barcodeType == barcodeOculusScanRequestCodeCat) CynebexProsConstants.BarcodeScanOculusCatCUrrID else CynebexProsConstants.BarcodeScanOculusSerCurrID).toString())
                _webview.loadUrl("""
                javascript:
                try {
                    setScannedBarcode('$safeResult', '$currId');
                } catch(err) {
                    console.log("Oculus Catalog Barcode: " + err.message);
                }
            """.trimIndent()
                )

            }
        }catch (ex: Exception){
            Logger.logException(currentActivity, ex)
        }
    }

    //Function to load function calls for Quickorder screen from Mobile Wrapper
    fun loadQuickOrderBarcode(rowId: String, result: String, _webview: WebView?) {
        try {
            Logger.logInfo(currentActivity!!, "Inside loadQuickOrderBarcode $result")
            // Passes the escaped scan value and the row id from processScan to the page's
            // scanQuickOrderBarcode. Errors thrown by the page are caught in the script and only
            // logged to the console.
            if (_webview != null) {
                val safeResult = escapeJs(result)
                val escapedRowId = escapeJs(rowId)
                _webview.loadUrl("""
            javascript:
            try {
                console.log("QuickOrderBarcode Calling JS Function barcode_search from Android Mobile Scanned Value: $safeResult");
                scanQuickOrderBarcode ('$safeResult', '$escapedRowId');
            } catch(err) {
                console.log("FERT Barcode Android Webview Exception - barcode_search: " + err.message);
            }
        """.trimIndent()
                )
            }
        }catch (ex: Exception){
            Logger.logException(currentActivity, ex)
        }
    }

    fun loadBarcodeScan(result: String, _webview: WebView?) {
        Logger.logInfo(currentActivity!!, "Inside loadBarcodeScan $result")
        if (_webview != null) {
            try {
                // The OEM repair-part flow wins over warranty lookup. The scan is URL-encoded into
                // the q parameter. Only isOEM is reset afterwards, so a non-empty OEMRepairPartURL
                // keeps routing later scans here.
                if (OEMRepairPartURL.length > 0 || isOEM) {
                    _webview.loadUrl("${cynebexProsHomeUrl}hvac-repair-part-finder?q=${Uri.encode(result)}")
                    isOEM = false;
                } else if (warrantyLookupURL.length > 0) {
                    _webview.loadUrl(cynebexProsHomeUrl.replace("https://m.", "https://apps.") + "Mobile/Warranty/Search?ScanSN=${Uri.encode(result)}")
                }
            } catch (ex: Exception) {
                Logger.logException(currentActivity, ex)
            }
        }
    }

    @Suppress("Deprecation")
    fun clearCookiesAndCache() {
        // Skipped entirely during a UME auto-login, so neither cookies nor stored credentials are
        // touched then.
        if (isUMELoginInProgress == true) {
            return
        }

        // Rebuilds cookies, keeping only the consent cookies and the user's saved
        // language/location cookies. It then clears authentication flags and blanks the stored
        // temporary username, password and both remember-me flags. After this, getUMECredential
        // returns an empty account.
        clearCookies(true)

        isAppAuthenticated = false
        isUMELoginInProgress = false
        isSPDocsRequestCompleted = false

        lennoxprossharedpreference.putString(
            currentActivity!!.resources.getString(R.string.UME_login_username_temp), ""
        )
        lennoxprossharedpreference.putString(
            currentActivity!!.resources.getString(R.string.UME_login_password_temp), ""
        )
        lennoxprossharedpreference.putBoolean(
            currentActivity!!.resources.getString(R.string.UME_login_keepmesignedin_temp), false
        )
        lennoxprossharedpreference.putBoolean(
            currentActivity!!.resources.getString(R.string.is_ume_remember_me), false
        )
        lennoxprossharedpreference.putBoolean(
            currentActivity!!.resources.getString(R.string.isAppAuthenticated), false
        )
        Logger.logInfo(currentActivity!!, "Helper - cleared Cookies And Cache")
    }

    /**
     * With isDelete false, this only honours the login-in-progress guard and does nothing else.
     */
    fun clearCookies(isDelete: Boolean = false) {
        try {
            if (isUMELoginInProgress) {
                return
            }
            //Create instance of CookieManager class
            if (isDelete) {
                val storedUserCookie = CookieManager.getInstance()
                // Reads the current cookie string for the home URL before deleting anything, so
                // consent cookies can be written back. StoredUserCookieList is the list saved by
                // storeLangAndLocCookieInSharedPref.
                val cookiestring = getAllCookies(cynebexProsHomeUrl)
                val StoredUserCookieList: List<String?>? =
                    lennoxprossharedpreference.getList(currentActivity!!)
                var optInOutCookies: List<String>? = ArrayList()
                isAcceptCookiesEmpty = true

                if (!cookiestring.isNullOrEmpty()) {
                    // Splits the "a=1; b=2" header form on ";" and keeps the parts whose lowercase
                    // text has one of the two consent cookie names. Two or more matches mean the
                    // consent banner was already answered.
                    val cookieSplits = cookiestring.split(";")
                    if (cookieSplits.isNotEmpty()) {
                        optInOutCookies = cookieSplits.filter {
                            (it.lowercase()
                                .contains("optanonalertboxclosed") || (it.lowercase()
                                .contains("optanonconsent")))
                        }
                        Logger.logInfo(
                            currentActivity!!, "Opton size - ${
                                optInOutCookies.size
                            }"
                        )
                        if (optInOutCookies != null && optInOutCookies.isNotEmpty() && optInOutCookies.size >= 2) {
                            isAcceptCookiesEmpty = false
                        }
                    }
                }
                //Removing cookies
                deleteCookies()

                //Saving back ALLOW POPUP COOKIE
                if (optInOutCookies != null && optInOutCookies.isNotEmpty()) {
                    for (cookie in optInOutCookies) {
                        storedUserCookie.setCookie(cynebexProsHomeUrl, cookie)
                    }
                }

                //Saving back User provided Cookie
                if (StoredUserCookieList != null && StoredUserCookieList.isNotEmpty()) {
                    for (cookie in StoredUserCookieList) {
                        storedUserCookie.setCookie(cynebexProsHomeUrl, cookie)
                    }
                }
                // Flushes so the rebuilt cookie set is persisted to storage.
                syncCookies()
                Logger.logInfo(currentActivity!!, "Deleted all cookies")
            }
        } catch (ex: Exception) {
            Logger.logException(currentActivity!!, ex)
        }
    }

    fun syncCookies() {
        try {
            //Syncing the cookie manager
            val storedUserCookie = CookieManager.getInstance()
            // flush writes the in-memory cookie store to disk, so cookies set earlier survive a
            // process restart.
            storedUserCookie.flush()
        } catch (ex: Exception) {
            Logger.logException(currentActivity!!, ex)
        }
    }

    @Suppress("Deprecation")
    private fun deleteCookies() {
        try {
            //Cookies Deleted here
            val storedUserCookie = CookieManager.getInstance()
            // Passing a null callback means the removal result is not awaited. flush follows so
            // the empty state is persisted.
            storedUserCookie.removeAllCookies(null)
            storedUserCookie.flush()
            Logger.logInfo(currentActivity!!, "All Cookies deleted")
        } catch (ex: Exception) {
            Logger.logException(currentActivity, ex)
        }
    }

    fun loadUrl(url: String, wv: WebView?) {
        try {
            Log.i(TAG, "LoadUrl: - $url")
            // A null WebView is ignored. Load failures surface later through the WebView client,
            // not as exceptions here.
            wv?.loadUrl(url)
        } catch (ex: Exception) {
            Logger.logException(currentActivity, ex)
        }
    }

    fun openChildActivity(url: String) {
        val intentUrl = Intent(currentActivity, CynebexProsBrowserActivity::class.java)
        // Links with "sp=old" are replaced by the fixed redirect from learningRedirectURL. That
        // redirect is empty when the home URL matches neither known host.
        if (url.contains("sp=old")) {
            intentUrl.putExtra("url", learningRedirectURL(cynebexProsHomeUrl))

        } else {
            intentUrl.putExtra("url", url)
        }
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intentUrl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ContextCompat.startActivity(
            currentActivity!!.getApplicationContext(), intentUrl, null
        )
    }

    /**
     * Matches the base URL case-insensitively against two host names and returns a fixed redirect
     * URL for each. Any other host gives "".
     */
    fun learningRedirectURL(baseURL: String): String {
        if (baseURL.lowercase().contains("dealerportal.example")) {
            return "https://apps.dealerportal.example/SSOCode/Trafficcop.aspx?SPHostUrl=https%3A%2F%2Fwww2%2Edealerportal%2Eexample%2FPartnerResources&SPHostTitle=Partner%20Resources&SPAppWebUrl=%22%22&SPLanguage=en%2DUS&SPClientTag=22&SPProductNumber=15%2E0%2E5067%2E1000&SenderId=YOUR_SENDER_ID"
        }
        if (baseURL.lowercase().contains("qaportal.example")) {
            return "https://www2.qaportal.example/PartnerResources/_layouts/15/appredirect.aspx?redirect_uri=https%3A%2F%2Fapps%2Eqaportal%2Eexample%2FSSOCode%2FTrafficcop%2Easpx%3FSPHostUrl%3Dhttps%253A%252F%252Fwww2%252Eqaportal%252Eexample%252FPartnerResources%26SPHostTitle%3DPartner%2520Resources%26SPAppWebUrl%3D%22%22%26SPLanguage%3Den%252DUS%26SPClientTag%3D26%26SPProductNumber%3D15%252E0%252E5067%252E1000%26SenderId%3DYOUR_SENDER_ID&client_id=YOUR_CLIENT_ID"
        }
        return ""
    }

    fun getAllCookies(url: String?): String {
        try {
            val cookieman = CookieManager.getInstance()
            if (cookieman != null) {
                // Constructing URL only validates the input. A null or malformed url throws and
                // falls through to return "".
                URL(url) // throws on a malformed url
                // Declaring the result as non-null String makes a null from getCookie (no cookies
                // stored) throw, so that case also returns "".
                val cookietemp: String = cookieman.getCookie(url)
                return cookietemp
            }
        } catch (ex: Exception) {
            Logger.logException(currentActivity!!, ex)
        }
        return ""
    }

    fun isPhoneorTablet(): String {
        try {
            val tm = currentActivity!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Devices without telephony radio report PHONE_TYPE_NONE and count as "Tablet". If the
            // service lookup fails, "Tablet" is returned as well.
            return if (tm.phoneType == TelephonyManager.PHONE_TYPE_NONE) "Tablet" else "Phone"
        } catch (e: Exception) {
            Logger.logException(currentActivity!!, e)
        }
        return "Tablet"
    }

    fun loadErrorPage(view: WebView?) {
        view?.let {
            // Only the first failure loads the bundled error page. Until loadHomeurl succeeds
            // online and resets the flag, later failures show a toast instead of reloading it.
            if (!isErrorPageShowing!!) {
                isErrorPageShowing = true
                loadUrl(errorPageHtml, view)
            } else {
                Toast.makeText(
                    currentActivity,
                    currentActivity!!.getString(R.string.network_not_connected_error_msg),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    fun loadHomeurl(wv: WebView?) {
        Logger.logInfo(currentActivity!!, "loadHomeurl")
        // Loads home only when a connected network exists. Otherwise it falls back to the error
        // page logic.
        if (isOnline()) {
            isErrorPageShowing = false
            wv?.also {
                loadUrl(cynebexProsHomeUrl, it)
            }
        } else {
            loadErrorPage(wv)
        }
    }

    //This method re initializes the webview
    //It will also load deeplinks or ssoRedirectURL or the last visited cart url
    fun reInitWebview(url: String) {
        // The url argument is not used. The page chosen depends only on the stored username and
        // the companion URLs.
        Logger.logInfo(currentActivity!!, "Helper class - reInitWebview - url is $url")
        // Empty when no username is stored or decrypting it fails. In both cases it is treated as
        // logged out and home is loaded.
        val UserName = getUMEUserName()
        //IsUMECredentialisPresent
        if (UserName.length == 0) {
            docsLoginLastUrl = ""
            docsLoginSpDocsUrl = ""
            CynebexProsMainActivity._webview?.loadUrl(cynebexProsHomeUrl)
            return
        } else {
            authenticatedUserName = UserName
        }

        // Reads the home URL's cookies and sets the same string back on it.
        var cookie = getAllCookies(cynebexProsHomeUrl)
        if (cookie != null) {
            CookieManager.getInstance().setCookie(cynebexProsHomeUrl, cookie)
        } else {
            Logger.logInfo(currentActivity!!, "Cookie is null")
        }
        // A pending docs request takes priority, and the SSO, deep-link and cart steps are then
        // skipped.
        if (docsLoginLastUrl.length > 0) {
            //restoring back SP docs request
            CynebexProsMainActivity._webview?.loadUrl(docsLoginLastUrl)
        } else {
            Logger.logInfo(currentActivity!!, "docsLoginLastUrl is empty")
            // These three loads are not exclusive. SSO redirect, deep link and cart can all be
            // issued in one call, in that order. The SSO and deep-link values are consumed
            // (cleared) after use.
            if (ssoRedirectURL.length > 0) {
                if (ssoRedirectURL.contains("#")) {
                    // Removes every "#" in the URL, not only a leading fragment marker.
                    ssoRedirectURL = ssoRedirectURL.replace("#", "")
                }
                Logger.logInfo(currentActivity!!, "ssoRedirectURL is $ssoRedirectURL")
                CynebexProsMainActivity._webview?.loadUrl(ssoRedirectURL)
                ssoRedirectURL = ""
            } else {
                Logger.logInfo(currentActivity!!, "ssoRedirectURL is empty")
            }
            if (isDeepLink == true) {
                CynebexProsMainActivity._webview?.loadUrl(deepLinkURL)
                isDeepLink = false
            } else {
                Logger.logInfo(currentActivity!!, "deepLinkURL is empty")
            }
            // The last URL is reloaded only when it ends in "/cart". isCart records that the cart
            // was restored.
            if (lastVisitedURL.endsWith("/cart")) {
                CynebexProsMainActivity._webview?.loadUrl(lastVisitedURL)
                isCart = true
            }
        }
    }

    //Returns the last visited URL saved in SharedPreference when it is a cart, search or product page
    fun getLastVisitedUrl(context: Context): String {
        try {
            // Returns the stored URL only if it is a cart, search or product page; any other page
            // yields "". For example, ".../search/filters" is returned, while ".../account" gives
            // "".
            val lastVisitedURLSP = lennoxprossharedpreference.getString(
                context.resources.getString(R.string.last_visited_url), ""
            )
            if (isCartPage(lastVisitedURLSP)) {
                return lastVisitedURLSP!!
            } else if (isSearchPage(lastVisitedURLSP)) {
                return lastVisitedURLSP!!
            } else if (isProductPage(lastVisitedURLSP)) {
                return lastVisitedURLSP!!
            }
        } catch (ex: Exception) {
            Logger.logException(currentActivity!!, ex)
        }
        return ""
    }

    fun isCartPage(url: String?): Boolean {
        try {
            // Case-sensitive suffix match, so ".../cart" qualifies but ".../cart/" or ".../Cart"
            // do not. A null url throws inside the try, is logged, and gives false.
            if (url!!.endsWith("/cart")) {
                return true
            }
        } catch (ex: Exception) {
            Logger.logException(currentActivity!!, ex)
        }
        return false
    }

    fun isProductPage(url: String?): Boolean {
        try {
            // Lowercased before matching, so "/P/123" also counts as a product page. Null gives
            // false after logging.
            if (url!!.lowercase().contains("/p/")) {
                return true
            }
        } catch (ex: Exception) {
            Logger.logException(currentActivity!!, ex)
        }
        return false
    }

    fun isSearchPage(url: String?): Boolean {
        try {
            // Lowercased match on "/search/". The segment needs slashes on both sides, so a URL
            // ending in "/search" does not count.
            if (url!!.lowercase().contains("/search/")) {
                return true
            }
        } catch (ex: Exception) {
            Logger.logException(currentActivity!!, ex)
        }
        return false
    }

    //This method can be used to check the network connection
    fun isOnline(): Boolean {
        var isOnline = false
        try {
            val cm = (currentActivity?.getSystemService(Context.CONNECTIVITY_SERVICE)) as (ConnectivityManager)
            // Uses the legacy active-network query. No active network, a disconnected one, or any
            // exception all give false.
            val netInfo = cm.activeNetworkInfo
            if (netInfo != null && netInfo.isConnected) {
                isOnline = true
            }
        } catch (ex: Exception) {
            Logger.logException(currentActivity!!, ex)
        }
        return isOnline
    }

    fun setLastVisitedUrl(context: Context, url: String) {
        Log.e(TAG, "Setting LastVisited URL: $url")
        lennoxprossharedpreference.putString(
            context.resources.getString(R.string.last_visited_url), url
        )
    }

    fun saveUMERememberMe(context: Context, isRememberMe: Boolean) {
        lennoxprossharedpreference.putBoolean(
            context.resources.getString(R.string.is_ume_remember_me), isRememberMe
        )
    }

    /**
     * Defaults to false when the key has never been written. clearCookiesAndCache resets it to
     * false.
     */
    fun getUMERememberMe(): Boolean = lennoxprossharedpreference.getBoolean(
        currentActivity!!.resources.getString(
            R.string.is_ume_remember_me
        ), false
    )

    /**
     * Reads the same temp keep-signed-in flag that saveUMETempCredential writes and
     * clearCookiesAndCache resets.
     */
    fun getEmployeeUMERememberMe(): Boolean = lennoxprossharedpreference.getBoolean(
        currentActivity!!.resources.getString(
            R.string.UME_login_keepmesignedin_temp
        ), false
    )

    fun getUMEUserName(): String {
        var tempUserName: String? = ""
        try {
            val tempUserNameFromSP = lennoxprossharedpreference.getString(
                currentActivity!!.resources.getString(R.string.UME_login_username_temp), ""
            )
            // The stored value is decrypted with the same key that getUMECredential uses. A
            // missing value or failed decrypt leaves an empty or null result, which the return
            // turns into "".
            tempUserName =
                tempUserNameFromSP!!.decrypt("YOUR_CREDENTIAL_KEY")
        } catch (ex: Exception) {
            Logger.logException(currentActivity!!, ex)
        }
        return tempUserName ?: ""
    }

    fun getUMECredential(): UserAccount {
        val userAccount = UserAccount()
        try {
            var tempUserNameFromSP = lennoxprossharedpreference.getString(
                currentActivity!!.resources.getString(R.string.UME_login_username_temp), ""
            )
            var tempPasswordFromSP = lennoxprossharedpreference.getString(
                currentActivity!!.resources.getString(R.string.UME_login_password_temp), ""
            )
            var tempUMEkeepMesignedin = lennoxprossharedpreference.getBoolean(
                currentActivity!!.resources.getString(R.string.UME_login_keepmesignedin_temp), false
            )
            // Both username and password must be present. Otherwise an empty UserAccount is
            // returned, which signals that no saved login exists.
            if (tempUserNameFromSP.isNullOrEmpty() || tempPasswordFromSP.isNullOrEmpty()) {
                Logger.logInfo(
                    currentActivity!!,
                    "getCredential: Fresh Login, No User Credentials Stored"
                )
                return userAccount
            } else {
                // If decrypting the password throws after the username succeeded, the catch
                // returns the account with only the username filled in.
                userAccount.userName = tempUserNameFromSP.decrypt(
                    "YOUR_CREDENTIAL_KEY"
                )
                userAccount.passWord = tempPasswordFromSP.decrypt(
                    "YOUR_CREDENTIAL_KEY"
                )
                userAccount.EmpUMEkeepmeSignin = tempUMEkeepMesignedin
                return userAccount
            }
        } catch (ex: Exception) {
            Logger.logException(currentActivity!!, ex)
        }
        return userAccount
    }

    /**
     * The parameter shadows the field, so the strings are resolved through the passed activity; a
     * null activity is logged and nothing is stored. Values are stored as given, and the getters
     * decrypt them, so callers must pass the form that decrypt reads.
     */
    fun saveUMETempCredential(
        currentActivity: Activity?,
        tempUserName: String,
        tempPassword: String,
        keepmesignedin: Boolean
    ) {
        try {
            lennoxprossharedpreference.putString(
                currentActivity!!.resources.getString(R.string.UME_login_username_temp), tempUserName
            )
            lennoxprossharedpreference.putString(
                currentActivity.resources.getString(R.string.UME_login_password_temp), tempPassword
            )
            lennoxprossharedpreference.putBoolean(
                currentActivity.resources.getString(R.string.UME_login_keepmesignedin_temp),
                keepmesignedin
            )
        } catch (ex: Exception) {
            Logger.logException(currentActivity, ex)
        }
    }

    /**
     * Overwrites only the username key. The stored password and keep-signed-in flag stay as they
     * were.
     */
    fun saveUMETempUserNameOnly(currentActivity: Activity?, tempUserName: String) {
        try {
            lennoxprossharedpreference.putString(
                currentActivity!!.resources.getString(R.string.UME_login_username_temp), tempUserName
            )
        } catch (ex: Exception) {
            Logger.logException(currentActivity, ex)
        }
    }

    fun storeLangAndLocCookieInSharedPref(rememberLocationChecked: Boolean) {
        var cookieStringFromWebView = ""
        var langAndLocCookieList: List<String>? = ArrayList()
        // Reads the current WebView cookies after a language or location change, so the chosen
        // values can survive the cookie wipe in clearCookies.
        cookieStringFromWebView = getAllCookies(cynebexProsHomeUrl).toString()
        Logger.logInfo(
            currentActivity!!,
            "LangAndLocTag - Getting Cookies after language is changed or Location is remembered - $cookieStringFromWebView"
        )
        if (!cookieStringFromWebView.isNullOrEmpty()) {
            val cookieSplits = cookieStringFromWebView.split(";")
            if (cookieSplits.isNotEmpty()) {
                // Case-sensitive name matches. With location remembered, both region and language
                // cookies are kept; otherwise only the language cookie is kept.
                if (rememberLocationChecked) {
                    Logger.logInfo(
                        currentActivity!!,
                        "LangAndLocTag - Location Remembered -  Retaining location and language cookies in list"
                    )
                    langAndLocCookieList = cookieSplits.filter {
                        (it.contains("cynebexUserRegion") || (it.contains("cynebexTranslatingLangRef")))
                    }
                } else {
                    Logger.logInfo(
                        currentActivity!!,
                        "LangAndLocTag - Location not Remembered -  Retaining language cookie alone in list"
                    )
                    langAndLocCookieList = cookieSplits.filter {
                        (it.contains("cynebexTranslatingLangRef"))
                    }
                }
                Logger.logInfo(
                    currentActivity!!, "langAndLoc size - ${
                        langAndLocCookieList.size
                    }"
                )
                // The saved list replaces any previous one, even when it is empty. When the cookie
                // string itself is empty, nothing is saved and the old list stays.
                lennoxprossharedpreference.saveList(currentActivity!!, langAndLocCookieList)
            }
        }
    }

    fun closeChildActivity() {
        // Nothing to do when no browser activity is registered. Clearing the reference afterwards
        // stops a second close call on a finished activity.
        cynebexProsBrowserActivity ?: return
        cynebexProsBrowserActivity?.closeBrowserActivity()
        cynebexProsBrowserActivity = null
    }

    fun startScanner(pdp: Boolean, quickOrder: Boolean = false, barcodeType: Int = 0, view: WebView?) {
        try {
            // Scanning starts only when the isBelritra flag is set; otherwise the call does
            // nothing.
            if (isBelritra) {
                if (quickOrder) {
                    // Quick order uses request code 220. The catalog/serial flows pass barcodeType
                    // itself as the request code, so the result handler can send the same code
                    // back to processScan.
                    currentActivity?.startActivityForResult(
                        Intent(
                            currentActivity,
                            BelritraBarcodeActivity::class.java
                        ), barcodeQuickOrderScanRequestCode
                    )
                }else if(barcodeType == barcodeOculusScanRequestCodeCat || barcodeType == barcodeOculusScanRequestCodeSer){
                    currentActivity?.startActivityForResult(
                        Intent(currentActivity, BelritraBarcodeActivity::class.java),
                        barcodeType
                    )
                }
                else {
                    startPDPScanner(pdp)
                }
                return
            }

        } catch (e: Exception) {
            Logger.logException(currentActivity!!, e)
        }
    }

    private fun startPDPScanner(pdp: Boolean) {
        try {
            val intent = Intent(currentActivity, BelritraBarcodeActivity::class.java)
            // PDP scans mark the intent with isPDP and use code 214. Other scans use code 213.
            if (pdp) intent.putExtra("isPDP", true)
            currentActivity?.startActivityForResult(
                intent,
                if (pdp) barcodePDPScanRequestCode else barcodeScanRequestCode
            )
        } catch (ex: Exception) {
            Logger.logException(currentActivity!!, ex)
        }
    }

    fun isQuickOrderScan(url: String): Boolean {
        // Looks for the markers barcode1 through barcode9 in the URL. On the first hit, the whole
        // URL is stored in quickOrderId, which processScan later parses for the row index.
        var i = 1
        while (i <= 9) {
            if (url.contains("scansn_pdp:barcode$i")) {
                quickOrderId = url
                return true
            }
            i++
        }
        return false
    }

    fun isOculusScan(url: String): Boolean {
        if (url.contains("scanocs")) {
            // Stores everything after the first "_" as the current field id. For
            // "x/scanocs_catalog5" that is "catalog5", saved as the catalog id because the URL
            // contains "catalog". With no "_", indexOf gives -1, so the whole URL is stored.
            val urlString = url.substring(url.indexOf("_") + 1)
            if (url.contains("catalog")) CynebexProsConstants.BarcodeScanOculusCatCUrrID =
                urlString else CynebexProsConstants.BarcodeScanOculusSerCurrID = urlString
            return true
        }
        return false
    }

    fun checkVersionUpdate(updateType: UpdateType, activity: Activity) {
        val alertDialog = AlertDialog.Builder(activity).create()

        when (updateType) {
            UpdateType.Critical -> {
                alertDialog.apply {
                    // The critical dialog cannot be dismissed by back or an outside touch.
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                    setTitle("Critical app update available")
                    setMessage("Please update your app to receive critical fixes and for an optimized experience.")

                    setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        "OK"
                    ) { _, _ ->
                        activity.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=com.cynebex.DaveNet")
                            )
                        )
                        // After opening the store listing, the same dialog is shown again, so a
                        // critical update keeps blocking the app on return.
                        checkVersionUpdate(updateType, activity)
                    }
                    show()
                }
            }
            UpdateType.NonCritical -> {
                alertDialog.apply {
                    setTitle("New update available")
                    setMessage("Make sure you update your app to the latest version.")

                    setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        "OK"
                    ) { _, _ ->
                        activity.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=com.cynebex.DaveNet")
                            )
                        )
                    }

                    // Cancel has an empty handler; pressing it just dismisses the dialog.
                    setButton(
                        DialogInterface.BUTTON_NEGATIVE,
                        "Cancel"
                    ) { _, _ ->
                    }
                    show()
                }
            }
            else -> {}
        }
    }

    fun isExternalLink(url: String): Boolean {
        // Each entry is a string resource, and a URL counts as external when it contains any of
        // them as a substring.
        val externalLinks = listOf(
            currentActivity!!.resources.getString(R.string.cynebex_url),
            currentActivity!!.resources.getString(R.string.lennoxproposal_url),
            currentActivity!!.resources.getString(R.string.google_map_url),
            currentActivity!!.resources.getString(R.string.addtoany_url),
            currentActivity!!.resources.getString(R.string.addtoany_share_url),
            currentActivity!!.resources.getString(R.string.linkedin_url),
            currentActivity!!.resources.getString(R.string.facebook_url),
            currentActivity!!.resources.getString(R.string.pushcrew_url),
            currentActivity!!.resources.getString(R.string.chat_url),
            currentActivity!!.resources.getString(R.string.demo_url),
            currentActivity!!.resources.getString(R.string.ahri_url),
            currentActivity!!.resources.getString(R.string.ups_url),
            currentActivity!!.resources.getString(R.string.zillow_url),
            currentActivity!!.resources.getString(R.string.quick_launch_sales_url),
            currentActivity!!.resources.getString(R.string.quick_launch_complete_url),
            currentActivity!!.resources.getString(R.string.quick_launch_billtrust_url),
            currentActivity!!.resources.getString(R.string.p65_url),
            currentActivity!!.resources.getString(R.string.support_coolcalc_url),
            currentActivity!!.resources.getString(R.string.davenet_svc_url),
            currentActivity!!.resources.getString(R.string.snaphome_url),
            currentActivity!!.resources.getString(R.string.commercial_url),
            currentActivity!!.resources.getString(R.string.dealer_url),
            currentActivity!!.resources.getString(R.string.service_now_url),
            currentActivity!!.resources.getString(R.string.privacy_policy_url),
            currentActivity!!.resources.getString(R.string.cynebex_international_url),
            currentActivity!!.resources.getString(R.string.dealer_marketing_url),
            currentActivity!!.resources.getString(R.string.trustarc_url),
            currentActivity!!.resources.getString(R.string.docusign_url),
            currentActivity!!.resources.getString(R.string.powerforms_docusign_url),
            currentActivity!!.resources.getString(R.string.coolcalc_guide_url),
            currentActivity!!.resources.getString(R.string.adobe_document_url),
            currentActivity!!.resources.getString(R.string.new_cynebex_url),
            currentActivity!!.resources.getString(R.string.sdcexe_url),
            currentActivity!!.resources.getString(R.string.contracting_business_url),
            currentActivity!!.resources.getString(R.string.hvac_financing_url),
            currentActivity!!.resources.getString(R.string.image_url),
            currentActivity!!.resources.getString(R.string.lennoxinternational_url),
            currentActivity!!.resources.getString(R.string.energy_url),
            currentActivity!!.resources.getString(R.string.clean_url),
            currentActivity!!.resources.getString(R.string.wfaa_url),
            currentActivity!!.resources.getString(R.string.dallasnews_url),
            currentActivity!!.resources.getString(R.string.x_url),
            currentActivity!!.resources.getString(R.string.lennoxlive_url),
            currentActivity!!.resources.getString(R.string.linktr_url),
            currentActivity!!.resources.getString(R.string.learnlennox_url),
            currentActivity!!.resources.getString(R.string.achr_url),
            currentActivity!!.resources.getString(R.string.insta_url),
            currentActivity!!.resources.getString(R.string.youtube_url)
        )
        try {
            if (externalLinks.isEmpty()) return false
            externalLinks.forEach {
                if (url.contains(it)) return true
            }
        } catch (e: Exception) {
            Logger.logException(currentActivity!!, e)
        }
        return false
    }

    fun openUrlInABrowser(url: String) {
        try {
            // The system picks the handler, usually a browser. If no app can handle the URI, the
            // exception is logged.
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            currentActivity?.startActivity(intent)
        } catch (e: Exception) {
            Logger.logException(currentActivity!!, e)
        }
    }

    fun isMailTo(url: String): Boolean {
        // Substring match anywhere in the URL, not only at the start.
        return url.contains("mailto:")
    }

    fun trackAppEvent(GAEventCategory: String, EventToTrack: String) {
        try {
            // Wraps the event in a one-entry map with the fixed key "Event - ". logEvent then
            // sends the category as ITEM_ID, the key as ITEM_NAME and the event text as "content".
            val EventTracker = mapOf("Event - " to EventToTrack)
            logEvent(GAEventCategory, EventTracker)

        } catch (e: java.lang.Exception) {
            Logger.logException(currentActivity!!, e)
        }
    }

    fun logEvent(eventId: String, parameters: Map<String, String>?) {
        try {
            if (parameters == null) {
                // With no parameters, eventId is logged as the event name itself instead of a
                // SELECT_CONTENT event.
                FirebaseAnalytics.getInstance(currentActivity!!).logEvent(eventId, null)
                return
            }
            val names: MutableList<String> = ArrayList()
            val values: MutableList<String?> = ArrayList()

            // mapOf keeps insertion order, but only the first entry is used below. An empty map
            // makes names[0] throw, and nothing is logged except the exception.
            for ((key, value) in parameters) {
                names.add(key)
                values.add(value)
            }
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, eventId)
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, names[0])
            bundle.putString("content", values[0])
            FirebaseAnalytics.getInstance(currentActivity!!)
                .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        } catch (e: java.lang.Exception) {
            Logger.logException(currentActivity!!, e)
        }
    }

    fun isPhoneUrl(url: String): Boolean {
        try {
            // Substring match, so "tel:" anywhere in the URL counts.
            if (url.contains("tel:")) {
                return true
            }
        } catch (e: java.lang.Exception) {
            Logger.logException(currentActivity!!, e)
        }
        return false;
    }

    fun call(phoneNumber: String?) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            // A null phoneNumber throws in Uri.parse and is only logged.
            val intent = Intent(
                Intent.ACTION_DIAL, Uri.parse(phoneNumber)
            )
            currentActivity?.startActivity(intent)
        } catch (e: java.lang.Exception) {
            Logger.logException(currentActivity!!, e)
        }
    }
}
