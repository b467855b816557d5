/*
 * Runs the forgot-password screen as a view that hands user actions to a ForgetPasswordPresenter.
 * Clickable views are tagged with a ClickedItemType, and a single onClick dispatches on that tag
 * to presenter calls. The presenter switches the screen between two modes with forgetPasswordMode
 * and resetPasswordMode. The isResetPasswordShown flag then decides whether the main button
 * requests a code or submits the reset. Entering reset mode animates the progress bar to full and
 * then runs a two-minute countdown, which reveals the try-again link when it ends. setPresenter
 * must be called before any click arrives.
 */
package ir.talrolor.gotracker.Activity.ForgetPassword

import android.app.Activity
import android.os.CountDownTimer
import android.text.InputType
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.ProgressBarAnimation

class ForgetPasswordView(private val activity: Activity) : BaseView(activity),View.OnClickListener
{
    //------------------------------------------------------------------------------------------------------Interface
    interface OnViewActionListener{
        fun onGetCode(phoneNumber : String)
        fun onResetPassword(phoneNumber: String,newPassword : String,smsCode : String)
        fun onTryAgain()
        fun onCancel()
    }
    //------------------------------------------------------------------------------------------------------Constructor
    init {
        // Inflates the layout into this view itself, so every later findViewById call searches
        // this screen's own children.
        View.inflate(context,R.layout.activity_forget_password,this)

        // Tags let onClick tell the views apart by enum value rather than by view id; each tagged
        // view is also given this class as its click listener below.
        findViewById<VazirTextView>(R.id.textView_getCode_login).tag = ClickedItemType.GET_CODE_LOGIN
        findViewById<VazirTextView>(R.id.textView_cancel).tag = ClickedItemType.CANCEL
        findViewById<VazirTextView>(R.id.textView_tryAgain).tag = ClickedItemType.TRY_AGAIN
        findViewById<ImageView>(R.id.imageView_showPassword).tag = ClickedItemType.SHOW_PASSWORD

        findViewById<VazirTextView>(R.id.textView_getCode_login).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_cancel).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_tryAgain).setOnClickListener(this)
        findViewById<ImageView>(R.id.imageView_showPassword).setOnClickListener(this)

    }
    //-----------------------------------------------------------------------------------------------------------Enum
    enum class ClickedItemType{
        GET_CODE_LOGIN,
        CANCEL,
        TRY_AGAIN,
        SHOW_PASSWORD
    }
    //---------------------------------------------------------------------------------------------------------Object
    private lateinit var presenter : ForgetPasswordPresenter
    //---------------------------------------------------------------------------------------------------------Variable
    private var isResetPasswordShown : Boolean = false
    // Starts false, matching the new-password field's masked state; SHOW_PASSWORD flips it after
    // each toggle.
    private var isPasswordShown : Boolean = false
    //---------------------------------------------------------------------------------------------------------Methods
    fun setPresenter(presenter: ForgetPasswordPresenter)
    {
        // presenter is lateinit, so any click before this call fails when onClick reaches it.
        this.presenter = presenter
    }

    override fun onClick(v: View?)
    {
        when(v?.tag as ClickedItemType)
        {
            ClickedItemType.GET_CODE_LOGIN ->
            {
                // One button serves both steps; its label is swapped by the mode methods to match.
                if(isResetPasswordShown)
                {
                    // The phone field is still read here even though its row is hidden in reset
                    // mode, so the number typed in the first step goes along with the code and new
                    // password.
                    presenter.onResetPassword(findViewById<VazirEditText>(R.id.editText_phoneNumber).text.toString(),
                            findViewById<VazirEditText>(R.id.editText_newPassword).text.toString(),
                            findViewById<VazirEditText>(R.id.editText_code).text.toString())
                }else{
                    presenter.onGetCode(findViewById<VazirEditText>(R.id.editText_phoneNumber).text.toString())
                }
            }
            ClickedItemType.TRY_AGAIN ->
            {
                presenter.onTryAgain()
            }

            ClickedItemType.CANCEL ->
            {
                presenter.onCancel()
            }
            ClickedItemType.SHOW_PASSWORD ->
            {
                if (isPasswordShown)
                {
                    // A password input type masks the characters again.
                    findViewById<VazirEditText>(R.id.editText_newPassword).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    findViewById<VazirEditText>(R.id.editText_newPassword).hint = "****"
                }else{
                    // A visible-password input type shows them.
                    findViewById<VazirEditText>(R.id.editText_newPassword).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    findViewById<VazirEditText>(R.id.editText_newPassword).hint = "1 2 3 4"
                }

                // Flipped after the field is updated, so the next click applies the opposite
                // branch.
                isPasswordShown = !isPasswordShown
            }
        }
    }

    fun resetPasswordMode()
    {
        isResetPasswordShown = true
        // Button label and subtitle are replaced to describe the second step, and the code and
        // new-password rows replace the phone row.
        findViewById<VazirTextView>(R.id.textView_getCode_login).text = "تغییر رمز عبور"
        findViewById<VazirTextView>(R.id.textView_subtitle).text = "کد دریافتی و رمز عبور جدید خود را وارد کنید."
        findViewById<LinearLayout>(R.id.linearLayout_code).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.linearLayout_newPassword).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.linearLayout_phoneNumber).visibility = View.GONE
        // Each entry into reset mode starts a fresh animation and countdown.
        startTimer()


    }

    fun forgetPasswordMode()
    {
        isResetPasswordShown = false
        findViewById<VazirTextView>(R.id.textView_getCode_login).text = "دریافت کد"
        findViewById<VazirTextView>(R.id.textView_subtitle).text = "جهت دریافت کد، شماره موبایل خود را وارد کنید."
        findViewById<LinearLayout>(R.id.linearLayout_code).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearLayout_newPassword).visibility = View.GONE
        // Hides the try-again link again, since the countdown's onFinish is what reveals it.
        findViewById<VazirTextView>(R.id.textView_tryAgain).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearLayout_phoneNumber).visibility = View.VISIBLE

    }
    private fun startTimer()
    {
        // Counts down 120,000 ms in total, with a tick every 1,000 ms.
        val timer = object : CountDownTimer(1000 * 120.toLong(), 1000)
        {
            override fun onTick(millisUntilFinished: Long)
            {
                var seconds: Long = 0
                val minutes: Long
                seconds = millisUntilFinished / 1000
                // Dividing by 1.2 scales 120 seconds down to 100, the value the fill animation
                // ends on. At 120 s the bar reads 100, and at 60 s it reads 50, so the bar drains
                // from full.
                findViewById<ProgressBar>(R.id.progressBar).progress = (((seconds.toDouble()/1.2).toInt()))
                // At 75 s remaining this gives minutes 1 and seconds 15, shown as "1 : 15". At 9 s
                // the zero-pad gives "0 : 09".
                minutes = seconds % 3600 / 60
                seconds = seconds % 60
                var secondsStr = seconds.toString()
                secondsStr = (if (seconds < 10) "0" else "") + secondsStr
                val duration : String = "$minutes : $secondsStr"
                findViewById<VazirTextView>(R.id.textView_timer).text = duration


            }
            override fun onFinish()
            {
                findViewById<ProgressBar>(R.id.progressBar).progress = 0
                findViewById<VazirTextView>(R.id.textView_timer).text = "0"
                // Revealing the link lets the user ask again through presenter.onTryAgain once the
                // two minutes run out.
                findViewById<VazirTextView>(R.id.textView_tryAgain).visibility = View.VISIBLE
            }
        }

        // Fill the progress bar first, then start the countdown once the animation ends
        val animation = ProgressBarAnimation(findViewById<ProgressBar>(R.id.progressBar), 0f, 100f)
        // The bar takes 1,000 ms to fill from 0 to 100 before the countdown takes over.
        animation.duration = 1000
        animation.setAnimationListener(object : Animation.AnimationListener
        {
            override fun onAnimationEnd(animation: Animation?)
            {
                timer.start()
            }

            override fun onAnimationStart(animation: Animation?)
            {
                // Shows the starting time while the bar fills, matching the two minutes the timer
                // begins with.
                findViewById<VazirTextView>(R.id.textView_timer).text = "2 : 00"

            }
            override fun onAnimationRepeat(animation: Animation?)
            {
            }
        })
        findViewById<ProgressBar>(R.id.progressBar).startAnimation(animation)
    }
}
