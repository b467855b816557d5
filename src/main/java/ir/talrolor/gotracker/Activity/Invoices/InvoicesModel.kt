/*
 * Fetches the invoice list and opens payment pages for the invoices screen. getInvoices passes a
 * callback to ApiClients and forwards its success or error result to the presenter, so
 * setPresenter must run before any result arrives. The two intent helpers build a URL on
 * RetrofitClient.BASE_URL and open it through a chooser, so the user picks the app that shows it.
 */
package ir.talrolor.gotracker.Activity.Invoices

import android.app.Activity
import android.content.Intent
import android.net.Uri
import ir.talrolor.gotracker.DataModel.InvoiceResponse
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.Network.RetrofitClient
import okhttp3.ResponseBody

class InvoicesModel(private val activity: Activity) {

    /**
     * Set by setPresenter. Reading it earlier throws, so the getInvoices callbacks rely on
     * InvoicesPresenter.onCreate having called setPresenter first.
     */
    private lateinit var presenter: InvoicesPresenter

    interface OnDataFromServerListener {
        fun onGetInvoices(invoiceResponse: InvoiceResponse?)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?, showTryAgainView: Boolean)
    }

    fun setPresenter(presenter: InvoicesPresenter) {
        this.presenter = presenter
    }

    fun getInvoices() {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // A result that is not an InvoiceResponse becomes null, which the presenter treats
                // as nothing to show.
                val response = data as? InvoiceResponse
                presenter.onGetInvoices(response)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                // Every API failure asks for the try-again view.
                presenter.onErrorFromApi(errorCode, errorBody, true)
            }

        }
        ApiClients.getInvoices(responseInterface)
    }

    fun startInvoiceIntent(invoiceCode: String) {
        val url = RetrofitClient.BASE_URL + "/payment/invoice/" + invoiceCode
        val intent = Intent.createChooser(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)),
            "Go Tracker"
        )
        activity.startActivity(intent)
    }

    fun startPaymentIntent() {
        // The payment page gets the current Auth.token as a query parameter rather than a path
        // segment.
        val url = RetrofitClient.BASE_URL + "/payment/?token=" + Auth.token
        val intent = Intent.createChooser(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)),
            "Go Tracker"
        )
        activity.startActivity(intent)
    }

    fun finishActivity() {
        activity.finish()
    }
}
