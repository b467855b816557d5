/*
 * Shows a banner that drops from the top of the screen, with a title, colour and icon chosen by
 * alert kind plus a message. The banner closes on a timer or through cancel(). One view is
 * inflated and one PopupWindowHelper is built per instance, and every show() rewrites those same
 * views. A single Handler holds the pending automatic close, and show() clears it before
 * scheduling a new one, so a later alert is not closed early by an earlier alert's timer. Any
 * exception in show() or cancel() is caught and ignored.
 */
package ir.talrolor.gotracker.CustomView

import android.app.Activity
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import cn.xm.weidongjian.popuphelper.PopupWindowHelper
import ir.talrolor.gotracker.R

class TopAlert {
    enum class AlertType {Success, Warning, Error}
    enum class Type {INDEFINITE, LONG, SHORT}

    private val activity: Activity
    private val rootView: View
    private val popupWindowHelper: PopupWindowHelper
    private val popView: View?
    private val handler = Handler()


    /**
     * By default the banner anchors to the root view of the activity window's decor view, which is
     * what showFromTop receives.
     */
    constructor(activity: Activity, rootView: View = activity.window.decorView.rootView) {
        this.activity = activity
        this.rootView = rootView
        // The view is inflated only here. Later show() calls change only its texts, colour and
        // icon.
        this.popView = LayoutInflater.from(activity).inflate(R.layout.top_alert, null)
        this.popupWindowHelper = PopupWindowHelper(popView)
    }

    /**
     * With type left at SHORT, a plain show(kind, msg) closes itself after 2000 ms.
     */
    fun show(alertType: AlertType, msg: String, type: Type = Type.SHORT) {
        try {
            // Each branch sets the same three things: title text, title colour and icon. Only the
            // string, colour and drawable resources differ, so a new alert kind needs all three.
            when (alertType) {
                AlertType.Success -> {
                    popView?.findViewById<VazirTextView>(R.id.textView_title)?.text = activity.getText(R.string.success)
                    popView?.findViewById<VazirTextView>(R.id.textView_title)?.setTextColor(ContextCompat.getColor(activity, R.color.colorAccentGreen))
                    popView?.findViewById<ImageView>(R.id.imageView_icon)?.setImageResource(R.drawable.icon_success)
                }
                AlertType.Warning -> {
                    popView?.findViewById<VazirTextView>(R.id.textView_title)?.text = activity.getText(R.string.warning)
                    popView?.findViewById<VazirTextView>(R.id.textView_title)?.setTextColor(ContextCompat.getColor(activity, R.color.colorAccentOrange))
                    popView?.findViewById<ImageView>(R.id.imageView_icon)?.setImageResource(R.drawable.icon_warning)
                }
                AlertType.Error -> {
                    popView?.findViewById<VazirTextView>(R.id.textView_title)?.text = activity.getText(R.string.error)
                    popView?.findViewById<VazirTextView>(R.id.textView_title)?.setTextColor(ContextCompat.getColor(activity, R.color.colorAccentRed))
                    popView?.findViewById<ImageView>(R.id.imageView_icon)?.setImageResource(R.drawable.icon_error)
                }
            }
            // The message is set the same way for every kind, after the title block.
            popView?.findViewById<VazirTextView>(R.id.textView_message)?.text = msg
            popupWindowHelper.showFromTop(rootView)

            // LONG closes itself after 3500 ms and SHORT after 2000 ms. INDEFINITE stays until
            // cancel() is called. A close still pending from an earlier alert is dropped first.
            handler.removeCallbacksAndMessages(null)
            // INDEFINITE reaches the empty else and posts nothing, so only cancel() closes it.
            when (type) {
                Type.LONG -> {
                    handler.postDelayed({
                        cancel()
                    }, 3500)
                }
                Type.SHORT -> {
                    handler.postDelayed({
                        cancel()
                    }, 2000)
                }
                else -> {
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Dismissal is skipped while the activity is finishing, and an exception from dismiss is
     * swallowed. A timer still pending is not removed here and will call cancel() again later.
     */
    fun cancel() {
        try {
            if (!activity.isFinishing && popView != null)
                popupWindowHelper.dismiss()
        } catch (ignored: Exception) {
        }
    }
}
