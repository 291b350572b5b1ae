/*
 * Hosts a card's web page, adds a footer and forwards page titles to a delegate. On first attach
 * it installs an error-reporting client listening to two logging config keys (`destroy` removes
 * the same listeners), a download listener and a fullscreen chrome client. `shouldOverrideUrl`
 * hands app-scheme URLs to other apps or a store page, gives other URLs to a one-shot external
 * launcher, sends one completion URL to the app navigator, and otherwise defers to the base class.
 * Matching downloads go through DownloadManager; a receiver then draws the finished PDF as one
 * tall image in a zoomable web view.
 */
package com.calbeza.cardstack

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Base64
import android.webkit.CookieManager
import android.webkit.DownloadListener
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.navigation.AppNavigationManager as Navigator
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScrollableWebView
import com.calbeza.mainmodule.FooterHost
import androidx.core.content.ContextCompat
import logfields.LogFieldFactory
import logging.LogLevel
import java.io.ByteArrayOutputStream
import java.net.URISyntaxException
import java.net.URLEncoder

class NavigatableWebView(context: Context) : BridgedWebView(context), FooterHost, CardTitleHost {

    /**
     * This is one-shot: it is cleared once it has opened a URL, so later URLs take the normal
     * path.
     */
    internal var navBrowserReturnHandler: ExternalUrlLauncher? = null

    /**
     * Built once per view and installed in `onFirstAttach`.
     */
    private val webChromeClient = FullscreenChromeClient(context, this)

    /**
     * Every draw re-runs the footer layout, so the footer follows content and size changes.
     */
    override val onDrawCallback: () -> Unit = { refreshFooterLayout() }

    var delegate: CardTitleHost? = null

    override fun setTitle(title: String) {
        delegate?.setTitle(title)
    }

    /**
     * A non-null footer is attached before it is stored. Assigning null only drops the reference;
     * no detach call is made here.
     */
    override var footer: ComponentView? = null
        set(value) {
            if (value != null) {
                attachFooter(value)
            }
            field = value
        }

    override var footerHeight: Float = 0f

    override var customUserAgent: String = ""
    override var screenResized: Boolean = false
    override var oldWebviewHeight: Int = 0

    override var height: Float
        get() = super.height
        set(value) {
            // The base height is updated first, so `refreshFooterLayout` works from the new value.
            super.height = value
            refreshFooterLayout()
        }

    override fun onFirstAttach() {
        // The listener calls below cast webviewClient back to WebErrorReporter, so the
        // client must be set first.
        webviewClient = WebErrorReporter(this)

        GlobalState.session?.addListener(ConfigKey.WebviewHttpLogging, this.webviewClient as WebErrorReporter)
        GlobalState.session?.addListener(ConfigKey.WebviewLoadLogging, this.webviewClient as WebErrorReporter)

        // Downloads go to `PDFDownloadListener`; it ignores any URL lacking its markers.
        webview.setDownloadListener(PDFDownloadListener(context, this))
        webview.webChromeClient = webChromeClient

        // The base setup runs only after the client, listeners and download handler are in place.
        super.onFirstAttach()
    }

    override fun destroy() {
        // The casts rely on `webviewClient` still being the `WebErrorReporter` set in
        // `onFirstAttach`, so the same object is removed that was added.
        GlobalState.session?.removeListener(ConfigKey.WebviewHttpLogging, webviewClient as WebErrorReporter)
        GlobalState.session?.removeListener(ConfigKey.WebviewLoadLogging, webviewClient as WebErrorReporter)

        super.destroy()
    }

