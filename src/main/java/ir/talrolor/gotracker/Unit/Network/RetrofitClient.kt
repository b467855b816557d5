/*
 * Builds two Retrofit instances on the same host, one rooted at /api/v1/ and one at /payment/api/.
 * Both share a single OkHttp client and parse JSON with Gson.
 */
package ir.talrolor.gotracker.Unit.Network

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Object initialisation runs once, on first access.
 */
object RetrofitClient {

    // The system property "gotracker.base_url" points the app at another server, such as the stand-in.
    var BASE_URL = System.getProperty("gotracker.base_url", "https://tracker.example")
    var BASE_URL_SOCKET = ""

    /**
     * Both Retrofit instances use this client, so they share its 20-second read, connect and write
     * timeouts and its connection pool.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .readTimeout(20, TimeUnit.SECONDS)
        .connectTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()


    /**
     * BASE_URL is read only when this property is built, so assigning BASE_URL afterwards does not
     * move either client. The trailing slash is needed for relative paths to resolve under
     * /api/v1/.
     */
    val client: Retrofit = Retrofit.Builder()
        .baseUrl("$BASE_URL/api/v1/")
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val paymentClient: Retrofit = Retrofit.Builder()
        .baseUrl("$BASE_URL/payment/api/")
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
