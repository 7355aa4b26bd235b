/*
 * Shows a full-screen dialog with a WebView whose pages drive native behaviour through custom URL
 * schemes. The companion `show` first asks AuthApis for an SSO URL, and only a successful reply
 * builds the dialog. The dialog's init sets the layout, registers an activity-result listener,
 * configures the WebView and loads the URL. Every navigation goes through
 * BaseWebViewClient.shouldOverrideUrlLoading, which reloads http(s) links in place or sends them
 * to another app, hands backup-auth tokens to the registered callback, and routes the remaining
 * ncmop hosts to NcWebViewClient.processUrl. An open_finder request keeps its URI in pendingUri
 * and opens the gallery; the picked image returns through the result listener to uploadImageFile,
 * which reads its upload parameters from that same URI and passes the server reply back to the
 * page.
 */
package com.sybenex.mplayer.ui.dialog

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.apigate.MultiPartClient
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.internal.ImageFileUploadHelper
import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.ErrorCodes
import com.sybenex.mplayer.common.request.RequestCodes
import com.sybenex.mplayer.common.utils.LogUtils
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.model.ErrorData
import com.sybenex.mplayer.network.AuthApis
import com.sybenex.mplayer.ui.activity.BaseActivity
import com.sybenex.mplayer.ui.dialog.base.BaseFullscreenNoAnimDialog
import kotlinx.android.synthetic.main.dialog_webview.*
import org.json.JSONException
import org.json.JSONObject
import java.net.URISyntaxException
import java.util.Locale

class WebViewDialog(context: Context, title: String, url: String) : BaseFullscreenNoAnimDialog(context) {
    /**
     * Holds the last open_finder URI between the permission check, the gallery pick and the
     * upload, because uploadImageFile rereads size, extensions and service_parameter from it. It
     * is cleared when permission is refused and right after an upload request is started.
     */
    private var pendingUri: Uri? = null
    /**
     * Gets at most one token: shouldOverrideUrlLoading nulls it after the first delivery. A
     * callback that already received a token therefore no longer hears onDismissed.
     */
    private var backupAuthCallback: BackupAuthCallback? = null

    init {
        setContentView(R.layout.dialog_webview)

        setDialogTitle(title)

        // Registered before any page loads, so a gallery result started from open_finder always
        // finds a listener.
        registerActivityResultListener()

        btn_dialog_close.setImageResource(R.drawable.btn_close)

        // Must come before loadUrl2 so the first request already uses the custom clients and user
        // agent.
        configureWebView()
        loadUrl2(url)
    }

    fun setBackupAuthCallback(mBackupAuthCallback: BackupAuthCallback) {
        this.backupAuthCallback = mBackupAuthCallback
    }

    override fun dismiss() {
        super.dismiss()

        webview.stopLoading()
        webview.removeAllViews()
        webview.clearView()

        backupAuthCallback?.onDismissed()
    }

    interface BackupAuthCallback {
        fun onTokenReceived(token: String)

        fun onDismissed()
    }

    /**
     * Builds "NCMop/<sdk version> (<app id>/<app version>; <device model>; <locale>; <country>)".
     * Locale.toString gives the language_COUNTRY form such as en_US, and country gives only the US
     * part.
     */
    private fun buildUserAgent(): String {
        val userAgentBuf = StringBuffer()
        userAgentBuf.append("NCMop/")
                .append(NcPlatformSdk.getSdkVersionInternal())
                .append(" ")
                .append("(")
                .append(NcPlatformSdk.getAppIdInternal())
                .append("/")
                .append(NcPlatformSdk.getAppVersionInternal())
                .append("; ")
                .append(Build.MODEL)
                .append("; ")
                .append(Locale.getDefault().toString())
                .append("; ")
                .append(Locale.getDefault().country)
                .append(")")

        return userAgentBuf.toString()
    }

    /**
     * Puts the SDK identifier in front of the WebView's default user agent, joined by one space,
     * so the server sees both. With no WebView or settings, only the SDK part is returned.
     */
    private fun getCustomUserAgent(webView: WebView?): String {
        val userAgentBuf = StringBuffer(buildUserAgent())

        if (webView != null && webView.settings != null) {
            userAgentBuf.append(" ").append(webView.settings.userAgentString)
        }

        LogUtils.d(TAG, "getCustomUserAgentForWebView : $userAgentBuf")

        return userAgentBuf.toString()
    }

