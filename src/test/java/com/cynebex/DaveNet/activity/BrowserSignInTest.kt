/*
 * Covers sign-in in the separate browser activity, whose child WebView runs the hosted sign-in
 * pages. A KMSI URL in the main WebView opens the browser and remembers the page to return to. The
 * browser's client then injects script on the sign-in page and receives the user name and password
 * through the JavaScript bridge. On the SAML sign-on page it stores them encrypted, marks the app
 * authenticated, loads the remembered page in the main WebView and finishes. Helper's static
 * fields link the two activities, so reset clears them, and each client is driven by calling its
 * callbacks directly with chosen URLs.
 */
package com.cynebex.DaveNet.activity

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView

import com.cynebex.DaveNet.R
import com.cynebex.DaveNet.utils.CynebexProsJavascriptBridge
import com.cynebex.DaveNet.utils.CynebexSaveCredential.decrypt
import com.cynebex.DaveNet.utils.CynebexSaveCredential.encrypt
import com.cynebex.DaveNet.utils.Helper

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Suppress("DEPRECATION")
class BrowserSignInTest {
    private val home = "https://m.dealerportal.example/"
    private val kmsiUrl = home + "samlsinglesignon/saml/?idp=B2C_1A_signup_signin_SAML_APP_KMSI"
    private val b2c = "https://login.b2c.example/tenant/B2C_1A_Signup_Signin_SAML_KMSI/api/"
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The stored credentials are built with encrypt and checked with decrypt using this key.
     */
    private val key = "YOUR_CREDENTIAL_KEY"

    @Before
    fun reset() {
        Helper.isAppAuthenticated = false
        Helper.isUMELoginInProgress = false
        Helper.isEmployeeUMELoginInProgress = false
        Helper.ssoRedirectURL = ""
        Helper.docsLoginLastUrl = ""
        Helper.isDeepLink = false
        Helper.deepLinkURL = ""
        Helper.lastVisitedURL = ""
        Helper.cynebexProsBrowserActivity = null
        // Several tests read CynebexProsMainActivity._webview or expect changes on it, so a main
        // activity is built before each test.
        Robolectric.buildActivity(CynebexProsMainActivity::class.java).setup()
    }

    /**
     * Opens the browser the way the main page does, with the KMSI URL in the url extra.
     */
    private fun openBrowser(): CynebexProsBrowserActivity =
        Robolectric.buildActivity(
            CynebexProsBrowserActivity::class.java,
            Intent(app, CynebexProsBrowserActivity::class.java).putExtra("url", kmsiUrl)
        ).setup().get()

    @Test
    fun kmsiUrlInTheMainWebViewOpensTheBrowserWithIt() {
        val main = CynebexProsMainActivity._webview
        // The cart page is current when the KMSI URL arrives, so it becomes the redirect target.
        main.loadUrl(home + "cart")
        assertTrue(shadowOf(main).webViewClient.shouldOverrideUrlLoading(main, kmsiUrl))

        val started = shadowOf(app).nextStartedActivity
        assertEquals(CynebexProsBrowserActivity::class.java.name, started.component!!.className)
        assertEquals(kmsiUrl, started.getStringExtra("url"))
        assertEquals(home + "cart", Helper.ssoRedirectURL)
    }

    @Test
    fun signInStoresTheCredentialsEncryptedAndSendsTheMainWebViewBack() {
        Helper.ssoRedirectURL = home + "my-account"
        val browser = openBrowser()
        val child = browser.childWebView
        val client = shadowOf(child).webViewClient
        val msLogin = "https://login.microsoftonline.com/common/oauth2/authorize"
        // Finishing the sign-in page is expected to evaluate script that wires its button to
        // SigninButtonClickJSI.
        client.onPageStarted(child, msLogin, null)
        client.onPageFinished(child, msLogin)
        assertTrue(shadowOf(child).lastEvaluatedJavascript.contains("SigninButtonClickJSI"))
        val bridge = shadowOf(child).getJavascriptInterface("CynebexProsJavascriptBridge") as CynebexProsJavascriptBridge
        // The bridge is called once per form step: first with the user name, then with a password
        // that holds both kinds of quote.
        bridge.SigninButtonClickJSI("dealer@example.com", "", "idSIButton9")
        bridge.SigninButtonClickJSI("", "pa'ss\"word", "idSIButton9")
        // The remember-me and keep-signed-in flags are checked against rememberMe=true on this
        // confirmed page.
        client.onPageStarted(child, b2c + "CombinedSigninAndSignup/confirmed?rememberMe=true&csrf_token=x", null)
        // Starting and then finishing the SAML sign-on page completes the sign-in.
        client.onPageStarted(child, home + "samlsinglesignon/saml/SSO", null)
        client.onPageFinished(child, home + "samlsinglesignon/saml/SSO")

        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        val user = prefs.getString(app.getString(R.string.UME_login_username_temp), "")!!
        val password = prefs.getString(app.getString(R.string.UME_login_password_temp), "")!!
        // The stored password must differ from the plain text and decrypt back to it, quotes
        // included.
        assertNotEquals("pa'ss\"word", password)
        assertEquals("pa'ss\"word", password.decrypt(key))
        assertEquals("dealer@example.com", user.decrypt(key))
        assertTrue(prefs.getBoolean(app.getString(R.string.is_ume_remember_me), false))
        assertTrue(prefs.getBoolean(app.getString(R.string.UME_login_keepmesignedin_temp), false))
        assertTrue(Helper.isAppAuthenticated)
        // The main WebView returns to the redirect URL set at the top, and the browser closes.
        assertEquals(home + "my-account", shadowOf(CynebexProsMainActivity._webview).lastLoadedUrl)
        assertTrue(browser.isFinishing)
    }

