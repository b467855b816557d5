package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import com.ramotion.fluidslider.FluidSlider
import ir.talrolor.gotracker.CustomView.VazirMediumTextView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

internal class TracerSettingsDoubleSeekBarListener(
    private val tracerSettingsView: TracerSettingsView,
    private val title: String,
    private val subTitle1: String,
    private val subTitle2: String,
    private val maxSeek1: Int,
    private val minSeek1: Int,
    private val unit1: String,
    private val maxSeek2: Int,
    private val minSeek2: Int,
    private val unit2: String,
    private val actionSMS: String,
    private val actionOC: String?,
    private val canBeSendViaOnlineCommand: Boolean
) : View.OnClickListener {
    override fun onClick(view: View) {
        val dialog = Dialog(tracerSettingsView.activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_tracer_settings_row_double_seek_bar_without_receive_method)

        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        dialog.window!!
            .setBackgroundDrawableResource(android.R.color.transparent)

        dialog.findViewById<LinearLayout>(R.id.linearLayout_left)
            .setOnClickListener {
                dialog.cancel()
            }

        dialog.findViewById<LinearLayout>(R.id.linearLayout_right)
            .setOnClickListener {
                dialog.cancel()
            }

        dialog.findViewById<VazirTextView>(R.id.textView_cancel)
            .setOnClickListener {
                dialog.cancel()
            }

        dialog.findViewById<VazirMediumTextView>(R.id.textView_title).text =
            title
        dialog.findViewById<VazirTextView>(R.id.textView_subtitle1).text =
            subTitle1
        dialog.findViewById<VazirTextView>(R.id.textView_subtitle2).text =
            subTitle2

        val total1: Int = maxSeek1 - minSeek1
        val fluidSlider1: FluidSlider = dialog.findViewById(R.id.fluidSlider1)
        fluidSlider1.positionListener = { pos ->
            fluidSlider1.bubbleText = (minSeek1 + (total1 * pos).toInt()).toString()
            dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit1).text =
                ((minSeek1 + (total1 * pos).toInt()).toString() + " " + unit1)
        }
        fluidSlider1.position = 0f

        fluidSlider1.startText = minSeek1.toString()

        fluidSlider1.endText = maxSeek1.toString()

        dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit1).text =
            (minSeek1.toString() + " " + unit1)

        val total2: Int = maxSeek2 - minSeek2
        val fluidSlider2: FluidSlider = dialog.findViewById(R.id.fluidSlider2)
        fluidSlider2.positionListener = { pos ->
            fluidSlider2.bubbleText = (minSeek2 + (total2 * pos).toInt()).toString()
            dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit2).text =
                ((minSeek2 + (total2 * pos).toInt()).toString() + " " + unit2)
        }
        fluidSlider2.position = 0f

        fluidSlider2.startText = minSeek2.toString()

        fluidSlider2.endText = maxSeek2.toString()

        dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit2).text =
            (minSeek2.toString() + " " + unit2)

        dialog.findViewById<VazirTextView>(R.id.textView_submit)
            .setOnClickListener {
                val value1: String =
                    ((minSeek1 + (total1 * fluidSlider1.position)).toInt()).toString()

                val value2: String =
                    ((minSeek2 + (total2 * fluidSlider2.position)).toInt()).toString()

                // The first "$" takes the first value, then "$$" takes the second
                tracerSettingsView.presenter.onSendCommand(
                    actionSMS.replaceFirst("\$", value1)
                        .replaceFirst("\$\$", value2),
                    actionOC?.replaceFirst("\$", value1)
                        ?.replaceFirst("\$\$", value2),
                    canBeSendViaOnlineCommand
                )

                dialog.dismiss()
            }

        dialog.show()
    }
}
