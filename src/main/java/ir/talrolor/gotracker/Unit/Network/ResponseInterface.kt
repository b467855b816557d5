/*
 * A callback pair for network calls: the parsed data on success, or an error code with the raw
 * body.
 */
package ir.talrolor.gotracker.Unit.Network

import okhttp3.ResponseBody

interface ResponseInterface {
    fun onSuccess(data: Any?)
    fun onError(errorCode: Int, errorBody: ResponseBody?)
}
