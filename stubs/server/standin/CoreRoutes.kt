// Stand-in server: start-up, login, profile and push-subscription endpoints.
package standin

import java.security.MessageDigest

const val API = "/api/v1"

fun installCore(server: StandInServer) {
    server.route("GET", "$API/clients/init") {
        ok(mapOf("data" to mapOf(
            "android" to mapOf("URL" to server.updateUrl, "update_message" to "نسخه جدید برنامه آماده است", "version" to server.androidVersion, "force" to server.forceUpdate),
            "base_url" to server.baseUrl,
            "base_url_socket" to "http://127.0.0.1:${server.socketPort}",
            "iran_time_difference" to 12600000
        )))
    }
    server.route("POST", "$API/auth/login") { request ->
        val user = server.store.user(request.param("mobile"))
        if (user == null || user.password != request.param("password")) fail(401, "password", "شماره موبایل یا رمز عبور اشتباه است")
        else ok(mapOf("token" to server.store.login(user), "data" to user.toJson()))
    }
    server.route("GET", "$API/profile") { request -> authed(request) { user -> ok(mapOf("data" to user.toJson())) } }
    server.route("POST", "$API/clients/notifications/subscribe") { request ->
        authed(request) {
            val key = request.param("key")
            if (key.isEmpty()) fail(422, "key", required("key"))
            else {
                val md5 = MessageDigest.getInstance("MD5").digest(key.toByteArray()).joinToString("") { "%02x".format(it) }
                server.store.subscriptions[md5] = key
                ok(mapOf("data" to mapOf("key_md5" to md5)))
            }
        }
    }
    server.route("DELETE", "$API/clients/notifications/subscribe/{md5}") { request ->
        authed(request) {
            if (server.store.subscriptions.remove(request.pathParams[0]) == null) fail(404, "key", "این دستگاه برای دریافت اعلان‌ها ثبت نشده است")
            else ok(mapOf("status" to 1))
        }
    }
}
