// Stand-in server: periodic services of the user's tracers (what is left is computed from the tracer's positions or
// the days since the start, per the group's type), notifications (raised by device events through deviceEvent),
// and billing's invoices with their invoice pages. Billing is a plain stand-in: every invoice stays unpaid unless a
// test's own call (markInvoicePaid) says otherwise.
package standin

import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Iran's offset from UTC: dates the app sends (a service's start day, filter bounds) are Iran time. */
private const val IRAN = 12_600_000L
private const val DAY = 86_400_000L

/** A service group's type: "distance" counts km the tracer drove since the start, "time" the days since then. */
class ServiceGroup(val id: Int, val name: String, val type: String, val unit: String) {
    /** What the app shows before "باقیمانده": the kind of usage the type counts. */
    val typeName get() = if (type == "distance") "کارکرد" else "زمان"
    fun toJson() = mapOf("id" to id, "name" to name, "type" to mapOf("name" to typeName, "value" to unit))
}

class Service(val id: Int, val tracer: Tracer, val group: ServiceGroup, var title: String, var duration: Int, val startedAt: Date) {
    /** km driven since the start (distance groups) or whole days since it (time groups), taken from duration. */
    fun left(now: Date = Date()): Double = duration - when (group.type) {
        "distance" -> tracer.positions.filter { !it.sentAt.before(startedAt) }.sortedBy { it.sentAt }
            .zipWithNext { a, b -> km(a, b) }.sum()
        else -> Math.max(0L, (now.time - startedAt.time) / DAY).toDouble()
    }

    fun toJson() = mapOf(
        "id" to id, "tracer_id" to tracer.id, "group_id" to group.id, "title" to title, "duration" to duration,
        "started_at" to iso(startedAt), "left" to left(), "group" to group.toJson(),
        "tracer" to mapOf("id" to tracer.id, "title" to tracer.title)
    )
}

/** type 1 is a geo-zone notification, 2 an alarm; lat/lng are null when the event had no position. */
class Notification(val id: Int, val tracer: Tracer, val type: Int, val description: String, val lat: Double?, val lng: Double?, val createdAt: Date) {
    @Volatile var opened = false
    fun toJson() = mapOf(
        "id" to id, "tracer_id" to tracer.id, "type" to type, "is_opened" to if (opened) 1 else 0,
        "tracer" to mapOf("id" to tracer.id, "title" to tracer.title), "created_at" to sql(createdAt),
        "description" to description, "lat" to lat?.toString(), "lng" to lng?.toString()
    )
}

class Invoice(val id: Int, val code: String, val user: User, val lines: List<Pair<Tracer, Int>>, val createdAt: Date) {
    @Volatile var paidAt: Date? = null
    val total get() = lines.sumOf { it.second }

    fun toJson() = mapOf(
        "id" to id, "invoice_code" to code, "user_id" to user.id, "is_paid" to if (paidAt != null) 1 else 0,
        "paid_at" to paidAt?.let { sql(it) }, "transaction_code" to if (paidAt != null) 100000 + id else null,
        "created_at" to sql(createdAt), "updated_at" to sql(paidAt ?: createdAt), "extra" to mapOf("total" to total),
        "user" to mapOf("id" to user.id, "name" to user.name, "mobile" to user.mobile, "mcode" to user.mcode, "email" to null, "created_at" to sql(createdAt)),
        "tracers" to lines.map { (t, amount) ->
            mapOf("id" to t.id, "imei" to t.device.imei, "serial" to t.device.serial, "title" to t.title, "amount" to amount,
                "installed_at" to sql(t.createdAt), "expires_at" to iso(t.device.expiresAt), "jexpiresAt" to jalali(t.device.expiresAt))
        }
    )

    fun page(): String = "<html lang=\"fa\" dir=\"rtl\"><body><h1>فاکتور $code</h1><ul>" +
        lines.joinToString("") { (t, amount) -> "<li>${t.title}: $amount، اعتبار تا ${sql(t.device.expiresAt)}</li>" } +
        "</ul><p>مبلغ کل: $total</p><p>وضعیت: ${if (paidAt != null) "پرداخت شده" else "پرداخت نشده"}</p></body></html>"
}

class ServicesArea {
    val groups = listOf(
        ServiceGroup(1, "تعویض روغن", "distance", "کیلومتر"),
        ServiceGroup(2, "تعویض لاستیک", "distance", "کیلومتر"),
        ServiceGroup(3, "بیمه", "time", "روز"),
        ServiceGroup(4, "معاینه فنی", "time", "روز")
    )
    val services = CopyOnWriteArrayList<Service>()
    val notifications = CopyOnWriteArrayList<Notification>()
    val invoices = CopyOnWriteArrayList<Invoice>()
    /** Notifications a page of clients/notifications holds. */
    @Volatile var pageSize = 10

    fun reset() {
        services.clear(); notifications.clear(); invoices.clear()
        pageSize = 10
    }
}

private val areas = ConcurrentHashMap<StandInServer, ServicesArea>()
val StandInServer.servicesArea: ServicesArea get() = areas.getValue(this)

