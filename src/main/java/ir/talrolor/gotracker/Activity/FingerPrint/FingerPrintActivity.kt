/*
 * Builds the fingerprint and PIN unlock screen: it creates the view and model, shows the view, and
 * hands both to a presenter along with the PIN from the launching intent.
 */
package ir.talrolor.gotracker.Activity.FingerPrint

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class FingerPrintActivity : AppCompatActivity() {

    lateinit var presenter: FingerPrintPresenter
    lateinit var model: FingerPrintModel
    lateinit var view: FingerPrintView


    override
    fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // This is null when the intent has no "pin" extra, and then no typed PIN can match.
        val entryPin = intent.getStringExtra("pin")

        view = FingerPrintView(this)
        model = FingerPrintModel(this)
        setContentView(view)

        presenter = FingerPrintPresenter(view, model, entryPin)
        presenter.onCreate()
    }

    override
    fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

}
