/*
 * Checks which portal cookies survive Helper.clearCookies and when the docs flag gets set. The
 * main WebView's client marks the region and language cookies for keeping on a remembered-region
 * page or a translate request. clearCookies(true) then drops the other cookies and leaves the kept
 * ones in place, writing them back if needed. The docs flag is set by the dummy client, depending
 * on the URL of the finished page.
 */
package com.cynebex.DaveNet.activity

import android.app.Activity
import android.webkit.CookieManager
import android.webkit.WebView
import com.cynebex.DaveNet.utils.Helper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CookiesAndFlagsTest {
    private val home = "https://m.dealerportal.example/"

    /**
     * Splits the Cookie header, such as "a=b; c=d", into the names a and c.
     */
    private fun cookieNames() = CookieManager.getInstance().getCookie(home).orEmpty()
        .split(";").map { it.trim().substringBefore("=") }.toSet()

    @Test
    fun languageAndRegionCookies_areKept_andPutBackAfterClearing() {
        Helper.isUMELoginInProgress = false
        Helper.isEmployeeUMELoginInProgress = false
        val main = Robolectric.buildActivity(CynebexProsMainActivity::class.java).setup().get()
        val view = CynebexProsMainActivity._webview
        val client = shadowOf(view).webViewClient as CynebexProsWebviewClient
        val helper = Helper(main)
        val cookies = CookieManager.getInstance()
        fun setPortalCookies() {
            cookies.setCookie(home, "cynebexUserRegion=west")
            cookies.setCookie(home, "cynebexTranslatingLangRef=fr")
            cookies.setCookie(home, "session=abc")
        }

        // A remembered region keeps both cookies
        setPortalCookies()
        // rememberUserRegion=true on a started page marks both cookies to keep, so only session is
        // dropped.
        client.onPageStarted(view, home + "region?rememberUserRegion=true", null)
        client.onPageFinished(view, home + "region")
        helper.clearCookies(true)
        assertEquals(setOf("cynebexUserRegion", "cynebexTranslatingLangRef"), cookieNames())

        // A language change alone keeps the language cookie only
        setPortalCookies()
        // A translate request alone marks only the language cookie to keep.
        client.shouldInterceptRequest(view, pageRequest(home + "api/translateLanguage?lang=fr"))
        client.onPageFinished(view, home + "translated")
        // Every cookie is removed first, so the language cookie found afterwards must have been
        // written back by clearCookies, which also resets isLanguageTranslated.
        cookies.removeAllCookies(null)
        helper.clearCookies(true)
        assertEquals(setOf("cynebexTranslatingLangRef"), cookieNames())
        assertFalse(Helper.isLanguageTranslated)
    }

    @Test
    fun spDocsFlag_isSetOnlyWhenTheDocsPageEndsInPageNotFound() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val client = CynebexProsDummyWebviewClient(activity)
        val view = WebView(activity)
        // The flag is static, so it is set to false before the checks.
        Helper.isSPDocsRequestCompleted = false
        // The URL with the trailing slash leaves the flag unset; only the URL without it sets the
        // flag.
        client.onPageFinished(view, "https://spdocs.dealerportal.example/pagenotfound/")
        assertFalse(Helper.isSPDocsRequestCompleted)
        client.onPageFinished(view, "https://spdocs.dealerportal.example/pagenotfound")
        assertTrue(Helper.isSPDocsRequestCompleted)
    }
}
