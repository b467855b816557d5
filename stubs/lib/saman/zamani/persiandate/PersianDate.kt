// Stand-in for saman.zamani.persiandate.PersianDate (PersianDate library): only the members the app calls.
package saman.zamani.persiandate

import java.util.Calendar
import java.util.Date

/**
 * A moment shown in the Jalali (Solar Hijri) calendar, read in the device's time zone.
 */
class PersianDate(date: Date) {

    constructor() : this(Date())

    /**
     * Here these fields are fixed when the object is built, while the library's PersianDate also
     * has setters for them, such as setShYear.
     */
    val shYear: Int
    val shMonth: Int
    val shDay: Int
    val hour: Int
    val minute: Int
    val second: Int

    init {
        val calendar = Calendar.getInstance()
        calendar.time = date
        val jalali = toJalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
        shYear = jalali[0]
        shMonth = jalali[1]
        shDay = jalali[2]
        hour = calendar.get(Calendar.HOUR_OF_DAY)
        minute = calendar.get(Calendar.MINUTE)
        second = calendar.get(Calendar.SECOND)
    }

    /**
     * Jalali year, month (1-12) and day to Gregorian [year, month (1-12), day].
     */
    fun toGregorian(year: Int, month: Int, day: Int): IntArray {
        var days = jalaliDayNumber(year, month, day)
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
     * Gregorian year, month (1-12) and day to Jalali [year, month (1-12), day].
     */
    fun toJalali(year: Int, month: Int, day: Int): IntArray {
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

    // Days counted on the same scale as toGregorian reads them (33-year Jalali leap cycle).
    private fun jalaliDayNumber(year: Int, month: Int, day: Int): Int {
        val y = year + 1595
        return -355668 + 365 * y + (y / 33) * 8 + ((y % 33) + 3) / 4 + day +
                if (month < 7) (month - 1) * 31 else (month - 7) * 30 + 186
    }
}
