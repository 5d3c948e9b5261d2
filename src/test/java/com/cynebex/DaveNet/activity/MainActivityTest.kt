/*
 * Robolectric tests that start the app the way the launcher does, with SplashActivity forwarding
 * its intent to CynebexProsMainActivity, and then drive the main web view's client and JavaScript
 * bridge by hand. They cover loading home or a deep link, the kept sign-in with its analytics
 * timing and logout, URLs handed to other apps, loss of network with retry, and an in-page camera
 * preview placed and stopped by bridge messages. Helper's static flags and
 * FirebaseAnalytics.loggedEvents persist across tests, so reset() clears them first, and client()
 * and lastUrl() read the static web view of the latest activity.
 */
package com.cynebex.DaveNet.activity

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.preference.PreferenceManager
import android.view.View
import android.webkit.CookieManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.belritra.datacapture.core.source.Camera
import com.belritra.datacapture.core.source.FrameSourceState
import com.belritra.datacapture.core.ui.DataCaptureView
import com.cynebex.DaveNet.R
import com.cynebex.DaveNet.utils.CynebexProsJavascriptBridge
import com.cynebex.DaveNet.utils.Helper
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val home = "https://m.dealerportal.example/"

    @Before
    fun reset() {
        // Tests start signed out with no login, logout, deep link or scan in progress; a test that
        // needs otherwise sets it up itself.
        Helper.isAppAuthenticated = false
        Helper.isUMELoginInProgress = false
        Helper.isEmployeeUMELoginInProgress = false
        Helper.isLocalLogoutProgress = false
        Helper.deepLinkURL = ""
        Helper.isDeepLink = false
        Helper.lastVisitedURL = ""
        Helper.isErrorPageShowing = false
        Helper.isStemScan = false
        // Events are kept as (name, bundle) pairs across tests, so this makes counts start at
        // zero.
        FirebaseAnalytics.loggedEvents.clear()
    }

    // SplashActivity -> CynebexProsMainActivity, as the app starts
    private fun launch(deepLink: String? = null): CynebexProsMainActivity {
        // A deep link arrives as the intent's data, as it would from a link outside the app.
        val start = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        if (deepLink != null) start.data = Uri.parse(deepLink)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, start).setup().get()
        // The splash must start the main activity, and its intent, extras included, is replayed to
        // build it.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(CynebexProsMainActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(CynebexProsMainActivity::class.java, next).setup().get()
    }

    private fun client() = shadowOf(CynebexProsMainActivity._webview).webViewClient as CynebexProsWebviewClient
    private fun lastUrl() = shadowOf(CynebexProsMainActivity._webview).lastLoadedUrl

    @Test
    fun launchWithoutDeepLink_loadsHomeIntoMainWebview() {
        val main = launch()
        // Launching stores the activity in Helper.
        assertEquals(main, Helper.cynebexProsMainActivity)
        assertEquals(home, lastUrl())
        assertFalse(Helper.isUMELoginInProgress)
        // the page finishing shows the web view
        client().onPageFinished(CynebexProsMainActivity._webview, home)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.webViewPlaceholder).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.loading_splash_view).visibility)
        // Back goes back in the page history while it can
        shadowOf(CynebexProsMainActivity._webview).setCanGoBack(true)
        main.onBackPressed()
        assertEquals(1, shadowOf(CynebexProsMainActivity._webview).goBackInvocations)
        assertFalse(main.isFinishing)
    }

    @Test
    fun launchWithDeepLink_loadsTheDeepLink() {
        val link = home + "p/ABC-123"
        launch(link)
        // The link is kept in Helper and loaded instead of home.
        assertEquals(link, Helper.deepLinkURL)
        assertTrue(Helper.isDeepLink)
        assertEquals(link, lastUrl())
    }

    @Test
    fun keptSignIn_takesTheKeptSignInPath_signInTimeReachesAnalytics_andLogoutEndsIt() {
        val app = RuntimeEnvironment.getApplication()
        // commit() writes synchronously, so the flag is stored before the activity reads it on
        // launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.is_ume_remember_me), true).commit()
        val main = launch()
        // The stored flag makes the launch start the UME login as authenticated while still
        // loading home.
        assertTrue(Helper.isUMELoginInProgress)
        assertTrue(Helper.isAppAuthenticated)
        assertEquals(home, lastUrl())

        // the portal sends the kept sign-in through B2C and comes back home
        val wv = CynebexProsMainActivity._webview
        client().onPageFinished(wv, home)
        // Passing through the sign-in URL with the KMSI policy and then finishing home again
        // produces the timing event.
        client().shouldOverrideUrlLoading(wv, home + "samlsinglesignon/saml/?idp=B2C_1A_signup_signin_SAML_APP_KMSI")
        client().onPageFinished(wv, home)
        // Keeps only bundles whose ITEM_ID marks the kept sign-in time; the event must be logged
        // exactly once.
        val signIn = FirebaseAnalytics.loggedEvents.map { it.second }
            .filter { it?.getString(FirebaseAnalytics.Param.ITEM_ID) == "KMSI_SignIn_Time" }
        assertEquals(1, signIn.size)
        // The content value holds the elapsed time as a decimal string and must parse as a
        // non-negative number.
        assertTrue(signIn[0]!!.getString("content")!!.toLong() >= 0)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.webViewPlaceholder).visibility)

        // logout after the kept sign-in clears the session and the kept sign-in
        CookieManager.getInstance().setCookie(home, "JSESSIONID=abc")
        client().shouldOverrideUrlLoading(wv, home + "samlsinglesignon/saml/logout")
        assertFalse(CookieManager.getInstance().getCookie(home).orEmpty().contains("JSESSIONID"))
        assertFalse(Helper.isAppAuthenticated)
        // The default is true, so reading false proves the flag was written false and not just
        // removed.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.is_ume_remember_me), true))
    }

    @Test
    fun routedUrls_haveTheirEffect() {
        val main = launch()
        val wv = CynebexProsMainActivity._webview
        // An address under the configured Facebook URL leaves the app through ACTION_VIEW with the
        // URL unchanged.
        val external = main.getString(R.string.facebook_url) + "somepage"
        assertTrue(client().shouldOverrideUrlLoading(wv, external))
        var started = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(external, started.dataString)

        // Phone links open the dialer rather than placing a call, so no call permission is
        // involved.
        assertTrue(client().shouldOverrideUrlLoading(wv, "tel:5550100"))
        started = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, started.action)
        assertEquals("tel:5550100", started.dataString)

        assertTrue(client().shouldOverrideUrlLoading(wv, "mailto:help@dealerportal.example"))
        started = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("mailto:help@dealerportal.example", started.dataString)

        // a PDF link that goes to the browser, or is not downloaded, leaves no loading bar behind
        Helper.isAppAuthenticated = true
        val bar = main.findViewById<View>(R.id.webview_loading_progressbar)
        // Two PDF kinds, a path under the generate_pdf resource and a plain .pdf path; the URL is
        // the failure message so a failing case names itself.
        for (pdf in listOf(home + main.getString(R.string.generate_pdf) + "/quote.pdf", home + "docs/spec.pdf")) {
            assertTrue(client().shouldOverrideUrlLoading(wv, pdf))
            assertEquals(pdf, View.GONE, bar.visibility)
        }

        // Any session cookie for home, not only JSESSIONID, must be gone after logout.
        CookieManager.getInstance().setCookie(home, "session=abc")
        client().shouldOverrideUrlLoading(wv, home + "samlsinglesignon/saml/logout")
        assertFalse(Helper.isAppAuthenticated)
        assertFalse(CookieManager.getInstance().getCookie(home).orEmpty().contains("session=abc"))
    }

    @Test
    fun networkLost_showsNoInternetView_andRetryReloadsWhenOnline() {
        val main = launch()
        val cm = shadowOf(main.getSystemService(ConnectivityManager::class.java))
        // No active network, then the connectivity broadcast; idling delivers it to the activity's
        // receiver.
        cm.setActiveNetworkInfo(null)
        main.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(
            main.getString(R.string.logging_in_msg_no_internet_connection),
            main.findViewById<TextView>(R.id.tv_loadingmsg).text.toString()
        )
        // With no network the loading message changes and a retry button shows.
        val retry = main.findViewById<Button>(R.id.retry_button)
        assertEquals(View.VISIBLE, retry.visibility)

        retry.performClick() // still offline: nothing reloads
        // While offline, a retry must not reload.
        assertEquals(0, shadowOf(CynebexProsMainActivity._webview).reloadInvocations)
        cm.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
            )
        )
        retry.performClick()
        // Once online, one click reloads exactly once and shows the web view again.
        assertEquals(1, shadowOf(CynebexProsMainActivity._webview).reloadInvocations)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.webViewPlaceholder).visibility)
    }

    @Test
    fun inPageCamera_placedRemovedResumed_andCodeReachesPage() {
        val main = launch()
        val bridge = shadowOf(CynebexProsMainActivity._webview)
            .getJavascriptInterface("CynebexProsJavascriptBridge") as CynebexProsJavascriptBridge
        // The SDK's default camera, whose state the bridge messages switch.
        val camera = Camera.getDefaultCamera()!!
        val container = main.findViewById<FrameLayout>(R.id.rnc_scanner_camera_preview_container)
        // Page coordinates are in dp and the preview's pixels are value × density truncated; for
        // example, at density 2.0 a width of 300 gives 600 px and y 20 gives a 40 px top margin.
        val density = main.resources.displayMetrics.density

        // The page sends JSON strings; cameraInit adds one preview sized to the given rect and
        // turns the camera on.
        bridge.postMessage("""{"type":"cameraInit","data":{"x":10,"y":20,"width":300,"height":150}}""")
        assertTrue(main.isCameraPreviewed)
        assertEquals(1, container.childCount)
        val preview = container.getChildAt(0) as DataCaptureView
        val lp = preview.layoutParams as FrameLayout.LayoutParams
        assertEquals((300 * density).toInt(), lp.width)
        assertEquals((20 * density).toInt(), lp.topMargin)
        assertEquals(FrameSourceState.ON, camera.currentState)

        // Simulates a scan: the code reaches the page as a barcode_search call inside the loaded
        // URL, quoted as a JS string.
        camera.showCode("SN12345678")
        assertTrue(lastUrl().contains("barcode_search(\"SN12345678\")"))
        assertEquals(FrameSourceState.OFF, camera.currentState) // paused until the page is ready

        bridge.postMessage("""{"type":"scanReady"}""")
        // scanReady from the page turns the camera back on.
        assertEquals(FrameSourceState.ON, camera.currentState)

        // cameraClose removes the preview and turns the camera off.
        bridge.postMessage("""{"type":"cameraClose"}""")
        assertFalse(main.isCameraPreviewed)
        assertEquals(0, container.childCount)
        assertEquals(FrameSourceState.OFF, camera.currentState)
    }
}
