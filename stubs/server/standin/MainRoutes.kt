// Stand-in server: the main map screen's side. GET clients/tracers (the user's tracers as the app's TracerModel); the
// live feed, socket.io on its own port through netty-socketio (authenticate with a login token, heartbeat,
// lastLocations for every non-expired tracer of the user); device positions for an IMEI, stored as that tracer's
// history and pushed to its owner's sockets; the location report (request → token; check → requestStatus 1 queued,
// 2 preparing, 3 with the tracer's positions in the asked period) and the payment page, where billing stays unpaid.
package standin

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOClient
import com.corundumstudio.socketio.SocketIOServer
import java.net.ServerSocket
import java.time.LocalDate
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Iran's offset from UTC, as clients/init tells the app; report dates arrive in Iran time. */
private const val IRAN_MS = 12_600_000L

class LocationReport(val owner: User, val tracer: Tracer, val from: Date, val to: Date, val raw: Boolean) {
    var checks = 0
}

class MainArea(private val server: StandInServer) {
    /** Checks a report answers as still preparing (the first 1, later ones 2) before it answers 3 with its traces. */
    @Volatile var reportChecks = 2
    val reports = ConcurrentHashMap<String, LocationReport>()
    /** Authenticated sockets and their users. */
    val sockets = ConcurrentHashMap<UUID, Pair<SocketIOClient, User>>()
    /** Every authenticate the socket server answered, newest last: true when the token was accepted. */
    val authentications = CopyOnWriteArrayList<Boolean>()
    /** Heartbeat payloads the clients echoed back. */
    val heartbeats = CopyOnWriteArrayList<Any>()
    private var io: SocketIOServer? = null
    private var beat = 0
    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "stand-in heartbeat").apply { isDaemon = true } }

    init {
        server.socketPort = ServerSocket(0).use { it.localPort }
        timer.scheduleAtFixedRate({ sockets.values.forEach { heartbeat(it.first) } }, 5, 5, TimeUnit.SECONDS)
    }

    fun startSocket() {
        if (io != null) return
        val config = Configuration().apply { hostname = "127.0.0.1"; port = server.socketPort }
        config.socketConfig.isReuseAddress = true
        config.isHttpCompression = false   // its gzip answers nothing inside Robolectric's sandbox
        val io = SocketIOServer(config)
        io.addEventListener("authenticate", Map::class.java) { client, data, _ ->
            val user = server.store.tokens[data["token"]?.toString() ?: ""]
            authentications.add(user != null)
            client.sendEvent("authenticate", mapOf("status" to if (user != null) 1 else 0))
            if (user != null) {
                sockets[client.sessionId] = client to user
                heartbeat(client)
                client.sendEvent("lastLocations", lastLocations(user))
            }
        }
        io.addEventListener("heartbeat", Any::class.java) { _, data, _ -> heartbeats.add(data) }
        io.addDisconnectListener { sockets.remove(it.sessionId) }
        io.start()
        this.io = io
    }

    /** Stops the socket server, as a dropped connection would look to the app; startSocket brings it back. */
    fun stopSocket() {
        io?.stop()
        io = null
        sockets.clear()
    }

    private fun heartbeat(client: SocketIOClient) = client.sendEvent("heartbeat", mapOf("beat" to ++beat))

    /** The app's TracerSocketModel for every tracer of the user whose subscription runs. */
    fun lastLocations(user: User) = server.store.tracersOf(user).filter { !it.isExpired }.map { t ->
        val p = t.positions.lastOrNull()
        mapOf("id" to t.id, "imei" to t.device.imei, "lat" to p?.lat?.toString(), "lng" to p?.lng?.toString(),
            "sent_at" to (p?.let { sql(it.sentAt) } ?: ""), "speed" to (p?.speed ?: 0), "acc" to (p?.acc ?: 0),
            "course" to (p?.course ?: 0), "sat_count" to 0, "data_color" to t.dataColor)
    }

    fun push(user: User) {
        val data = lastLocations(user)
        sockets.values.filter { it.second === user }.forEach { it.first.sendEvent("lastLocations", data) }
    }

    fun reset() {
        reports.clear(); authentications.clear(); heartbeats.clear(); sockets.clear()
        reportChecks = 2
        startSocket()
    }

    fun stop() {
        stopSocket()
        timer.shutdownNow()
    }
}

private val mainAreas = ConcurrentHashMap<StandInServer, MainArea>()
val StandInServer.mainArea: MainArea get() = mainAreas.getValue(this)

/** A position the device with this IMEI sends: stored as its tracer's history and pushed to the owner's sockets. */
fun StandInServer.devicePosition(imei: String, lat: Double, lng: Double, speed: Int = 0, course: Int = 0, at: Date = Date()): Boolean {
    val tracer = store.tracers.firstOrNull { it.device.imei == imei }
    if (tracer == null) {
        write("position from unknown IMEI $imei dropped")
        return false
    }
    tracer.positions.add(Position(lat, lng, speed, at, course))
    mainArea.push(tracer.owner)
    return true
}

