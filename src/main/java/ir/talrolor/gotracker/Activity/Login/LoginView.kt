/*
 * Inflates the login layout and sends taps on its buttons to the presenter. Each clickable view is
 * tagged with a ClickedItemType value and uses this object as its listener, so onClick picks the
 * action from the tag alone. The phone number, password and keep-me-logged-in box are read from
 * the layout when needed, not cached. setPresenter must be called before any tap, because onClick
 * uses the lateinit presenter.
 */
package ir.talrolor.gotracker.Activity.Login

import android.app.Activity
import android.text.InputType
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirCheckBox
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

class LoginView(private val activity: Activity) : BaseView(activity), View.OnClickListener {
    /**
     * Tracks whether the password is visible; it starts hidden and flips on every show-password
     * tap.
     */
    private var isPasswordShown: Boolean = false
    private lateinit var presenter: LoginPresenter

    private enum class ClickedItemType {
        LOGIN, REGISTER, FORGET_PASSWORD, SHOW_PASSWORD, ABOUT
    }

    interface OnViewActionListener {
        fun onLogin(phoneNumber: String, password: String)
        fun onRegister()
        fun onForgetPassword()
        fun onAbout()
    }

    init {
        LinearLayout.inflate(context, R.layout.activity_login, this)
        // Every view given this listener needs a tag, because onClick casts the tag to a non-null
        // ClickedItemType and would throw on an untagged view.
        findViewById<VazirTextView>(R.id.textView_forgetPassword).tag = ClickedItemType.FORGET_PASSWORD
        findViewById<VazirTextView>(R.id.textView_login).tag = ClickedItemType.LOGIN
        findViewById<VazirTextView>(R.id.textView_register).tag = ClickedItemType.REGISTER
        findViewById<ImageView>(R.id.imageView_showPassword).tag = ClickedItemType.SHOW_PASSWORD
        findViewById<VazirTextView>(R.id.textView_about).tag = ClickedItemType.ABOUT
        findViewById<VazirTextView>(R.id.textView_forgetPassword).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_login).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_register).setOnClickListener(this)
        findViewById<ImageView>(R.id.imageView_showPassword).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_about).setOnClickListener(this)
    }

    fun setPresenter(presenter: LoginPresenter) {
        this.presenter = presenter
    }

    /**
     * Read from the checkbox on each access, so the presenter gets the box's state when the login
     * reply arrives.
     */
    val keepMeLoginStatus: Boolean
        get() = findViewById<VazirCheckBox>(R.id.checkBox_keepMeLogin).isChecked

    override fun onClick(v: View?) {
        when (v?.tag as ClickedItemType) {
            ClickedItemType.LOGIN -> presenter.onLogin(findViewById<VazirEditText>(R.id.editText_phoneNumber).text.toString(), findViewById<VazirEditText>(R.id.editText_password).text.toString())
            ClickedItemType.REGISTER -> presenter.onRegister()
            ClickedItemType.FORGET_PASSWORD -> presenter.onForgetPassword()
            ClickedItemType.SHOW_PASSWORD -> {
                if (isPasswordShown) {
                    // Switches back to masked input and a masked hint; the else branch shows the
                    // text with a sample hint.
                    findViewById<VazirEditText>(R.id.editText_password).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                    findViewById<VazirEditText>(R.id.editText_password).hint = "****"
                } else {
                    findViewById<VazirEditText>(R.id.editText_password).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    findViewById<VazirEditText>(R.id.editText_password).hint = "1 2 3 4"
                }
                isPasswordShown = !isPasswordShown
            }
            ClickedItemType.ABOUT -> presenter.onAbout()
        }
    }
}
