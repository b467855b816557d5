/*
 * The screen's view: it inflates the sm layout into itself, keeps the presenter it reports to, and
 * reads each clicked view's tag as a ClickedItemType.
 */
package ir.talrolor.gotracker.Temp.MVP

import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.R

class View(private val activity: Activity) : BaseView(activity), android.view.View.OnClickListener {

    private enum class ClickedItemType {

    }

    private lateinit var presenter: Presenter

    init {
        // Passing this as the root attaches the layout's views as children of this view.
        inflate(context, R.layout.sm, this)
    }

    fun setPresenter(presenter: Presenter) {
        this.presenter = presenter
    }

    interface OnViewActionListener {
        fun onSm()
    }

    override fun onClick(view: android.view.View?) {
        // A null view or a tag that is not a ClickedItemType makes this cast throw.
        val type = view?.tag as ClickedItemType
    }

}
