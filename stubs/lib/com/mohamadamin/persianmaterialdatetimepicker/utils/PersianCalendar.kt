// Stand-in for persianmaterialdatetimepicker's PersianCalendar (com.mohamadamin.persianmaterialdatetimepicker.utils), a library no registry here serves.
package com.mohamadamin.persianmaterialdatetimepicker.utils

import java.util.GregorianCalendar

/**
 * A GregorianCalendar that also reads and sets its day as a Jalali (Persian) date. Persian months
 * are zero-based like Calendar.MONTH: 0 is Farvardin, 11 is Esfand. The Jalali date always follows
 * the calendar's current time and time zone.
 */
class PersianCalendar : GregorianCalendar {

    constructor() : super()

    constructor(millis: Long) : super() {
        timeInMillis = millis
    }

    val persianYear: Int
        get() = toJalali()[0]

    val persianMonth: Int
        get() = toJalali()[1] - 1

    val persianDay: Int
        get() = toJalali()[2]

    /** Moves the calendar to the given Jalali day, keeping its time of day. */
    fun setPersianDate(persianYear: Int, persianMonth: Int, persianDay: Int) {
        val g = jalaliToGregorian(persianYear, persianMonth + 1, persianDay)
        set(g[0], g[1] - 1, g[2])
    }

    private fun toJalali(): IntArray = gregorianToJalali(get(YEAR), get(MONTH) + 1, get(DAY_OF_MONTH))

    companion object {
        private val GREGORIAN_DAYS_BEFORE_MONTH = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)

        /** (year, month 1-12, day) Gregorian to (year, month 1-12, day) Jalali, by the 33-year cycle. */
        fun gregorianToJalali(gy: Int, gm: Int, gd: Int): IntArray {
            val gy2 = if (gm > 2) gy + 1 else gy
            var days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + GREGORIAN_DAYS_BEFORE_MONTH[gm - 1]
            var jy = -1595 + 33 * (days / 12053)
            days %= 12053
            jy += 4 * (days / 1461)
            days %= 1461
            if (days > 365) {
                jy += (days - 1) / 365
                days = (days - 1) % 365
            }
            val jm: Int
            val jd: Int
            if (days < 186) {
                jm = 1 + days / 31
                jd = 1 + days % 31
            } else {
                jm = 7 + (days - 186) / 30
                jd = 1 + (days - 186) % 30
            }
            return intArrayOf(jy, jm, jd)
        }

        /** (year, month 1-12, day) Jalali to (year, month 1-12, day) Gregorian. */
        fun jalaliToGregorian(jalaliYear: Int, jm: Int, jd: Int): IntArray {
            val jy = jalaliYear + 1595
            var days = -355668 + 365 * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + jd +
                    if (jm < 7) (jm - 1) * 31 else (jm - 7) * 30 + 186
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
            val monthDays = intArrayOf(0, 31, if (leap) 29 else 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
            var gm = 0
            while (gm < 13 && gd > monthDays[gm]) {
                gd -= monthDays[gm]
                gm++
            }
            return intArrayOf(gy, gm, gd)
        }

        /** A Jalali year is leap when its Esfand has a 30th day. */
        fun isPersianLeapYear(persianYear: Int): Boolean {
            val g = jalaliToGregorian(persianYear, 12, 30)
            val back = gregorianToJalali(g[0], g[1], g[2])
            return back[0] == persianYear && back[1] == 12 && back[2] == 30
        }

        /** Days in a zero-based Jalali month. */
        fun daysInPersianMonth(persianYear: Int, persianMonth: Int): Int = when {
            persianMonth < 6 -> 31
            persianMonth < 11 -> 30
            isPersianLeapYear(persianYear) -> 30
            else -> 29
        }
    }
}
