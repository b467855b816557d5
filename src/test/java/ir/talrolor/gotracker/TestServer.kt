package ir.talrolor.gotracker

import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertTrue
import java.net.URI
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/**
 * One stand-in server for the whole test JVM, on the port of the "gotracker.base_url" property that the build
 * hands the app; tests reset its data through [fresh].
 */
object TestServer {
    val server: StandInServer by lazy { StandInServer(URI(System.getProperty("gotracker.base_url")).port).start() }

    fun fresh(): StandInServer {
        server.reset()
        return server
    }
}

/** Runs the main looper until the condition holds; the app's network answers arrive on it. */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    assertTrue("condition not met in $timeoutMs ms", condition())
}

/** The message of the newest TopAlert the app showed. */
fun alertText(): String? = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.contentView
    ?.findViewById<TextView>(R.id.textView_message)?.text?.toString()

/** The activity that the app asked to start most recently, without consuming it. */
fun startedActivity(): String? = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component?.className
