// Stand-in for ir.hamsaa.persiandatepicker.util.PersianCalendar (PersianDatePicker library): only the members the app calls.
package ir.hamsaa.persiandatepicker.util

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
        fun gregorianToJalali(year: Int, month: Int, day: Int): IntArray {
            val daysBeforeMonth = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)
            val y = if (month > 2) year + 1 else year
            var days = 355666 + 365 * year + (y + 3) / 4 - (y + 99) / 100 + (y + 399) / 400 + day + daysBeforeMonth[month - 1]
            var jy = -1595 + 33 * (days / 12053)
            days %= 12053
            jy += 4 * (days / 1461)
            days %= 1461
            if (days > 365) {
                jy += (days - 1) / 365
                days = (days - 1) % 365
            }
            return if (days < 186)
                intArrayOf(jy, 1 + days / 31, 1 + days % 31)
            else
                intArrayOf(jy, 7 + (days - 186) / 30, 1 + (days - 186) % 30)
        }

        fun jalaliToGregorian(year: Int, month: Int, day: Int): IntArray {
            val y = year + 1595
            var days = -355668 + 365 * y + (y / 33) * 8 + ((y % 33) + 3) / 4 + day +
                    if (month < 7) (month - 1) * 31 else (month - 7) * 30 + 186
            var gy = 400 * (days / 146097)
            days %= 146097
            if (days > 36524) {
                days--
                gy += 100 * (days / 36524)
                days %= 36524
                if (days >= 365) days++
            }
            gy += 4 * (days / 1461)
            days %= 1461
            if (days > 365) {
                gy += (days - 1) / 365
                days = (days - 1) % 365
            }
            var gd = days + 1
            val leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0
            val monthDays = intArrayOf(31, if (leap) 29 else 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
            var gm = 0
            while (gm < 12 && gd > monthDays[gm]) {
                gd -= monthDays[gm]
                gm++
            }
            return intArrayOf(gy, gm + 1, gd)
        }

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
