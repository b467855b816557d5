/*
 * Text helpers for digit conversion, simple input checks, dial URIs and MD5 hex digests.
 */
package ir.talrolor.gotracker.Unit

import android.net.Uri
import android.text.TextUtils
import android.util.Patterns
import java.math.BigInteger
import java.security.MessageDigest

object StringServices {

    private val persianChars = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')

    /**
     * Replaces each Persian digit with its ASCII digit and leaves all other characters as they
     * are; for example, "۱۲۳ab" becomes "123ab".
     */
    fun toEnglish(string: String): String {
        var string = string
        string = string.replace("۱", "1")
        string = string.replace("۲", "2")
        string = string.replace("۳", "3")
        string = string.replace("۴", "4")
        string = string.replace("۵", "5")
        string = string.replace("۶", "6")
        string = string.replace("۷", "7")
        string = string.replace("۸", "8")
        string = string.replace("۹", "9")
        return string.replace("۰", "0")
    }

    fun isValidEmail(target: String): Boolean {
        // An empty string returns true, so an empty field passes as valid.
        if (TextUtils.isEmpty(target)) return true
        return Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    fun isValidPhoneNumber(phone: String): Boolean {
        // Only the length is checked, so any 11 characters pass, digits or not.
        return phone.length == 11
    }

    /**
     * Adds "tel:" unless it is already there and percent-encodes each '#', which would otherwise
     * be read as a URI fragment; for example, "*123#" becomes "tel:*123%23".
     */
    fun ussdToCallableUri(ussd: String): Uri {

        var uriString = ""

        if (!ussd.startsWith("tel:"))
            uriString += "tel:"

        for (c in ussd.toCharArray()) {
            if (c == '#')
                uriString += Uri.encode("#")
            else
                uriString += c
        }

        return Uri.parse(uriString)
    }

    fun String.md5(): String {
        val digest = MessageDigest.getInstance("MD5")
        val bytes = digest.digest(this.toByteArray())
        val bigInt = BigInteger(1, bytes)
        val md5 = bigInt.toString(16)
        // BigInteger drops leading zero bytes, so a digest beginning 0x0a prints 31 characters;
        // padding restores the full 32.
        return md5.padStart(32, '0')
    }

}