    @Test
    fun employeeKeptSignInFillsInTheKeptCredentials() {
        val browser = openBrowser()
        // Stores encrypted temporary credentials with keep-signed-in on, as an earlier kept
        // sign-in would.
        Helper(browser).saveUMETempCredential(browser, "emp@example.com".encrypt(key), "s3'cret".encrypt(key), true)
        Helper.isEmployeeUMELoginInProgress = true
        val child = browser.childWebView
        val client = shadowOf(child).webViewClient
        // The unified page with the external-tenant exchange starts the employee path; the
        // finished sign-in page then gets the fill-in script.
        client.onPageStarted(child, b2c + "CombinedSigninAndSignup/unified?social=ExternalTenantExchange&csrf_token=x", null)
        client.onPageFinished(child, "https://login.microsoftonline.com/common/oauth2/authorize")

        val script = shadowOf(child).lastEvaluatedJavascript
        // The script carries the decrypted values as double-quoted strings, so the single quote in
        // the password stays as is, and it clicks the button.
        assertTrue(script.contains("\"emp@example.com\"") && script.contains("\"s3'cret\"") && script.contains("click()"))
        assertEquals(View.VISIBLE, browser.findViewById<View>(R.id.browser_loading_view).visibility)
    }

    @Test
    fun cancelledSignInClosesTheBrowserWithoutSigningIn() {
        val browser = openBrowser()
        val child = browser.childWebView
        // The cancelled URL is taken by the app and not loaded; the browser closes and no user
        // name is stored.
        assertTrue(shadowOf(child).webViewClient.shouldOverrideUrlLoading(child, b2c + "SelfAsserted/cancelled?csrf_token=x"))
        assertTrue(browser.isFinishing)
        assertFalse(Helper.isAppAuthenticated)
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.UME_login_username_temp), ""))
    }

    @Test
    fun otherPagesLoadInTheBrowserAsTheyAre() {
        val browser = openBrowser()
        val child = browser.childWebView
        val page = "https://learning.example/course?id=1"
        val client = shadowOf(child).webViewClient
        // A false return lets the WebView load the page itself, and the browser stays open with
        // its placeholder shown.
        assertFalse(client.shouldOverrideUrlLoading(child, page))
        client.onPageStarted(child, page, null)
        client.onPageFinished(child, page)
        assertFalse(browser.isFinishing)
        assertEquals(View.VISIBLE, browser.findViewById<View>(R.id.browserWebViewPlaceholder).visibility)
    }

    @Test
    fun slowSignInShowsTheDelayMessagesThenRetry() {
        val browser = openBrowser()
        val child = browser.childWebView
        // rememberMe=false still shows the loading view with the first message.
        shadowOf(child).webViewClient.onPageStarted(child, b2c + "CombinedSigninAndSignup/confirmed?rememberMe=false", null)
        val message = browser.findViewById<TextView>(R.id.browser_tv_loadingmsg)
        assertEquals(View.VISIBLE, browser.findViewById<View>(R.id.browser_loading_view).visibility)
        assertEquals(app.getString(R.string.logging_in_msg), message.text.toString())

        // At 59 s the message is unchanged. At 60 s it becomes the one-minute message, and 60 s
        // later, at 120 s, the two-minute message appears with the retry button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertEquals(app.getString(R.string.logging_in_msg), message.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(app.getString(R.string.logging_in_msg_one_min_delay), message.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(app.getString(R.string.logging_in_msg_two_min_delay), message.text.toString())
        assertEquals(View.VISIBLE, browser.findViewById<View>(R.id.browser_retry_button).visibility)
    }

    @Test
    fun lostConnectionDuringSignInShowsNoInternetWithRefresh() {
        val browser = openBrowser()
        val child = browser.childWebView
        val error = offlineError()
        val request = pageRequest(b2c + "SelfAsserted/confirmed?csrf_token=x")
        // An offline error on a sign-in page request shows the no-internet message and relabels
        // the retry button to refresh.
        shadowOf(child).webViewClient.onReceivedError(child, request, error)
        val message = browser.findViewById<TextView>(R.id.browser_tv_loadingmsg)
        assertEquals(app.getString(R.string.logging_in_msg_no_internet_connection), message.text.toString())
        assertEquals(app.getString(R.string.refresh_msg), browser.findViewById<TextView>(R.id.browser_retry_button).text.toString())
    }

    @Test
    fun homeButtonClosesTheBrowserAndShowsTheMainWebView() {
        val browser = openBrowser()
        // The main WebView has alpha 0 while the browser is open.
        assertEquals(0f, CynebexProsMainActivity._webview.alpha)
        browser.findViewById<View>(R.id.home_ll).performClick()
        // After one second of idling, the browser is finishing and the main WebView is fully
        // opaque again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(browser.isFinishing)
        assertEquals(1f, CynebexProsMainActivity._webview.alpha)
    }
}