    /**
     * URLs are checked in this order: app schemes, then the one-shot external launcher, then the
     * completion URL, then the base class.
     */
    override fun shouldOverrideUrl(urlString: String, isMainFrame: Boolean): Boolean {
        val schemePrefixes = listOf(
            "bankid:///",
            "intent:"
        )

        // The markers are matched at the start of the URL. Such a URL always returns true, even when
        // no app could be opened.
        if (schemePrefixes.any { urlString.startsWith(it) }) {
            val intent = try {
                Intent.parseUri(urlString, Intent.URI_INTENT_SCHEME)
            } catch (badUri: URISyntaxException) {
                return true
            }
            // The page may only pick the target app, never a specific component
            intent.component = null
            // Clearing the selector as well leaves the intent to resolve from its own action, data
            // and package.
            intent.selector = null
            try {
                // FLAG_ACTIVITY_NEW_TASK lets `startActivity` work when the context is not an
                // Activity.
                context.startActivity(intent.apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK })
            } catch (noApp: ActivityNotFoundException) {
                if(urlString.contains("package=")){
                    val packageName = urlString.split("package=")[1].split(";")[0]

                    // Android open up store page to install required app
                    context.startActivity(Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    })
                }else{
                    // With no package to look up, the URL is only logged and still reported as
                    // handled.
                    GlobalState.logger.log(
                        "Failed to open custom domain or load appstore link - package name not in URL string. URL string: ",
                        LogLevel.ERROR,
                        LogFieldFactory.create("Url", urlString)
                    )
                }

            }
            return true
        }

        // A local copy makes the null check and the call use the same handler.
        val navBrowser = navBrowserReturnHandler

        // The handler is dropped only when it reports that it opened the URL; otherwise it stays
        // for later URLs.
        if (navBrowser != null && navBrowser.openExternalUrl(context, urlString)) {
            navBrowserReturnHandler = null
            return true
        }

        if (urlString.contains("state=True") && urlString.split("?").first().contains("members/services/notifications/completehopper")){
            Navigator.navigateTo(urlString)
            return true
        }

        return super.shouldOverrideUrl(urlString, isMainFrame)
    }

    /**
     * Queues matching downloads with the system DownloadManager and registers one receiver per
     * request to handle its completion.
     */
    class PDFDownloadListener(
        val context: Context,
        val webview: BridgedWebView
    ) : DownloadListener {
        override fun onDownloadStart(
            url: String?,
            userAgent: String?,
            contentDisposition: String?,
            mimetype: String?,
            contentLength: Long
        ) {
            // A non-null URL containing neither `statement` nor `taxformapi` is ignored, e.g. a
            // `.../taxformapi/...` link is downloaded while any other file link is not.
            if (url != null && !url.contains("statement") && !url.contains("taxformapi")) return

            val request = DownloadManager.Request(Uri.parse(url)).apply {
                // The file always goes to the public Downloads folder under one fixed name.
                setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Bet365ActivityStatement.pdf")
                // The WebView's cookies for `localhost` are sent with the request, so the download
                // carries the page's session.
                addRequestHeader("cookie", CookieManager.getInstance().getCookie("localhost"))
                setMimeType(mimetype)
                setAllowedOverRoaming(true)
                setAllowedOverMetered(true)
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
            }

            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            // This id ties the receiver below to this request only.
            val downloadId = downloadManager.enqueue(request)

            // API 34 and above register through ContextCompat, as an exported receiver (the broadcast comes from the system). Older releases use the plain call.
            if (Build.VERSION.SDK_INT > 33)
                ContextCompat.registerReceiver(
                    context,
                    PDFDownloadComplete(
                        downloadManager,
                    downloadId, webview),
                    IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED)
            else
                context.registerReceiver(PDFDownloadComplete(downloadManager, downloadId, webview),
                    IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                )
        }

        /**
         * Handles the completion broadcast for one download id: it checks the status, renders the
         * PDF pages into one bitmap and shows it in a new zoomable web view on the card.
         */
        class PDFDownloadComplete(
            private val downloadManager: DownloadManager,
            private val downloadId: Long,
            private val webview: BridgedWebView
        ) : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Broadcasts for other downloads are ignored. A missing intent or extra yields
                // null or -1, which never equals a real id.
                if (intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != downloadId) return
                // The receiver is removed before the status check, so a failed download also
                // unregisters it.
                context?.unregisterReceiver(this)

                // A null or empty cursor gives -1, which then counts as unsuccessful.
                val status = downloadManager.query(DownloadManager.Query().setFilterById(downloadId)).use { c ->
                    if (c != null && c.moveToFirst()) c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) else -1
                }
                if (status != DownloadManager.STATUS_SUCCESSFUL) return

                val fd = downloadManager.openDownloadedFile(downloadId)

                val pdf = PdfRenderer(fd)

                // The canvas is one scaled view wide and one scaled view tall per page. For
                // example, with a 1080x1920 scaled view and 3 pages it is 1080x5760, and page i is
                // drawn at y = 1920 * i.
                val b = Bitmap.createBitmap(ComponentView.scaleValue(webview.width).toInt(), (ComponentView.scaleValue(webview.height) * pdf.pageCount).toInt(),
                    Bitmap.Config.ARGB_8888)

                val canvas = Canvas(b)

                for (i in 0 until pdf.pageCount) {
                    // With null clip and transform, `render` scales each page to fill this
                    // one-view-sized bitmap.
                    val bm = Bitmap.createBitmap(ComponentView.scaleValue(webview.width).toInt(), ComponentView.scaleValue(webview.height).toInt(),
                        Bitmap.Config.ARGB_8888)

                    val page = pdf.openPage(i)

                    page.render(bm, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

                    canvas.drawBitmap(bm, 0f, ComponentView.scaleValue(webview.height) * i, null)

                    // PdfRenderer allows only one open page at a time, so each page is closed
                    // before the next is opened.
                    page.close()
                }

                // Closing the renderer also releases the downloaded file's descriptor, which the
                // renderer took over.
                pdf.close()

                val byteArrayOutputStream = ByteArrayOutputStream()
                // PNG is lossless, so `Bitmap.compress` ignores the quality value of 10.
                b.compress(Bitmap.CompressFormat.PNG, 10, byteArrayOutputStream)
                val byteArray: ByteArray = byteArrayOutputStream.toByteArray()

                // Flag 0 is `Base64.DEFAULT`, which inserts line breaks. `URLEncoder` later
                // percent-encodes those breaks and the `+`, `/` and `=` characters for the data
                // URL.
                var encoded = Base64.encodeToString(byteArray, 0)

                // Without a context no view can be built, so nothing is shown.
                context?.let {
                    val scrollableShareableWebview = ScrollableWebView(it).apply {
                        settings.setSupportZoom(true)
                        settings.builtInZoomControls = true
                        settings.setDisplayZoomControls(false)
                        // The view is laid out to the same scaled size the pages were rendered at.
                        layout(0, 0, ComponentView.scaleValue(webview.width).toInt(), ComponentView.scaleValue(webview.height).toInt())

                    }

                    webview.addView(scrollableShareableWebview)

                    webview.webview.removeAllViews()

                    // `max-width` uses the unscaled view width in CSS pixels, so the tall image
                    // first fits the card width; zoom stays enabled for enlarging it.
                    scrollableShareableWebview.loadData("<head><title>bet365</title></head><img style=\"max-width:${webview.width}px;\" src=\"data:image/jpeg;base64,${URLEncoder.encode(encoded, "UTF-8")}\" />", "text/html;", null)
                }



            }

        }

    }
}