/** "y/m/d H:m:s" (Jalali when jalali, else Gregorian y-m-d), Iran time, to a UTC date; null when unreadable. */
private fun reportDate(text: String, jalali: Boolean): Date? {
    val m = Regex("""(\d+)[/-](\d+)[/-](\d+) (\d+):(\d+)(?::(\d+))?""").matchEntire(text.trim()) ?: return null
    val (y, mo, d, h, mi) = m.groupValues.drop(1).take(5).map { it.toInt() }
    val s = m.groupValues[6].ifEmpty { "0" }.toInt()
    val day = if (jalali) {
        val jy = y + 1595
        -355668L + 365L * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + d + (if (mo < 7) (mo - 1) * 31 else (mo - 7) * 30 + 186) - 719528
    } else runCatching { LocalDate.of(y, mo, d).toEpochDay() }.getOrNull() ?: return null
    return Date(day * 86_400_000L + ((h * 60L + mi) * 60 + s) * 1000 - IRAN_MS)
}

private fun metres(a: Position, b: Position): Double {
    val dLat = Math.toRadians(b.lat - a.lat)
    val dLng = Math.toRadians(b.lng - a.lng)
    val h = Math.pow(Math.sin(dLat / 2), 2.0) + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2.0)
    return 2 * 6_371_000 * Math.asin(Math.sqrt(h))
}

/**
 * The report's traces: the tracer's positions in the period, in time order. Unless raw, a stop (positions at speed
 * 0 in a row) keeps only its first position. A stop's first position carries how long it lasted.
 */
private fun traces(report: LocationReport): Map<String, Any> {
    val all = report.tracer.positions.filter { !it.sentAt.before(report.from) && !it.sentAt.after(report.to) }.sortedBy { it.sentAt }
    val stopStart = { i: Int -> all[i].speed == 0 && (i == 0 || all[i - 1].speed > 0) }
    val kept = all.indices.filter { report.raw || all[it].speed > 0 || stopStart(it) }
    var distance = 0.0
    var stops = 0
    var stopTotal = 0L
    val rows = kept.mapIndexed { k, i ->
        val p = all[i]
        if (k > 0) distance += metres(all[kept[k - 1]], p)
        val stopSeconds = if (!stopStart(i)) 0L else
            ((all.drop(i + 1).firstOrNull { it.speed > 0 } ?: all.last()).sentAt.time - p.sentAt.time) / 1000
        if (stopStart(i)) stops++
        stopTotal += stopSeconds
        mapOf("sent_at" to sql(p.sentAt), "lat" to p.lat, "lng" to p.lng, "acc" to p.acc, "course" to p.course,
            "sat_count" to 0, "speed" to p.speed, "is_start" to if (k == 0) 1 else 0, "is_end" to if (k == kept.size - 1) 1 else 0,
            "is_stopped" to if (p.speed == 0) 1 else 0, "stop_count" to stops, "stop_duration" to stopSeconds,
            "total_stop_duration" to stopTotal, "distance_from_start" to distance.toInt())
    }
    val speeds = kept.map { all[it].speed }
    return mapOf("max_speed" to (speeds.maxOrNull() ?: 0), "min_speed" to (speeds.minOrNull() ?: 0),
        "traces" to rows.map { it + ("total_distance" to distance.toInt()) })
}

fun installMain(server: StandInServer) {
    val area = MainArea(server)
    mainAreas[server] = area
    area.startSocket()
    server.resets.add { area.reset() }
    server.stops.add { area.stop(); mainAreas.remove(server) }

    server.route("GET", "$API/clients/tracers") { request ->
        authed(request) { user -> ok(mapOf("status" to 1, "message" to "", "data" to server.store.tracersOf(user).map { it.toJson() })) }
    }

    server.route("GET", "$API/clients/reports/location/request") { request ->
        authed(request) { user ->
            val tracer = server.store.tracersOf(user).firstOrNull { it.id.toString() == request.param("id") }
            val jalali = request.param("jalali_date") == "1"
            val from = reportDate(request.param("start_date"), jalali)
            val to = reportDate(request.param("end_date"), jalali)
            when {
                tracer == null -> fail(404, "id", "ردیاب یافت نشد")
                from == null -> fail(422, "start_date", "تاریخ شروع نامعتبر است")
                to == null -> fail(422, "end_date", "تاریخ پایان نامعتبر است")
                from.after(to) -> fail(422, "end_date", "تاریخ پایان باید بعد از تاریخ شروع باشد")
                else -> {
                    val token = UUID.randomUUID().toString().replace("-", "")
                    area.reports[token] = LocationReport(user, tracer, from, to, request.param("raw") == "1")
                    ok(mapOf("status" to 1, "message" to "", "data" to mapOf("token" to token)))
                }
            }
        }
    }

    server.route("GET", "$API/clients/reports/location/check/{token}") { request ->
        authed(request) { user ->
            val report = area.reports[request.pathParams[0]]?.takeIf { it.owner === user }
            if (report == null) fail(404, "token", "گزارش یافت نشد")
            else {
                val checks = synchronized(report) { ++report.checks }
                if (checks <= area.reportChecks) ok(mapOf("status" to 1, "message" to "", "requestStatus" to if (checks == 1) 1 else 2, "data" to null))
                else ok(mapOf("status" to 1, "message" to "", "requestStatus" to 3, "data" to traces(report)))
            }
        }
    }

    server.route("GET", "/payment") { request ->
        val user = request.user
        if (user == null) Reply(401, "<html lang=\"fa\" dir=\"rtl\"><body><p>برای پرداخت ابتدا وارد شوید.</p></body></html>")
        else ok("<html lang=\"fa\" dir=\"rtl\"><body><h1>پرداخت سالیانه</h1><ul>" +
            server.store.tracersOf(user).joinToString("") { "<li>${it.title}: اعتبار تا ${sql(it.device.expiresAt)}</li>" } +
            "</ul><p>وضعیت: پرداخت نشده</p></body></html>")
    }
}
