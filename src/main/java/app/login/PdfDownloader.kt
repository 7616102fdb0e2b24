/*
 * Turns an HTML string into a PDF file through a chain of callbacks: createPdf loads the markup
 * into a new WebView, the page-finished hook passes that view's print adapter to print, and print
 * runs the adapter's layout step and then its write step into the target file. Results reach the
 * caller only through onSuccess or onError, never as return values. Set baseUrl before calling
 * createPdf, because it is read when loading starts.
 */
package app.login

import android.content.Context
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.File
import java.io.IOException

/**
 * Writes HTML as a PDF: the HTML is laid out in an off-screen WebView, loaded with the base URL so
 * that its relative assets resolve, and the WebView's print adapter writes it on A4 pages.
 */
class PdfDownloader(private val context: Context) {
    /**
     * Read once, when createPdf starts loading. With null, the page loads under about:blank, so
     * relative asset paths in the HTML have no base to resolve against.
     */
    var baseUrl: String? = null

    fun createPdf(file: File, html: String, onError: (Exception) -> Unit, onSuccess: (File) -> Unit) {
        // Each call builds its own WebView, which is never attached to a window and is used only
        // to lay out and print this one document.
        val webView = WebView(context)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                try {
                    // The adapter is created only after the page has finished loading, so layout
                    // sees the whole document. Anything thrown while print runs on this thread,
                    // such as opening the file, is passed to onError instead of escaping into the
                    // WebView.
                    print(view.createPrintDocumentAdapter(file.name), file, onError, onSuccess)
                } catch (e: Exception) {
                    onError(e)
                }
            }
        }
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null)
    }

    private fun print(adapter: PrintDocumentAdapter, file: File, onError: (Exception) -> Unit, onSuccess: (File) -> Unit) {
        // A4 paper at 300 dpi both ways with no minimum margins, so the page's own CSS alone
        // decides where content sits.
        val attributes = PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(PrintAttributes.Resolution("pdf", "pdf", 300, 300))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            .build()
        adapter.onLayout(null, attributes, null, object : PrintDocumentAdapter.LayoutResultCallback() {
            override fun onLayoutFinished(info: PrintDocumentInfo, changed: Boolean) {
                // Creates any missing parent directories. The boolean result is ignored, so if
                // they cannot be made, it is the open call below that fails.
                file.parentFile?.mkdirs()
                // MODE_TRUNCATE makes a second run on the same path replace an older, longer PDF
                // rather than leave its tail in the file.
                val output = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE or
                        ParcelFileDescriptor.MODE_TRUNCATE or ParcelFileDescriptor.MODE_READ_WRITE)
                // Asks for all pages. The new CancellationSignal is never cancelled here, so the
                // write runs to completion or failure.
                adapter.onWrite(arrayOf(PageRange.ALL_PAGES), output, CancellationSignal(),
                    object : PrintDocumentAdapter.WriteResultCallback() {
                        override fun onWriteFinished(pages: Array<PageRange>) {
                            // The descriptor is closed before onFinish and before the caller's
                            // callback, so the file is complete on disk when onSuccess receives
                            // it.
                            output.close()
                            adapter.onFinish()
                            onSuccess(file)
                        }

                        override fun onWriteFailed(error: CharSequence?) {
                            // The descriptor is also closed on failure. The partly written file
                            // stays at its path, and the caller only receives the adapter's
                            // message wrapped in an IOException.
                            output.close()
                            adapter.onFinish()
                            onError(IOException("PDF not written: $error"))
                        }
                    })
            }

            override fun onLayoutFailed(error: CharSequence?) {
                // No file has been opened yet at this point, so there is nothing to close.
                onError(IOException("PDF not laid out: $error"))
            }
        }, null)
    }
}
