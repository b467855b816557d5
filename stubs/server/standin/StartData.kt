// Stand-in server: loads users, the devices it knows, tracers and their positions from a JSON input file.
package standin

import com.google.gson.JsonParser
import java.io.File
import java.util.Date

fun StandInServer.load(file: File) {
    val root = JsonParser.parseString(file.readText()).asJsonObject
    root.getAsJsonArray("users")?.forEach {
        val u = it.asJsonObject
        store.addUser(u["mobile"].asString, u["password"].asString, u["name"]?.asString ?: "", u["mcode"]?.asString ?: "")
    }
    root.getAsJsonArray("devices")?.forEach {
        val d = it.asJsonObject
        val expires = Date(System.currentTimeMillis() + d["expires_in_days"].asLong * 86_400_000L)
        store.addDevice(d["imei"].asString, d["serial"].asString, d["starter"].asString, expires, d["type"]?.asString ?: "gt06n")
    }
    root.getAsJsonArray("tracers")?.forEach {
        val t = it.asJsonObject
        val owner = store.user(t["owner"].asString) ?: error("unknown owner ${t["owner"]}")
        val device = store.devices.first { d -> d.imei == t["imei"].asString }
        val tracer = store.addTracer(owner, device, t["title"].asString, t["driver_name"]?.asString ?: "",
            t["sim_number"]?.asString ?: "", t["usage_id"]?.asInt ?: 1)
        val positions = t.getAsJsonArray("positions")
        positions?.forEachIndexed { i, p ->
            val a = p.asJsonArray
            val at = Date(System.currentTimeMillis() - (positions.size() - i) * 60_000L)
            tracer.positions.add(Position(a[0].asDouble, a[1].asDouble, a[2].asInt, at))
        }
    }
}
