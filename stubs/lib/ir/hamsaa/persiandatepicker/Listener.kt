// Stand-in for ir.hamsaa.persiandatepicker.Listener (PersianDatePicker library): only the members the app calls.
package ir.hamsaa.persiandatepicker

import ir.hamsaa.persiandatepicker.util.PersianCalendar

interface Listener {
    /**
     * The user confirmed a day; the calendar holds it.
     */
    fun onDateSelected(persianCalendar: PersianCalendar)

    /**
     * The dialog closed without a confirmed day.
     */
    fun onDismissed()
}
