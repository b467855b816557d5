/*
 * Opens outside apps for the About screen: every public method builds an implicit intent from a
 * fixed or caller-given address and starts it from the held activity, so each call leaves the app.
 * setPresenter only stores the presenter; none of the intent methods read it.
 */
package ir.talrolor.gotracker.Activity.About

import android.app.Activity
import android.content.Intent
import android.net.Uri

class AboutModel(private val activity: Activity) {
    private lateinit var presenter: AboutPresenter

    fun setPresenter(presenter: AboutPresenter) {
        this.presenter = presenter
    }

    fun startWebSiteIntent() {
        startViewIntent("https://tracker.example")
    }

    fun startTelegramChanelIntent() {
        startViewIntent("https://telegram.me/example_channel")
    }

    fun startInstagramIntent() {
        startViewIntent("https://instagram.com/example_instagram")
    }

    /**
     * The id is put into the address path as given, with no trimming or encoding.
     */
    fun startCallSupportTeleIntent(id: String) {
        startViewIntent("https://telegram.me/$id")
    }

    fun startCallSupportPhoneIntent(phoneNumber: String) {
        // ACTION_DIAL opens the dialer with the number filled in, and the user places the call, so
        // no call permission is involved.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$phoneNumber")
        activity.startActivity(intent)
    }

    fun startCallSupportWhatsAppIntent(phoneNumber: String) {
        // The presenter drops the leading 0, so the Iranian country code is put in front here.
        startViewIntent("https://wa.me/+98$phoneNumber")
    }

    /**
     * Every web, Telegram, Instagram and WhatsApp link goes through here, so the installed app or
     * browser that handles the address picks it up.
     */
    private fun startViewIntent(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        activity.startActivity(intent)
    }
}