    /**
     * Cache (including disk files) and history are wiped on each dialog creation. resumeTimers is
     * needed because WebView timers are paused and resumed process-wide, so a pause made elsewhere
     * would otherwise freeze this page. JavaScript must stay on because upload results reach the
     * page through a javascript: URL.
     */
    private fun configureWebView() {
        webview.webChromeClient = WebChromeClient()
        webview.webViewClient = NcWebViewClient()
        webview.isHorizontalScrollBarEnabled = false
        webview.isVerticalScrollBarEnabled = true

        webview.clearCache(true)
        webview.clearHistory()
        webview.resumeTimers()

        webview.settings.userAgentString = getCustomUserAgent(webview)
        webview.settings.javaScriptEnabled = true
        webview.settings.savePassword = false
        webview.settings.saveFormData = false
    }

    /**
     * Receives only ncmop URLs whose host is neither close nor alert.
     */
    private inner class NcWebViewClient : BaseWebViewClient() {

        override fun processUrl(uri: Uri) {
            LogUtils.d(TAG, "NcWebViewClient processUrl : $uri")
            val host = uri.host

            if ("open_finder" == host) {
                pendingUri = uri

                // The permission result arrives asynchronously, which is why the URI is stored in
                // the field before the check rather than captured later.
                NcPlatformSdk.checkRuntimePermission(context as Activity, Manifest.permission.READ_EXTERNAL_STORAGE) { result ->
                    if (result.hasError()) {
                        CommonErrorDialog.Companion.showJsonErrorDialog(context, ErrorCodes.instance.code9002, result.error)
                    } else {
                        try {
                            // When not every permission is granted, pendingUri is cleared so a
                            // later gallery result finds no upload parameters.
                            if (result.data.optBoolean("is_granted_all")) {
                                LogUtils.d(TAG, "File Upload Button Scheme Uri[uri=$pendingUri]")

                                var type: String?
                                var requestCode = 0

                                type = pendingUri!!.getQueryParameter("type")
                                val serviceType = pendingUri!!.getQueryParameter("service_type")

                                // Only type=image opens a picker; any other type is silently
                                // ignored.
                                if ("image".equals(type, ignoreCase = true)) {
                                    val intentFromGallery = Intent(Intent.ACTION_PICK)
                                    intentFromGallery.type = "vnd.android.cursor.dir/image"
                                    intentFromGallery.data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

                                    // Only service_type=inquiry sets the inquiryGallery request
                                    // code. Otherwise the code stays 0, and because the result
                                    // listener reacts only to inquiryGallery, such a pick never
                                    // reaches uploadImageFile.
                                    if ("inquiry".equals(serviceType, ignoreCase = true)) {
                                        requestCode = RequestCodes.inquiryGallery()
                                    }

                                    if (context is Activity) {
                                        (context as Activity).startActivityForResult(intentFromGallery, requestCode)
                                    }
                                }
                            } else {
                                pendingUri = null
                            }
                        } catch (e: JSONException) {
                            LogUtils.e(TAG, "processUrl JSONException", e)
                            showServerError(NcError.Error.INQUIRY_UNKNOWN)
                        }

                    }
                }
            } else if (!TextUtils.isEmpty(host)) {
                // For other ncmop hosts the page can only ask to close. Here "yes" is matched
                // case-sensitively, unlike the ignore-case checks in shouldOverrideUrlLoading.
                val closeParam = uri.getQueryParameter("wv_close")
                if (closeParam != null && TextUtils.equals(closeParam, STR_YES)) {
                    dismiss()
                }
            }
        }
    }

    private fun registerActivityResultListener() {
        registerActivityCallback(object : BaseActivity.ActivityResultListener {
            override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {

                // Results for other request codes belong to other listeners and are ignored.
                if (requestCode == RequestCodes.inquiryGallery()) {
                    // A null Intent, as when the picker is cancelled, returns without an error
                    // dialog and leaves pendingUri set.
                    if (data == null) {
                        return
                    }

                    val uri = data.data

                    if (uri != null) {
                        uploadImageFile(uri)
                    } else {
                        LogUtils.w(TAG, "Request Inquiry Gallery[uri is  null]")

                        showCannotFindFileError()
                    }
                }
            }
        })
    }

