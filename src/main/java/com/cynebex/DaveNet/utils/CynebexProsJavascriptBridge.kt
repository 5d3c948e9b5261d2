/*
 * Serves as the JavaScript-facing side of the app's WebView, turning calls from page scripts into
 * native actions. postMessage parses JSON messages that start, resume, pause or close a scanner in
 * the main activity. The last camera rectangle is kept in x, y, width and height so a later resume
 * can reuse it. For blob downloads, the companion builds a script that reads the blob as a data
 * URL and passes it back to getBase64FromBlobData. That method decodes a PDF or spreadsheet,
 * writes it to storage and then shows it or opens DocumentViewerActivity. Other entry points set
 * Helper's barcode flags or pass sign-in field values to the WebView client.
 */
package com.cynebex.DaveNet.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.util.Base64
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.cynebex.DaveNet.activity.DocumentViewerActivity
import com.cynebex.DaveNet.activity.CynebexProsBrowserWebviewClient
import com.cynebex.DaveNet.activity.CynebexProsMainActivity
import com.cynebex.DaveNet.interfaces.IWebviewclientToActivity

import java.io.File
import java.io.FileOutputStream
import java.time.LocalTime
import java.time.format.DateTimeFormatter

import org.json.JSONObject

/**
 * Handles Java script services to get clicks and output based on the source clicks.
 * **/
