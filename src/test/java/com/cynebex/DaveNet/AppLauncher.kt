package com.cynebex.DaveNet

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cynebex.DaveNet.activity.CynebexProsMainActivity
import com.cynebex.DaveNet.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app in its host, Robolectric, as the launcher does: MAIN/LAUNCHER (with an optional
 * deep link, -Ddeeplink=URL) to SplashActivity, then each activity it starts, lets the main page
 * finish loading, and prints the screen reached and the URL the main WebView loads. Not part of the
 * test run; see the README.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun launch() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        System.getProperty("deeplink")?.takeIf { it.isNotEmpty() }?.let { intent.data = Uri.parse(it) }
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        while (true) {
            println("Started ${activity.javaClass.simpleName}")
            val next = shadowOf(activity).nextStartedActivity ?: break
            val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
        // The portal is not here: the main WebView's client is told each page it loads has loaded, as a
        // real page would, until the app loads no further page (only its javascript: calls)
        var page = ""
        var loads = 0
        if (activity is CynebexProsMainActivity) {
            val view = CynebexProsMainActivity._webview
            while (loads++ < 5 && !shadowOf(view).lastLoadedUrl.startsWith("javascript:")) {
                val url = shadowOf(view).lastLoadedUrl
                page += (if (page.isEmpty()) "" else " -> ") + url
                shadowOf(view).webViewClient.onPageStarted(view, url, null)
                shadowOf(view).webViewClient.onPageFinished(view, url)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        println("Screen: ${activity.javaClass.simpleName}")
        printVisible(activity.window.decorView, "  ")
        println("Main WebView loads: $page")
    }

    private fun printVisible(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        val text = when (view) {
            is TextView -> " \"${view.text}\""
            else -> ""
        }
        println("$indent${view.javaClass.simpleName}$id$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) printVisible(view.getChildAt(i), "$indent  ")
    }
}
