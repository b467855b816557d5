/*
 * Connects the settings switches and dialogs to stored preferences. View events arrive through
 * SettingsView.OnViewActionListener, and each handler either saves a value through the model or
 * opens a dialog seeded with the stored value. The dialog's choice comes back through the matching
 * onCommit method, which saves it. onCreate registers this presenter with both the view and the
 * model.
 */
package ir.talrolor.gotracker.Activity.Settings

import android.app.Dialog

import ir.talrolor.gotracker.R

class SettingsPresenter (
    private val view: SettingsView,
    private val model: SettingsModel
) : SettingsView.OnViewActionListener {

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    /**
     * Runs on every resume so the switches match stored values; the PIN switch is on whenever the
     * stored PIN is anything other than "-1".
     */
    fun onResume() {
        view.setSettingsSwitchesStatus(
            model.getPinFromSharedPreferences() != "-1",
            model.getLocationReportMarkerVisibilityStatusFromSharedPreferences(),
            model.getLiveLocationPathStatusFromSharedPreferences(),
            model.getNotificationStatusFromSharedPreferences()
        )
    }

    /**
     * Turning on only opens the PIN dialog, and nothing is saved until onCommitPin accepts a PIN.
     * Turning off writes the "-1" sentinel.
     */
    override fun onFingerPrint(isChecked: Boolean) {
        when(isChecked) {
            true -> {
                view.showSetPinDialog()
            }
            false -> {
                model.savePinInSharedPreferences("-1")
            }
        }
    }

    override fun onLocationReportMarkerVisibility(isChecked: Boolean) {
        model.saveLocationReportMarkerVisibilityInSharedPreferences(isChecked)
    }

    override fun onLiveLocationPath(isChecked: Boolean) {
        model.saveLiveLocationPathInSharedPreferences(isChecked)
    }

    /**
     * The status is saved first. Turning off unsubscribes only if an earlier subscribe stored a
     * key hash; turning on always requests a new subscription.
     */
    override fun onNotification(isChecked: Boolean) {
        model.saveNotificationInSharedPreferences(isChecked)

        if (!isChecked && model.getNotificationKeyMd5FromSharedPreferences().isNotEmpty()) {
            model.unsubscribeNotification(model.getNotificationKeyMd5FromSharedPreferences())
        }

        if (isChecked) {
            model.subscribeNotification()
        }
    }

    override fun onDefaultMap() {
        view.showDefaultMapDialog(model.getDefaultMapFromSharedPreferences())
    }

    override fun onSendCommandMethod() {
        view.showOnlineCommandSendMethodDialog(model.getSendCommandMethodFromSharedPreferences())
    }

    override fun onMaxMapZoom() {
        view.showMaxMapZoomDialog(model.getMaxMapZoomFromSharedPreferences())
    }

    override fun onCommitPin(dialog: Dialog, pin: String) {
        // Only the length is checked. "1234" is saved and passed on with the dialog, while "123"
        // or "12345" shows the invalid-PIN toast.
        if (pin.length == 4) {
            model.savePinInSharedPreferences(pin)
            view.pinActivated(dialog)
        } else {
            view.showToastMessage(R.string.invalid_pin)
        }
    }

    override fun onCommitDefaultMap(position: Int) {
        model.saveDefaultMapInSharedPreferences(position)
    }

    override fun onCommitSendCommandMethod(position: Int) {
        model.saveSendCommandMethodInSharedPreferences(position)
    }

    override fun onCommitMaxMapZoom(value: Int) {
        model.saveMaxMapZoomInSharedPreferences(value)
    }

    fun onDestroy() {}
}
