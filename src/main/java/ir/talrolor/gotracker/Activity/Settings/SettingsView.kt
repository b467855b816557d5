/*
 * Builds the settings screen as a custom view. Inflation in init tags each tappable control with a
 * ClickedItemType, and every tap is routed through one onClick. Four on/off rows keep a cached
 * Boolean, which onClick flips together with the row's icon before passing the new state to the
 * presenter; the fingerprint row turns on only through pinActivated. The default map, command send
 * method and maximum zoom rows only notify the presenter. Their show*Dialog methods take the
 * current value, build a dialog and return the chosen value through the presenter's onCommit
 * callbacks. setPresenter must be called before the view is attached or tapped, and
 * setSettingsSwitchesStatus seeds the cached flags.
 */
package ir.talrolor.gotracker.Activity.Settings

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner

import com.ramotion.fluidslider.FluidSlider

import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

/**
 * Settings screen. Toggle taps flip a cached flag and its icon, then forward to the presenter; the
 * other rows ask the presenter to open a dialog.
 */
class SettingsView(private val activity: Activity) : BaseView(activity), View.OnClickListener {

    /**
     * Declares one callback per settings action. The four toggle callbacks receive the state after
     * the tap, and the parameterless row callbacks mark a tap on a dialog row. The onCommit
     * callbacks receive the value picked in a dialog: a spinner index, the typed PIN together with
     * its dialog, or a zoom level.
     */
    interface OnViewActionListener {
        fun onFingerPrint(isChecked: Boolean)
        fun onLocationReportMarkerVisibility(isChecked: Boolean)
        fun onLiveLocationPath(isChecked: Boolean)
        fun onNotification(isChecked: Boolean)
        fun onDefaultMap()
        fun onCommitDefaultMap(selectedItemPosition: Int)
        fun onCommitPin(dialog: Dialog, pin: String)
        fun onSendCommandMethod()
        fun onCommitSendCommandMethod(selectedItemPosition: Int)
        fun onMaxMapZoom()
        fun onCommitMaxMapZoom(maxMapZoom: Int)

    }

    /**
     * init stores each value as the tag of one clickable view, and onClick casts the tag back to
     * this type to pick its branch. Any view given this listener must first get such a tag, or the
     * cast fails.
     */
    enum class ClickedItemType {
        BACK, FINGER_PRINT, LOCATION_HISTORY_MARKER, LIVE_LOCATION_PATH, NOTIFICATION, DEFAULT_MAP, ONLINE_COMMAND_SEND_METHOD, MAX_MAP_ZOOM
    }

    /**
     * Assigned only through setPresenter. Because it is lateinit, any use before that call throws
     * UninitializedPropertyAccessException, whether from onAttachedToWindow or from a tap.
     */
    private lateinit var presenter: SettingsPresenter

    /**
     * These flags mirror the toggle icons, and onClick reads them to decide whether a tap turns a
     * row off or on. The defaults hold only until setSettingsSwitchesStatus replaces them with
     * stored values.
     */
    private var fingerPrintStatus = false
    private var locationReportMarkerVisibilityStatus = true
    private var liveLocationPathStatus = false
    private var notificationStatus = true