/** An event the device with this IMEI reports (1 geo-zone, 2 alarm), kept as a notification for the tracer's owner. */
fun StandInServer.deviceEvent(imei: String, type: Int, description: String, lat: Double? = null, lng: Double? = null, at: Date = Date()): Notification? {
    val tracer = store.tracers.firstOrNull { it.device.imei == imei }
    if (tracer == null) {
        write("event from unknown IMEI $imei dropped")
        return null
    }
    return Notification(store.newId(), tracer, type, description, lat, lng, at).also { servicesArea.notifications.add(it) }
}

/** Billing issues an invoice for a year of the given tracers (each with its amount); it starts unpaid. */
fun StandInServer.issueInvoice(user: User, vararg lines: Pair<Tracer, Int>, at: Date = Date()): Invoice {
    val id = store.newId()
    return Invoice(id, "INV-${10000 + id}", user, lines.toList(), at).also { servicesArea.invoices.add(it) }
}

/** Only a test's own call marks an invoice paid; nothing the app does can. */
fun StandInServer.markInvoicePaid(code: String) {
    servicesArea.invoices.first { it.code == code }.paidAt = Date()
}

private fun km(a: Position, b: Position): Double {
    val dLat = Math.toRadians(b.lat - a.lat)
    val dLng = Math.toRadians(b.lng - a.lng)
    val h = Math.pow(Math.sin(dLat / 2), 2.0) + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2.0)
    return 2 * 6371.0 * Math.asin(Math.sqrt(h))
}

private fun jalali(date: Date): String {
    val local = Date(date.time + IRAN)
    val c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).apply { time = local }
    val (gy, gm, gd) = listOf(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH))
    val y = if (gm > 2) gy + 1 else gy
    var days = 355666 + 365 * gy + (y + 3) / 4 - (y + 99) / 100 + (y + 399) / 400 + gd + intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)[gm - 1]
    var jy = -1595 + 33 * (days / 12053)
    days %= 12053
    jy += 4 * (days / 1461)
    days %= 1461
    if (days > 365) { jy += (days - 1) / 365; days = (days - 1) % 365 }
    val (jm, jd) = if (days < 186) (1 + days / 31) to (1 + days % 31) else (7 + (days - 186) / 30) to (1 + (days - 186) % 30)
    return "$jy/$jm/$jd"
}

/** "y-m-d" (unpadded allowed), the day's start in Iran time, as a UTC date; null when it is no real day. */
private fun iranDay(text: String): Date? {
    val m = Regex("""(\d{4})-(\d{1,2})-(\d{1,2})""").matchEntire(text.trim()) ?: return null
    val (y, mo, d) = m.groupValues.drop(1).map { it.toInt() }
    val day = runCatching { java.time.LocalDate.of(y, mo, d).toEpochDay() }.getOrNull() ?: return null
    return Date(day * DAY - IRAN)
}

/** "yyyy-MM-dd HH:mm:ss" in Iran time as a UTC date; null when unreadable. */
private fun iranMoment(text: String): Date? =
    runCatching { Date(utc("yyyy-MM-dd HH:mm:ss").apply { isLenient = false }.parse(text.trim()).time - IRAN) }.getOrNull()

