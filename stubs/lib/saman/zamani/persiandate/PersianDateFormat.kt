// Stand-in for saman.zamani.persiandate.PersianDateFormat (PersianDate library): only the members the app calls.
package saman.zamani.persiandate

/**
 * Formats a PersianDate with a PHP-like pattern: Y year, m month, d day, H hour (0-23), i minute,
 * s second, each but Y padded to two digits. Any other character is copied as it is.
 */
class PersianDateFormat(private val pattern: String) {

    fun format(date: PersianDate): String {
        val out = StringBuilder()
        for (c in pattern) {
            // The library also replaces other letters, such as F and l; here they stay as text.
            when (c) {
                'Y' -> out.append(date.shYear)
                'm' -> out.append(twoDigits(date.shMonth))
                'd' -> out.append(twoDigits(date.shDay))
                'H' -> out.append(twoDigits(date.hour))
                'i' -> out.append(twoDigits(date.minute))
                's' -> out.append(twoDigits(date.second))
                else -> out.append(c)
            }
        }
        return out.toString()
    }

    private fun twoDigits(value: Int) = if (value < 10) "0$value" else value.toString()
}