    /**
     * Inflates the settings layout into this view, then tags and registers every tappable control.
     * The tags must be in place before any click arrives, because onClick depends on them.
     */
    init {
        LinearLayout.inflate(context, R.layout.activity_settings, this)
        this.findViewById<View>(R.id.toolbar)!!.findViewById<VazirTextView>(R.id.textView_title)!!.text = "تنظیمات"
        this.findViewById<VazirTextView>(R.id.textView_version)!!.text = "نسخه : 1.6.4"

        // The back icon is looked up inside the toolbar view, matching how the title was found
        // above.
        this.findViewById<View>(R.id.toolbar)!!.findViewById<ImageView>(R.id.imageView_back)!!.tag = ClickedItemType.BACK
        this.findViewById<ImageView>(R.id.imageView_toggle_fingerPrint)!!.tag = ClickedItemType.FINGER_PRINT
        this.findViewById<ImageView>(R.id.imageView_toggle_locationHistoryMarker)!!.tag = ClickedItemType.LOCATION_HISTORY_MARKER
        this.findViewById<ImageView>(R.id.imageView_toggle_liveLocationPath)!!.tag = ClickedItemType.LIVE_LOCATION_PATH
        this.findViewById<ImageView>(R.id.imageView_toggle_notification)!!.tag = ClickedItemType.NOTIFICATION
        this.findViewById<VazirTextView>(R.id.textView_defaultMap)!!.tag = ClickedItemType.DEFAULT_MAP
        this.findViewById<VazirTextView>(R.id.textView_onlineCommandSendMethod)!!.tag = ClickedItemType.ONLINE_COMMAND_SEND_METHOD
        this.findViewById<VazirTextView>(R.id.textView_maxMapZoom)!!.tag = ClickedItemType.MAX_MAP_ZOOM


        // All eight controls share this view as their listener, and routing happens by tag in
        // onClick.
        this.findViewById<View>(R.id.toolbar)!!.findViewById<ImageView>(R.id.imageView_back)!!.setOnClickListener(this)
        this.findViewById<ImageView>(R.id.imageView_toggle_fingerPrint)!!.setOnClickListener(this)
        this.findViewById<ImageView>(R.id.imageView_toggle_locationHistoryMarker)!!.setOnClickListener(this)
        this.findViewById<ImageView>(R.id.imageView_toggle_liveLocationPath)!!.setOnClickListener(this)
        this.findViewById<ImageView>(R.id.imageView_toggle_notification)!!.setOnClickListener(this)
        this.findViewById<VazirTextView>(R.id.textView_defaultMap)!!.setOnClickListener(this)
        this.findViewById<VazirTextView>(R.id.textView_onlineCommandSendMethod)!!.setOnClickListener(this)
        this.findViewById<VazirTextView>(R.id.textView_maxMapZoom)!!.setOnClickListener(this)

    }

    /**
     * Must run before the view is attached to a window, since onAttachedToWindow may call the
     * presenter.
     */
    fun setPresenter(presenter: SettingsPresenter) {
        this.presenter = presenter
    }

