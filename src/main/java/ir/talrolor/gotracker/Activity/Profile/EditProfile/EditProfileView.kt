/*
 * A custom view for the edit-profile screen. When built, it inflates the layout and fills the name
 * field, phone field and photo from `Auth.profile`. Each clickable view is tagged with a
 * `ClickedItemType` and shares this one listener, and `onClick` dispatches on that tag. Back and
 * cancel both call `activity.onBackPressed`, which the activity overrides to return to the profile
 * screen. `presenter` must be set through `setPresenter` before any click is handled.
 */
package ir.talrolor.gotracker.Activity.Profile.EditProfile

import android.app.Activity
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.View

import de.hdodenhof.circleimageview.CircleImageView

import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Auth

class EditProfileView(private val activity: Activity) : BaseView(activity), View.OnClickListener {
    private lateinit var presenter: EditProfilePresenter

    init {
        inflate(context, R.layout.activity_edit_profile, this)

        (findViewById<View>(R.id.toolbar).findViewById<View>(R.id.textView_title) as VazirTextView).text =
            "\u0648\u06cc\u0631\u0627\u06cc\u0634 \u067e\u0631\u0648\u0641\u0627\u06cc\u0644 \u06a9\u0627\u0631\u0628\u0631\u06cc"
        // Shows the stored photo as soon as the screen opens, before any edit.
        reloadProfilePic()

        findViewById<VazirEditText>(R.id.editText_name).setText(Auth.profile?.name)
        findViewById<VazirEditText>(R.id.editText_phoneNumber).setText(Auth.profile?.mobile)

        // The tags let the single `onClick` below tell the four clickable views apart.
        findViewById<View>(R.id.toolbar).findViewById<View>(R.id.imageView_back).tag =
            ClickedItemType.BACK
        findViewById<View>(R.id.textView_update).tag =
            ClickedItemType.UPDATE
        findViewById<View>(R.id.textView_cancel).tag =
            ClickedItemType.CANCEL
        findViewById<View>(R.id.textView_changePic).tag =
            ClickedItemType.CHANGE_PROFILE

        findViewById<View>(R.id.toolbar).findViewById<View>(R.id.imageView_back)
            .setOnClickListener(this)
        findViewById<View>(R.id.textView_update)
            .setOnClickListener(this)
        findViewById<View>(R.id.textView_cancel)
            .setOnClickListener(this)
        findViewById<View>(R.id.textView_changePic)
            .setOnClickListener(this)
    }

    fun setPresenter(presenter: EditProfilePresenter) {
        this.presenter = presenter
    }

    /**
     * Only the four views tagged in `init` have this listener, so each click carries one of the
     * enum values.
     */
    override fun onClick(v: View?) {
        when (v?.tag as ClickedItemType) {
            ClickedItemType.CHANGE_PROFILE -> presenter.onChangeProfilePic()
            ClickedItemType.BACK -> activity.onBackPressed()
            ClickedItemType.UPDATE -> presenter.onUpdate(
                findViewById<VazirEditText>(R.id.editText_name).text.toString(),
                findViewById<VazirEditText>(R.id.editText_phoneNumber).text.toString()
            )
            ClickedItemType.CANCEL -> activity.onBackPressed()
        }
    }

    fun reloadProfilePic() {
        // The photo is drawn only when it is longer than 4 characters. A null or shorter value
        // keeps the layout's default image. Decoding uses the same `DEFAULT` flag that was used
        // for encoding in the activity.
        if (Auth.profile?.photo != null && Auth.profile?.photo!!.length > 4) {
            val decodedBytes: ByteArray =
                Base64.decode(Auth.profile?.photo, Base64.DEFAULT)
            val bitmap =
                BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
            findViewById<CircleImageView>(R.id.circleImageView).setImageBitmap(bitmap)
        }
    }

    /**
     * The values serve only as view tags read back in `onClick`.
     */
    private enum class ClickedItemType {
        BACK, UPDATE, CANCEL, CHANGE_PROFILE
    }

    /**
     * Implemented by the presenter, which receives the raw field text and does all the validation.
     */
    interface OnViewActionListener {
        fun onUpdate(name: String, phoneNumber: String)
        fun onChangeProfilePic()
    }
}
