/*
 * Shows a document, video or report in a WebView and lets the user save or share it. onCreate
 * reads the intent extras, and initUi then picks a loader by media type: bundled asset viewers for
 * local PDF and xlsx files, an external embedded viewer for CSV, and a direct load for video and
 * MJ8 report URLs. Saving and non-MJ8 sharing copy the local file at _url, or, for MJ8 report
 * URLs, the path that showPDF stored. MJ8 sharing instead runs scripts in the loaded page, which
 * may be inside an iframe, to fill in and submit the page's own share form.
 */
package com.cynebex.DaveNet.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.util.Patterns
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.cynebex.DaveNet.BuildConfig
import com.cynebex.DaveNet.R
import com.cynebex.DaveNet.enums.AutoLoginType
import com.cynebex.DaveNet.interfaces.IWebviewclientToActivity
import com.cynebex.DaveNet.utils.CustomDownloadListener
import com.cynebex.DaveNet.utils.Helper
import com.cynebex.DaveNet.utils.JavascriptResult
import com.cynebex.DaveNet.utils.CynebexProsJavascriptBridge
import com.cynebex.DaveNet.utils.Logger
import com.cynebex.DaveNet.utils.RuntimePermissionUtil

import java.io.File
import java.io.FileInputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements IWebviewclientToActivity so that the web client, JavaScript bridge and download
 * listener, which all receive this activity, can drive the loading bar.
 */