    /**
     * The upload URL comes from the "uploadUrl" key of the service_parameter JSON. If the key is
     * missing or the JSON fails to parse, an empty string is passed to the helper.
     */
    private fun uploadImageFile(uri: Uri?) {
        val size = pendingUri?.getQueryParameter("size")
        val extensions = pendingUri?.getQueryParameter("extensions")

        var serviceParameter = pendingUri?.getQueryParameter("service_parameter")
        var uploadUrl = ""

        try {
            val jsonServiceParameter = NcJSONObject(serviceParameter)
            uploadUrl = jsonServiceParameter.optString("uploadUrl", "")

        } catch (e: JSONException) {
            LogUtils.e(TAG, "uploadUrl JSONException : %s", e)
        }

        val imageFileUploadHelper = ImageFileUploadHelper(uri, size, extensions, uploadUrl)

        // Validation runs locally before any network call. Each failing code maps to an error
        // dialog or a silent return, and none of these paths clears pendingUri.
        val checkResult = imageFileUploadHelper.checkBeforeImageFileUpload()

        // Only 0 lets the upload go on; every other result stops here
        when (checkResult.toInt()) {
            -4 -> {
                showCannotFindFileError()
                return
            }

            -3 -> {
                showCannotFindFileError()
                return
            }

            -2 -> {
                showCannotFindFileError()
                return
            }

            -1 -> {
                showServerError(NcError.Error.INQUIRY_UNKNOWN)
                return
            }

            -6 -> {
                // Bytes become whole megabytes by dividing by 1024 twice; for example, 5,242,880
                // gives 5.
                showExceedFileSizeError((imageFileUploadHelper.fileSize / 1024 / 1024).toLong())
                return
            }

            -5 -> {
                showInvalidFileTypeError(imageFileUploadHelper.extensions)

                return
            }

            0 -> {
            }

            else -> {
                return
            }
        }

        // Paired with notifyActivityBack, which both onResponse and onErrorResponse call first, so
        // every completed request balances this call.
        notifyActivityRefresh()

        try {
            imageFileUploadHelper.sendImageFile(object : MultiPartClient.IResponseHandler {
                override fun onResponse(response: String) {
                    notifyActivityBack()

                    LogUtils.d(TAG, "Multipart onResponse[response=%s]", response)

                    try {
                        val jsonResponse = NcJSONObject(response)
                        // getString throws if "successed" is absent, which lands in the catch
                        // below as an unknown error. Success is the literal string "true"; the
                        // other values are server error codes mapped one by one.
                        val successed = jsonResponse.getString("successed")

                        if (successed == "true") {
                            val webView = findViewById<View>(R.id.webview) as WebView
                            // The whole raw response is escaped for a single-quoted JavaScript
                            // string and passed to setUploadedFileInfo, which the loaded page must
                            // define.
                            val escaped = com.sybenex.android.mop.Utils.getJsSingleQuotedEscapedString(response)
                            val urlStr = String.format("javascript:setUploadedFileInfo('%s')", escaped)
                            webView.loadUrl(urlStr)
                        } else if ("INVALID_REQUEST" == successed) {
                            showServerError(NcError.Error.INQUIRY_INVALID_REQUEST)
                        } else if ("INVALID_TOKEN" == successed) {
                            showServerError(NcError.Error.INQUIRY_INVALID_TOKEN)
                        } else if ("EXPIRED_TOKEN" == successed) {
                            showServerError(NcError.Error.INQUIRY_EXPIRED_TOKEN)
                        } else if ("INVALID_FILE_TYPE" == successed) {
                            showInvalidFileTypeError(imageFileUploadHelper.extensions)
                        } else if ("EXCEED_FILE_SIZE" == successed) {
                            showExceedFileSizeError((imageFileUploadHelper.fileSize / 1024 / 1024).toLong())
                        } else if ("EXCEED_MAX_UPLOAD" == successed) {
                            showServerError(NcError.Error.INQUIRY_EXCEED_MAX_UPLOAD)
                        } else if ("FILESERVER_ERROR" == successed) {
                            showServerError(NcError.Error.INQUIRY_FILESERVER_ERROR)
                        } else if ("INVALID_CHANNEL" == successed) {
                            showServerError(NcError.Error.INQUIRY_INVALID_CHANNEL)
                        } else {
                            showServerError(NcError.Error.INQUIRY_UNKNOWN)
                        }
                    } catch (e: JSONException) {
                        LogUtils.e(TAG, "executeMultiPartRequest response JSONException : %s", e)
                        showServerError(NcError.Error.INQUIRY_UNKNOWN)
                    }

                }

                override fun onErrorResponse(error: com.android.volley.VolleyError) {
                    notifyActivityBack()

                    LogUtils.e(TAG, "Volley Error : $error")

                    showServerError(NcError.Error.INQUIRY_UNKNOWN)
                }
            })
        } catch (e: Exception) {
            // Catches failures thrown while the request is being started, as opposed to those
            // reported later through onErrorResponse.
            LogUtils.e(TAG, "executeMultiPartRequest request Exception : %s", e)
            showServerError(NcError.Error.INQUIRY_UNKNOWN)
        }

        // Cleared as soon as the request starts. The response callbacks use only
        // imageFileUploadHelper, so they never need it.
        pendingUri = null
    }

