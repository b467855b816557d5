// Stand-in server: the logged-in user's profile, photo and password (GET profile is in CoreRoutes).
package standin

fun installProfile(server: StandInServer) {
    server.route("PUT", "$API/profile") { request ->
        authed(request) { user ->
            val name = request.param("name").trim()
            val mobile = request.param("mobile").trim()
            val other = server.store.user(mobile)
            when {
                name.isEmpty() -> fail(422, "name", required("name"))
                !Regex("^09[0-9]{9}$").matches(mobile) -> fail(422, "mobile", "معتبر نیست")
                other != null && other !== user -> fail(422, "mobile", "قبلا ثبت شده است")
                else -> {
                    user.name = name
                    user.mobile = mobile
                    ok(mapOf("data" to user.toJson()))
                }
            }
        }
    }
    server.route("PUT", "$API/profile/photo") { request ->
        authed(request) { user ->
            val photo = request.param("photo")
            val bytes = try { java.util.Base64.getMimeDecoder().decode(photo) } catch (e: IllegalArgumentException) { null }
            if (bytes == null || bytes.isEmpty()) fail(422, "photo", "عکس ارسال شده نامعتبر است")
            else {
                user.photo = photo
                ok(mapOf("data" to user.toJson()))
            }
        }
    }
    server.route("POST", "$API/profile/password") { request ->
        authed(request) { user ->
            val password = request.param("password")
            when {
                request.param("current_password") != user.password -> fail(422, "current_password", "رمز عبور فعلی اشتباه است")
                password.isEmpty() -> fail(422, "password", required("password"))
                else -> {
                    user.password = password
                    ok(mapOf("status" to 1, "message" to "رمز عبور تغییر یافت"))
                }
            }
        }
    }
}
