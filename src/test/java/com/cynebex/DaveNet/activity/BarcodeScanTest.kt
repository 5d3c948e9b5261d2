/*
 * Exercises the scanner activity on its own and on its round trip from the main WebView. A scan
 * URL starts the scanner for a result, the scanner returns the first code the shared default
 * camera shows, and the page then loads the script or URL that fits the kind of scan. Helper keeps
 * its state in static fields and the camera is one shared object, so reset puts both into a known
 * state before each test. Results are fed back by hand with callOnActivityResult, and then the
 * main looper is idled so that posted page loads run.
 */
package com.cynebex.DaveNet.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.belritra.datacapture.core.source.Camera
import com.belritra.datacapture.core.source.FrameSourceState
import com.belritra.datacapture.core.source.TorchState
import com.cynebex.DaveNet.R
import com.cynebex.DaveNet.utils.BarcodeHelper
import com.cynebex.DaveNet.utils.CynebexProsJavascriptBridge
import com.cynebex.DaveNet.utils.Helper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BarcodeScanTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * One default camera is shared across activities and tests; the !! makes a test fail at once
     * if there is none.
     */
    private val camera get() = Camera.getDefaultCamera()!!
    private val code = "AB12345678"

    /**
     * Helper's static flags survive between tests, so each one is set back here. The camera starts
     * off with its torch off and the camera permission granted, which the permission test then
     * revokes.
     */
    @Before
    fun reset() {
        Helper.isBelritra = false
        Helper.isStemScan = false
        Helper.isOEM = false
        Helper.OEMRepairPartURL = ""
        Helper.warrantyLookupURL = ""
        Helper.quickOrderId = ""
        Helper.isAppAuthenticated = true
        camera.switchToDesiredState(FrameSourceState.OFF)
        camera.desiredTorchState = TorchState.OFF
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    /**
     * setup runs the activity up to resumed, so the scanner already takes codes when it is
     * returned.
     */
    private fun scanner(intent: Intent = Intent(app, BelritraBarcodeActivity::class.java)) =
        Robolectric.buildActivity(BelritraBarcodeActivity::class.java, intent).setup().get()

    /**
     * The code travels as a string extra keyed by the scan_result string resource; the result is
     * null when there is no result intent or no such extra.
     */
    private fun scanResult(activity: Activity) =
        shadowOf(activity).resultIntent?.getStringExtra(activity.getString(R.string.scan_result))

    // --- the scanner on its own ---

    @Test
    fun firstCodeShownToTheCameraIsReturnedAndTheCameraStops() {
        val activity = scanner()
        camera.showCode(code)
        // A second code must not replace the first once the activity is finishing.
        camera.showCode("SECOND")

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(code, scanResult(activity))
        assertEquals(FrameSourceState.OFF, camera.currentState)
    }

    @Test
    fun cameraStartsOnlyOnceThePermissionIsGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val activity = scanner()
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.CAMERA))
        // Without the permission the camera is not started, so this code is not taken.
        camera.showCode("TOO-EARLY")
        assertFalse(activity.isFinishing)

        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        // A denied answer leaves the camera off.
        assertEquals(FrameSourceState.OFF, camera.currentState)

        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED)
        )
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.scanning_line).visibility)
        camera.showCode(code)
        assertEquals(code, scanResult(activity))
    }

    @Test
    fun cancelReturnsCanceledAndIgnoresLaterCodes() {
        val activity = scanner()
        // Cancel sets RESULT_CANCELED with no result extra, and a code shown afterwards is not
        // taken.
        activity.findViewById<View>(R.id.cancel_right).performClick()
        camera.showCode(code)

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertNull(scanResult(activity))
        assertEquals(FrameSourceState.OFF, camera.currentState)
    }

    @Test
    fun flashTogglesTheTorch() {
        val flash = scanner().findViewById<View>(R.id.flash_left)
        flash.performClick()
        // Each click flips the desired torch state between ON and OFF.
        assertEquals(TorchState.ON, camera.desiredTorchState)
        flash.performClick()
        assertEquals(TorchState.OFF, camera.desiredTorchState)
    }

    @Test
    fun onlyAFieldThatFitsASerialMaskIsTakenAsTheSerialNumber() {
        // A value that fits no serial mask gets no serial number and is kept unchanged as raw
        // data. The ten-character code fits a mask and comes back whole as the serial.
        val other = BarcodeHelper.getFieldsFromScannedData("QX-4471", app)
        assertEquals("", other.serialNumber)
        assertTrue(other.isRawData)
        assertEquals("QX-4471", other.refactoredData)
        assertEquals(code, BarcodeHelper.getFieldsFromScannedData(code, app).serialNumber)
    }

    // --- from the page's scan URL through the scanner back to the page ---

    private fun mainActivity() =
        Robolectric.buildActivity(CynebexProsMainActivity::class.java).setup().get()

    /**
     * Calls the page's WebViewClient directly, as the WebView would for a link; the return value
     * says whether the app took the URL itself.
     */
    private fun navigate(page: WebView, url: String) =
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, url)

    /**
     * Looks up the object the page registered under the name CynebexProsJavascriptBridge and calls
     * it as the page's script would.
     */
    private fun barcodeSwitch(page: WebView, value: String) =
        (shadowOf(page).getJavascriptInterface("CynebexProsJavascriptBridge") as CynebexProsJavascriptBridge)
            .SaveBarcodeSwitchValue(value)

    /** Opens the page, follows [urls] (the last one a scan URL), shows [code] (or cancels) and returns the page's last load. */
    private fun scanOnPage(vararg urls: String, cancel: Boolean = false): String? {
        val main = mainActivity()
        val page = CynebexProsMainActivity._webview
        barcodeSwitch(page, "on")
        urls.forEach { navigate(page, it) }
        val started = shadowOf(main).nextStartedActivityForResult
        val activity = scanner(started.intent)
        if (cancel) activity.findViewById<View>(R.id.cancel_right).performClick() else camera.showCode(code)
        shadowOf(main).callOnActivityResult(started.requestCode, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        // Idling lets the load posted after the result run before lastLoadedUrl is read.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(page).lastLoadedUrl
    }

    @Test
    fun scanUrlsStartTheScannerForTheirRequestCode() {
        val main = mainActivity()
        val page = CynebexProsMainActivity._webview
        barcodeSwitch(page, "on")
        // Each URL maps to its own request code. The quick-order URL shares the PDP prefix yet
        // gets the quick-order code.
        listOf(
            "scan:" to Helper.barcodeScanRequestCode,
            "scansn_pdp:" to Helper.barcodePDPScanRequestCode,
            "scansn_pdp:barcode2/row:4" to Helper.barcodeQuickOrderScanRequestCode,
            "scanocs_edit-lead_installed-equipment-catalog2" to Helper.barcodeOculusScanRequestCodeCat,
            "scanocs_edit-lead_installed-equipment-serial1" to Helper.barcodeOculusScanRequestCodeSer
        ).forEach { (url, requestCode) ->
            assertTrue(navigate(page, url))
            val started = shadowOf(main).nextStartedActivityForResult
            assertEquals(url, BelritraBarcodeActivity::class.java.name, started.intent.component!!.className)
            assertEquals(url, requestCode, started.requestCode)
            // isPDP is expected to be true only for the PDP request code.
            assertEquals(url, requestCode == Helper.barcodePDPScanRequestCode, started.intent.getBooleanExtra("isPDP", false))
        }
    }

    @Test
    fun pdpScanSearchesTheCode_evenAfterAStemScan() {
        // A stem scan runs first, so the PDP scan after it checks that it searches with
        // barcode_search and not the stem search.
        assertTrue(scanOnPage("scan_stem_equip:")!!.contains("barcode_stem_search(\"$code\");"))
        assertTrue(scanOnPage("scansn_pdp:")!!.contains("barcode_search(\"$code\");"))
    }

    @Test
    fun quickOrderScanFillsItsRow() {
        // The row number after "row:" in the URL is passed back together with the code.
        assertTrue(scanOnPage("scansn_pdp:barcode2/row:4")!!.contains("scanQuickOrderBarcode ('$code', '4');"))
    }

    @Test
    fun oculusScanFillsTheFieldNamedInTheUrl() {
        // The field name after scanocs_ becomes the second argument of setScannedBarcode.
        assertTrue(
            scanOnPage("scanocs_edit-lead_installed-equipment-catalog2")!!
                .contains("setScannedBarcode('$code', 'edit-lead_installed-equipment-catalog2');")
        )
    }

    @Test
    fun oemScanOpensThePartFinder() {
        // The code is appended as the q parameter of the part-finder page.
        assertEquals("https://m.dealerportal.example/hvac-repair-part-finder?q=$code", scanOnPage("scanoem:"))
    }

    @Test
    fun scanOnTheWarrantyPageOpensTheWarrantySearch_evenAfterACancelledOemScan() {
        // The OEM scan is cancelled first, so the warranty scan checks that it does not take the
        // OEM route.
        scanOnPage("scanoem:", cancel = true)
        assertEquals(
            "https://apps.dealerportal.example/Mobile/Warranty/Search?ScanSN=$code",
            scanOnPage("https://m.dealerportal.example/warranty-lookup", "scan:")
        )
    }

    @Test
    fun cancelledScanLeavesThePageAlone() {
        // The page keeps its home URL when the scan is cancelled.
        assertEquals("https://m.dealerportal.example/", scanOnPage("scansn_pdp:", cancel = true))
    }

    @Test
    fun scanUrlWithTheSwitchOffStartsNothing() {
        val main = mainActivity()
        val page = CynebexProsMainActivity._webview
        barcodeSwitch(page, "off")
        navigate(page, "scansn_pdp:")
        // With the switch off, no activity is started at all, for a result or otherwise.
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
