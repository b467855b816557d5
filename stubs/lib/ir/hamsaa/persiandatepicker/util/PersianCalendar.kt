// Stand-in for ir.hamsaa.persiandatepicker.util.PersianCalendar (PersianDatePicker library): only the members the app calls.
package ir.hamsaa.persiandatepicker.util

import saman.zamani.persiandate.PersianDate

import java.util.GregorianCalendar

/**
 * A GregorianCalendar (so `time` gives the Date) that also reads and sets its day in the Jalali
 * calendar. persianMonth is 1-based (1 = Farvardin). A new instance holds the current moment.
 */
class PersianCalendar : GregorianCalendar() {

    val persianYear: Int
        get() = toJalali()[0]
    val persianMonth: Int
        get() = toJalali()[1]
    val persianDay: Int
        get() = toJalali()[2]

    /**
     * Moves to the given Jalali day (month 1-12), keeping the time of day.
     */
    fun setPersianDate(year: Int, month: Int, day: Int) {
        val gregorian = jalaliToGregorian(year, month, day)
        set(gregorian[0], gregorian[1] - 1, gregorian[2])
    }

    private fun toJalali() = gregorianToJalali(get(YEAR), get(MONTH) + 1, get(DAY_OF_MONTH))

    companion object {
        fun gregorianToJalali(year: Int, month: Int, day: Int): IntArray = PersianDate().toJalali(year, month, day)

        fun jalaliToGregorian(year: Int, month: Int, day: Int): IntArray = PersianDate().toGregorian(year, month, day)

        /**
         * 31 days in months 1-6, 30 in 7-11, and 29 or 30 in Esfand (30 when the 30th exists).
         */
        fun monthLength(year: Int, month: Int): Int = when {
            month <= 6 -> 31
            month <= 11 -> 30
            else -> {
                val g = jalaliToGregorian(year, 12, 30)
                if (gregorianToJalali(g[0], g[1], g[2])[1] == 12) 30 else 29
            }
        }
    }
}
