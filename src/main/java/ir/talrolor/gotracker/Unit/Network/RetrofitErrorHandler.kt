/*
 * Turns an HTTP error response into one user-facing message, taken from the first entry of the
 * JSON "errors" array. A missing or unreadable body falls back to a fixed text.
 */
package ir.talrolor.gotracker.Unit.Network

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

class RetrofitErrorHandler(val errorCode: Int, private val errorBody: ResponseBody?) {

    // Worked out once: the body can be read only once, so a second read gets the same message.
    val message: String by lazy {
            var errorString = ""

            if (errorBody != null) {
                try {
                    val jsonObject = JSONObject(errorBody.string())
                    // A missing "errors" key or an empty array throws a JSONException, which leads
                    // to the fallback text.
                    val errors = jsonObject.getJSONArray("errors")
                    val firstError = errors.getJSONObject(0)
                    if (firstError.has("field")) {
                        val field = firstError.getString("field")
                        // The prefix is added only for the "mobile" field. For example,
                        // {"errors":[{"field":"mobile","message":"X"}]} yields the prefix followed
                        // by "X", while any other field yields just "X".
                        if (field == "mobile")
                            errorString += "شماره موبایل وارد شده "
                    }
                    errorString += firstError.getString("message")
                } catch (exception: JSONException) {
                    // The text is reassigned rather than appended to, so a prefix added before the
                    // failure is discarded.
                    errorString = "خطا در اتصال به سرور !"
                } catch (exception: IOException) {
                    errorString = "خطا در اتصال به سرور !"
                }

            } else {
                errorString = "خطا در اتصال به سرور !"
            }

            errorString
        }
}
