package app.login

import android.content.Context

/** The data source behind HtmlViewModel, built with the application context. */
class LoginRepository(val context: Context)
