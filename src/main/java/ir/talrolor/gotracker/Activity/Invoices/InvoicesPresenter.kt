/*
 * Sits between the invoices view and model. It registers itself with both, shows the progress bar
 * before each load and hides it on every outcome. Loaded invoices go to the view's list, and
 * failures switch to the try-again view and show an error alert.
 */
package ir.talrolor.gotracker.Activity.Invoices

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.InvoiceResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import okhttp3.ResponseBody

class InvoicesPresenter(private val view: InvoicesView, private val model: InvoicesModel) :
    InvoicesView.OnViewActionListener, InvoicesModel.OnDataFromServerListener {

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
        view.progressBarManager(true)
        model.getInvoices()
    }

    fun onDestroy() {

    }

    override fun onTryAgain() {
        view.progressBarManager(true)
        model.getInvoices()
    }

    override fun onPayment() {
        model.startPaymentIntent()
    }

    override fun onShowInvoice(invoiceCode: String) {
        model.startInvoiceIntent(invoiceCode)
    }

    override fun onGetInvoices(invoiceResponse: InvoiceResponse?) {
        view.progressBarManager(false)
        // A null response hides the progress bar but leaves the current view unchanged.
        invoiceResponse?.also {
            view.setInvoicesAdapter(invoiceResponse.data)
        }
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?, showTryAgainView: Boolean) {
        view.progressBarManager(false)
        if(showTryAgainView) {
            view.showTryAgainView()
        }

        // A code of -1 shows the fixed internet error string. Any other code shows the message
        // RetrofitErrorHandler builds from the code and body.
        if (errorCode != -1) {
            view.showMessage(RetrofitErrorHandler(errorCode, errorBody).message, TopAlert.AlertType.Error)
        } else {
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        }
    }
}
