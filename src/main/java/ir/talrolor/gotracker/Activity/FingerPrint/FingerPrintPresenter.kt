/*
 * Decides when the user is let through. A fingerprint success opens the main screen at once, while
 * keypad digits build up a four-digit PIN that is compared with the activity's PIN. onCreate must
 * run first so view and model point back to this presenter.
 */
package ir.talrolor.gotracker.Activity.FingerPrint

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.R

class FingerPrintPresenter(
    private val view: FingerPrintView,
    private val model: FingerPrintModel,
    private val entryPin : String?
) : FingerPrintView.OnViewActionListener {


    private var pin = ""


    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
        view.showEnterByFingerPrinterDialog()
    }


    override
    fun onKeyClicked(key: Int) {
        pin += key.toString()
        // This is the index of the dot for the digit just added, so the third digit fills dot 2.
        view.fillDots(pin.length - 1)
        if (pin.length == 4) {
            if (pin == entryPin) {
                // open Main Activity successfully

                model.startMainActivity()
            } else {
                // pin not match

                view.showMessage(R.string.wrong_pin, TopAlert.AlertType.Error)
                view.clearDots(4)
                // Clearing the PIN after four wrong digits makes the next key start a fresh
                // attempt.
                pin = ""
            }
        }
    }

    override
    fun onClearPin() {
        if(pin.isNotEmpty()){
            pin= pin.substring(0 , pin.length - 1)
            // After removing the last digit, the new length is the index of the dot to clear.
            view.clearDots(pin.length)
        }
    }

    override
    fun onFingerPrinterSuccess() {
        model.startMainActivity()
    }


    fun onDestroy() {
        view.cancelFingerPrinter()
    }
}