class DocumentViewerActivity : AppCompatActivity(), View.OnTouchListener,
    IWebviewclientToActivity {
    lateinit var _webview: WebView
    var backBtn: ImageButton? = null
    var downloadBtn: ImageButton? = null
    var shareBtn: ImageButton? = null
    var titleTextView: TextView? = null
    var loadingBar: LinearLayout? = null
    var loadingSplashView: ConstraintLayout? = null
    lateinit var requestpermission: RuntimePermissionUtil
    var currentActivity: Activity? = null
    var _helper: Helper? = null
    var mediaType: String? = null
     /**
      * Set from the isFromServiceNow extra; when true, initUi hides the share and download
      * buttons.
      */
     var isServiceNow=false
    /**
     * Stays empty until showPDF stores the rendered report path, which savePDF then reads for MJ8
     * report URLs.
     */
    var mj8FilePath:String=""

    //region Activity & DataMembers
    var TAG: String = "CynebexProsLog"
    var _url: String = ""
    /**
     * The remote address of the file; only the CSV branch uses it, because an external viewer
     * cannot reach a local path.
     */
    var originalUrl: String = ""
    var _filename: String = ""
    var filelocalpath: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_viewer)
        currentActivity = this
        _helper = Helper(this)
        // Calling toString on a missing extra yields the text "null", not a null reference, so
        // these fields never hold null.
        _url = intent.getStringExtra("url").toString()
        originalUrl = (intent.getStringExtra("originalUrl") as String?).toString()
        mediaType = intent.getStringExtra("MEDIA_TYPE").toString()
        _filename = intent.getStringExtra("filename").toString()
        isServiceNow=intent.getBooleanExtra("isFromServiceNow", false)
        Log.e(TAG, "onCreate: documentAct - " + _url + " file name - " + _filename)
        // initUi must run first, because it assigns the lateinit _webview that speedUpWebView and
        // enableThirdCookies use right after.
        initUi(_url)
        speedUpWebView()
        enableThirdCookies()
    }

    //region UI & initUi
    private  fun initUi(url: String?) {
        _webview = findViewById(R.id.webView)
        backBtn = findViewById(R.id.backBtn)
        shareBtn = findViewById(R.id.shareBtn)
        downloadBtn = findViewById(R.id.downloadBtn)
        titleTextView = findViewById(R.id.tv_title)
        loadingBar = findViewById(R.id.webview_loading_ll)
        loadingSplashView = findViewById(R.id.loading_splash_view)
        requestpermission= RuntimePermissionUtil(this)
        // A scale of 0 leaves the initial zoom to the WebView's default, which together with the
        // overview mode and wide viewport set in enableViewPort fits the page to the screen width.
        _webview.setInitialScale(0)
        _webview.settings.javaScriptEnabled = true
        _webview.settings.setSupportMultipleWindows(false)
        _webview.settings.allowFileAccess = true
        _webview.settings.pluginState = WebSettings.PluginState.ON
        _webview.settings.setBuiltInZoomControls(true)
        _webview.settings.setDisplayZoomControls(false)
        _webview.settings.javaScriptCanOpenWindowsAutomatically = true
        // The empty string and mediaType are passed straight to DocumentWebviewClient; the xlsx
        // branch below replaces this client with its own.
        _webview.setWebViewClient(DocumentWebviewClient(this, _helper!!, "",mediaType!!))
        if (isServiceNow){
            shareBtn!!.visibility = View.INVISIBLE
            downloadBtn!!.visibility = View.INVISIBLE
        }
        backBtn!!.setOnClickListener { finish() }
        shareBtn!!.setOnClickListener { share() }
        downloadBtn!!.setOnClickListener { savePDF() }

        // Video hides both buttons and Document shows them; MJ8_Report and other types keep the
        // current state here.
        if (mediaType != null && mediaType.equals("Video",false)) {
            shareBtn!!.visibility = View.INVISIBLE
            downloadBtn!!.visibility = View.INVISIBLE
        }else if(mediaType != null && mediaType.equals("Document",false)){
            shareBtn!!.visibility = View.VISIBLE
            downloadBtn!!.visibility = View.VISIBLE
        }
        enableDebug()
        enabledStroage()
        enableViewPort()
        enableCache()
        // These settings let the bundled viewer pages, loaded from file URLs, read the local file
        // passed to them while still blocking file pages from reading other origins.
        _webview.settings.allowUniversalAccessFromFileURLs = false
        _webview.settings.allowFileAccessFromFileURLs = true
        _webview.settings.setAllowContentAccess(true)

        if (mediaType != null && mediaType.equals("Document",false)) {
            titleTextView!!.setText(R.string.doc_viewer)
            // This is a substring test, so a name such as "a.csv.pdf" also takes the CSV path.
            if (_filename.contains(".csv")) {
                Logger.logInfo(this, "Opening CSV file")
            try {
                Logger.logInfo(this, "CSV file opened")
                Logger.logInfo(this, "Url is - $_url")
                Logger.logInfo(this, "originalUrl is - $originalUrl")
                // Uri.encode escapes the whole remote URL so that it passes as a single query
                // value to the embedded viewer.
                val formattedUrl= "https://docs.google.com/viewer?embedded=true&url="+Uri.encode(originalUrl)
                _webview.loadUrl(formattedUrl)
            } catch (e: Exception) {
                Logger.logInfo(this, "WebView exception - $e")
                Logger.logInfo(this, "CSV file not opened")
            }
        }else if (_filename.contains(".xlsx")) {
            shareBtn!!.visibility = View.INVISIBLE
            downloadBtn!!.visibility = View.INVISIBLE
            val filePath = "file://$url"
            Log.e(TAG, "initUi: filePath xlsx - $filePath")
            _webview.loadUrl("file:///android_asset/web/excelviewer.html")
            // Replacing the client means the script runs only once the asset page has loaded and
            // defined loadExcelFile; it also drops DocumentWebviewClient for the rest of this
            // screen.
            _webview.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    _webview.evaluateJavascript("loadExcelFile('$filePath');", null)
                }
            }
        } else {
            // Uri.encode escapes slashes as well, so "/a b.pdf" becomes "%2Fa%20b.pdf", keeping
            // the whole path in one query parameter for viewer.html.
            val encodedUrl = Uri.encode(url)
            val viewerUrl = String.format("file:///android_asset/web/viewer.html?file=%s", encodedUrl)
            _webview.loadUrl(viewerUrl)
        }
        }else if (mediaType != null && mediaType.equals("Video",false)) {
            titleTextView!!.setText(R.string.video_viewer)
            _webview.loadUrl(url!!)
        }else if (mediaType != null && mediaType.equals("MJ8_Report",false)) {
            Logger.logInfo(this, "Inside Start loading MJ8 url")
            titleTextView!!.setText(R.string.doc_viewer)
            shareBtn!!.visibility = View.INVISIBLE
            downloadBtn!!.visibility = View.INVISIBLE
            // The bridge, touch listener and download listener are installed only for MJ8 reports,
            // which are rendered by the remote page rather than from a local file.
            _webview.addJavascriptInterface(CynebexProsJavascriptBridge(this, _webview, _helper, this), "CynebexProsJavascriptBridge")
            _webview.setOnTouchListener(this)
            _webview.setDownloadListener(CustomDownloadListener(_webview, this, this))
            _webview.loadUrl(url!!)
        }
    }

    /**
     * Switches the screen from the report page to the bundled PDF viewer for the given local file
     * and enables both buttons; savePDF later reads the stored path.
     */
    fun showPDF(filepath: String) {
        try{
            mj8FilePath=filepath
            shareBtn!!.visibility = View.VISIBLE
            downloadBtn!!.visibility = View.VISIBLE
            _webview.loadUrl(String.format("file:///android_asset/web/viewer.html?file=%s", Uri.encode(filepath)))
        }catch (ex:Exception){
            Logger.logException(this,ex)
        }
    }


    //endregion
    //region Listeners & Event Triggers
    fun share(emailId: String="") {
        // Runs on the main thread because it builds views and dialogs; only checkIsIFrame suspends
        // while it waits for the page's answer.
        CoroutineScope(Dispatchers.Main).launch {
            if(!mediaType.equals("MJ8_Report",false)) {
                // Copy the file into the shared Documents collection and offer it through the share sheet
                try {
                    val selectedFile = File(_url)
                    // Each call inserts a new row in the Documents collection, so sharing the same
                    // file twice creates two copies there.
                    val contentValues = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, selectedFile.name)
                        put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
                        put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS)
                    }
                    val contentResolver = currentActivity!!.contentResolver
                    // The non-null assertion throws when the insert fails, which ends up in the
                    // catch below and logs the error.
                    val uri = contentResolver.insert(MediaStore.Files.getContentUri("external"), contentValues)!!
                    contentResolver.openOutputStream(uri).use { outputStream ->
                        FileInputStream(selectedFile).use { inputStream ->
                            inputStream.copyTo(outputStream!!)
                        }
                    }
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "application/pdf"
                        putExtra(Intent.EXTRA_STREAM, uri)
                        // Grants the receiving app read access to the MediaStore URI for this
                        // share only.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    startActivity(Intent.createChooser(shareIntent, "Share PDF"))
                } catch (e: Exception) {
                    Logger.logException(currentActivity, e)
                }
            }else{
                val title = TextView(currentActivity!!).apply {
                    text = "Share MJ8 Report"
                    setPadding(10, 10, 10, 10)
                    gravity = Gravity.CENTER
                    setTextColor(resources.getColor(R.color.black))
                }
                val input = EditText(currentActivity!!).apply {
                    setText(emailId)
                    hint = resources.getString(R.string.enter_email_id)
                }
                // The iframe check runs once, before the dialog opens, so Send and Cancel both act
                // on the same document.
                val isFromIframe = withContext(Dispatchers.Main) {
                    checkIsIFrame()
                }

                AlertDialog.Builder(currentActivity!!).apply {
                    setTitle("Share MJ8 Report")
                    setView(input)
                    setCancelable(false)
                    setPositiveButton("Send") { dialog, _ ->
                        if (input.text.isNullOrBlank() || !Patterns.EMAIL_ADDRESS.matcher(input.text.toString()).matches()) {
                            AlertDialog.Builder(currentActivity!!).apply {
                                setMessage("Hold on partner, you need to enter a valid email address first!")
                                setPositiveButton("Ok") { _, _ ->
                                    share(input.text.toString())
                                }
                                show()
                            }
                        } else {
                            runJavaScriptToSharePdf(input.text.toString(),isFromIframe)
                            dialog.dismiss()
                        }
                    }
                    setNegativeButton("Cancel") { dialog, _ ->
                        dialog.dismiss()
                        dismissPopup(isFromIframe)
                    }
                    create().show()
                }
            }
        }
    }

    /**
     * Asks the page whether an element with class coolcalcFrame exists. The script's final
     * expression is its result, which reaches jsResult as the string "true" or "false". The value
     * is read on an IO thread so the main thread stays free to deliver the callback. A null answer
     * counts as false.
     */
    suspend fun checkIsIFrame(): Boolean{
        val jsResult = JavascriptResult()
        _webview.evaluateJavascript("var iframe = document.getElementsByClassName('coolcalcFrame')[0];\n" +
                "var result = false;\n" +
                "if (typeof(iframe) !== 'undefined' && iframe !== null) {\n" +
                "    result = true;\n" +
                "} else {\n" +
                "    result = false;\n" +
                "}\n" +
                "result;", jsResult)
        val result = withContext(Dispatchers.IO){
            jsResult.getJsResult().get() as String?
        }
        return result?.toBoolean() ?: false
    }

    /**
     * Hides the share modal, clicks the button with the listed classes to open the page's share
     * form, writes the address into the first field named email, then clicks the first button
     * whose text is exactly Send. The iframe variant does the same inside the frame's document.
     * Any script error is caught in the page and only logged to its console.
     */
    fun runJavaScriptToSharePdf(emailId: String, isFromIframe: Boolean) {
        // WebView calls have to run on the UI thread, and this method is reached from dialog
        // callbacks.
        currentActivity!!.runOnUiThread {
            try {
                val javaScript = if(isFromIframe){
                    ("\n                         try {\n" +
                            "                             var iframe = document.getElementsByClassName('coolcalcFrame')[0]; \n" +
                            "                             var iWindow = iframe.contentWindow;\n" +
                            "                             var iDocument = iWindow.document;\n" +
                            "                             var element = iDocument.getElementById('cc-modal-share-report'); \n" +
                            "                                if(typeof(element) != 'undefined' && element != null) \n" +
                            "                                {\n" +
                            "                                 element.style.display = 'none';\n" +
                            "                                }\n" +
                            "                             iDocument.getElementsByClassName('btn btn-outline secondary ml-auto')[0].click();\n" +
                            "                             iDocument.getElementsByName('email')[0].value = '$emailId';\n" +
                            "                             var aTags = iDocument.getElementsByTagName('button');\n" +
                            "                             var searchText = 'Send';\n" +
                            "                             var sendButton;\n" +
                            "                             for (var i = 0; i < aTags.length; i++)\n" +
                            "                             {\n" +
                            "                                if (aTags[i].textContent == searchText)\n" +
                            "                                {\n" +
                            "                                sendButton = aTags[i];\n" +
                            "                                break;\n" +
                            "                                }                         \n" +
                            "                             }\n" +
                            "                            sendButton.click();\n" +
                            "                         } catch(err) {\n" +
                            "                             console.log(\"MJ8 Report share: \" + err.message);\n" +
                            "                         }\n" +
                            "                    ").trimIndent()
                } else {
                    (" \n                        try {\n" +
                            "                            var element = document.getElementById('cc-modal-share-report'); \n" +
                            "                            if(typeof(element) != 'undefined' && element != null) \n" +
                            "                             {\n" +
                            "                                element.style.display = 'none';\n" +
                            "                             }\n" +
                            "                             document.getElementsByClassName('btn btn-outline secondary ml-auto')[0].click();\n" +
                            "                             document.getElementsByName('email')[0].value = '$emailId';\n" +
                            "                             var aTags = document.getElementsByTagName('button');\n" +
                            "                             var searchText = 'Send';\n" +
                            "                             var sendButton;\n" +
                            "                             for (var i = 0; i < aTags.length; i++)\n" +
                            "                             {\n" +
                            "                                 if (aTags[i].textContent == searchText)\n" +
                            "                                 {\n" +
                            "                                 sendButton = aTags[i]; \n" +
                            "                                 break;\n" +
                            "                                 }\n" +
                            "                             }\n" +
                            "                             sendButton.click(); \n" +
                            "                        } catch(err) {\n" +
                            "                            console.log(\"MJ8 Report share: \" + err.message);\n" +
                            "                        }\n" +
                            "                        \n                    ").trimIndent()
                }
                _webview.evaluateJavascript(javaScript, null)
            }catch (ex:Exception){
                Logger.logException(currentActivity,ex)
            }
        }
    }

    /**
     * Hides the share modal when the user cancels; errors, such as a missing frame or modal, are
     * swallowed by the script.
     */
    private fun dismissPopup(isFromIframe:Boolean) {
        val jsString = if(isFromIframe){
            "try\n" +
                    "{\n" +
                    "var iframe = document.getElementsByClassName('coolcalcFrame')[0];\n" +
                    "var iWindow = iframe.contentWindow; \n" +
                    "var iDocument = iWindow.document;\n" +
                    "var modal= iDocument.getElementById('cc-modal-share-report');\n" +
                    "modal.style.display = 'none';\n" +
                    "} \n" +
                    "catch (err)\n" +
                    "{ \n" +
                    "};"
        } else {
            "try\n" +
                    "{\n" +
                    "var element = document.getElementById('cc-modal-share-report');\n" +
                    " if(typeof(element) != 'undefined' && element != null)\n" +
                    "    {\n" +
                    "    element.style.display = 'none';\n" +
                    "    }\n" +
                    " } \n" +
                    "catch (err){ }"
        }
        _webview.evaluateJavascript(jsString, null)
    }

    /**
     * Report URLs take the bytes from the path stored by showPDF; any other URL is read as a local
     * file. Read errors are logged and nothing is written.
     */
    private fun savePDF() {
        try{
            val outputBytes = if (_url.contains("/mj8-report.html?report_id=")) {
                File(mj8FilePath).readBytes()
            }else{
                File(_url).readBytes()
            }

            writePdfFromBytes(outputBytes)
        }catch (ex:Exception){
            Logger.logException(this,ex)
        }
    }

    /**
     * CSV names keep their own extension, while other names get ".pdf" appended, so "report"
     * becomes "report.pdf" and "a.pdf" becomes "a.pdf.pdf". An existing file with that name is
     * never overwritten; the user gets a notice instead.
     */
    private fun writePdfFromBytes(bytes: ByteArray) {
        try{
            val downloadDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path)
            var destinationPath=""
            if (_filename.contains(".csv")){
                destinationPath = File(downloadDir, _filename).path
            }else {
                destinationPath = File(downloadDir, "$_filename.pdf").path
            }
            val destinationFile = File(destinationPath)
            if (!destinationFile.exists()) {
                destinationFile.writeBytes(bytes)
                runOnUiThread {
                    Toast.makeText(this, "File $_filename is Downloaded", Toast.LENGTH_LONG).show()
                }
            } else {
                runOnUiThread {
                    Toast.makeText(this, "File $_filename already exists", Toast.LENGTH_LONG).show()
                }
            }
        } catch (ex: Exception) {
            Logger.logException(this, ex)
        }
    }


    /**
     * Instead of one step back, this jumps straight to the first history entry: at index 3 the
     * step is -3, landing on index 0.
     */
    override fun onBackPressed() {
        if (_webview.canGoBack()) {
            // Return to the first page of the history
            _webview.goBackOrForward(-_webview.copyBackForwardList().currentIndex)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Lets embedded pages, such as the report or viewer content from other hosts, keep their
     * cookies.
     */
    private fun enableThirdCookies() {
      try {
          val cm = CookieManager.getInstance()
          cm.setAcceptThirdPartyCookies(_webview, true)
      }catch (ex:Exception){
          Logger.logException(this,ex)
      }
    }

    private fun speedUpWebView() {
        // Rendering tweaks only; they do not change what is loaded.
        _webview.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        _webview.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        _webview.settings.setSupportZoom(true)
        _webview.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        _webview.isScrollbarFadingEnabled = true
        _webview.settings.setEnableSmoothTransition(true)
        _webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    private fun enableDebug() {
        try {
            // Remote inspection of page content is turned on only in debug builds.
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG)
        }catch (ex:Exception){
            Logger.logException(this,ex)
        }
    }

    private fun enabledStroage() {
        try {
            // DOM storage lets the loaded pages keep data in localStorage and sessionStorage.
            _webview.settings.domStorageEnabled = true
            _webview.settings.allowFileAccess = true
        }catch (ex:Exception){
            Logger.logException(this,ex)
        }
    }

    private fun enableViewPort() {
        _webview.settings.loadWithOverviewMode = true
        _webview.settings.useWideViewPort = true
    }

    private fun enableCache() {
        try {
            _webview.settings.allowFileAccess = true
            // With no cache, every load goes to the network, so a reopened document or report is
            // fetched fresh.
            _webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        }catch (ex:Exception){
            Logger.logException(this,ex)
        }
    }

    /**
     * All cases are empty, and returning false leaves the event unconsumed so the WebView still
     * scrolls and zooms.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
            }

            MotionEvent.ACTION_MOVE -> {
            }

            MotionEvent.ACTION_UP -> {
            }

            else -> {
            }
        }
        return false
    }

    /**
     * The null guard covers calls that arrive before initUi has found the loading bar.
     */
    override fun showLoading() {
        if (loadingBar == null) return
        loadingBar!!.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        if (loadingBar == null) return
        loadingBar!!.visibility = View.GONE
    }

    override fun showWebview() {
        TODO()
    }

    override fun showLoggingInView(autologintype: AutoLoginType) {
        TODO()
    }

    override fun showZoomeView(){
        TODO()
    }

}
