package app.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Creates HtmlViewModel over the repository; any other ViewModel class is refused. */
class LoginViewModelFactory(private val repository: LoginRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(HtmlViewModel::class.java)) return HtmlViewModel(repository) as T
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
