/*
 * A process-wide session holder: every field starts as null and can be read or set from anywhere,
 * without locking.
 */
package ir.talrolor.gotracker.Unit

import ir.talrolor.gotracker.DataModel.LoginModel

/**
 * The logged-in session: the access token, the user's profile and the push token.
 */
object Auth {
    var token: String? = null
    var profile: LoginModel? = null
    var notificationToken: String? = null
}
