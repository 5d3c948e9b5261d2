/*
 * A WebViewClient for the main activity's WebView that decides, for each navigation, whether the
 * app handles the URL itself or lets the WebView load it. shouldOverrideUrlLoading sends URLs to
 * an external browser, a child login activity, the barcode scanner, the dialer, a mail app or the
 * download path. The download path runs downloadInitial, then startDownloadHandler on a coroutine,
 * then redirectToPDFScreen or showDocAndDocx. downloadInitial stores the file URL and file name in
 * fields, and the later steps read them back. onPageStarted and onPageFinished keep login,
 * deep-link, language and last-visited-URL state in Helper's shared fields in step with page
 * loads, and decide when the loader hides and the WebView is shown. The constructor needs its
 * Activity to be a CynebexProsMainActivity.
 */
package com.cynebex.DaveNet.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.content.FileProvider

import com.cynebex.DaveNet.R
import com.cynebex.DaveNet.interfaces.IWebviewclientToActivity
import com.cynebex.DaveNet.utils.DeviceUtility
import com.cynebex.DaveNet.utils.Helper
import com.cynebex.DaveNet.utils.Logger

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.ParseException
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CynebexProsWebviewClient(context: Activity, _helper: Helper?, webViewClientToActivity: IWebviewclientToActivity) :
    WebViewClient() {
    /**
     * Most methods below dereference this with !!, so they expect a non-null helper.
     */
    var _helper: Helper? = null
    var _iWebviewclientToActivity: IWebviewclientToActivity?
    var currentActivity: Activity
    /**
     * onPageStarted sets this to true when the page is the error page or the last entry of the
     * helper's visited list; this class never sets it back to false.
     */
    var isAlreadyAdded = false
    /**
     * The URL that onPageFinished waits to reach before it shows the WebView. It is seeded from
     * Helper.lastVisitedURL while empty and cleared once a finished page ends with the same last
     * 12 characters.
     */
    var lastVisitedUrlLoading = ""
    /**
     * Limits the update check in onPageFinished; it becomes true only inside the JavaScript result
     * callback.
     */
    var isAppUpdateShown = false
    var mainActivity: CynebexProsMainActivity
    /**
     * Recomputed on every shouldOverrideUrlLoading call, so it only describes the most recent
     * navigation.
     */
    var userClickedLogout = false
    /**
     * Set by downloadInitial. startDownloadHandler opens its connection from this field, not from
     * its passedUrl argument, so the URL fetched is the one from the latest downloadInitial call.
     */
    var fileToDownloadUrl = "";
    /**
     * Set by downloadInitial and read later by startDownloadHandler and redirectToPDFScreen as the
     * saved file name and the viewer's filename extra.
     */
    var fileDownloadedNameAndExtension = "";
    /**
     * Zero means no sign-in is being timed. It is set when the KMSI login URL is intercepted
     * during UME login and reset to zero after the timing is reported from onPageFinished.
     */
    var signInStartTime = 0L
    var signInEndTime = 0L

    init {
        currentActivity = context
        this._helper = _helper
        _iWebviewclientToActivity = webViewClientToActivity
        // The cast throws ClassCastException if the client is built with any other Activity type.
        mainActivity = context as CynebexProsMainActivity
    }

    /**
     * Created by showDownloadingLoader and dismissed by hideDownloadingLoader; both are called
     * through runOnUiThread from the download coroutine.
     */
    var progressDialog: ProgressDialog? = null

    /**
     * When WebView loads the new url.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Logger.logInfo(currentActivity, "OPS - parent - url - $url")

        // The cookie string is only used to log whether any cookies exist for this URL.
        var cookieString = _helper?.getAllCookies(url)

        Logger.logInfo(currentActivity, "OPS - parent - cookieString present - ${!cookieString.isNullOrEmpty()}")

        // The loader shown here is hidden by onPageFinished or by the shouldOverrideUrlLoading
        // branch that handles the URL.
        _iWebviewclientToActivity?.showLoading()
        try {
            // A null url makes url!! throw inside the try, so the exception is logged and the rest
            // of this block is skipped.
            if (url!!.contains("rememberUserRegion=true")){
                // onPageFinished reads this flag, stores the language and location cookies, and
                // clears the flag again.
                Helper.isRememberLocationChecked = true
            }
            // The error page and pages loaded during either UME login are not recorded, so the
            // stored last-visited URL stays the user's own page to restore after login.
            if (url != Helper.errorPageHtml && !Helper.isUMELoginInProgress && !Helper.isEmployeeUMELoginInProgress) {
                _helper!!.setLastVisitedUrl(currentActivity, url)
            }
            if (!_helper!!.listOfVisitedUrls.isNullOrEmpty() && url == _helper!!.listOfVisitedUrls?.last()) {
                isAlreadyAdded = true
            }

            if (url == Helper.errorPageHtml) {
                isAlreadyAdded = true
            }

            // A timeout page clears the session. shouldOverrideUrlLoading also closes an open
            // camera preview for the same URL pattern.
            if (url.contains("/timeout")) {
                _helper!!.clearCookiesAndCache()
            }

        } catch (ex: Exception) {
            Logger.logException(currentActivity, ex)
        }
    }

    /**
     * When webview(opened in parent activity) is trying to load new url(takes the new user to login page if not
     * authenticated else goes to webview).
     */
    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
        Logger.logInfo(currentActivity, "SOR - parent - url - $url")
        Logger.logInfo(currentActivity, "SOR - _helper!!.isAppAuthenticated - ${Helper.isAppAuthenticated}")
        Logger.logInfo(currentActivity, "SOR - _helper!!.isUMELoginInProgress - ${Helper.isUMELoginInProgress}")

        try {
            // A failure in event tracking is only logged and does not stop the URL from being
            // routed.
            _helper!!.trackAppEvent("URL_Loading", url)
        } catch (ex: Exception) {
            Logger.logException(currentActivity, ex)
        }

        _iWebviewclientToActivity?.showLoading()
        // For example, ".../samlsinglesignon/saml/logout?local=true" gives true. In the logout
        // branch below, this decides whether the WebView is shown before cookies are cleared.
        userClickedLogout = url.contains("samlsinglesignon/saml/logout")
        Logger.logInfo(currentActivity, "SOR - userClickedLogout - $userClickedLogout")
        //If link is external then open it in external browser
        if (_helper!!.isExternalLink(url)) {
            _helper!!.openUrlInABrowser(url)
            _iWebviewclientToActivity?.hideLoading()
            // Returning true tells the WebView the app has handled the URL, so the WebView does
            // not load it. Every return true below works the same way.
            return true
        }

        // This uses contains and only applies during UME login, so it times the login that the
        // child activity drives. The branch below uses endsWith and applies when no login is in
        // progress.
        if (url.contains("?idp=B2C_1A_signup_signin_SAML_APP_KMSI") && Helper.isUMELoginInProgress) {
            signInStartTime = System.currentTimeMillis()
            Logger.logInfo(currentActivity, "SOR - parent - KMSI Login - signInStartTime $signInStartTime")
        }

        if (url.contains("/timeout")) {
            Logger.logInfo(currentActivity, "OPS - inside $url url")
            if (mainActivity.isCameraPreviewed) {
                Logger.logInfo(
                    currentActivity,
                    "OPS - Camera Preview is ${mainActivity.isCameraPreviewed} " +
                            "and url is $url - So Closing Camera"
                )
                // Closes the scanner's camera preview so it is not left open while the session has
                // timed out.
                mainActivity.closeRncScan()
            }
        }

        //Launching second activity
        if (url.endsWith("?idp=B2C_1A_signup_signin_SAML_APP_KMSI") && !Helper.isAppAuthenticated && (url.contains(
                "samlsinglesignon/saml"
            )) &&
            !Helper.isUMELoginInProgress
        ) {

            // The current page, not the target URL, is saved as the redirect. With a null view,
            // the !! throws, and this method has no surrounding try.
            Helper.ssoRedirectURL = view?.url!!
            Logger.logInfo(currentActivity, "Parent SOR - ssoRedirectURL is saved - ${Helper.ssoRedirectURL}")
            // The child activity always opens the fixed SAML KMSI login URL under the home URL,
            // whatever URL was requested.
            _helper!!.openChildActivity(_helper!!.cynebexProsHomeUrl + "samlsinglesignon/saml/?idp=B2C_1A_signup_signin_SAML_APP_KMSI")
            Logger.logInfo(currentActivity, "Parent SOR - starting second actvity")
            return true;
        }


        // All four logout patterns clear cookies and cache. Only a user-started logout shows the
        // WebView first. The branch does not return, so the checks below still apply and the URL
        // usually reaches the default super call.
        if (url.contains("/logout?local=true") ||
            url.contains("https://m.portal.example/logout") ||
            url.contains("samlsinglesignon/saml/logout?local=true") ||
            url.contains("samlsinglesignon/saml/logout")) {

            if (userClickedLogout){
                _iWebviewclientToActivity!!.showWebview()
                _helper!!.clearCookiesAndCache()
            }else{
                _helper!!.clearCookiesAndCache()
            }

        }
        // While not authenticated, the loader is hidden. If neither sub-branch matches, routing
        // continues with the checks below.
        if (!Helper.isAppAuthenticated) {
            _iWebviewclientToActivity?.hideLoading()
            if (url.startsWith("https://apps.")) {
                Helper.ssoRedirectURL = url
                Logger.logInfo(currentActivity, "Parent SOR - ssoRedirectURL is saved - ${Helper.ssoRedirectURL}")
                Logger.logInfo(currentActivity, "Parent SOR - User Not Logged In - Opening Child - ${Helper.ssoRedirectURL}")

                _helper!!.openChildActivity(_helper!!.cynebexProsHomeUrl + "samlsinglesignon/saml/?idp=B2C_1A_signup_signin_SAML_APP_KMSI")
                Logger.logInfo(currentActivity, "Parent SOR - starting second actvity")
                return true;
            }
            else if (url.endsWith("&idp=B2C_1A_signup_signin_SAML_APP_KMSI") && (url.contains(
                    "samlsinglesignon/saml"
                ))) {

                // Here the page being left is saved as the redirect, the same as the "?idp="
                // branch above.
                Helper.ssoRedirectURL = view?.url!!
                Logger.logInfo(currentActivity, "Parent SOR - ssoRedirectURL is saved - ${Helper.ssoRedirectURL}")
                Logger.logInfo(currentActivity, "Parent SOR - User Not Logged In - Opening Child - ${Helper.ssoRedirectURL}")

                _helper!!.openChildActivity(_helper!!.cynebexProsHomeUrl + "samlsinglesignon/saml/?idp=B2C_1A_signup_signin_SAML_APP_KMSI")
                Logger.logInfo(currentActivity, "Parent SOR - starting second actvity")
                return true;
            }

        }

        // URLs containing ".pdf" or the RGA download path always return true from this branch, so
        // the WebView never loads them itself.
        if(url.contains(".pdf") || url.contains("/ordhistory/downloadRGA?")) {

            if (url.contains("https://spdocs.") && !Helper.isAppAuthenticated) {
                // Both the document URL and the page it was opened from are kept, so the document
                // can be fetched after the child activity finishes login.
                Helper.docsLoginSpDocsUrl = url
                Helper.docsLoginLastUrl = view?.url!!
                _helper!!.openChildActivity(_helper!!.cynebexProsHomeUrl + "samlsinglesignon/saml/?idp=B2C_1A_signup_signin_SAML_APP_KMSI")
                _iWebviewclientToActivity?.hideLoading()
                return true
            }
            else{
                // PDF Support
                return downloadPDF(url, view)
            }
        }

        else if (url.contains("/mj8-report.html?")) {
            // The report URL is passed as originalUrl with an empty file path; redirectToPDFScreen
            // reads the report_id from it.
            redirectToPDFScreen("",url)
            _iWebviewclientToActivity?.hideLoading()
            return true
        }
        else if (url.contains("/my-learning-launch") || url.contains("quicklaunch/billtrust") ||
            url.contains("behaviorinsights.com/auth/realms/YOUR_REALM/login-actions") ||
            url.contains("samlsinglesignon/saml/?idp=B2C_1A_signup_signin_SAML_APP_KMSI") && !Helper.isUMELoginInProgress
        ) {
            // load Learning webpage/  Bill trust/  Feedback Screen in  second activity
            _helper!!.openChildActivity(url)
            // In Kotlin, && binds tighter than ||, so the login-in-progress check in the condition
            // above only limits the SAML login pattern. The other three patterns always open in
            // the child activity.
            _iWebviewclientToActivity?.hideLoading()
            if (url.contains("login-actions") && view != null){
                // Moves the parent WebView one step back in its history after the child activity
                // takes over this page.
                view.goBack()
            }
            return true
        } else if(url.contains("scan")){
            // Any URL containing "scan" enters here. If none of the suffix checks below match, the
            // URL falls through to the phone, download and default handling.
            _iWebviewclientToActivity?.hideLoading()

            // Each branch maps to loadScanner arguments: a PDP scan (isPDP true), a quick-order
            // scan, a catalog or service scan with its request code, or a plain scan.
            // Helper.isStemScan and Helper.isOEM record which kind of scan was started.
            if (url.endsWith("scansn_pdp:")) {
                Helper.isStemScan = false
                loadScanner(true,view)
                return true
            } else if (_helper!!.isQuickOrderScan(url)) {
                loadScanner(false,view,true)
                return true
            } else if (_helper!!.isOculusScan(url)) {
                // Catalog URLs use the catalog request code and every other scan uses the service
                // code, so the scan result can be matched back to its source.
                if (url.contains("catalog")) {
                    loadScanner(false,view,false,Helper.barcodeOculusScanRequestCodeCat)
                } else {
                    loadScanner(false,view,false,Helper.barcodeOculusScanRequestCodeSer)
                }
                return true
            } else if (url.contains("scan:")) {
                // Runs a JavaScript snippet built from two string resources in the page before the
                // scanner starts; the "scanoem:" branch does the same.
                _helper!!.loadUrl(currentActivity.getString(R.string.js_initial_text) + currentActivity.getString(R.string.js_get_barcode_change_switch), view)
                Helper.isOEM = false
                loadScanner(false,view)
                return true
            } else if (url.contains("scan_stem_equip:")) {
                Helper.isStemScan = true
                loadScanner(true,view)
                return true
            }
            else if (url.contains("scanoem:")) {
                _helper!!.loadUrl(currentActivity.getString(R.string.js_initial_text) + currentActivity.getString(R.string.js_get_barcode_change_switch), view)
                Helper.isOEM = true
                loadScanner(false,view)
                return true
            }
        }
        // Phone URLs go to the helper's call method and are never loaded in the WebView.
        if (_helper!!.isPhoneUrl(url)) {
            _helper!!.call(url)
            _iWebviewclientToActivity?.hideLoading()
            return true
        }
        else if (url.contains("my-lists/downloadTemplate") ||  url.contains("proposal-tool/lead/download/") || url.contains("InstallationReportExternal")) {
            // Template, proposal and installation-report downloads skip the extension check in
            // downloadPDF and download directly.
            downloadInitial(url,view)
            _iWebviewclientToActivity?.hideLoading()
            return true
        }
        else {
            if (url.contains("oem-repair-parts") || (url.contains("/mobile/repairpartssearch/")) || url.contains("hvac-repair-part-finder")) {
                // These two shared URLs exclude each other: setting one clears the other. If a URL
                // matches both, for example ".../oem-repair-parts/warranty", the warranty check
                // runs second and wins.
                Helper.OEMRepairPartURL = url
                Helper.warrantyLookupURL = ""
            }

            if (url.contains("warranty") || (url.contains("/Mobile/Warranty/"))) {
                Helper.warrantyLookupURL = url
                Helper.OEMRepairPartURL = ""
            }
            // Opening mail in external app
            if (_helper!!.isMailTo(url)) {
                openMail(url)
                _iWebviewclientToActivity?.hideLoading()
                return true
            }
            // Any URL not handled above is left to the default WebViewClient behaviour.
            return super.shouldOverrideUrlLoading(view, url)
        }

    }

    /**
     * Hands the mail link to any app that handles ACTION_VIEW for its URI. If no such app exists,
     * the exception from startActivity is caught and logged.
     */
    fun openMail(url: String) {
        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(url)
            )
            currentActivity.startActivity(intent)
        }
        catch (ex: Exception) {
            Logger.logException(currentActivity, ex)
        }

    }

    /**
     * Returns true on every path, including after an exception, so the WebView never loads a URL
     * routed here.
     */
    fun downloadPDF(url: String, view: WebView?): Boolean {
        try {
            // A URL containing the generate_pdf string resource opens in the external browser
            // instead of being downloaded.
            if (url.contains(currentActivity.getString(R.string.generate_pdf))) {
                _helper!!.openUrlInABrowser(url)
                _iWebviewclientToActivity?.hideLoading()
                return true
            } else {
                //Check if the url is file
                val imageExtensions = listOf("", "", "", "", "")
                // Get the path and fragment portion of the URL
                val path = Uri.parse(url).path ?: ""
                // File.extension is the text after the last dot of the path's last segment;
                // "/docs/report.pdf" gives "pdf". RGA URLs are downloaded whatever their
                // extension.
                val extension = File(path).extension

                // Check if the extension is not null and not empty, and if it is present in the list of image extensions
                if (((extension.isNotBlank() && imageExtensions.any { it.equals(extension, ignoreCase = true) })) || url.contains("/ordhistory/downloadRGA?")) {

                    downloadInitial(url,view)

                } else {
                    Logger.logInfo(currentActivity, "SOR - Download not started")
                    _iWebviewclientToActivity?.hideLoading()
                }

            }
        } catch (ex: Exception) {
            Logger.logException(currentActivity, ex)
        }

        return true
    }

    private fun downloadInitial(url: String, view: WebView?) {
        var extractedUrl = url
        var isItOcculusDoc: Boolean = false
        if (url.lastIndexOf("?") != -1) {
            val surplusUrl = url.substring(url.lastIndexOf("?"))
            extractedUrl = url.replace(surplusUrl, "")
        }

        if (url.contains("proposal-tool/lead/download/") || url.contains("InstallationReportExternal")) {
            fileToDownloadUrl = url
            // isItOcculusDoc is true for proposal and installation reports and for the default
            // case, and false for templates and RGA files. startDownloadHandler uses it to pick
            // the viewer.
            isItOcculusDoc = true;
        } else if(url.contains("my-lists/downloadTemplate")){
            fileToDownloadUrl = extractedUrl
        }
        else if(url.contains("/ordhistory/downloadRGA?")){
            fileToDownloadUrl = url
        }else{
            fileToDownloadUrl = extractedUrl
            isItOcculusDoc = true;
        }
        // The name is the text after the last "/", with "%20" and "-" removed. For example,
        // ".../My-File%20A.pdf" becomes "MyFileA.pdf". An RGA URL such as ".../downloadRGA?id=7"
        // keeps its query text in the name.
        fileDownloadedNameAndExtension = url.substring(url.lastIndexOf("/") + 1)
            .replace("%20", "")
            .replace("-","")
        fileDownloadedNameAndExtension = Regex("").replace(fileDownloadedNameAndExtension.trim(), "")
        if (fileDownloadedNameAndExtension.isEmpty()) {
            // Fallback name used when nothing is left after the cleanup steps.
            fileDownloadedNameAndExtension = "Sample.pdf"
        }
        if (url.contains("InstallationReportExternal")) {
            // Installation reports get a unique name, "install_" plus
            // day_month_year_hour_minute_second, so earlier reports are not overwritten.
            fileDownloadedNameAndExtension = "install_" + LocalDateTime.now().format(
                DateTimeFormatter.ofPattern("dd_MM_yyyy_HH_mm_ss")
            ) + ".pdf"
        }
        if(url.contains("my-lists/downloadTemplate")){
            // Every template download uses this one name, so each new download replaces the
            // previous file.
            fileDownloadedNameAndExtension = "My List Sample.csv"
        }
        _iWebviewclientToActivity!!.showLoading()

        // The scope is launched on Main and switched to Default, so the blocking network and file
        // I/O run off the UI thread. The scope is a new one, not tied to the activity's lifecycle.
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.Default) {
                startDownloadHandler(isItOcculusDoc, fileToDownloadUrl,view)
            }
        }
    }

    /**
     * Downloads fileToDownloadUrl into the app's external files folder with the session cookies of
     * the matching host, then opens the saved file. Loader calls are posted with runOnUiThread
     * because this runs on a Default dispatcher thread.
     */
    suspend fun startDownloadHandler(isItOcculusDoc: Boolean, passedUrl: String, webview: WebView?) {
        try {
            val spDocsHomeUrl = _helper!!.cynebexProsHomeUrl.replace("https://m.", "https://spdocs.")
            val appsHomeUrl = _helper!!.cynebexProsHomeUrl.replace("https://m.", "https://apps.")
            currentActivity.runOnUiThread {
                showDownloadingLoader()
            }

            // A folder named AppDocuments inside the app-specific external files directory; it is
            // created on first use.
            val lennoxpros_directory =
                File(
                    currentActivity.applicationContext.getExternalFilesDir(null),
                    "AppDocuments"
                )

            //Check if the directory exists and proceed to make new one if its not
            if (!lennoxpros_directory.exists()) {
                lennoxpros_directory.mkdirs()
            }

            val url = URL(fileToDownloadUrl)
            val urlConnection: HttpURLConnection = url.openConnection() as HttpURLConnection
            urlConnection.useCaches = true

            // Picks the cookie source by host: the apps host uses apps cookies, spdocs waits for
            // its own session, and every other host uses the home URL's cookies.
            if (!fileToDownloadUrl.contains("spdocs")){
                if(fileToDownloadUrl.contains("apps.")){
                    urlConnection.addRequestProperty("Cookie",_helper!!.getAllCookies(appsHomeUrl))
                }else{
                    urlConnection.addRequestProperty("Cookie",_helper!!.getAllCookies(_helper!!.cynebexProsHomeUrl))
                }
            }else {

                // Wait up to 120 seconds for the SP docs session before reading its cookies
                var i = 0
                var isSpDocsRequestCompleted = false
                while (!(isSpDocsRequestCompleted)) {

                    // Helper.isSPDocsRequestCompleted is polled once per second, and this loop
                    // never resets it. On the first pass the spdocs home page is loaded into the
                    // hidden _dummyWebview on the main thread, so the WebView cookie store can get
                    // that host's session cookies. When i reaches 120 the loop stops and continues
                    // with whatever cookies exist.
                    if (Helper.isSPDocsRequestCompleted) {
                        isSpDocsRequestCompleted = true
                    } else {
                        if (i == 0) {
                            withContext(Dispatchers.Main) {
                                try {
                                    Logger.logInfo(currentActivity, "SpDocsA - Sending request")
                                    CynebexProsMainActivity._dummyWebview.loadUrl(
                                        spDocsHomeUrl
                                    )
                                } catch (ex: Exception) {
                                    Logger.logException(currentActivity, ex)
                                }
                            }
                        }
                        i++
                        if (i >= 120) {
                            isSpDocsRequestCompleted = true
                        } else {
                            delay(1000)
                        }
                    }
                    Logger.logInfo(currentActivity, "SpDocsA - Request over")
                }

                // Cookies are read only after the wait, so they include any that the hidden
                // WebView's load has set.
                val spCookies = _helper!!.getAllCookies(spDocsHomeUrl)

                Logger.logInfo(currentActivity, "SpDocsA - spCookies present - ${!spCookies.isNullOrEmpty()}")

                urlConnection.addRequestProperty("Cookie", spCookies)

            }

            val file = File(lennoxpros_directory, fileDownloadedNameAndExtension)
            // The connect timeout must be set before the inputStream call, because that call opens
            // the connection.
            urlConnection.connectTimeout = 30000
            // use closes both streams even if the copy fails. An existing file with the same name
            // is overwritten.
            urlConnection.inputStream.use { inputStream ->
                FileOutputStream(file).use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }

            val filePath = lennoxpros_directory.toString() + File.separator + fileDownloadedNameAndExtension
            Logger.logInfo(currentActivity, "File Downloaded Successfully , File Path: $filePath")
            currentActivity.runOnUiThread {
                hideDownloadingLoader()
            }

            // Determine fileType dynamically
            val extension = when {
                // Template downloads are recognised by passedUrl, which still contains the
                // template path after the query is stripped.
                passedUrl.contains("my-lists/downloadTemplate") -> "CSV"
                else -> ""
            }


            // This is for Occulus Docs
            if (isItOcculusDoc) {
                // Opening documents: a name containing ".pdf" goes to DocumentViewerActivity, and
                // any other file goes to an external app through showDocAndDocx. Every other
                // download goes to DocumentViewerActivity, with passedUrl as originalUrl only for
                // CSV and RGA files.
                if (fileDownloadedNameAndExtension.contains(".pdf")) {
                    redirectToPDFScreen(filePath, "")
                } else {
                    showDocAndDocx(filePath, currentActivity)
                }
            } else if (extension == "CSV") {  // This is for MyList CSV file
                redirectToPDFScreen(filePath,passedUrl)
            }
            else if(passedUrl.contains("/ordhistory/downloadRGA?")){
                redirectToPDFScreen(filePath,passedUrl)
            }
            else {
                redirectToPDFScreen(filePath,"")
            }
        } catch (ex: Exception) {
            // Any network, file or viewer error ends here. The loader is hidden and the exception
            // message is shown as a toast.
            Logger.logException(currentActivity, ex)
            currentActivity.runOnUiThread {
                hideDownloadingLoader()
                val toast = Toast.makeText(currentActivity, ex.message, Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }


    /**
     * Opens a downloaded non-PDF file in another app under the MIME type application/msword. If
     * the file does not exist, nothing happens. A missing viewer app or a FileProvider error is
     * logged and shown as a toast.
     */
    private fun showDocAndDocx(filePath: String, activity: Activity) {
        try {
            if (checkFileExists(filePath)) {
                val intent = Intent(Intent.ACTION_VIEW)
                val file = File(filePath) //file path is the File object, not image itself

                // Android 7+ refuses file:// URIs across apps: hand the file on through the FileProvider
                intent.setDataAndType(FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file), "application/msword")
                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI. The
                // authority must match the FileProvider declared as packageName plus
                // ".fileprovider".
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_GRANT_READ_URI_PERMISSION

                activity.startActivity(intent)
            }
        } catch (ex: Exception) {

            Logger.logException(activity, ex)
            activity.runOnUiThread {
                Toast.makeText(
                    activity,
                    "Please install document viewer app to view the document",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun checkFileExists(fileName: String): Boolean {
        val file = File(fileName)
        return file.exists()
    }

    /**
     *Redirects to document viewer screen
     *filePath is the path where the file is downloaded
     *
     */
    fun redirectToPDFScreen(filePath: String, originalUrl: String){
        try{
            Logger.logInfo(currentActivity,"filePath - ${filePath} ---- Url is ---- ${originalUrl}")
            val docIntent = Intent(currentActivity, DocumentViewerActivity::class.java)
            if (originalUrl.contains("/mj8-report.html?report_id=")) {
                var query: String? = URL(originalUrl ).query
                // A report URL without a query leaves query null, so the !! throws and the catch
                // below logs it.
                query = query!!.replace("report_id=", "").replace('-','_')

                docIntent.putExtra("url", originalUrl)
                docIntent.putExtra("MEDIA_TYPE","MJ8_Report")
                docIntent.putExtra("filename","MJ8_Report_$query")
            } else {
                docIntent.putExtra("url", filePath)
                docIntent.putExtra("originalUrl",originalUrl)
                docIntent.putExtra("MEDIA_TYPE","Document")
                docIntent.putExtra("filename",fileDownloadedNameAndExtension) }
            currentActivity.startActivity(docIntent)
        } catch (ex: Exception){
            Logger.logException(currentActivity, ex)
        }
    }

    /**
     * Each call builds a new dialog and replaces the reference. It cannot be cancelled, so it
     * stays up until hideDownloadingLoader runs. It must run on the UI thread.
     */
    private fun showDownloadingLoader() {
        try {
            progressDialog = ProgressDialog(currentActivity)
            progressDialog!!.setMessage("Downloading...")
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
            _iWebviewclientToActivity!!.showLoading()
        } catch (ex: Exception) {

            Logger.logException(currentActivity, ex)
        }
    }

    private fun hideDownloadingLoader() {
        try {
            _iWebviewclientToActivity!!.hideLoading()

            if (progressDialog!!.isShowing && progressDialog != null) {
                progressDialog?.dismiss()
            }
        } catch (ex: Exception) {

            Logger.logException(currentActivity, ex)
        }
    }

    // Launch scanner
    private fun loadScanner(isPDP: Boolean, view: WebView?, isQuickOrder: Boolean = false, barcodeType: Int = 0){

        _helper!!.startScanner(isPDP,isQuickOrder,barcodeType,view);

    }

    /**
     * When a language change is requested, marks the language as translated and clears the
     * translating-language cookie if it is set.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        // WebView calls this on a background thread for every resource request. Returning the
        // super result lets each request load normally; only URLs containing "translateLanguage"
        // add side effects.
        val url = request!!.url.toString()
        if (url.contains("translateLanguage")) {
            Logger.logInfo(currentActivity, "Inside ShouldInterceptRequest language change requested - url is - $url")
            Helper.isLanguageTranslated = true
            val cookieManager = CookieManager.getInstance()
            val cookieString = _helper!!.getAllCookies(_helper!!.cynebexProsHomeUrl)
            if (cookieString != null) {

                if (containsKeyInCookie(cookieString, "cynebexTranslatingLangRef")){
                    Logger.logInfo(currentActivity, "Inside ShouldInterceptRequest - Cookie contains lang key")
                    // Removes the cookie by setting an empty value with an expiry in the past,
                    // then syncs the cookie store so later requests no longer send it.
                    cookieManager.setCookie(_helper!!.cynebexProsHomeUrl, "cynebexTranslatingLangRef=; Expires=Thu, 01 Jan 1970 00:00:00 UTC");
                    _helper!!.syncCookies();
                }
            }

        }
        return super.shouldInterceptRequest(view, request)
    }

    /**
     * Splits the cookie string into entries and each trimmed entry into parts. Returns true only
     * when an entry has exactly two parts and the first part equals key. A null cookieString
     * throws through the !!.
     */
    fun containsKeyInCookie(cookieString: String?, key: String): Boolean {
        val cookieKeyValues = cookieString!!.split(*charArrayOf())
        cookieKeyValues.forEach { keyValue ->

            val keyVal = keyValue.trim().split(*charArrayOf())

            if(keyVal.size == 2 && keyVal[0] == key){
                return true
            }
        }
        return false
    }

    /**
     * Called when a page fails to load; loads the error page when the device is offline.
     */
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?,
                                 error: WebResourceError?) {
        super.onReceivedError(view, request, error)

        // A null error makes error!! throw here, because this method has no try.
        Logger.logInfo(currentActivity, "ORE - parent - Page Load Error desc- ${error!!.description}")

        // Only a lost internet connection loads the error page; all other load errors are only
        // logged.
        if (error.description.toString().contains("net::ERR_INTERNET_DISCONNECTED")) {
            _helper!!.loadErrorPage(view)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        _helper?.getAllCookies(url)
        Logger.logInfo(currentActivity, "OPF - parent - url - $url")
        try {
            var urlToLoad: String = ""
            // The JavaScript runs on the main thread. Its result and the installed version go to
            // DeviceUtility.getUpdateInformation, and the helper then decides whether to prompt
            // for an update.
            GlobalScope.launch(Dispatchers.Default) {
                withContext(Dispatchers.Main) {
                    if (!isAppUpdateShown) {
                        if (view != null) {
                            view.evaluateJavascript("mobile_update_flags()") {
                                val updateInformation = DeviceUtility.getUpdateInformation(
                                    it,
                                    getAppVersion(currentActivity.applicationContext)
                                )
                                _helper!!.checkVersionUpdate(updateInformation, currentActivity)
                                isAppUpdateShown = true
                            }
                        }
                    }
                }
            }
            // Runs both barcode switch scripts, built from string resources, on every finished
            // page.
            _helper!!.loadUrl(
                currentActivity.getString(R.string.js_initial_text) + currentActivity.getString(
                    R.string.js_get_barcode_change_switch
                ), view
            )
            _helper!!.loadUrl(
                currentActivity.getString(R.string.js_initial_text) + currentActivity.getString(
                    R.string.js_get_barcode_service_switch
                ), view
            )

            // On the home page during employee login while not authenticated, the child login
            // activity is opened, and the URL-restoring steps below are skipped for this page.
            if(url!! == _helper!!.cynebexProsHomeUrl && Helper.isEmployeeUMELoginInProgress &&
                !Helper.isAppAuthenticated){
                Logger.logInfo(currentActivity, "OPF - Starting second activity for employee login")

                Helper.ssoRedirectURL = view?.url!!
                Logger.logInfo(currentActivity, "OPF - Setting ssoRedirectUrl - ${Helper.ssoRedirectURL}")
                _helper!!.openChildActivity(_helper!!.cynebexProsHomeUrl + "samlsinglesignon/saml/?idp=B2C_1A_signup_signin_SAML_APP_KMSI")
                _iWebviewclientToActivity?.hideLoading()


            }else {

                // Store the language and location cookies once a language or location change is applied
                if (Helper.isLanguageTranslated || Helper.isRememberLocationChecked) {
                    // The location flag is passed in, so the helper knows whether the location
                    // cookie should be kept. Both flags are then cleared so the cookies are stored
                    // once per change.
                    _helper!!.storeLangAndLocCookieInSharedPref(Helper.isRememberLocationChecked)

                    Helper.isLanguageTranslated = false
                    Helper.isRememberLocationChecked = false

                }

                // If local logout is in-progress and URL is home URL then Loading Home URL
                if (url == _helper!!.cynebexProsHomeUrl && Helper.isLocalLogoutProgress) {
                    // The flag is cleared before the reload, so the next home-page finish does not
                    // reload again. The early return skips hideLoading as well.
                    Helper.isLocalLogoutProgress = false
                    _helper!!.loadUrl(_helper!!.cynebexProsHomeUrl, view)
                    Logger.logInfo(
                        currentActivity, "OPF - Loading Home page URL  - ${_helper!!.cynebexProsHomeUrl}"
                    )
                    return
                }

                if (lastVisitedUrlLoading.isEmpty()) {
                    lastVisitedUrlLoading = Helper.lastVisitedURL
                }

                // A pending deep link takes priority over the last-visited URL. When authenticated
                // or in UME login, the home URL is used if both are empty.
                if (Helper.deepLinkURL.isEmpty()) {
                    urlToLoad = lastVisitedUrlLoading
                } else {
                    urlToLoad = Helper.deepLinkURL
                }

                if ((Helper.isAppAuthenticated || Helper.isUMELoginInProgress) && urlToLoad.isEmpty()) {
                    urlToLoad = _helper!!.cynebexProsHomeUrl
                }

                // To counter the temporary Url loaded for handling expired cookies and auth, we check & clear variables here
                if (Helper.isUMELoginInProgress || Helper.isEmployeeUMELoginInProgress) {
                    if (urlToLoad!!.length > 0) {
                        if (url.takeLast(12) == urlToLoad.takeLast(12)) {
                            Helper.isEmployeeUMELoginInProgress = false
                            Helper.lastVisitedURL = ""
                            lastVisitedUrlLoading = ""
                            Helper.deepLinkURL = ""
                        }
                    }
                }


                if (!Helper.isEmployeeUMELoginInProgress) {
                    if (lastVisitedUrlLoading.length > 0) {
                        // Once the restored page is reached, lastVisitedUrlLoading is cleared.
                        // This is the condition for revealing the WebView below.
                        if (url.takeLast(12) == lastVisitedUrlLoading.takeLast(12)) {
                            lastVisitedUrlLoading = "";
                        }
                    }

                    if (lastVisitedUrlLoading.isEmpty()) {
                        Logger.logInfo(
                            currentActivity,
                            " OPF - lastVisitedUrlLoading is empty, so showing webview"
                        )
                        _iWebviewclientToActivity!!.showWebview()
                        val userName = _helper!!.getUMEUserName()
                        // The user name is stored only if none is held yet, so a later page cannot
                        // replace it.
                        if (userName.length > 0 && Helper.authenticatedUserName.isEmpty()) {
                            Logger.logInfo(
                                currentActivity,
                                " OPF - userName.isNotEmpty() empty ${userName}, so Helper.isAppAuthenticated = true"
                            )
                            Helper.authenticatedUserName = userName
                        }
                        // Records the page just shown as the new last-visited URL.
                        _helper!!.setLastVisitedUrl(currentActivity, url)
                    }
                }
                if (Helper.isDeepLink && !Helper.isAppAuthenticated && !Helper.isUMELoginInProgress) {
                    Logger.logInfo(
                        currentActivity,
                        " OPF - DeepLink true, IsAppAuthenticated false, IsUMELoginInProgress false"
                    )
                    Helper.isDeepLink = false
                    Logger.logInfo(
                        currentActivity,
                        " OPF - FoundOut This is the flow of Deep Link, Loading Deeplink URL"
                    )
                    Logger.logInfo(currentActivity, " OPF - deepLinkURL  - ${Helper.deepLinkURL}")
                    Logger.logInfo(currentActivity, " OPF - LoadInitialUrl started from OPF: " + " - ")
                    // A deep link opened while logged out and not in login is loaded once;
                    // isDeepLink is cleared first so it is not loaded again.
                    _helper!!.LoadInitialUrl(view, _iWebviewclientToActivity!!, Helper.deepLinkURL)
                }
                if(url == _helper!!.cynebexProsHomeUrl && signInStartTime != 0L){
                    // On the first home-page finish after the KMSI login was intercepted, the
                    // start and end times go to the main activity. Resetting the start time and
                    // the login flag stops this from running again.
                    signInEndTime = System.currentTimeMillis()
                    Logger.logInfo(currentActivity,"OPF - KMSI Login Finish - signInEndTime $signInEndTime")
                    sendSignInDataToMainActivity()
                    signInStartTime = 0L
                    Helper.isUMELoginInProgress = false
                }
                _iWebviewclientToActivity?.hideLoading()
            }
        } catch (ex: Exception) {

            Logger.logException(currentActivity, ex)
        }
    }

    /**
     * Declares the checked exception for Java callers; the Kotlin call in onPageFinished is inside
     * its try.
     */
    @Throws(ParseException::class)
    fun sendSignInDataToMainActivity() {
        // Passes the two timestamps, the authenticated user name and an empty string to the main
        // activity.
        mainActivity.sendSignInDataToFirebase(signInStartTime,signInEndTime, Helper.authenticatedUserName,"")
    }

    /**
     * Reads the installed version name from the package manager; a null versionName gives an empty
     * string.
     */
    fun getAppVersion(context: Context): String {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        Logger.logInfo(currentActivity, "App version - ${packageInfo.versionName ?: ""}")
        return packageInfo.versionName ?: ""
    }
}
