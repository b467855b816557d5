// Stand-in for cn.xm.weidongjian's popuphelper, which no registry here serves: a PopupWindow shown from the top.
package cn.xm.weidongjian.popuphelper

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/** Keeps one popup for its view: showing again while it shows leaves it up (with the view's new content). */
class PopupWindowHelper(private val popupView: View?) {
    private var popupWindow: PopupWindow? = null

    fun showFromTop(anchor: View) {
        if (popupWindow?.isShowing == true) return
        val window = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow = window
        window.showAtLocation(anchor, Gravity.TOP, 0, 0)
    }

    fun dismiss() {
        popupWindow?.dismiss()
    }
}
