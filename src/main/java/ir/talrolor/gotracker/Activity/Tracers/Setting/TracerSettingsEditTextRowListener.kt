/*
 * Opens a one-field input dialog when a settings row is clicked and, on submit, puts the typed
 * text into the SMS template and the optional online-command template before passing both to the
 * view's presenter. The cancel label and both side layouts cancel the dialog without sending.
 * Input shorter than the required length shows a toast and leaves the dialog open. Each click
 * builds a fresh dialog, so no input is kept between clicks.
 */
package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirMediumTextView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

/**
 * actionOC may be null; the safe call then passes null to the presenter in place of the online
 * command.
 */
internal class TracerSettingsEditTextRowListener(
    private val tracerSettingsView: TracerSettingsView,
    private val title: String,
    private val subTitle: String,
    private val defaultValue: String,
    private val minValidInputTextLength: Int,
    private val actionSMS: String,
    private val actionOC: String?,
    private val canBeSendViaOnlineCommand: Boolean
) : View.OnClickListener {
    override fun onClick(view: View) {
        val dialog = Dialog(tracerSettingsView.activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_tracer_settings_row_edit_text)

        // Makes the dialog full width with its height following the content.
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        dialog.window!!
            .setBackgroundDrawableResource(android.R.color.transparent)

        // Taps on either side layout cancel the dialog, just like the cancel label, and nothing is
        // sent.
        dialog.findViewById<LinearLayout>(R.id.linearLayout_left_tsret)
            .setOnClickListener {
                dialog.cancel()
            }

        dialog.findViewById<LinearLayout>(R.id.linearLayout_right_tsret)
            .setOnClickListener {
                dialog.cancel()
            }

        dialog.findViewById<VazirTextView>(R.id.textView_cancel_tsret)
            .setOnClickListener {
                dialog.cancel()
            }

        dialog.findViewById<VazirMediumTextView>(R.id.textView_title_tsret).text =
            title
        dialog.findViewById<VazirTextView>(R.id.textView_subtitle_tsret).text =
            subTitle

        // "09" is shown as a hint instead of prefilled text
        if (defaultValue == "09") {
            dialog.findViewById<VazirEditText>(R.id.editText_tsret).hint = defaultValue
        } else {
            dialog.findViewById<VazirEditText>(R.id.editText_tsret).setText(defaultValue)
        }

        dialog.findViewById<VazirTextView>(R.id.textView_submit_tsret)
            .setOnClickListener {
                // Raw character count with no trimming, so spaces count. For example, with a
                // minimum of 11, ten typed digits show the toast and eleven are sent. Empty text
                // passes only when the minimum is zero or less.
                if (dialog.findViewById<VazirEditText>(R.id.editText_tsret).text.toString().length
                    >= minValidInputTextLength
                ) {
                    // "$" in the command templates is replaced by the entered value
                    tracerSettingsView.presenter.onSendCommand(
                        actionSMS.replace("\$", dialog.findViewById<VazirEditText>(R.id.editText_tsret).text.toString()),
                        actionOC?.replace(
                            "\$",
                            dialog.findViewById<VazirEditText>(R.id.editText_tsret).text.toString()
                        ),
                        canBeSendViaOnlineCommand,
                        null,
                        null
                    )

                    // The dialog closes only after the command is handed off.
                    dialog.dismiss()
                } else {
                    // The dialog stays open so the user can finish the entry and submit again.
                    tracerSettingsView.showToastMessage(R.string.incomplete_inputs)
                }
            }

        dialog.show()
    }
}
