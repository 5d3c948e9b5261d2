/*
 * Logs each page start, URL-loading check and page finish through Logger, tagged with the URL.
 * When a finished page's URL ends with "/pagenotfound", it sets the shared flag
 * Helper.isSPDocsRequestCompleted to true.
 */
package com.cynebex.DaveNet.activity

import android.app.Activity
import android.graphics.Bitmap
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient

import com.cynebex.DaveNet.utils.Helper
import com.cynebex.DaveNet.utils.Logger

class CynebexProsDummyWebviewClient(var currentActivity: Activity) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Logger.logInfo(currentActivity, "CynebexProsDummyWebviewClient onPageStarted url : $url")
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        Logger.logInfo(currentActivity, "CynebexProsDummyWebviewClient shouldOverrideUrlLoading url : $url")
        // The default decision is kept, so the WebView goes on loading the URL itself.
        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        Logger.logInfo(currentActivity, "CynebexProsDummyWebviewClient onPageFinished url : $url")

        //if url ends with "/pagenotfound" then change flag
        try {
            // A null url makes the !! throw a NullPointerException, which the catch below logs;
            // the flag is then left unchanged.
            if (url!!.endsWith("/pagenotfound")) {
                // This class only ever sets the flag to true and never resets it.
                Helper.isSPDocsRequestCompleted = true
            }
        } catch (e: Exception) {
            Log.e("CynebexProsLog", "onPageFinished: Exception - " + e.message)
        }
    }
}
