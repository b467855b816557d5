// Stand-in for the app's REST server (the real one can't be had here): a small working replacement
// on 127.0.0.1 with in-memory users, devices and tracers. Each area's endpoints are installed by installAll().
package standin

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class StandInServer(port: Int = 0) {
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val routes = CopyOnWriteArrayList<Route>()
    val gson = GsonBuilder().serializeNulls().create()
    val store = Store()
    /** Every request, newest last, as "METHOD /path", so tests can see what the app sent. */
    val requests = CopyOnWriteArrayList<String>()
    /** Lines the server writes instead of sending SMS and the like. */
    val log = CopyOnWriteArrayList<String>()
    /** What clients/init answers as the Android version. */
    var androidVersion = "1.6.4"
    var forceUpdate = 0
    var updateUrl = "https://tracker.example/app"
    /** While true every connection is dropped unanswered, as an unreachable server would. */
    @Volatile var offline = false

    /** What each area's endpoints add to a reset and a stop (their own data, a socket server). */
    val resets = CopyOnWriteArrayList<() -> Unit>()
    val stops = CopyOnWriteArrayList<() -> Unit>()

    val port get() = http.address.port
    val baseUrl get() = "http://127.0.0.1:$port"
    var socketPort = 0

    init {
        http.createContext("/") { exchange -> handle(exchange) }
        installAll()
    }

    private fun installAll() {
        installCore(this)
        installCommand(this)
        installAuth(this)
        installProfile(this)
        installTracers(this)
        installMain(this)
        installServices(this)
    }

    fun start(): StandInServer {
        http.start()
        return this
    }

    fun stop() {
        stops.forEach { it() }
        http.stop(0)
    }

    /** Forgets every user, device, tracer and area datum, and every request seen. */
    fun reset() {
        store.clear()
        resets.forEach { it() }
        requests.clear()
        log.clear()
        androidVersion = "1.6.4"
        forceUpdate = 0
        offline = false
    }

    fun write(line: String) {
        log.add(line)
        println("[stand-in] $line")
    }

    /** Registers a handler; `{name}` in the pattern matches one path segment. */
    fun route(method: String, pattern: String, handler: (Request) -> Reply) {
        val regex = Regex("^" + pattern.replace(Regex("\\{[a-zA-Z0-9_]+\\}"), "([^/]+)") + "/?$")
        routes.add(Route(method, regex, handler))
    }

    private fun handle(exchange: HttpExchange) {
        if (offline) return exchange.close()
        val path = exchange.requestURI.rawPath
        val method = exchange.requestMethod
        requests.add("$method $path")
        val params = LinkedHashMap<String, String>()
        parseForm(exchange.requestURI.rawQuery, params)
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        if (exchange.requestHeaders.getFirst("Content-Type")?.contains("form-urlencoded") == true) parseForm(body, params)
        val auth = exchange.requestHeaders.getFirst("Authorization")
        val token = auth?.removePrefix("Bearer ")?.trim() ?: params["token"]
        val reply = try {
            val route = routes.firstOrNull { it.method == method && it.regex.matches(path) }
            if (route == null) Reply(404, errors("path", "صفحه مورد نظر یافت نشد"))
            else route.handler(Request(method, path, params, route.regex.find(path)!!.groupValues.drop(1), token, this))
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500, errors("server", e.toString()))
        }
        val text = if (reply.body is String) reply.body else gson.toJson(reply.body ?: emptyMap<String, Any>())
        val bytes = text.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", if (reply.body is String) "text/html; charset=utf-8" else "application/json")
        exchange.sendResponseHeaders(reply.code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parseForm(text: String?, into: MutableMap<String, String>) {
        text?.split("&")?.filter { it.isNotEmpty() }?.forEach {
            val pair = it.split("=", limit = 2)
            into[URLDecoder.decode(pair[0], "UTF-8")] = URLDecoder.decode(pair.getOrElse(1) { "" }, "UTF-8")
        }
    }

    class Route(val method: String, val regex: Regex, val handler: (Request) -> Reply)
}

class Request(
    val method: String,
    val path: String,
    val params: Map<String, String>,
    val pathParams: List<String>,
    val token: String?,
    val server: StandInServer
) {
    /** The logged-in user of this request's token, or null. */
    val user: User? get() = token?.let { server.store.tokens[it] }
    fun param(name: String) = params[name] ?: ""
}

class Reply(val code: Int, val body: Any?)

fun ok(body: Any?) = Reply(200, body)
fun errors(field: String, message: String) = mapOf("errors" to listOf(mapOf("field" to field, "message" to message)))
fun fail(code: Int, field: String, message: String) = Reply(code, errors(field, message))
val unauthorized get() = fail(401, "token", "احراز هویت انجام نشد، دوباره وارد شوید")

/** The Persian names of the form fields, for the messages the app shows; the field keys themselves stay. */
private val FIELD_NAMES = mapOf(
    "mobile" to "شماره موبایل", "password" to "رمز عبور", "name" to "نام", "mcode" to "کد ملی", "key" to "کلید",
    "serial" to "شماره سریال", "starter" to "کد استارتر", "title" to "عنوان", "driver_name" to "نام راننده",
    "sim_number" to "شماره سیم کارت", "usage_id" to "کاربری", "fuel_usage" to "مصرف سوخت", "command" to "دستور"
)

/** "The field is required"; on "mobile" it reads on after the app's prefix "شماره موبایل وارد شده ". */
fun required(field: String) = if (field == "mobile") "خالی است" else "وارد کردن ${FIELD_NAMES[field] ?: field} الزامی است"

/** Runs the handler for the request's user, or answers 401. */
fun authed(request: Request, handler: (User) -> Reply): Reply = request.user?.let(handler) ?: unauthorized

class User(
    val id: Int,
    var mobile: String,
    var password: String,
    var name: String,
    var mcode: String,
    var photo: String? = null,
    var status: Int = 1,
    var role: String = "client"
) {
    fun toJson() = mapOf(
        "id" to id, "name" to name, "mobile" to mobile, "mcode" to mcode, "photo" to photo, "status" to status,
        "roles" to listOf(mapOf("id" to 1, "name" to role, "slug" to role))
    )
}

/** A GPS tracer device the server knows, before or after a user adds it. */
class Device(
    val imei: String,
    val serial: String,
    val starter: String,
    var expiresAt: Date,
    val typeCode: String = "gt06n",
    val manufacturer: String = ""
)

class Position(val lat: Double, val lng: Double, val speed: Int, val sentAt: Date, val course: Int = 0, val acc: Int = 1)

class Tracer(
    val id: Int,
    val owner: User,
    val device: Device,
    var title: String,
    var driverName: String,
    var simNumber: String,
    var usageId: Int,
    var fuelUsage: String
) {
    val positions = CopyOnWriteArrayList<Position>()
    val createdAt = Date()
    val isExpired get() = device.expiresAt.before(Date())

    /** green while fresh, orange after a minute, red after an hour without data (grey when expired is the app's). */
    val dataColor: String
        get() {
            val last = positions.lastOrNull() ?: return "red"
            val age = System.currentTimeMillis() - last.sentAt.time
            return if (age < 60_000) "green" else if (age < 3_600_000) "orange" else "red"
        }

    fun toJson(): Map<String, Any?> {
        val last = positions.lastOrNull()
        val usage = USAGES.getOrElse(usageId - 1) { USAGES[0] }
        return mapOf(
            "id" to id, "imei" to device.imei, "starter" to device.starter, "serial" to device.serial,
            "manufacturer" to device.manufacturer, "user_id" to owner.id, "type_id" to 1, "admin_id" to 1,
            "usage_id" to usageId, "title" to title, "driver_name" to driverName, "sim_number" to simNumber,
            "fuel_usage" to fuelUsage, "last_lat" to last?.lat?.toString(), "last_lng" to last?.lng?.toString(),
            "last_speed" to (last?.speed ?: 0), "last_course" to (last?.course ?: 0), "last_acc" to (last?.acc ?: 0),
            "last_sat_count" to 0, "is_used" to 1, "status" to 1, "created_at" to sql(createdAt),
            "updated_at" to sql(createdAt), "last_sent" to (last?.let { sql(it.sentAt) } ?: ""),
            "installed_at" to sql(createdAt), "manufactured_at" to sql(createdAt), "expires_at" to iso(device.expiresAt),
            "data_color" to dataColor, "is_expired" to if (isExpired) 1 else 0,
            "usage" to mapOf("id" to usageId, "name" to usage, "code" to usage, "created_at" to "", "updated_at" to ""),
            "type" to mapOf("id" to 1, "name" to device.typeCode, "code" to device.typeCode, "created_at" to "", "updated_at" to "")
        )
    }

    companion object {
        /** usage_id 1..7, as the app's usage spinner orders them. */
        val USAGES = listOf("car", "truck", "bus", "motorcycle", "object", "animal", "personal")
    }
}

class Store {
    val users = CopyOnWriteArrayList<User>()
    val tokens = java.util.concurrent.ConcurrentHashMap<String, User>()
    val devices = CopyOnWriteArrayList<Device>()
    val tracers = CopyOnWriteArrayList<Tracer>()
    /** key_md5 → the push key of a subscribed device. */
    val subscriptions = java.util.concurrent.ConcurrentHashMap<String, String>()
    private var nextId = 1

    @Synchronized
    fun newId() = nextId++

    fun user(mobile: String) = users.firstOrNull { it.mobile == mobile }

    fun addUser(mobile: String, password: String, name: String = "", mcode: String = ""): User =
        User(newId(), mobile, password, name, mcode).also { users.add(it) }

    fun login(user: User): String = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = user }

    fun addDevice(imei: String, serial: String, starter: String, expiresAt: Date, typeCode: String = "gt06n") =
        Device(imei, serial, starter, expiresAt, typeCode).also { devices.add(it) }

    fun addTracer(owner: User, device: Device, title: String, driverName: String = "", simNumber: String = "", usageId: Int = 1, fuelUsage: String = "0") =
        Tracer(newId(), owner, device, title, driverName, simNumber, usageId, fuelUsage).also { tracers.add(it) }

    fun tracersOf(user: User) = tracers.filter { it.owner === user }

    fun clear() {
        users.clear(); tokens.clear(); devices.clear(); tracers.clear(); subscriptions.clear()
    }
}

/** The server keeps UTC; the app adds clients/init's iran_time_difference. */
fun utc(pattern: String) = SimpleDateFormat(pattern).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
fun sql(date: Date): String = utc("yyyy-MM-dd HH:mm:ss").format(date)
fun iso(date: Date): String = utc("yyyy-MM-dd'T'HH:mm:ss.000000'Z'").format(date)
