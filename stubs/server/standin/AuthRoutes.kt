// Stand-in server: registration and the forgotten-password reset. The stand-in plays the SMS gateway too:
// the reset code it would text is written to its log.
package standin

import java.security.SecureRandom

fun installAuth(server: StandInServer) {
    /** mobile → the reset code last sent to it. */
    val codes = java.util.concurrent.ConcurrentHashMap<String, String>()
    val random = SecureRandom()
    server.resets.add { codes.clear() }

    server.route("POST", "$API/auth/register") { request ->
        val mobile = request.param("mobile")
        val missing = listOf("mobile", "password", "name", "mcode").firstOrNull { request.param(it).isBlank() }
        when {
            missing != null -> fail(422, missing, required(missing))
            !Regex("09\\d{9}").matches(mobile) -> fail(422, "mobile", "معتبر نیست")
            server.store.user(mobile) != null -> fail(422, "mobile", "قبلا ثبت شده است")
            else -> {
                val user = server.store.addUser(mobile, request.param("password"), request.param("name"), request.param("mcode"))
                ok(mapOf("token" to server.store.login(user), "data" to user.toJson()))
            }
        }
    }
    server.route("POST", "$API/auth/password/forget") { request ->
        val user = server.store.user(request.param("mobile"))
        if (user == null) fail(404, "mobile", "ثبت نشده است")
        else {
            val code = "%05d".format(random.nextInt(100_000))
            codes[user.mobile] = code
            server.write("SMS to ${user.mobile}: password reset code $code")
            ok(mapOf("status" to 1))
        }
    }
    server.route("POST", "$API/auth/password/reset") { request ->
        val user = server.store.user(request.param("mobile"))
        val password = request.param("password")
        when {
            user == null -> fail(404, "mobile", "ثبت نشده است")
            codes[user.mobile] == null || codes[user.mobile] != request.param("forget_token") -> fail(422, "forget_token", "کد وارد شده اشتباه است یا منقضی شده است")
            password.length < 4 -> fail(422, "password", "رمز عبور باید حداقل 4 کاراکتر باشد")
            else -> {
                user.password = password
                codes.remove(user.mobile)
                ok(mapOf("status" to 1))
            }
        }
    }
}
