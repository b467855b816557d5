// Stand-in server: online commands to a tracer (custom/send and check/{token}). The tracer device is a plain
// stand-in: it takes a stored command at the first check and answers it at the next one with an acknowledgement
// of the command's text, unless a test has made it silent.
package standin

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class OnlineCommand(val serial: Int, val token: String, val tracer: Tracer, val text: String) {
    /** 1 stored, 2 taken by the device, 3 answered. */
    @Volatile var requestStatus = 1
    @Volatile var response: String? = null
}

class CommandDesk {
    val commands = CopyOnWriteArrayList<OnlineCommand>()
    /** imeis of devices that take commands but never answer. */
    val silent: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun silence(tracer: Tracer) {
        silent.add(tracer.device.imei)
    }

    fun clear() {
        commands.clear(); silent.clear()
    }
}

private val desks = ConcurrentHashMap<StandInServer, CommandDesk>()
val StandInServer.commands: CommandDesk get() = desks.getOrPut(this) { CommandDesk() }

fun installCommand(server: StandInServer) {
    server.resets.add { server.commands.clear() }
    fun tracerOf(request: Request, user: User) =
        server.store.tracers.firstOrNull { it.id.toString() == request.pathParams[0] && it.owner === user }

    server.route("POST", "$API/clients/tracers/{id}/commands/custom/send") { request ->
        authed(request) { user ->
            val tracer = tracerOf(request, user)
            val text = request.param("command")
            when {
                tracer == null -> fail(404, "tracer", "ردیاب یافت نشد")
                text.isBlank() -> fail(422, "command", required("command"))
                else -> {
                    val desk = server.commands
                    val command = OnlineCommand(desk.commands.size + 1, UUID.randomUUID().toString().replace("-", ""), tracer, text)
                    desk.commands.add(command)
                    server.write("command #${command.serial} to ${tracer.device.imei}: $text")
                    ok(mapOf("status" to 1, "message" to "دستور ثبت شد", "data" to mapOf("token" to command.token)))
                }
            }
        }
    }

    server.route("GET", "$API/clients/tracers/{id}/commands/check/{token}") { request ->
        authed(request) { user ->
            val tracer = tracerOf(request, user)
            val command = server.commands.commands.firstOrNull { it.token == request.pathParams[1] && it.tracer === tracer }
            if (tracer == null || command == null) fail(404, "token", "دستور یافت نشد")
            else {
                // The device moves one step per check: it takes the command, then answers it.
                synchronized(command) {
                    if (command.requestStatus == 1) command.requestStatus = 2
                    else if (command.requestStatus == 2 && tracer.device.imei !in server.commands.silent) {
                        command.response = "OK: ${command.text}"
                        command.requestStatus = 3
                        server.write("device ${tracer.device.imei} answered #${command.serial}: ${command.response}")
                    }
                }
                ok(mapOf("status" to 1, "message" to "", "requestStatus" to command.requestStatus,
                    "data" to mapOf("status" to command.requestStatus, "serial" to command.serial, "command" to command.text,
                        "response" to (command.response ?: ""), "imei" to tracer.device.imei, "token" to command.token)))
            }
        }
    }
}
