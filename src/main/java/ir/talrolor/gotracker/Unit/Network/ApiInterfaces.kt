/*
 * Declares the app's HTTP endpoints as a Retrofit service, with one method per request returning a
 * Call that the caller must execute or enqueue. Paths are relative, so they resolve against the
 * base URL of whichever Retrofit instance creates the service. Authenticated methods take the
 * token as a raw Authorization header value, except getInvoices, which sends it as a query
 * parameter. Sending an online command and requesting a location report are each paired with a
 * check method that takes a token in its path.
 */
package ir.talrolor.gotracker.Unit.Network

import ir.talrolor.gotracker.DataModel.CheckLocationReportResponse
import ir.talrolor.gotracker.DataModel.CheckOnlineCommandResponse
import ir.talrolor.gotracker.DataModel.GetStarterCodeResponse
import ir.talrolor.gotracker.DataModel.InitResponse
import ir.talrolor.gotracker.DataModel.InvoiceResponse
import ir.talrolor.gotracker.DataModel.LoginResponse
import ir.talrolor.gotracker.DataModel.NotificationSubscribeResponse
import ir.talrolor.gotracker.DataModel.NotificationsResponse
import ir.talrolor.gotracker.DataModel.ProfileResponse
import ir.talrolor.gotracker.DataModel.RequestLocationReportResponse
import ir.talrolor.gotracker.DataModel.SendOnlineCommandResponse
import ir.talrolor.gotracker.DataModel.ServiceGroupsResponse
import ir.talrolor.gotracker.DataModel.ServiceResponse
import ir.talrolor.gotracker.DataModel.ServicesResponse
import ir.talrolor.gotracker.DataModel.TracerResponse
import ir.talrolor.gotracker.DataModel.TracersResponse

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * interface for all types of requests
 */
interface ApiInterfaces {

    /**
     * Takes no token, so it can be called before any login; the Content-Type header is sent even
     * though a GET carries no body.
     */
    @GET("clients/init")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun init(): Call<InitResponse>

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded","Accept:application/json")
    @POST("auth/login")
    fun login(@Field("mobile") phoneNumber: String, @Field("password") password: String): Call<LoginResponse>

    /**
     * Registration is parsed into the same LoginResponse type as login; meliCode is sent under the
     * form key "mcode".
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded","Accept:application/json")
    @POST("auth/register")
    fun register(@Field("mobile") phoneNumber: String, @Field("password") password: String, @Field("name") name: String, @Field("mcode") meliCode: String): Call<LoginResponse>

    /**
     * Call<Any> leaves the body unmapped, so Gson yields generic maps and lists instead of a model
     * class.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded","Accept:application/json")
    @POST("auth/password/forget")
    fun forgetPassword(@Field("mobile") phoneNumber: String): Call<Any>

    /**
     * The SMS code goes out as the form field "forget_token" together with the new password.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded","Accept:application/json")
    @POST("auth/password/reset")
    fun resetPassword(@Field("mobile") phoneNumber: String, @Field("password") password: String, @Field("forget_token") smsCode: String): Call<Any>

    /**
     * The token string is copied into the header exactly as given, so any scheme prefix must
     * already be part of it.
     */
    @GET("profile")
    @Headers("Content-Type:application/x-www-form-urlencoded","Accept:application/json")
    fun getProfile(@Header("Authorization") token: String): Call<ProfileResponse>

