/*
 * Builds the invoices screen from a view, a model and a presenter. The view is shown first, then
 * the presenter wires itself into both and starts loading, and it is told when the activity is
 * destroyed.
 */
package ir.talrolor.gotracker.Activity.Invoices

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class InvoicesActivity : AppCompatActivity() {

    lateinit var view: InvoicesView
    lateinit var model: InvoicesModel
    lateinit var presenter: InvoicesPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view = InvoicesView(this)
        model = InvoicesModel(this)
        setContentView(view)
        presenter = InvoicesPresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
