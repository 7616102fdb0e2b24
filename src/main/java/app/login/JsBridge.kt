package app.login

import android.webkit.JavascriptInterface

/**
 * The main page's "LoginJsInterface". The WebView calls it on its own thread, so each value
 * reaches the view model with postValue.
 */
class JsBridge(private val viewModel: HtmlViewModel) {
    @JavascriptInterface
    fun showLoading(loading: Boolean) = viewModel.loadingState.postValue(loading)

    @JavascriptInterface
    fun updateApp() = viewModel.updateTrigger.postValue("update")

    @JavascriptInterface
    fun downloadPdf(html: String) = viewModel.pdfHtml.postValue(html)

    @JavascriptInterface
    fun openBrochure(url: String) = viewModel.externalUrl.postValue(url)

    @JavascriptInterface
    fun openSocialMedia(url: String) = viewModel.socialUrl.postValue(url)

    @JavascriptInterface
    fun closeApp() = viewModel.closeTrigger.postValue("close")
}