    /**
     * The form fields are "current_password" and "password", so the new password travels under the
     * plain "password" key.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded","Accept:application/json")
    @POST("profile/password")
    fun changePassword(@Header("Authorization") token: String, @Field("current_password") currentPassword: String, @Field("password") newPassword: String): Call<Any>

    /**
     * The whole image travels as one base64 form field, which is URL-encoded inside a PUT body.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded","Accept:application/json")
    @PUT("profile/photo")
    fun updateProfilePicture(@Header("Authorization") token: String, @Field("photo") base64Pic: String): Call<Any>

    /**
     * Both name and mobile are always sent, so a caller changing only one must pass the current
     * value of the other.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded","Accept:application/json")
    @PUT("profile")
    fun updateProfile(@Header("Authorization") token: String, @Field("name") name: String, @Field("mobile") phoneNumber: String): Call<ProfileResponse>

    /**
     * Unlike the other authenticated calls, the token is a query parameter here, so it appears in
     * the request URL.
     */
    @GET("user-invoices")
    @Headers("Accept:application/json")
    fun getInvoices(@Query("token") token: String): Call<InvoiceResponse>

    /**
     * Needs only the Authorization header, with no paging or filter parameters.
     */
    @GET("clients/tracers")
    @Headers("Accept:application/json")
    fun getTracers(@Header("Authorization") token: String): Call<TracersResponse>

    /**
     * The imei value replaces {IMEI} in the path, and Retrofit URL-encodes it.
     */
    @GET("clients/tracers/imei/{IMEI}")
    @Headers("Accept:application/json")
    fun getStarterCode(@Header("Authorization") token: String, @Path("IMEI") imei: String): Call<GetStarterCodeResponse>

    /**
     * usageId is an Int but is written into the form body as its decimal text; all eight fields
     * are sent on every call.
     */
    @FormUrlEncoded
    @Headers("Accept:application/json")
    @POST("clients/tracers")
    fun addTracer(@Header("Authorization") token: String, @Field("serial") serialCode: String,
                  @Field("starter") starterCode: String, @Field("title") title: String, @Field("driver_name") driverName: String,
                  @Field("sim_number") simNumber: String, @Field("usage_id") usageId: Int, @Field("fuel_usage") fuelUsage: String): Call<TracerResponse>

    /**
     * tracerId is a String here but an Int in deleteTracer; serial and starter codes are not sent,
     * so this call cannot change them.
     */
    @FormUrlEncoded
    @Headers("Accept:application/json")
    @PUT("clients/tracers/{tracerId}")
    fun editTracer(@Header("Authorization") token: String, @Path("tracerId") tracerId: String, @Field("title") title: String,
                   @Field("driver_name") driverName: String, @Field("sim_number") simNumber: String, @Field("usage_id") usageId:Int,
                   @Field("fuel_usage") fuelUsage:String): Call<TracerResponse>

    /**
     * The tracer id is an Int path segment, and the reply body is left unmapped.
     */
    @DELETE("clients/tracers/{tracerId}")
    @Headers("Accept:application/json")
    fun deleteTracer(@Header("Authorization") token: String, @Path("tracerId") tracerId: Int): Call<Any>

    /**
     * Retrofit omits any query parameter whose value is null, so the nullable filters are
     * optional. Because the dates use encoded = true, they are inserted as given and must already
     * be URL-safe.
     */
    @GET("clients/notifications")
    fun getNotifications(@Header("Authorization") token: String, @Query("page") page: Int, @Query("type") notificationType: Int?,
                         @Query("tracer_id") tracerId: Int?, @Query("from_date",encoded = true) fromDate: String?, @Query("to_date",encoded = true) toDate: String?): Call<NotificationsResponse>

    /**
     * A PUT with no body that marks one notification as opened.
     */
    @PUT("clients/notifications/{notificationId}/open")
    @Headers("Accept:application/json")
    fun openOneNotification(@Header("Authorization") token: String, @Path("notificationId") notificationId: Int): Call<Any>

    /**
     * Same as openOneNotification but with no id, covering all of the user's notifications.
     */
    @PUT("clients/notifications/open")
    @Headers("Accept:application/json")
    fun openAllNotification(@Header("Authorization") token: String): Call<Any>

    /**
     * The device's notification token is sent as the form field "key".
     */
    @FormUrlEncoded
    @Headers("Accept:application/json")
    @POST("clients/notifications/subscribe")
    fun subscribeNotification(@Header("Authorization") token: String, @Field("key") notificationToken: String): Call<NotificationSubscribeResponse>