    /**
     * Returning true keeps the WebView from loading a URL itself; false lets the WebView handle
     * the link as it normally would.
     */
    private abstract inner class BaseWebViewClient : WebViewClient() {

        protected abstract fun processUrl(uri: Uri)

        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            // The query is removed before logging, so values such as token never reach the log.
            LogUtils.d(TAG, "WEB OverUrl : ${Uri.parse(url).buildUpon().clearQuery().build()}")

            val uri = Uri.parse(url)
            var scheme: String? = uri.scheme
            val host = uri.host

            if (!TextUtils.isEmpty(scheme)) {
                scheme = scheme!!.toLowerCase()
            }

            // ext_browser=yes sends the cleaned URL to another app with ACTION_VIEW. Otherwise
            // loadUrl2 reloads it here so the custom headers go with it. In both cases the control
            // parameters are stripped first, and wv_close=yes then closes the dialog, even after
            // handing off to another app.
            if ("http".equals(scheme, ignoreCase = true) || "https".equals(scheme, ignoreCase = true)) {
                val extBrowser = uri.getQueryParameter("ext_browser")
                val wvClose = uri.getQueryParameter("wv_close")
                val newUrl = stripObsoleteParams(url)
                if (STR_YES.equals(extBrowser, ignoreCase = true)) {
                    val externalIntent = Intent(Intent.ACTION_VIEW, Uri.parse(newUrl))
                    context.startActivity(externalIntent)
                } else {
                    loadUrl2(newUrl)
                }

                if (STR_YES.equals(wvClose, ignoreCase = true)) {
                    dismiss()
                }

                return true
            } else if ("authenticator".equals(scheme, ignoreCase = true)) {
                if ("backupauth".equals(host, ignoreCase = true)) {
                    val token = uri.getQueryParameter("token")
                    val wvClose = uri.getQueryParameter("wv_close")

                    if (!TextUtils.isEmpty(token) && backupAuthCallback != null) {
                        backupAuthCallback!!.onTokenReceived(token!!)
                        backupAuthCallback = null
                    }

                    if (STR_YES.equals(wvClose, ignoreCase = true)) {
                        dismiss()
                    }
                }
                return true
            } else if ("ncmop".equals(scheme, ignoreCase = true)) {
                if ("close".equals(host, ignoreCase = true)) {
                    dismiss()
                    return true
                } else if ("alert".equals(host, ignoreCase = true)) {
                    CommonAlertDialog(context).apply {
                        setTitle(uri.getQueryParameter("title"))
                        setContentText(uri.getQueryParameter("content") ?: "")
                        show()
                    }

                    return true
                }
                processUrl(uri)
                return true
            } else if (PROTOCOL_INTENT.equals(scheme, ignoreCase = true)) {
                if (openIntentUrl(url, Intent.URI_INTENT_SCHEME)) {
                    return true
                }
            } else {
                if (openIntentUrl(url, 0)) {
                    return true
                }
            }

            return false
        }

        /**
         * Returns false only when the URL can't be parsed, or when no activity matches and the
         * Intent names no package. On false the WebView tries the link itself.
         */
        private fun openIntentUrl(url: String, intentUriType: Int): Boolean {
            val urlIntent: Intent
            try {
                urlIntent = Intent.parseUri(url, intentUriType)
            } catch (e: URISyntaxException) {
                LogUtils.e(TAG, "URISyntaxException", e)
                return false
            }

            // The BROWSABLE category plus cleared component and selector mean only activities that
            // accept browsable links can receive the Intent, whatever target the URL names.
            urlIntent.addCategory(Intent.CATEGORY_BROWSABLE)
            urlIntent.component = null
            urlIntent.selector = null

            try {
                context.startActivity(urlIntent)
            } catch (e: ActivityNotFoundException) {
                if (TextUtils.isEmpty(urlIntent.`package`)) {
                    return false
                }

                // A missing app whose package is known opens its store page, and the link still
                // counts as handled.
                Utils.showAppStore(context, urlIntent.`package`)
            }

            return true
        }

