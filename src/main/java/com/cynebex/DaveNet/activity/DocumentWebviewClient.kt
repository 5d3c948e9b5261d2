/*
 * Mirrors the document viewer's page loading onto its host activity's loading bar and logs each
 * start and finish with the media type.
 */
package com.cynebex.DaveNet.activity

import android.app.Activity
import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

import com.cynebex.DaveNet.interfaces.IWebviewclientToActivity
import com.cynebex.DaveNet.utils.Helper
import com.cynebex.DaveNet.utils.Logger

/**
 * WebView client of the document viewer: shows the viewer's loading bar while a page loads
 * and hides it when the page is done.
 */
class DocumentWebviewClient(context: Activity, _helper: Helper, url: String, mediaType: String) :
    WebViewClient() {
    var currentActivity: Activity = context
    var _helper: Helper? = _helper
    var _url: String = url
    var mediaType: String = mediaType
    /**
     * The cast is non-nullable, so construction throws ClassCastException if the activity does not
     * implement IWebviewclientToActivity.
     */
    var _iWebviewclientToActivity: IWebviewclientToActivity? = context as IWebviewclientToActivity

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Logger.logInfo(currentActivity, "Document OPS - $mediaType - url - $url")
        _iWebviewclientToActivity?.showLoading()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        Logger.logInfo(currentActivity, "Document OPF - $mediaType - url - $url")
        _iWebviewclientToActivity?.hideLoading()
    }
}
