/*
 * Turns each action reported by the about view into a model call, passing fixed contact values for
 * the support actions. onCreate must run before any action arrives, since it registers this
 * presenter with both the view and the model.
 */
package ir.talrolor.gotracker.Activity.About

class AboutPresenter(private val view: AboutView, private val model: AboutModel) : AboutView.OnViewActionListener{
    fun onCreate(){
        view.setPresenter(this)
        model.setPresenter(this)
    }

    override fun onInstagram() {
        model.startInstagramIntent()
    }

    override fun onTelegramChanel() {
        model.startTelegramChanelIntent()
    }
    override fun onWeb() {
        model.startWebSiteIntent()
    }

    /**
     * Both tele actions share one model call, and only the passed identifier differs; the phone
     * and WhatsApp actions follow the same pattern.
     */
    override fun onSupportTele1() {
        model.startCallSupportTeleIntent("example_support")
    }

    override fun onSupportTele2() {
        model.startCallSupportTeleIntent("example_support2")
    }

    override fun onSupportPhone1() {
        model.startCallSupportPhoneIntent("09120000001")
    }

    override fun onSupportPhone2() {
        model.startCallSupportPhoneIntent("09120000002")
    }

    override fun onSupportPhone3() {
        model.startCallSupportPhoneIntent("09120000003")
    }

    override fun onSupportWhatsApp1() {
        model.startCallSupportWhatsAppIntent("9120000001")
    }

    override fun onSupportWhatsApp2() {
        model.startCallSupportWhatsAppIntent("9120000002")
    }

    fun onDestroy(){

    }
}
