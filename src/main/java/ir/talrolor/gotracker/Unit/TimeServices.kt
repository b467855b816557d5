/*
 * Turns server timestamps, either "T"-separated or space-separated, into Persian-calendar text
 * after adding a fixed offset. Every conversion to text catches all exceptions and returns "" for
 * null or unparsable input. isoToDate and dateToIsoJustDate work on plain Date values and apply no
 * offset.
 */
package ir.talrolor.gotracker.Unit

import java.text.SimpleDateFormat
import java.util.Date

import saman.zamani.persiandate.PersianDate
import saman.zamani.persiandate.PersianDateFormat

object TimeServices {

    /**
     * The offset is added to each parsed instant: 12600000 ms is 3 h 30 min.
     */
    var IRAN_TIME_DIFFERENCE = 12600000

    /**
     * None of these patterns has a zone or fraction field. parse(String) ignores trailing text, so
     * "2020-01-01T10:00:00.000Z" parses to the second, and parsing uses the default time zone.
     */
    private val inputDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    private val spacedInputDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private val outputDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
    private val outputJustDateFormat = SimpleDateFormat("yyyy-MM-dd")

    /**
     * Unlike the others, this method neither catches errors nor adds the offset, so a bad string
     * throws a ParseException.
     */
    fun isoToDate(isoTime:String):Date{
        return inputDateFormat.parse(isoTime)
    }

    fun spacedIsoToJalali(isoTime:String?):String{
            return try {
            // A null isoTime makes parse throw, which the catch turns into "".
            val date =  spacedInputDateFormat.parse(isoTime)
            // The offset is added to the freshly parsed Date in place before it is converted to a
            // PersianDate.
            date.time += IRAN_TIME_DIFFERENCE
            val pDate = PersianDate(date)
            val pdFormatter = PersianDateFormat("Y/m/d H:i:s")
            pdFormatter.format(pDate)
        }catch (e:Exception){""}
    }

    fun isoToJalali(isoTime:String?):String{
        return try {
            val date =  inputDateFormat.parse(isoTime)
            date.time += IRAN_TIME_DIFFERENCE
            val pDate = PersianDate(date)
            val pdFormatter = PersianDateFormat("Y/m/d H:i:s")
            pdFormatter.format(pDate)
        }catch (e:Exception){""}
    }

    /**
     * Lets the caller choose the output pattern while keeping the same parsing and offset steps.
     */
    fun isoToJalali(isoTime:String, outputDateFormat: PersianDateFormat):String{
        return try {
            val date =  inputDateFormat.parse(isoTime)
            date.time += IRAN_TIME_DIFFERENCE
            outputDateFormat.format(PersianDate(date))
        }catch (e:Exception){""}
    }

    fun isoToJalaliJustDate(isoTime:String):String{
        return try {
            val date =  inputDateFormat.parse(isoTime)
            date.time += IRAN_TIME_DIFFERENCE
            val pDate = PersianDate(date)
            val pdFormatter = PersianDateFormat("Y/m/d")
            pdFormatter.format(pDate)
        }catch (e:Exception){""}
    }

    fun spacedIsoToJalaliJustDate(isoTime:String):String{
        return try {
            val date =  spacedInputDateFormat.parse(isoTime)
            date.time += IRAN_TIME_DIFFERENCE
            val pDate = PersianDate(date)
            val pdFormatter = PersianDateFormat("Y/m/d")
            pdFormatter.format(pDate)
        }catch (e:Exception){""}
    }

    /**
     * Drops the seconds and puts " | " between the date and the time.
     */
    fun isoToJalaliWithoutSec(isoTime:String?):String{
        return try {
            val date =  inputDateFormat.parse(isoTime)
            date.time += IRAN_TIME_DIFFERENCE
            val pDate = PersianDate(date)
            val pdFormatter = PersianDateFormat("Y/m/d | H:i")
            pdFormatter.format(pDate)
        }catch (e:Exception){""}
    }

    /**
     * Formats in the default time zone with no offset, so it is not the inverse of the Jalali
     * methods.
     */
    fun dateToIsoJustDate(date: Date):String{
        return outputJustDateFormat.format(date)
    }
}