        /**
         * Example: "page?wv_close=yes&x=1" becomes "page?&x=1", then "page?x=1".
         * "page?ext_browser=yes" becomes "page?", and the trailing '?' is then removed, giving
         * "page".
         */
        private fun stripObsoleteParams(urlString: String): String {
            try {
                var cleanUrl = urlString.replace("(&?ext_browser=yes|&?ext_browser=no|&?wv_close=yes|&?wv_close=no)".toRegex(), "")
                cleanUrl = cleanUrl.replace("(\\?&)".toRegex(), "\\?")
                cleanUrl = cleanUrl.trim { it <= ' ' }
                // An empty string after trimming throws here. The catch then returns the original
                // URL unchanged.
                if (cleanUrl[cleanUrl.length - 1] == '?') {
                    cleanUrl = cleanUrl.substring(0, cleanUrl.length - 1)
                }
                cleanUrl = Uri.parse(cleanUrl).toString()

                return cleanUrl
            } catch (e: Exception) {
                LogUtils.e(TAG, "extractObsoleteParamFromUri : ", e)
            }

            return urlString
        }
    }

    private fun loadUrl2(url: String) {
        var loadUrl = url
        val urlUri = Uri.parse(url)
        if (TextUtils.isEmpty(urlUri.scheme)) {
            loadUrl = "http://" + url
        }

        LogUtils.d(TAG, "WEB LoadUrl : $loadUrl")
        webview.loadUrl(loadUrl, Utils.getCustomHeaderForWebView())

    }

    /**
     * Messages are logged at error level. Any exception while building or showing the alert is
     * logged and dropped, so an error report never crashes the upload flow.
     */
    private fun showAlertDialog(message: String) {
        LogUtils.e(TAG, "AlertDialog Message : $message")

        try {
            CommonAlertDialog(context).apply {
                setContentText(message)
                setPositiveText("확인")
                show()
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "AlertDialog Exception", e)
        }
    }

    private fun showInvalidFileTypeError(extensions: String?) {
        var errorMessage: String? = null

        // The format arguments must match the placeholder order in the string resource: allowed
        // extensions first, then the error code.
        errorMessage = String.format(context.getString(R.string.webview_inquiry_invalid_file_type), extensions, NcError.Error.INQUIRY_INVALID_FILE_TYPE.errorCode)

        showAlertDialog(errorMessage)
    }

    private fun showExceedFileSizeError(maxSizeMB: Long) {
        var errorMessage: String? = null

        // The size in whole megabytes comes first, then the error code.
        errorMessage = String.format(context.getString(R.string.webview_inquiry_exceed_file_size), maxSizeMB, NcError.Error.INQUIRY_EXCEED_FILE_SIZE.errorCode)

        showAlertDialog(errorMessage)
    }

    private fun showCannotFindFileError() {
        var errorMessage: String? = null

        errorMessage = String.format(context.getString(R.string.webview_inquiry_cannot_find_file),
                NcError.Error.INQUIRY_CANNOT_FIND_FILE.errorCode)

        showAlertDialog(errorMessage)
    }

    private fun showServerError(inquiryError: NcError.Error) {
        var errorMessage: String? = null

        // All server-side failures share this one message, told apart only by the NcError code
        // shown in it.
        errorMessage = String.format(context.getString(R.string.webview_inquiry_server_error), inquiryError.errorCode)

        showAlertDialog(errorMessage)
    }

    companion object {
        /**
         * Used as the log tag for every message from this dialog and its inner clients.
         */
        private val TAG = WebViewDialog::class.java.simpleName

        private const val PROTOCOL_INTENT = "intent"
        private const val STR_YES = "yes"

        /**
         * The dialog exists only after getSsoUrl succeeds, and the lambda receives it right after
         * construction. Nothing here calls show on it.
         */
        fun show(context: Context, title: String, inputUrl: String, dialog: (WebViewDialog) -> Unit) {
            val loginUrl = if (TextUtils.isEmpty(inputUrl)) "" else inputUrl

            AuthApis.getSsoUrl(context, loginUrl, WebViewLaunchCallback(dialog, context, title))
        }

        /**
         * Keeps the context and title until the asynchronous SSO request returns.
         */
        private class WebViewLaunchCallback(private val dialog: (WebViewDialog) -> Unit, private var context: Context, private var title: String?) : AuthApis.ApiCallback {
            override fun onSuccess(response: JSONObject?) {
                // A null response creates nothing. optString returns an empty string when sso_url
                // is absent, so in that case a dialog is still built.
                response?.optString("sso_url")?.also {
                    WebViewDialog(context, title!!, it).apply(dialog)
                }

            }

            override fun onFailure(data: ErrorData?) {
                // Failures show the shared error dialog with code9001 and the returned ErrorData.
                CommonErrorDialog.Companion.showErrorDataDialog(context, ErrorCodes.instance.code9001, data)
            }
        }
    }
}
