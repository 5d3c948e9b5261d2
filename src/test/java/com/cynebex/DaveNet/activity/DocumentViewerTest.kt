/*
 * Robolectric tests that follow a document from the main activity's web view onto disk and into
 * DocumentViewerActivity, which picks a page per file kind. A document arrives either as a
 * download from a local HTTP server or as a base64 blob through the JavaScript bridge. The MJ8
 * report tests drive the viewer's download and share buttons, and the last test covers the offline
 * error page and its retry through the bridge. Helper's static flags and the static
 * CynebexProsMainActivity._webview are shared between tests, so reset() runs first, and
 * mainClient() or bridgeOf() only work after main() has built an activity.
 */
package com.cynebex.DaveNet.activity

import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.EditText
import com.cynebex.DaveNet.R
import com.cynebex.DaveNet.utils.CynebexProsJavascriptBridge
import com.cynebex.DaveNet.utils.Helper
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DocumentViewerTest {
    /**
     * Portal home URL; the offline test expects it to be loaded again once the network is back.
     */
    private val home = "https://m.dealerportal.example/"
    /**
     * Only a PDF header plus some text: the tests compare these bytes after saving and never
     * render them.
     */
    private val pdf = "%PDF-1.4 test document".toByteArray()
    /**
     * Prefix of the bundled PDF viewer page; the expected load is this plus Uri.encode of the
     * saved file's local path, so slashes in the path arrive percent-encoded.
     */
    private val viewerHtml = "file:///android_asset/web/viewer.html?file="

    @Before
    fun reset() {
        // Helper fields are static and outlive each test in the same JVM, so every test starts
        // with an authenticated app, no error page and no pending deep link.
        Helper.isAppAuthenticated = true
        Helper.isErrorPageShowing = false
        Helper.deepLinkURL = ""
        Helper.isDeepLink = false
        // The MJ8 save goes into the public Downloads directory, which must exist before the test
        // deletes and reads files there.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs()
    }

    /**
     * setup() runs the activity through create, start and resume, so its web view and client exist
     * on return.
     */
    private fun main() = Robolectric.buildActivity(CynebexProsMainActivity::class.java).setup().get()
    /**
     * Reads the static _webview that the most recently created main activity set, so main() must
     * be called first.
     */
    private fun mainClient() = shadowOf(CynebexProsMainActivity._webview).webViewClient as CynebexProsWebviewClient
    /**
     * Looks up the object registered under this name; the cast fails the test if something else
     * was registered.
     */
    private fun bridgeOf(wv: android.webkit.WebView) =
        shadowOf(wv).getJavascriptInterface("CynebexProsJavascriptBridge") as CynebexProsJavascriptBridge
    private fun viewer(intent: Intent) = Robolectric.buildActivity(DocumentViewerActivity::class.java, intent).setup().get()
    /**
     * Polls for work done on real threads, such as the HTTP download: each round runs pending
     * main-looper tasks and then sleeps 20 ms, and after 10 s the assertTrue fails the test
     * instead of letting it hang.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue(System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun downloadedFile_opensViewerWithItsPath() {
        // Port 0 lets the OS pick a free port; every path answers 200 with the PDF bytes and their
        // exact length.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            ex.sendResponseHeaders(200, pdf.size.toLong()); ex.responseBody.use { it.write(pdf) }
        }
        server.start()
        try {
            val main = main()
            val url = "http://127.0.0.1:${server.address.port}/InstallationReportExternal?id=7"
            // A true result means the client took the URL over instead of loading it in the page.
            assertTrue(mainClient().shouldOverrideUrlLoading(CynebexProsMainActivity._webview, url))
            var next: Intent? = null
            // The download runs off the main thread, so the test polls; nextStartedActivity also
            // removes the intent it returns, so each started activity is seen once.
            idleUntil { next = shadowOf(main).nextStartedActivity; next != null }
            assertEquals(DocumentViewerActivity::class.java.name, next!!.component!!.className)
            // The extra carries the saved file's local path, not the web URL, which is why its
            // contents can be read back here.
            val path = next!!.getStringExtra("url")!!
            assertArrayEquals(pdf, File(path).readBytes())

            val doc = viewer(next!!)
            val wv = doc._webview
            assertEquals(viewerHtml + Uri.encode(path), shadowOf(wv).lastLoadedUrl)
            // Checks that the asset page loads its PDF library from a bundled relative path.
            assertTrue(doc.assets.open("web/viewer.html").reader().readText().contains("lib/pdf.min.js"))
            // the viewer's client shows the loading bar while the page loads
            val client = shadowOf(wv).webViewClient
            val bar = doc.findViewById<View>(R.id.webview_loading_ll)
            // The shadow web view never loads pages, so the page callbacks are called by hand to
            // see the bar toggle.
            client.onPageStarted(wv, viewerHtml, null)
            assertEquals(View.VISIBLE, bar.visibility)
            client.onPageFinished(wv, viewerHtml)
            assertEquals(View.GONE, bar.visibility)

            // a Word file goes to another app, handed on as a content:// URI it may read
            val word = "http://127.0.0.1:${server.address.port}/proposal-tool/lead/download/quote.docx"
            // The server sends no content type and the same PDF bytes for this path, so the
            // application/msword asserted below can only come from the URL.
            assertTrue(mainClient().shouldOverrideUrlLoading(CynebexProsMainActivity._webview, word))
            idleUntil { next = shadowOf(main).nextStartedActivity; next != null }
            assertEquals(Intent.ACTION_VIEW, next!!.action)
            assertEquals("application/msword", next!!.type)
            assertEquals("content", next!!.data!!.scheme)
            assertTrue(next!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
            // Reading through the app's own resolver proves the URI is served by a provider and
            // maps to the downloaded bytes.
            assertArrayEquals(pdf, main.contentResolver.openInputStream(next!!.data!!)!!.readBytes())
        } finally {
            // Stopping in finally frees the port and server thread even when an assertion fails; 0
            // means no wait for open exchanges.
            server.stop(0)
        }
    }

    @Test
    fun viewerPicksItsPagePerFileKind_andSharesADocument() {
        val dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null)!!
        // Builds the viewer with the four extras it reads; only sharing needs a real file, which
        // is why report.pdf alone is written below.
        fun open(file: String, type: String, original: String = "") = viewer(
            Intent(RuntimeEnvironment.getApplication(), DocumentViewerActivity::class.java)
                .putExtra("url", File(dir, file).path).putExtra("filename", file)
                .putExtra("originalUrl", original).putExtra("MEDIA_TYPE", type)
        )
        val sheet = open("list.xlsx", "Document")
        val wv = shadowOf(sheet._webview)
        // A spreadsheet gets the bundled Excel page instead of the PDF viewer.
        assertEquals("file:///android_asset/web/excelviewer.html", wv.lastLoadedUrl)
        wv.webViewClient.onPageFinished(sheet._webview, wv.lastLoadedUrl)
        assertEquals("loadExcelFile('file://${File(dir, "list.xlsx").path}');", wv.lastEvaluatedJavascript)
        assertTrue(sheet.assets.open("web/excelviewer.html").reader().readText().contains("function loadExcelFile"))

        val csv = home + "my-lists/downloadTemplate?listId=4&format=csv"
        // A CSV with an originalUrl goes to an online document viewer whose url parameter is the
        // original web address, not the local file.
        val csvViewer = Uri.parse(shadowOf(open("My List Sample.csv", "Document", csv)._webview).lastLoadedUrl)
        assertEquals("docs.google.com", csvViewer.host)
        assertEquals(csv, csvViewer.getQueryParameter("url"))
        val video = open("clip.mp4", "Video")
        // Videos get no share action; INVISIBLE keeps the button's space in the layout.
        assertEquals(View.INVISIBLE, video.shareBtn!!.visibility)

        // Sharing streams the real file, so this one must exist.
        File(dir, "report.pdf").writeBytes(pdf)
        val doc = open("report.pdf", "Document")
        doc.shareBtn!!.performClick()
        // Runs any work the click posted so the chooser has been started.
        shadowOf(Looper.getMainLooper()).idle()
        val chooser = shadowOf(doc).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual SEND intent, and its EXTRA_STREAM carries the file.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.hasExtra(Intent.EXTRA_STREAM))
    }

    @Test
    fun pdfBlobFromPortal_isSavedAndOpensViewer() {
        val main = main()
        // The portal hands over a data: URL, and NO_WRAP keeps the base64 on one line; decoding
        // and saving finish inside this call, so the viewer intent is already queued without
        // polling.
        bridgeOf(CynebexProsMainActivity._webview)
            .getBase64FromBlobData("data:application/pdf;base64," + Base64.encodeToString(pdf, Base64.NO_WRAP))
        val next = shadowOf(main).nextStartedActivity
        assertEquals(DocumentViewerActivity::class.java.name, next.component!!.className)
        val path = next.getStringExtra("url")!!
        assertArrayEquals(pdf, File(path).readBytes())
        assertEquals(viewerHtml + Uri.encode(path), shadowOf(viewer(next)._webview).lastLoadedUrl)
    }

    @Test
    fun mj8Report_savesToDownloadsOnce() {
        val main = main()
        // Opening the report URL starts the viewer at once, before any PDF exists.
        assertTrue(mainClient().shouldOverrideUrlLoading(CynebexProsMainActivity._webview, home + "mj8-report.html?report_id=ab-12"))
        val doc = viewer(shadowOf(main).nextStartedActivity)
        // the report page hands its PDF blob to the bridge
        bridgeOf(doc._webview).getBase64FromBlobData("data:application/pdf;base64," + Base64.encodeToString(pdf, Base64.NO_WRAP))
        // The blob arriving in the viewer is written to mj8FilePath and that path is loaded into
        // the PDF page, while Helper.mjReportUrl and the helper's pdfBytes keep the path and
        // bytes.
        assertEquals(viewerHtml + Uri.encode(doc.mj8FilePath), shadowOf(doc._webview).lastLoadedUrl)
        assertArrayEquals(pdf, File(doc.mj8FilePath).readBytes())
        assertEquals(doc.mj8FilePath, Helper.mjReportUrl)
        assertArrayEquals(pdf, doc._helper!!.pdfBytes)

        // The name comes from report_id: ab-12 becomes MJ8_Report_ab_12, with the hyphen turned
        // into an underscore.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "MJ8_Report_ab_12.pdf")
        // Deleted first so the first click has to write it.
        saved.delete()
        doc.downloadBtn!!.performClick()
        assertArrayEquals(pdf, saved.readBytes())
        assertEquals("File MJ8_Report_ab_12 is Downloaded", ShadowToast.getTextOfLatestToast())
        // Changes the file so that a second click overwriting it would show.
        saved.writeText("kept")
        doc.downloadBtn!!.performClick()
        assertEquals("kept", saved.readText())
        assertEquals("File MJ8_Report_ab_12 already exists", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun mj8ShareDialog_refusesInvalidAddress_andSendsTheAddressInAScriptThatParses() {
        // Opens the viewer straight on the report URL with the MJ8_Report media type.
        val intent = Intent(RuntimeEnvironment.getApplication(), DocumentViewerActivity::class.java)
            .putExtra("url", home + "mj8-report.html?report_id=ab-12")
            .putExtra("MEDIA_TYPE", "MJ8_Report").putExtra("filename", "MJ8_Report_ab_12")
        val doc = viewer(intent)
        val wv = shadowOf(doc._webview)
        // Clicking share first runs a script asking the page for the coolcalcFrame iframe; the
        // test answers through that evaluation's callback with "true" or "false", then waits for a
        // dialog other than the one open before.
        fun shareDialog(iframe: Boolean): AlertDialog {
            val before = ShadowAlertDialog.getLatestAlertDialog()
            doc.shareBtn!!.performClick()
            idleUntil { wv.lastEvaluatedJavascript?.startsWith("var iframe = document.getElementsByClassName('coolcalcFrame')") == true }
            wv.lastEvaluatedJavascriptCallback.onReceiveValue(iframe.toString()) // the page's answer: has it the iframe?
            idleUntil { ShadowAlertDialog.getLatestAlertDialog() !== before }
            return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        }
        // Types the address into the dialog's EditText, presses the positive button and returns
        // whatever script was last evaluated.
        fun send(dialog: AlertDialog, address: String): String {
            (shadowOf(dialog).view as EditText).setText(address)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return wv.lastEvaluatedJavascript
        }

        val dialog = shareDialog(iframe = false)
        val iframeCheck = wv.lastEvaluatedJavascript
        // An invalid address evaluates no new script, so the last one is still the iframe probe,
        // and a separate warning dialog opens.
        assertEquals(iframeCheck, send(dialog, "not-an-address"))
        val warning = ShadowAlertDialog.getLatestAlertDialog()
        assertNotSame(dialog, warning)
        assertEquals("Hold on partner, you need to enter a valid email address first!", shadowOf(warning).message)

        val address = "dealer@dealerportal.example"
        // The first dialog is used again after the refusal; the list runs the no-iframe send first
        // and then a fresh dialog with the iframe, and only the second script may name
        // coolcalcFrame.
        for ((iframe, script) in listOf(false to send(dialog, address), true to send(shareDialog(iframe = true), address))) {
            assertEquals(iframe, script.contains("coolcalcFrame"))
            assertTrue(script, script.contains("getElementsByName('email')[0].value = '$address';"))
            // node --check parses the script without running it, so an address that broke the
            // quoting makes it exit non-zero with the errors as the assertion message; node must
            // be on the PATH.
            val file = File.createTempFile("mj8-share", ".js").apply { writeText(script) }
            val node = ProcessBuilder("node", "--check", file.path).redirectErrorStream(true).start()
            val errors = node.inputStream.reader().readText()
            assertEquals(errors, 0, node.waitFor())
        }
    }

    @Test
    fun offlineError_loadsErrorPage_tryMobileSiteReloadsHomeWhenOnline() {
        val main = main()
        val wv = CynebexProsMainActivity._webview
        // Setting the active network info to null below means no active network at all.
        val cm = shadowOf(main.getSystemService(ConnectivityManager::class.java))
        val request = pageRequest(home)
        val error = offlineError()
        val online = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
        )
        cm.setActiveNetworkInfo(null)
        // A host-lookup error for the main-frame page while offline swaps in the bundled error
        // page.
        mainClient().onReceivedError(wv, request, error)
        assertEquals("file:///android_asset/error.html", shadowOf(wv).lastLoadedUrl)
        // The error page calls tryMobileSite on the bridge, which the next steps invoke directly.
        assertTrue(main.assets.open("error.html").reader().readText().contains("CynebexProsJavascriptBridge.tryMobileSite()"))

        val bridge = bridgeOf(wv)
        bridge.tryMobileSite() // still offline: stays on the error page
        assertEquals("file:///android_asset/error.html", shadowOf(wv).lastLoadedUrl)
        assertEquals(main.getString(R.string.network_not_connected_error_msg), ShadowToast.getTextOfLatestToast())
        // Arguments in order: detailed state, Wi-Fi type, subtype 0, available, connected.
        cm.setActiveNetworkInfo(online)
        bridge.tryMobileSite()
        assertEquals(home, shadowOf(wv).lastLoadedUrl)

        // offline again later: the error page shows again
        cm.setActiveNetworkInfo(null)
        // A second error after recovery must load the error page again.
        mainClient().onReceivedError(wv, request, error)
        assertEquals("file:///android_asset/error.html", shadowOf(wv).lastLoadedUrl)
    }
}
