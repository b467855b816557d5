/*
 * Wraps backend endpoints from ApiInterfaces in methods that build a Retrofit call, enqueue it
 * asynchronously and report the outcome to a ResponseInterface. Most authenticated methods check
 * Auth.token first and report a missing token as onError(-1, null) without touching the network,
 * while the profile and password methods assert it with !! instead. Results reach callers through
 * onSuccess with the possibly null body, or through onError with an HTTP status and error body, or
 * -1 when no response exists. Requests go through the shared service built from
 * RetrofitClient.client, except invoices, which use RetrofitClient.paymentClient.
 */
package ir.talrolor.gotracker.Unit.Network

import ir.talrolor.gotracker.DataModel.ServiceResponse
import ir.talrolor.gotracker.DataModel.TracerResponse
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object ApiClients {

    /**
     * Built once when the object is first accessed and reused by every call below except
     * getInvoices, so those requests share RetrofitClient.client's base URL and settings.
     */
    private val service = RetrofitClient.client.create(ApiInterfaces::class.java)

    // Passes the body on success, otherwise the status code and error body; -1 on network failure
    private fun <T> callback(responseInterface: ResponseInterface): Callback<T> = object : Callback<T> {
        // Runs when no HTTP response was received at all, such as a connection error, timeout or
        // cancellation; the Throwable is not forwarded, so callers cannot tell those causes apart.
        override fun onFailure(call: Call<T>, t: Throwable) {
            responseInterface.onError(-1, null)
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
            when {
                // isSuccessful is true only for statuses 200 to 299; a 4xx or 5xx is still a
                // received response and takes the else branch, not onFailure.
                response.isSuccessful -> {
                    // body() can be null here, for example on a 204 response, so onSuccess
                    // receivers must accept null.
                    responseInterface.onSuccess(response.body())
                }
                else -> {
                    // Example: a 401 response arrives as onError(401, errorBody), and errorBody
                    // itself may be null.
                    responseInterface.onError(response.code(), response.errorBody())
                }
            }
        }
    }

    /**
     * Sends no Authorization header, so it can run before any token exists.
     */
    fun init(responseInterface: ResponseInterface) {
        val request = service.init()
        request.enqueue(callback(responseInterface))
    }

    /**
     * Like register, forgetPassword and resetPassword, this sends credentials without a token;
     * nothing in this object writes Auth.token, so the caller must store any token from the
     * success body itself.
     */
    fun login(phoneNumber: String, password: String, responseInterface: ResponseInterface) {
        val request = service.login(phoneNumber, password)
        request.enqueue(callback(responseInterface))
    }

    fun register(phoneNumber: String, password: String, name: String, meliCode: String, responseInterface: ResponseInterface) {
        val request = service.register(phoneNumber, password, name, meliCode)
        request.enqueue(callback(responseInterface))
    }

    fun forgetPassword(phoneNumber: String, responseInterface: ResponseInterface) {
        val request = service.forgetPassword(phoneNumber)
        request.enqueue(callback(responseInterface))
    }

    fun resetPassword(phoneNumber: String, password: String, smsCode: String, responseInterface: ResponseInterface) {
        val request = service.resetPassword(phoneNumber, password, smsCode)
        request.enqueue(callback(responseInterface))
    }

    fun getProfile(responseInterface: ResponseInterface) {
        // Precondition: Auth.token must be set. If it is null, the !! throws NullPointerException
        // on the calling thread before any request is built, and responseInterface is never
        // called. The same holds for updateProfile, updateProfilPicture and changePassword.
        val request = service.getProfile("Bearer ${Auth.token!!}")
        request.enqueue(callback(responseInterface))
    }

    fun updateProfile(name: String, mobileNumber: String, responseInterface: ResponseInterface) {
        val request = service.updateProfile("Bearer ${Auth.token!!}", name, mobileNumber)
        request.enqueue(callback(responseInterface))
    }

    fun updateProfilPicture(base64Pic: String, responseInterface: ResponseInterface) {
        val request = service.updateProfilePicture("Bearer ${Auth.token!!}", base64Pic)
        request.enqueue(callback(responseInterface))
    }

    fun changePassword(currentPassword: String, newPassword: String, responseInterface: ResponseInterface) {
        val request = service.changePassword("Bearer ${Auth.token!!}", currentPassword, newPassword)
        request.enqueue(callback(responseInterface))
    }

    fun requestLocationReport(tracerId: Int, fromTime: String, toTime: String, isRaw: Int, responseInterface: ResponseInterface) {
        // From here on, a null token is reported synchronously as onError(-1, null), the same
        // signal as a network failure, so the callback fires before this method returns.
        if (Auth.token != null) {
            // tracerId is converted to text because this service method takes it as a String; the
            // other arguments are forwarded unchanged.
            val request = service.requestLocationReport("Bearer ${Auth.token!!}", tracerId.toString(), fromTime, toTime, 1, isRaw)
            request.enqueue(callback(responseInterface))
        } else {
            responseInterface.onError(-1, null)
        }
    }

    fun checkLocationReport(reportToken: String, responseInterface: ResponseInterface) {
        if (Auth.token != null) {
            val request = service.checkLocationReport("Bearer ${Auth.token!!}", reportToken)
            request.enqueue(callback(responseInterface))
        } else {
            responseInterface.onError(-1, null)
        }
    }

    fun getTracers(responseInterface: ResponseInterface) {
        if (Auth.token != null) {
            val request = service.getTracers("Bearer ${Auth.token!!}")
            request.enqueue(callback(responseInterface))
        } else {
            responseInterface.onError(-1, null)
        }
    }

    fun getStarterCode(imei: String, responseInterface: ResponseInterface) {
        if (Auth.token != null) {
            val request = service.getStarterCode("Bearer ${Auth.token!!}", imei)
            request.enqueue(callback(responseInterface))
        } else {
            responseInterface.onError(-1, null)
        }
    }

    fun addTracer(serialCode: String, starterCode: String, title: String, driverName: String, simNumber: String, usageId: Int, fuelUsage: String, responseInterface: ResponseInterface) {
        if (Auth.token != null) {
            val request = service.addTracer("Bearer ${Auth.token!!}", serialCode, starterCode, title, driverName, simNumber, usageId, fuelUsage)
            // Same success and error mapping as callback(), written out with TracerResponse as the
            // type parameter.
            request.enqueue(object : Callback<TracerResponse> {
                override fun onFailure(call: Call<TracerResponse>, t: Throwable) {
                    responseInterface.onError(-1, null)
                }

                override fun onResponse(call: Call<TracerResponse>, response: Response<TracerResponse>) {
                    when {
                        response.isSuccessful -> {
                            responseInterface.onSuccess(response.body())
                        }
                        else -> {
                            responseInterface.onError(response.code(), response.errorBody())
                        }
                    }
                }
            })
        } else {
            responseInterface.onError(-1, null)
        }
    }

    /**
     * tracerId is a String here but an Int in deleteTracer, the command methods and the service
     * methods, so callers must convert accordingly.
     */
    fun editTracer(tracerId: String, title: String, driverName: String, simNumber: String, usageId: Int, fuelUsage: String, responseInterface: ResponseInterface) {
        if (Auth.token != null) {
            val request = service.editTracer("Bearer ${Auth.token!!}", tracerId, title, driverName, simNumber, usageId, fuelUsage)
            request.enqueue(callback(responseInterface))
        } else {
            responseInterface.onError(-1, null)
        }
    }

    fun deleteTracer(tracerId: Int, responseInterface: ResponseInterface) {
        if (Auth.token != null) {
            val request = service.deleteTracer("Bearer ${Auth.token!!}", tracerId)
            request.enqueue(callback(responseInterface))
        } else {
            responseInterface.onError(-1, null)
        }
    }

    fun sendOnlineCommand(tracerId: Int, command: String, responseInterface: ResponseInterface) {
        if (Auth.token != null) {
            val request = service.sendOnlineCommand("Bearer ${Auth.token!!}", tracerId, command)
            request.enqueue(callback(responseInterface))
        } else {
            responseInterface.onError(-1, null)
        }
    }

    fun checkOnlineCommandResponse(tracerId: Int, requestToken: String, responseInterface: ResponseInterface) {
        if (Auth.token != null) {
            val request = service.checkOnlineCommandResponse("Bearer ${Auth.token!!}", tracerId, requestToken)
            request.enqueue(callback(responseInterface))
        } else {
            responseInterface.onError(-1, null)
        }
    }

    fun getServices(responseInterface: ResponseInterface) {
        if (Auth.token != null) {
            val request = service.getServices("Bearer ${Auth.token!!}", 100)
            request.enqueue(callback(responseInterface))
        } else {
            responseInterface.onError(-1, null)
        }
    }

    fun addService(tracerId: Int, groupId: Int, serviceTitle: String, startedAt: String, duration: Int, responseInterface: ResponseInterface) {
        if (Auth.token != null) {
            // The explicit Call<ServiceResponse> type matches the hand-written callback below,
            // which repeats callback()'s mapping for ServiceResponse.
            val request: Call<ServiceResponse> = service.addService("Bearer ${Auth.token!!}", tracerId, groupId, serviceTitle, startedAt, duration)
            request.enqueue(object : Callback<ServiceResponse> {
                override fun onFailure(call: Call<ServiceResponse>, t: Throwable) {
                    responseInterface.onError(-1, null)
                }

                override fun onResponse(call: Call<ServiceResponse>, response: Response<ServiceResponse>) {
                    when {
                        response.isSuccessful -> {
                            responseInterface.onSuccess(response.body())
                        }
                        else -> {
                            responseInterface.onError(response.code(), response.errorBody())
                        }
                    }
                }
            })
        } else {
            responseInterface.onError(-1, null)
        }
    }

    fun editService(tracerId: Int, serviceId: Int, title: String, duration: Int, responseInterface: ResponseInterface) {
        if (Auth.token != null) {
            val request = service.editService("Bearer ${Auth.token!!}", tracerId, serviceId, title, duration)
            request.enqueue(callback(responseInterface))
        } else {
            responseInterface.onError(-1, null)
        }
    }

    fun deleteService(tracerId: Int, serviceId: Int, responseInterface: ResponseInterface) {
        if (Auth.token != null) {
            val request = service.deleteService("Bearer ${Auth.token!!}", tracerId, serviceId)
            request.enqueue(callback(responseInterface))
        } else {
            responseInterface.onError(-1, null)
        }
    }

    fun getServiceGroups(responseInterface: ResponseInterface) {
        if (Auth.token != null) {
            val request = service.getServiceGroups("Bearer ${Auth.token!!}")
            request.enqueue(callback(responseInterface))
        } else {
            responseInterface.onError(-1, null)
        }
    }

    /**
     * notificationType, tracerId, fromDate and toDate are nullable and passed to the service
     * unchanged, so how a null filter is sent is decided by ApiInterfaces.
     */
    fun getNotifications(page: Int, notificationType: Int?, tracerId: Int?, fromDate: String?, toDate: String?, responseInterface: ResponseInterface) {
        if (Auth.token != null) {
            val request = service.getNotifications("Bearer ${Auth.token!!}", page, notificationType, tracerId, fromDate, toDate)
            request.enqueue(callback(responseInterface))
        } else {
            responseInterface.onError(-1, null)
        }
    }

    fun openAllNotifications(responseInterface: ResponseInterface) {
        if (Auth.token != null) {
            val request = service.openAllNotification("Bearer ${Auth.token!!}")
            request.enqueue(callback(responseInterface))
        } else {
            responseInterface.onError(-1, null)
        }
    }

    fun openOneNotifications(notificationId: Int, responseInterface: ResponseInterface) {
        if (Auth.token != null) {
            val request = service.openOneNotification("Bearer ${Auth.token!!}", notificationId)
            request.enqueue(callback(responseInterface))
        } else {
            responseInterface.onError(-1, null)
        }
    }

    fun subscribeNotification(responseInterface: ResponseInterface) {
        // Unlike the other authenticated calls, the token is read from SharedPreferenceHelper
        // under the key "token" rather than from Auth.token, so this can proceed whenever a token
        // has been persisted, even if Auth.token is null.
        val token = SharedPreferenceHelper.getString("token")
        // Both conditions must hold: the stored token is non-empty and Auth.notificationToken is
        // non-null. If either fails, no request is made and onError(-1, null) is sent immediately.
        if (token.isNotEmpty() && Auth.notificationToken != null) {
            val request = service.subscribeNotification("Bearer $token", Auth.notificationToken!!)
            request.enqueue(callback(responseInterface))
        } else {
            responseInterface.onError(-1, null)
        }
    }

    /**
     * Takes the hashed notification token from the caller; nothing here computes the hash.
     */
    fun unsubscribeNotification(notificationTokenMd5: String, responseInterface: ResponseInterface) {
        if (Auth.token != null) {
            val request = service.unsubscribeNotification("Bearer ${Auth.token!!}", notificationTokenMd5)
            request.enqueue(callback(responseInterface))
        } else {
            responseInterface.onError(-1, null)
        }
    }

    fun getInvoices(responseInterface: ResponseInterface) {
        if (Auth.token != null) {
            // Creates a new service from paymentClient on each call instead of using the shared
            // field, and sends the raw token without the "Bearer " prefix that every other
            // authenticated call adds.
            val request = RetrofitClient.paymentClient
                    .create(ApiInterfaces::class.java).getInvoices(Auth.token!!)
            request.enqueue(callback(responseInterface))
        } else {
            responseInterface.onError(-1, null)
        }
    }

    fun sm(responseInterface: ResponseInterface) {}

}
