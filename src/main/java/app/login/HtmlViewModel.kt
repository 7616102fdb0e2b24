package app.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** What the main page asks of the app, as HtmlActivity observes it; JsBridge posts the values. */
class HtmlViewModel(val repository: LoginRepository) : ViewModel() {
    val loadingState = MutableLiveData<Boolean>()
    val updateTrigger = MutableLiveData<String>()
    /** The HTML of a plan, to be written as a PDF. */
    val pdfHtml = MutableLiveData<String>()
    /** The URL of a brochure PDF. */
    val externalUrl = MutableLiveData<String>()
    val socialUrl = MutableLiveData<String>()
    val closeTrigger = MutableLiveData<String>()
}
