/*
 * Shows a remote-control screen for one tracer. Its close and open buttons each pass a fixed relay
 * command to the device's messaging app, addressed to the tracer's SIM number. This code sends
 * nothing itself: the user sends the prefilled message.
 */
package ir.talrolor.gotracker.Activity.Tracers.RemoteControl

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.ImageView

import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.R

import kotlinx.android.synthetic.main.activity_remote_control.view.*

class RemoteControlView(private val activity: Activity, private val tracer: TracerModel) : BaseView(activity) {

    init {
        inflate(context, R.layout.activity_remote_control, this)
        toolbar.findViewById<VazirTextView>(R.id.textView_title).text = "ریموت خودرو"
        toolbar.findViewById<ImageView>(R.id.imageView_back).setOnClickListener { activity.onBackPressed() }
        textView_close.setOnClickListener { sendSMS("RELAY,1#") }
        textView_open.setOnClickListener { sendSMS("RELAY,0#") }
    }

    private fun sendSMS(command: String) {
        // The smsto URI together with the sms_body extra opens a compose screen with the command
        // already filled in.
        val smsIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${tracer.simNumber}"))
        smsIntent.putExtra("sms_body", command)
        activity.startActivity(smsIntent)
    }

}
