/*
 * Handles WebView download requests. It logs the URL, shows the host's loading view, and loads
 * into the same WebView the string that CynebexProsJavascriptBridge.getBase64StringFromBlobUrl
 * builds from the URL. Loader calls go through the IWebviewclientToActivity passed in.
 */
package com.cynebex.DaveNet.utils

import android.app.Activity
import android.webkit.DownloadListener
import android.webkit.WebView
import com.cynebex.DaveNet.interfaces.IWebviewclientToActivity

class CustomDownloadListener(
    _webview: WebView?,
    activity: Activity,
    webViewClient: IWebviewclientToActivity
) :
    DownloadListener {
    var webview: WebView? = _webview
    var currentActivity: Activity? = activity
    var _webViewClient: IWebviewclientToActivity? = webViewClient
    override fun onDownloadStart(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimetype: String,
        contentLength: Long
    ) {
        // Any failure, including a null webview or client hitting !!, is caught here and logged
        // against the activity instead of reaching WebView.
        try {
            Logger.logInfo(
                currentActivity,
                "OnDownloadStart CustomDownloadListenr: - URL - $url"
            )
            showLoader("Loading..")
            webview!!.loadUrl(CynebexProsJavascriptBridge.getBase64StringFromBlobUrl(url))
            hideLoader()
        } catch (ex: Exception) {
            Logger.logException(currentActivity, ex)
        }
    }

    fun showLoader(loadingMsg: String) {
        try {
            _webViewClient!!.showLoading()
        } catch (e: Exception) {
            Logger.logInfo(
                currentActivity,
                "showLoader Exception is - :" + e.message
            )
        }
    }

    fun hideLoader() {
        _webViewClient!!.hideLoading()
    }
}
