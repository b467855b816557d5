// Stand-in server: a user's tracers: the starter-code look-up by IMEI, adding a device the server knows as a tracer
// (its serial and starter code must match), editing and deleting one. A tracer whose expiry date has passed can't be
// edited or deleted; is_expired is Tracer.isExpired.
package standin

fun installTracers(server: StandInServer) {
    fun tracerOf(request: Request, user: User) =
        server.store.tracers.firstOrNull { it.id.toString() == request.pathParams[0] && it.owner === user }
    fun taken(device: Device) = server.store.tracers.any { it.device === device }
    /** The first missing or invalid field of an add or edit form, or null. */
    fun invalid(request: Request, fields: List<String>): Reply? {
        fields.firstOrNull { request.param(it).isBlank() }?.let { return fail(422, it, required(it)) }
        if (request.param("usage_id").toIntOrNull() !in 1..Tracer.USAGES.size) return fail(422, "usage_id", "کاربری انتخاب شده نامعتبر است")
        return null
    }

    server.route("GET", "$API/clients/tracers/imei/{imei}") { request ->
        authed(request) {
            val device = server.store.devices.firstOrNull { it.imei == request.pathParams[0] }
            when {
                device == null -> fail(404, "imei", "ردیابی با این شماره IMEI یافت نشد")
                taken(device) -> fail(422, "imei", "این ردیاب قبلا اضافه شده است")
                else -> ok(mapOf("status" to 1, "message" to "", "data" to mapOf(
                    "imei" to device.imei, "starter" to device.starter, "serial" to device.serial, "data_color" to "red")))
            }
        }
    }

    server.route("POST", "$API/clients/tracers") { request ->
        authed(request) { user ->
            val device = server.store.devices.firstOrNull { it.serial == request.param("serial") }
            invalid(request, listOf("serial", "starter", "title", "driver_name", "sim_number", "usage_id", "fuel_usage")) ?: when {
                device == null || device.starter != request.param("starter") -> fail(422, "starter", "شماره سریال یا کد استارتر اشتباه است")
                taken(device) -> fail(422, "serial", "این ردیاب قبلا اضافه شده است")
                else -> {
                    val tracer = server.store.addTracer(user, device, request.param("title"), request.param("driver_name"),
                        request.param("sim_number"), request.param("usage_id").toInt(), request.param("fuel_usage"))
                    ok(mapOf("status" to 1, "message" to "ردیاب اضافه شد", "data" to tracer.toJson()))
                }
            }
        }
    }

    server.route("PUT", "$API/clients/tracers/{id}") { request ->
        authed(request) { user ->
            val tracer = tracerOf(request, user)
            when {
                tracer == null -> fail(404, "tracer", "ردیاب یافت نشد")
                tracer.isExpired -> fail(403, "tracer", "اشتراک این ردیاب به پایان رسیده است")
                else -> invalid(request, listOf("title", "driver_name", "sim_number", "usage_id", "fuel_usage")) ?: run {
                    tracer.title = request.param("title")
                    tracer.driverName = request.param("driver_name")
                    tracer.simNumber = request.param("sim_number")
                    tracer.usageId = request.param("usage_id").toInt()
                    tracer.fuelUsage = request.param("fuel_usage")
                    ok(mapOf("status" to 1, "message" to "اطلاعات ردیاب ویرایش شد", "data" to tracer.toJson()))
                }
            }
        }
    }

    server.route("DELETE", "$API/clients/tracers/{id}") { request ->
        authed(request) { user ->
            val tracer = tracerOf(request, user)
            when {
                tracer == null -> fail(404, "tracer", "ردیاب یافت نشد")
                tracer.isExpired -> fail(403, "tracer", "اشتراک این ردیاب به پایان رسیده است")
                else -> {
                    server.store.tracers.remove(tracer)
                    ok(mapOf("status" to 1, "message" to "ردیاب حذف شد"))
                }
            }
        }
    }
}
