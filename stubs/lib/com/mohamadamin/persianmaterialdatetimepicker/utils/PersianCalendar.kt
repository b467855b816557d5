// Stand-in for persianmaterialdatetimepicker's PersianCalendar (com.mohamadamin.persianmaterialdatetimepicker.utils), a library no registry here serves.
package com.mohamadamin.persianmaterialdatetimepicker.utils

import saman.zamani.persiandate.PersianDate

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
        /** (year, month 1-12, day) Gregorian to (year, month 1-12, day) Jalali (PersianDate does the arithmetic). */
        fun gregorianToJalali(gy: Int, gm: Int, gd: Int): IntArray = PersianDate().toJalali(gy, gm, gd)

        /** (year, month 1-12, day) Jalali to (year, month 1-12, day) Gregorian. */
        fun jalaliToGregorian(jalaliYear: Int, jm: Int, jd: Int): IntArray = PersianDate().toGregorian(jalaliYear, jm, jd)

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
