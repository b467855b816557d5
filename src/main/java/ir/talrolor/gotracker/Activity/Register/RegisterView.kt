/*
 * Inflates the register layout into itself and sends clicks from the register, login and
 * show-password controls through one listener. Each control's tag holds a ClickedItemType, and
 * onClick switches on that tag instead of on view IDs. Register reads the four text fields and
 * hands the raw strings to the presenter. Login goes straight to the presenter. Show-password
 * toggles the password field locally without involving the presenter.
 */
package ir.talrolor.gotracker.Activity.Register

import android.app.Activity
import android.text.InputType
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

class RegisterView(private val activity: Activity) : BaseView(activity), View.OnClickListener
{
    // These values are stored as view tags, and onClick switches on them.
    enum class ClickedItemType
    {
        REGISTER, LOGIN, SHOW_PASSWORD
    }


    // When false, the next show-password click makes the password visible.
    private var isPasswordShown = false
    // Set by the presenter's onCreate; a click before that throws.
    private lateinit var presenter: RegisterPresenter


    init {
        // The layout is inflated as children of this view, so the findViewById calls below search
        // it.
        LinearLayout.inflate(context, R.layout.activity_register, this)

        // Every view given this listener needs a ClickedItemType tag, because onClick casts the
        // tag to that type.
        findViewById<VazirTextView>(R.id.textView_register).tag = ClickedItemType.REGISTER
        findViewById<VazirTextView>(R.id.textView_login).tag = ClickedItemType.LOGIN
        findViewById<ImageView>(R.id.imageView_showPassword).tag = ClickedItemType.SHOW_PASSWORD

        findViewById<VazirTextView>(R.id.textView_register).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_login).setOnClickListener(this)
        findViewById<ImageView>(R.id.imageView_showPassword).setOnClickListener(this)
    }


    fun setPresenter(presenter: RegisterPresenter) {
        this.presenter = presenter
    }


    override fun onClick(v: View?)
    {
        when(v?.tag as ClickedItemType)
        {
            // The arguments are passed in the onRegister order (name, phone number, meliCode,
            // password), which differs from the argument order of the model's register.
            ClickedItemType.REGISTER -> presenter.onRegister(findViewById<VazirEditText>(R.id.editText_name).text.toString(),
                                                             findViewById<VazirEditText>(R.id.editText_phoneNumber).text.toString(),
                                                             findViewById<VazirEditText>(R.id.editText_meliCode).text.toString(),
                                                             findViewById<VazirEditText>(R.id.editText_password).text.toString())

            ClickedItemType.LOGIN -> presenter.onLogin()

            ClickedItemType.SHOW_PASSWORD -> {
                // If the password is currently shown, this masks it again; otherwise it reveals
                // it. The hint changes to match each state.
                if(isPasswordShown)
                {
                    findViewById<VazirEditText>(R.id.editText_password).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    findViewById<VazirEditText>(R.id.editText_password).hint = "****"
                }
                else
                {
                    findViewById<VazirEditText>(R.id.editText_password).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    findViewById<VazirEditText>(R.id.editText_password).hint = "1 2 3 4"
                }

                // The flag is flipped after the change, so it always describes the field's current
                // state.
                isPasswordShown = !isPasswordShown
            }
        }
    }


    // Implemented by RegisterPresenter, which receives the view's register and login actions.
    interface OnViewActionListener {
        fun onRegister(fullName: String, phoneNumber: String, meliCode: String, password: String)
        fun onLogin()
    }
}