    /**
     * subscribeId is a String path segment, and the reply body is not mapped.
     */
    @DELETE("clients/notifications/subscribe/{subscribeId}")
    @Headers("Accept:application/json")
    fun unsubscribeNotification(@Header("Authorization") token: String, @Path("subscribeId") subscribeId: String): Call<Any>

    /**
     * Returns the groups whose ids addService expects as group_id.
     */
    @GET("clients/tracers/services/groups")
    @Headers("Accept:application/json")
    fun getServiceGroups(@Header("Authorization") token: String): Call<ServiceGroupsResponse>

    /**
     * limit is always sent, since it is a non-null Int.
     */
    @GET("clients/tracers/services")
    @Headers("Accept:application/json")
    fun getServices(@Header("Authorization") token: String, @Query("limit") limit: Int): Call<ServicesResponse>

    /**
     * startedAt is passed through as text in whatever date layout the caller builds, while
     * duration is an Int.
     */
    @FormUrlEncoded
    @Headers("Accept:application/json")
    @POST("clients/tracers/{tracerId}/services")
    fun addService(@Header("Authorization") token: String, @Path("tracerId") tracerId: Int, @Field("group_id") groupId: Int,
                   @Field("title") title: String,@Field("started_at") startedAt: String, @Field("duration") duration:Int): Call<ServiceResponse>

    /**
     * Only title and duration can be changed, so the group and start time stay as they were set in
     * addService.
     */
    @FormUrlEncoded
    @Headers("Accept:application/json")
    @PUT("clients/tracers/{tracerId}/services/{serviceId}")
    fun editService(@Header("Authorization") token: String, @Path("tracerId") tracerId: Int,
                    @Path("serviceId") serviceId: Int, @Field("title") title: String,
                    @Field("duration") duration: Int): Call<ServiceResponse>

    /**
     * Both tracerId and serviceId are Int path segments.
     */
    @DELETE("clients/tracers/{tracerId}/services/{serviceId}")
    @Headers("Accept:application/json")
    fun deleteService(@Header("Authorization") token: String, @Path("tracerId") tracerId: Int, @Path("serviceId") serviceId: Int): Call<Any>

    /**
     * The command text is sent as the form field "command".
     */
    @FormUrlEncoded
    @Headers("Accept:application/json")
    @POST("clients/tracers/{tracerId}/commands/custom/send")
    fun sendOnlineCommand(@Header("Authorization") token: String, @Path("tracerId") tracerId: Int, @Field("command") command:String): Call<SendOnlineCommandResponse>

    /**
     * requestToken is a path segment, so its value is URL-encoded into the path.
     */
    @GET("clients/tracers/{tracerId}/commands/check/{requestToken}")
    @Headers("Accept:application/json")
    fun checkOnlineCommandResponse(@Header("Authorization") token: String, @Path("tracerId") tracerId: Int, @Path("requestToken") requestToken: String): Call<CheckOnlineCommandResponse>

    /**
     * Although it is a GET, the report is only requested here and fetched through
     * checkLocationReport. jalaliDate and isRaw are Ints, so the caller chooses their numeric
     * values.
     */
    @GET("clients/reports/location/request")
    @Headers("Accept:application/json")
    fun requestLocationReport(@Header("Authorization") token: String, @Query("id") tracerId: String, @Query("start_date") fromTime: String
                              , @Query("end_date") toTime: String, @Query("jalali_date") jalaliDate: Int, @Query("raw") isRaw: Int): Call<RequestLocationReportResponse>

    /**
     * reportToken is placed in the path to poll the report started by requestLocationReport.
     */
    @GET("clients/reports/location/check/{reportToken}")
    @Headers("Accept:application/json")
    fun checkLocationReport(@Header("Authorization") token: String, @Path("reportToken") reportToken: String): Call<CheckLocationReportResponse>

}