class CynebexProsJavascriptBridge
/** Instantiate the interface and set the context.
 * Constructor for Java script bridging call
 */
    (context: Activity, _webview: WebView, _helper: Helper?, iWebviewclientToActivity: IWebviewclientToActivity) {

    /** Context used while bridging the webview client using javascript
     * **/
    var context: Activity
    // Nullable, yet tryMobileSite and the DocumentViewerActivity branch of the conversion
    // dereference it with !!.
    var helper: Helper? = null
    var wv: WebView
    // These four fields are rewritten by every conversion; redirectToPDFScreen reads
    // fileDownloadedNameAndExtension from here, not from a parameter, so it reflects the most
    // recent conversion.
    var dwldsPath: File? = null
    var internalStoragePath: String? = null
    var fileDownloadedNameAndExtension: String? = null
    var fileToDownload: String? = null
    // Written only by cameraInit and reused by cameraResume; if cameraResume arrives before any
    // cameraInit, all four values are still 0.0.
    var x: Double = 0.0  // Left
    var y: Double = 0.0  // Top
    var width: Double = 0.0
    var height: Double = 0.0

    init {
        this.context = context
        helper = _helper
        wv = _webview
    }


    /**
     * Called from JavaScript to navigate the webview to the mobile site.
     */
    @JavascriptInterface
    fun tryMobileSite() {
        // JavascriptInterface methods run on a WebView background thread, so the WebView load is
        // posted to the UI thread.
        context!!.runOnUiThread {
            Log.e("CynebexProsLog", "tryMobileSite: ")
            helper!!.loadHomeurl(wv)
        }
    }

    @JavascriptInterface
    fun getBase64FromBlobData(base64Data: String) {
        Log.e("CynebexProsLog", "getBase64FromBlobData: "+base64Data)
        // The decode and file write run on the calling bridge thread, not the UI thread.
        convertBase64StringToPdfAndStoreIt(base64Data)
    }

    // Expects JSON such as {"type":"cameraInit","data":{"x":..,"y":..,"width":..,"height":..}}; a
    // type not listed below is ignored without logging.
    @JavascriptInterface
    fun postMessage(jsonString: String) {
        Log.d("CynebexProsLog", "Message received from web java script: $jsonString")

        try {
            // Parse the JSON string
            val json = JSONObject(jsonString)
            // getString throws when "type" is absent, and the catch at the end logs it.
            val type = json.getString("type")

            when (type) {
                "cameraInit" -> {
                    // Fields are assigned one at a time, so if "height" is missing, x, y and width
                    // already hold the new values, the throw skips handleRncScan, and a later
                    // cameraResume uses that mixed rectangle.
                    val data = json.getJSONObject("data")
                    x = data.getDouble("x")
                    y = data.getDouble("y")
                    width = data.getDouble("width")
                    height = data.getDouble("height")

                    // Log or process the camera rectangle data as needed
                    Log.d("CynebexProsLog", "Camera Rect values: $x $y $width $height")

                    if (context is CynebexProsMainActivity) {
                        Log.d("CynebexProsLog", "cameraInit - handleRncScan")
                        (context as CynebexProsMainActivity).handleRncScan(
                            x, y, width, height
                        )
                    } else {
                        Log.e("CynebexProsLog", "Context is not CynebexProsMainActivity")
                    }
                }
                "cameraResume" -> {
                    Log.d("CynebexProsLog", "Camera Resume - handleRncScan - Camera Rect values: $x $y $width $height")

                    if (context is CynebexProsMainActivity) {
                        Log.d("CynebexProsLog", "cameraInit - handleRncScan")
                        (context as CynebexProsMainActivity).handleRncScan(
                            x, y, width, height
                        )
                    } else {
                        Log.e("CynebexProsLog", "Context is not CynebexProsMainActivity")
                    }
                }
                "cameraClose", "cameraPause" -> {
                    // Pause and close take the same path, so a paused scanner is closed rather
                    // than suspended.
                    if (context is CynebexProsMainActivity) {
                        Log.d("CynebexProsLog", "cameraClose - closeRncScan")
                        (context as CynebexProsMainActivity).closeRncScan()
                    }
                     else {
                        Log.e("CynebexProsLog", "Context is not CynebexProsMainActivity")
                    }
                }

                "scanReady" -> {
                    Log.d("CynebexProsLog", "scanReady")

                    if (context is CynebexProsMainActivity) {
                        Log.d("CynebexProsLog", "scanReady - resumeFrameSource")
                        (context as CynebexProsMainActivity).resumeFrameSource()
                    } else {
                        Log.e("CynebexProsLog", "Context is not CynebexProsMainActivity")
                    }
                }

            }
        } catch (e: Exception) {
            Log.e("WebAppInterface", "Error parsing JSON: ${e.message}")
        }
    }


    // Chooses a branch by the data URL prefix; only PDF and .xlsx spreadsheet data are written,
    // and any other type is only logged.
    private fun convertBase64StringToPdfAndStoreIt(base64Data: String) {
        try {
            if(base64Data.startsWith("data:application/pdf")){
                // Only the time of day is used: 14:05:09 becomes 14_05_09, giving
                // /LPros_Servicenow_14_05_09.pdf, so two downloads in the same second, or at that
                // time on another day, share one name.
                var currentTime = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))
                currentTime = currentTime.replace(':', '_')

                    // The safe cast yields null for other activities, so the comparison is false
                    // and the public Downloads branch is taken.
                    if ((this.context as? DocumentViewerActivity)?.mediaType == "MJ8_Report") {
                        fileDownloadedNameAndExtension = "/MJ8_Report.pdf"
                        internalStoragePath =
                            File(context.getExternalFilesDir(null)?.absolutePath, "CynebexPros").absolutePath
                        dwldsPath = File(internalStoragePath)
                        if (!dwldsPath!!.exists()) {
                            dwldsPath!!.mkdirs()
                        }
                        // Only the latest report is kept in the folder
                        try {
                            // Deletes every file already in the folder so that only the new report
                            // remains; listFiles returns null if the path is not a directory.
                            val fileNames = File(internalStoragePath).listFiles()
                            if (fileNames != null && fileNames.isNotEmpty()) {
                                for (file in fileNames) {
                                    file.delete()
                                }
                            }
                            // From here dwldsPath names the report file inside the folder, not the
                            // folder itself.
                            dwldsPath = File(dwldsPath, fileDownloadedNameAndExtension!!)
                        } catch (ex: Exception) {
                            Logger.logException(this.context, ex)
                        }
                    } else {
                        fileDownloadedNameAndExtension = "/LPros_Servicenow_" + currentTime + ".pdf"
                        dwldsPath = File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                            fileDownloadedNameAndExtension!!
                        )
                    }
                // false opens the stream in overwrite mode, so an existing file with the same name
                // is truncated, not appended to.
                val writeMode = false
                // Only the exact ";base64," prefix is removed; any other form leaves the header in
                // place, Base64.decode throws on it, and the outer catch logs the failure.
                val decodedBase64ToByteArray = Base64.decode(
                    base64Data.replace("data:application/pdf;base64,",""),
                    Base64.DEFAULT
                )
                // Path and bytes go to Helper before the write, so the viewer gets the bytes even
                // if writing the file fails.
                if (this.context is DocumentViewerActivity) {
                    try {
                        Helper.mjReportUrl = dwldsPath.toString()
                        helper!!.pdfBytes = decodedBase64ToByteArray
                    } catch (Ex: Exception) {
                        Logger.logException(this.context, Ex)
                    }
                }
                try {
                    FileOutputStream(dwldsPath, writeMode).use { fileOuputStream ->
                        fileOuputStream.write(decodedBase64ToByteArray)
                        fileOuputStream.flush()
                    }
                } catch (ex: Exception) {
                    Logger.logException(this.context, ex)
                }
                // An MJ8 report is shown in the current viewer on the UI thread; any other saved
                // PDF starts a new DocumentViewerActivity.
                if (this.context is DocumentViewerActivity
                    && (this.context as DocumentViewerActivity).mediaType == "MJ8_Report"
                    && dwldsPath!!.exists()
                ) {
                    (context as DocumentViewerActivity).runOnUiThread {
                        (context as DocumentViewerActivity).showPDF(dwldsPath.toString())
                    }
                } else if (dwldsPath!!.exists()) {
                    // In this branch the name always ends in .pdf, so this check passes whenever
                    // the file exists.
                    if (dwldsPath.toString().contains("pdf")) {
                        redirectToPDFScreen(this.context!!, dwldsPath.toString())
                    }
                }
            }else if(base64Data.startsWith("data:application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")){
                var currentTime = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))
                currentTime = currentTime.replace(':', '_')

                // Uses the same time-of-day naming as the PDF branch, for example
                // /LPros_Spreadsheet_14_05_09.xlsx.
                fileDownloadedNameAndExtension = "/LPros_Spreadsheet_" + currentTime + ".xlsx"
                dwldsPath = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    fileDownloadedNameAndExtension!!
                )
                val writeMode = false
                val decodedBase64ToByteArray = Base64.decode(
                    base64Data.replace("data:application/vnd.openxmlformats-officedocument.spreadsheetml.sheet;base64,",""),
                    Base64.DEFAULT
                )
                try {
                    FileOutputStream(dwldsPath, writeMode).use { fileOuputStream ->
                        fileOuputStream.write(decodedBase64ToByteArray)
                        fileOuputStream.flush()
                    }
                } catch (ex: Exception) {
                    Logger.logException(this.context, ex)
                }
                if (dwldsPath!!.exists()) {
                    if (dwldsPath.toString().contains("xlsx")) {
                        // Spreadsheets are opened through the same viewer activity, tagged with
                        // MEDIA_TYPE "Document".
                        redirectToPDFScreen(this.context!!, dwldsPath.toString())
                    }
                }
            } else{
                Log.e("CynebexProsLog", "convertBase64StringToPdfAndStoreIt: It's not PDF ")
            }
        } catch (ex: Exception) {
            Logger.logException(this.context, ex)
        }


    }

    /**
     * Navigate to internal Activity
     *
     */
    fun redirectToPDFScreen(context: Context, filePath: String) {
        // isFromServiceNow is always true, and filename comes from the field set by the last
        // conversion.
        try {
            val intent = Intent(context, DocumentViewerActivity::class.java)
            intent.putExtra("url", filePath)
            intent.putExtra("filename", fileDownloadedNameAndExtension)
            intent.putExtra("isFromServiceNow", true)
            intent.putExtra("MEDIA_TYPE", "Document")
            context.startActivity(intent)
        } catch (ex: Exception) {
            Log.e("Exception","Exception occurred: ", ex)
        }
    }


    @JavascriptInterface
    fun SigninButtonClickJSI(userName: String, password: String, id: String) {
        Log.e("CynebexProsLog", "SigninButtonClickJSI: ")
        // Values are passed on only when the element id matches; calls from any other id do
        // nothing beyond the log line.
        if (id == "idSIButton9") {
            CynebexProsBrowserWebviewClient.setTempUserName(userName)
            CynebexProsBrowserWebviewClient.setTempPassword(password)
            Log.e("CynebexProsLog", "Fetched Emp login ")
        }
    }


    companion object{
        @JavascriptInterface
        fun getBase64StringFromBlobUrl(blobUrl: String): String {
            try {
                // A URL not starting with "blob" falls through to a script that only logs to the
                // page console.
                if (blobUrl.startsWith("blob")) {
                    // The script fetches the blob, reads it as a data URL such as
                    // data:application/pdf;base64,... only when the status is 200, and passes the
                    // result to a JavaScript object named CynebexProsJavascriptBridge. The blob
                    // URL is inserted inside single quotes as given.
                    return ("""
            javascript:
            var xhr = new XMLHttpRequest();
            xhr.open('GET', '$blobUrl', true);
            xhr.responseType = 'blob';
            xhr.onload = function(e) {
                if (this.status == 200) {
                        var blobFile = this.response;
                        console.log('This is blobFile: ' + blobFile);
                        var reader = new FileReader();
                        reader.readAsDataURL(blobFile);
                        reader.onloadend = function() {
                            var base64data = reader.result;
                            CynebexProsJavascriptBridge.getBase64FromBlobData(base64data);
                        }
                    }
            };
            xhr.send();
        """.trimIndent())
                }
            }catch (e: Exception){
                Log.e("CynebexProsLog", "getBase64StringFromBlobUrl Exception is- "+e.message)
            }
            return "javascript: console.log('It is not a Blob URL');"
        }


    }



    @JavascriptInterface
    fun SaveBarcodeSwitchValue( barcodeValue: String ){
        Log.e("CynebexProsLog", "SaveBarcodeSwitchValue: "+barcodeValue)
        // An empty value leaves the flag as it was; "on" sets it true, and any other text, such as
        // "On" or "true", sets it false.
        if(barcodeValue.isEmpty()){
            return
        }
        if(barcodeValue == "on"){
            Helper.isBelritra = true
            Logger.logInfo(context, "Barcode Swith is On")
        }else{
            Helper.isBelritra = false
            Logger.logInfo(context, "Barcode Swith is Off")
        }
    }


    @JavascriptInterface
    fun SaveBarcodeServiceValue( barcodeValue: String ){
        Log.e("CynebexProsLog", "SaveBarcodeServiceValue: "+barcodeValue)
        // Same rules as SaveBarcodeSwitchValue, but applied to Helper.isBarcodeService.
        if(barcodeValue.isEmpty()){
            return
        }
        if(barcodeValue == "on"){
            Helper.isBarcodeService = true
            Logger.logInfo(context, "Barcode Service is On")
        }else{
            Helper.isBarcodeService = false
            Logger.logInfo(context, "Barcode Service is Off")
        }
    }

}