    override fun onAttachedToWindow() {

        // On API 23 and above the fingerprint service is checked; on older versions the toggle is
        // left as the layout and cached flag have it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val fingerprintManager = context.getSystemService(Context.FINGERPRINT_SERVICE) as? FingerprintManager
            // A missing service, no hardware or no enrolled fingerprints each lock the toggle off.
            // It is disabled, made unclickable, shown off and reported to the presenter as false,
            // so a stored on value is cleared every time the view attaches on such a device.
            if (null == fingerprintManager || !fingerprintManager.isHardwareDetected || !fingerprintManager.hasEnrolledFingerprints()) {
                this.findViewById<ImageView>(R.id.imageView_toggle_fingerPrint)!!.isEnabled = false
                this.findViewById<ImageView>(R.id.imageView_toggle_fingerPrint)!!.isClickable = false
                this.findViewById<ImageView>(R.id.imageView_toggle_fingerPrint)!!.setImageResource(R.drawable.icon_toggle_off)
                presenter.onFingerPrint(false)

                // Once the icon is no longer clickable, a tap on the surrounding row reaches this
                // listener instead. It shows a warning and leaves the setting unchanged.
                this.findViewById<LinearLayout>(R.id.linearLayout_fingerPrintRoot)!!.setOnClickListener(object : OnClickListener {
                    override fun onClick(v: View) {
                        showMessage(R.string.no_finger_printer, TopAlert.AlertType.Warning)
                    }
                })
            }
        }
        super.onAttachedToWindow()
    }

    /**
     * Routes each tap by the view's ClickedItemType tag. For the three plain toggles, the icon,
     * the cached flag and the presenter call always change together. For example, if
     * notificationStatus is true, a tap shows the off icon, stores false and calls
     * onNotification(false); the next tap reverses all three.
     */
    override fun onClick(v: View?) {
        when (v?.tag as ClickedItemType) {
            ClickedItemType.BACK -> {
                activity.onBackPressed()
            }

            // Turning off takes effect here at once. Turning on leaves both icon and flag
            // unchanged until pinActivated runs.
            ClickedItemType.FINGER_PRINT -> {
                if (fingerPrintStatus) {
                    this.findViewById<ImageView>(R.id.imageView_toggle_fingerPrint)!!.setImageResource(R.drawable.icon_toggle_off)
                    fingerPrintStatus = false
                    presenter.onFingerPrint(false)
                } else {
                    // The toggle is switched on later through pinActivated
                    presenter.onFingerPrint(true)
                }
            }

            ClickedItemType.LOCATION_HISTORY_MARKER -> {
                if (locationReportMarkerVisibilityStatus) {
                    this.findViewById<ImageView>(R.id.imageView_toggle_locationHistoryMarker)!!.setImageResource(R.drawable.icon_toggle_off)
                    locationReportMarkerVisibilityStatus = false
                    presenter.onLocationReportMarkerVisibility(false)
                } else {
                    this.findViewById<ImageView>(R.id.imageView_toggle_locationHistoryMarker)!!.setImageResource(R.drawable.icon_toggle_on)
                    locationReportMarkerVisibilityStatus = true
                    presenter.onLocationReportMarkerVisibility(true)
                }
            }

            ClickedItemType.LIVE_LOCATION_PATH -> {
                if (liveLocationPathStatus) {
                    this.findViewById<ImageView>(R.id.imageView_toggle_liveLocationPath)!!.setImageResource(R.drawable.icon_toggle_off)
                    liveLocationPathStatus = false
                    presenter.onLiveLocationPath(false)
                } else {
                    this.findViewById<ImageView>(R.id.imageView_toggle_liveLocationPath)!!.setImageResource(R.drawable.icon_toggle_on)
                    liveLocationPathStatus = true
                    presenter.onLiveLocationPath(true)
                }
            }

            ClickedItemType.NOTIFICATION -> {
                if (notificationStatus) {
                    this.findViewById<ImageView>(R.id.imageView_toggle_notification)!!.setImageResource(R.drawable.icon_toggle_off)
                    notificationStatus = false
                    presenter.onNotification(false)
                } else {
                    this.findViewById<ImageView>(R.id.imageView_toggle_notification)!!.setImageResource(R.drawable.icon_toggle_on)
                    notificationStatus = true
                    presenter.onNotification(true)
                }

            }

            // These three rows change nothing locally. Their values are picked in a dialog and
            // return through an onCommit call.
            ClickedItemType.DEFAULT_MAP -> {
                presenter.onDefaultMap()
            }

            ClickedItemType.ONLINE_COMMAND_SEND_METHOD -> {
                presenter.onSendCommandMethod()
            }

            ClickedItemType.MAX_MAP_ZOOM -> {
                presenter.onMaxMapZoom()
            }
        }

    }

    /**
     * Sets each icon and its cached flag together, so later taps flip from the real stored values
     * rather than the field defaults. The presenter is not notified of these values.
     */
    fun setSettingsSwitchesStatus(fingerPrintStatus: Boolean, locationReportMarkerVisibilityStatus: Boolean, liveLocationPathStatus: Boolean, notificationStatus: Boolean) {
        this.findViewById<ImageView>(R.id.imageView_toggle_fingerPrint)!!.setImageResource(if (fingerPrintStatus) R.drawable.icon_toggle_on else R.drawable.icon_toggle_off)
        this.fingerPrintStatus = fingerPrintStatus
        this.findViewById<ImageView>(R.id.imageView_toggle_locationHistoryMarker)!!.setImageResource(if (locationReportMarkerVisibilityStatus) R.drawable.icon_toggle_on else R.drawable.icon_toggle_off)
        this.locationReportMarkerVisibilityStatus = locationReportMarkerVisibilityStatus
        this.findViewById<ImageView>(R.id.imageView_toggle_liveLocationPath)!!.setImageResource(if (liveLocationPathStatus) R.drawable.icon_toggle_on else R.drawable.icon_toggle_off)
        this.liveLocationPathStatus = liveLocationPathStatus
        this.findViewById<ImageView>(R.id.imageView_toggle_notification)!!.setImageResource(if (notificationStatus) R.drawable.icon_toggle_on else R.drawable.icon_toggle_off)
        this.notificationStatus = notificationStatus
    }

    /**
     * Shows a titleless, full-width dialog for entering a PIN. Both side areas and the cancel text
     * close it without any presenter callback.
     */
    fun showSetPinDialog() {

        val dialog = Dialog(activity)

        // requestWindowFeature has to come before setContentView; Android rejects a feature
        // request once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_set_pin)

        // The transparent window background leaves only the layout's own drawing visible.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        (dialog.findViewById<View>(R.id.linearLayout_left) as LinearLayout).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                dialog.cancel()
            }
        })

        (dialog.findViewById<View>(R.id.linearLayout_right) as LinearLayout).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                dialog.cancel()
            }
        })

        (dialog.findViewById<View>(R.id.textView_cancel) as VazirTextView).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                dialog.cancel()
            }
        })

        (dialog.findViewById<View>(R.id.textView_submit) as VazirTextView).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // Submit does not close the dialog. It passes the dialog and the typed text, which
                // may be empty, to the presenter. pinActivated takes this same dialog and cancels
                // it once the toggle is switched on.
                presenter.onCommitPin(dialog, (dialog.findViewById<View>(R.id.editText_pin) as VazirEditText).text.toString())
            }
        })

        dialog.show()
    }

    /**
     * Shows a spinner of map types with selectedMapPosition preselected. The presenter receives
     * the chosen index, not its label, so the order of the list entries defines what each stored
     * index means. Reordering or inserting entries changes the meaning of values saved earlier.
     */
    fun showDefaultMapDialog(selectedMapPosition: Int) {

        val dialog = Dialog(activity)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_default_map)

        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        (dialog.findViewById<View>(R.id.linearLayout_left_dm) as LinearLayout).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                dialog.cancel()
            }
        })

        (dialog.findViewById<View>(R.id.linearLayout_right_dm) as LinearLayout).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                dialog.cancel()
            }
        })

        (dialog.findViewById<View>(R.id.textView_cancel_dm) as VazirTextView).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                dialog.cancel()
            }
        })


        // Nine entries, so valid positions run from 0 to 8.
        val list = ArrayList<String>()
        list.add("معمولی گوگل")
        list.add("ترافیک گوگل")
        list.add("ماهواره ای گوگل")
        list.add("ترکیبی گوگل")
        list.add("OpenStreet")
        list.add("MapBox")
        list.add("ماهواره ای MapBox")
        list.add("حالت شب MapBox")
        list.add("نقشه\u200cی ایرانی")
        val spinnerArrayAdapter = ArrayAdapter<String>(activity.applicationContext, R.layout.spinner_row_item, list)
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_row_dropdown)
        val spinner: Spinner = dialog.findViewById<Spinner>(R.id.spinner_maps)
        spinner.adapter = spinnerArrayAdapter
        dialog.findViewById<Spinner>(R.id.spinner_maps).setSelection(selectedMapPosition)

        (dialog.findViewById<View>(R.id.textView_submit_dm) as VazirTextView).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                dialog.cancel()
                // The index is read from the spinner at the moment submit is tapped and sent right
                // after the dialog is cancelled.
                presenter.onCommitDefaultMap((dialog.findViewById<View>(R.id.spinner_maps) as Spinner).selectedItemPosition)
            }
        })

        dialog.show()
    }

    /**
     * Follows the same pattern as the map dialog, but with three methods at indexes 0 to 2 in list
     * order and its own view ids ending in _ocsm.
     */
    fun showOnlineCommandSendMethodDialog(selectedMethodPosition: Int) {

        val dialog = Dialog(activity)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_online_command_send_method)

        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        (dialog.findViewById<View>(R.id.linearLayout_left_ocsm) as LinearLayout).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                dialog.cancel()
            }
        })

        (dialog.findViewById<View>(R.id.linearLayout_right_ocsm) as LinearLayout).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                dialog.cancel()
            }
        })

        (dialog.findViewById<View>(R.id.textView_cancel_ocsm) as VazirTextView).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                dialog.cancel()
            }
        })


        val list = ArrayList<String>()
        list.add("اتوماتیک")
        list.add("آنلاین")
        list.add("پیامک")
        val spinnerArrayAdapter = ArrayAdapter<String>(activity.applicationContext, R.layout.spinner_row_item, list)
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_row_dropdown)
        val spinner: Spinner = dialog.findViewById(R.id.spinner_online_command_send_method)
        spinner.adapter = spinnerArrayAdapter
        (dialog.findViewById<View>(R.id.spinner_online_command_send_method) as Spinner).setSelection(selectedMethodPosition)

        (dialog.findViewById<View>(R.id.textView_submit_ocsm) as VazirTextView).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                dialog.cancel()
                presenter.onCommitSendCommandMethod((dialog.findViewById<View>(R.id.spinner_online_command_send_method) as Spinner).selectedItemPosition)
            }
        })
        dialog.show()
    }


    /**
     * Shows a slider for the maximum map zoom, from 1 to 20. It uses the left, right, cancel and
     * submit ids that the PIN dialog also uses, each resolved inside this dialog's own layout.
     */
    fun showMaxMapZoomDialog(selectedMaxMapZoom: Int) {

        val dialog = Dialog(activity)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_settings_max_map_zoom)

        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        (dialog.findViewById<View>(R.id.linearLayout_left) as LinearLayout).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                dialog.cancel()
            }
        })

        (dialog.findViewById<View>(R.id.linearLayout_right) as LinearLayout).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                dialog.cancel()
            }
        })

        (dialog.findViewById<View>(R.id.textView_cancel) as VazirTextView).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                dialog.cancel()
            }
        })

        val minValue = 1
        val maxValue = 20

        // Slider position 0..1 maps to a zoom level between minValue and maxValue
        val fluidSlider: FluidSlider = dialog.findViewById<View>(R.id.fluidSlider) as FluidSlider
        // Keeps the bubble showing the zoom level that submit would commit at the current
        // position, using the same formula as submit.
        fluidSlider.positionListener = { pos ->
            fluidSlider.bubbleText = "${minValue + ((maxValue - minValue) * pos).toInt()}"
        }

        // The reverse mapping divides by maxValue rather than by the range, and the forward
        // mapping truncates. Traced: a stored 10 gives position 0.5, and 1 + (19 × 0.5).toInt() =
        // 1 + 9 = 10. A stored 20 gives 1.0 and then 20. A stored 1 gives 0.05, and 19 × 0.05 =
        // 0.95 truncates to 0, giving 1.
        fluidSlider.position = (selectedMaxMapZoom / maxValue.toFloat())
        fluidSlider.startText = minValue.toString()
        fluidSlider.endText = maxValue.toString()

        (dialog.findViewById<View>(R.id.textView_submit) as VazirTextView).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // Position 0 commits 1 and position 1 commits 20. The presenter receives the level
                // before the dialog is closed.
                val position = fluidSlider.position
                val maxZoom = minValue + ((maxValue - minValue) * position).toInt()
                presenter.onCommitMaxMapZoom(maxZoom)
                dialog.cancel()
            }
        })

        dialog.show()
    }

    /**
     * Completes turning the fingerprint toggle on by setting the on icon and the cached flag, then
     * cancels the PIN dialog that was handed to onCommitPin. The presenter is not called again
     * from here.
     */
    fun pinActivated(dialog: Dialog) {
        this.findViewById<ImageView>(R.id.imageView_toggle_fingerPrint)!!.setImageResource(R.drawable.icon_toggle_on)
        fingerPrintStatus = true
        dialog.cancel()
    }
}