fun installServices(server: StandInServer) {
    val area = ServicesArea()
    areas[server] = area
    server.resets.add { area.reset() }
    server.stops.add { areas.remove(server) }

    fun services(user: User) = area.services.filter { it.tracer.owner === user }
    fun tracer(user: User, request: Request) = server.store.tracersOf(user).firstOrNull { it.id.toString() == request.pathParams[0] }
    fun duration(request: Request) = request.param("duration").toIntOrNull()?.takeIf { it > 0 }

    server.route("GET", "$API/clients/tracers/services/groups") { request ->
        authed(request) { ok(mapOf("status" to 1, "data" to area.groups.map { it.toJson() })) }
    }
    server.route("GET", "$API/clients/tracers/services") { request ->
        authed(request) { user ->
            val limit = request.param("limit").ifEmpty { "100" }.toIntOrNull()
            if (limit == null || limit < 1) fail(422, "limit", "تعداد باید عددی مثبت باشد")
            else ok(mapOf("status" to 1, "data" to services(user).sortedBy { it.id }.take(limit).map { it.toJson() }))
        }
    }
    server.route("POST", "$API/clients/tracers/{tracerId}/services") { request ->
        authed(request) { user ->
            val tracer = tracer(user, request)
            val group = area.groups.firstOrNull { it.id.toString() == request.param("group_id") }
            val startedAt = iranDay(request.param("started_at"))
            val duration = duration(request)
            when {
                tracer == null -> fail(404, "tracer_id", "ردیاب یافت نشد")
                group == null -> fail(422, "group_id", "گروه انتخاب شده نامعتبر است")
                request.param("title").trim().length < 3 -> fail(422, "title", "عنوان باید حداقل 3 کاراکتر باشد")
                startedAt == null -> fail(422, "started_at", "تاریخ شروع معتبر نیست")
                duration == null -> fail(422, "duration", "کارکرد سرویس باید عددی مثبت باشد")
                else -> {
                    val service = Service(server.store.newId(), tracer, group, request.param("title").trim(), duration, startedAt)
                    area.services.add(service)
                    ok(mapOf("status" to 1, "message" to "سرویس اضافه شد", "data" to service.toJson()))
                }
            }
        }
    }
    server.route("PUT", "$API/clients/tracers/{tracerId}/services/{serviceId}") { request ->
        authed(request) { user ->
            val service = services(user).firstOrNull { it.tracer.id.toString() == request.pathParams[0] && it.id.toString() == request.pathParams[1] }
            val duration = duration(request)
            when {
                service == null -> fail(404, "service", "سرویس یافت نشد")
                request.param("title").trim().length < 3 -> fail(422, "title", "عنوان باید حداقل 3 کاراکتر باشد")
                duration == null -> fail(422, "duration", "کارکرد سرویس باید عددی مثبت باشد")
                else -> {
                    service.title = request.param("title").trim()
                    service.duration = duration
                    ok(mapOf("status" to 1, "message" to "سرویس ویرایش شد", "data" to service.toJson()))
                }
            }
        }
    }
    server.route("DELETE", "$API/clients/tracers/{tracerId}/services/{serviceId}") { request ->
        authed(request) { user ->
            val service = services(user).firstOrNull { it.tracer.id.toString() == request.pathParams[0] && it.id.toString() == request.pathParams[1] }
            if (service == null) fail(404, "service", "سرویس یافت نشد")
            else {
                area.services.remove(service)
                ok(mapOf("status" to 1, "message" to "سرویس حذف شد"))
            }
        }
    }

    server.route("GET", "$API/clients/notifications") { request ->
        authed(request) { user ->
            val page = request.param("page").ifEmpty { "1" }.toIntOrNull()
            val type = request.params["type"]?.toIntOrNull()
            val tracerId = request.params["tracer_id"]
            val from = request.params["from_date"]?.let { iranMoment(it) }
            val to = request.params["to_date"]?.let { iranMoment(it) }
            when {
                page == null || page < 1 -> fail(422, "page", "شماره صفحه باید عددی مثبت باشد")
                request.params["type"] != null && type !in listOf(1, 2) -> fail(422, "type", "نوع انتخاب شده نامعتبر است")
                tracerId != null && server.store.tracersOf(user).none { it.id.toString() == tracerId } -> fail(422, "tracer_id", "ردیاب انتخاب شده نامعتبر است")
                request.params["from_date"] != null && from == null -> fail(422, "from_date", "تاریخ شروع معتبر نیست")
                request.params["to_date"] != null && to == null -> fail(422, "to_date", "تاریخ پایان معتبر نیست")
                else -> {
                    val all = area.notifications.filter {
                        it.tracer.owner === user && (type == null || it.type == type) && (tracerId == null || it.tracer.id.toString() == tracerId) &&
                            (from == null || !it.createdAt.before(from)) && (to == null || !it.createdAt.after(to))
                    }.sortedWith(compareByDescending<Notification> { it.createdAt }.thenByDescending { it.id })
                    val lastPage = Math.max(1, (all.size + area.pageSize - 1) / area.pageSize)
                    ok(mapOf("status" to 1, "page" to page, "last_page" to lastPage,
                        "data" to all.drop((page - 1) * area.pageSize).take(area.pageSize).map { it.toJson() }))
                }
            }
        }
    }
    server.route("PUT", "$API/clients/notifications/open") { request ->
        authed(request) { user ->
            area.notifications.filter { it.tracer.owner === user }.forEach { it.opened = true }
            ok(mapOf("status" to 1, "message" to "همه اعلان‌ها خوانده شد"))
        }
    }
    server.route("PUT", "$API/clients/notifications/{id}/open") { request ->
        authed(request) { user ->
            val notification = area.notifications.firstOrNull { it.tracer.owner === user && it.id.toString() == request.pathParams[0] }
            if (notification == null) fail(404, "id", "اعلان یافت نشد")
            else {
                notification.opened = true
                ok(mapOf("status" to 1, "message" to "اعلان خوانده شد"))
            }
        }
    }

    server.route("GET", "/payment/api/user-invoices") { request ->
        authed(request) { user ->
            ok(mapOf("status" to 1, "data" to area.invoices.filter { it.user === user }.sortedByDescending { it.id }.map { it.toJson() }))
        }
    }
    server.route("GET", "/payment/invoice/{code}") { request ->
        val invoice = area.invoices.firstOrNull { it.code == request.pathParams[0] }
        if (invoice == null) Reply(404, "<html lang=\"fa\" dir=\"rtl\"><body><p>فاکتوری با این کد یافت نشد.</p></body></html>") else ok(invoice.page())
    }
    // The annual payment page, GET /payment?token=, is MainRoutes' (installed first): it shows the tracers, unpaid.
}
