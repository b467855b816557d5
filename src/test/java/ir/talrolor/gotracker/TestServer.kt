/*
 * Shared test plumbing: TestServer keeps one running StandInServer for the JVM and resets its data
 * for each test. The top-level helpers start the manifest's content providers, pump the main
 * looper until a condition holds, read the latest TopAlert, peek at started activities and launch
 * the app. Tests call fresh in setUp, launch or build activities, and then use waitUntil with
 * alertText or startedActivity to observe what the app did.
 */
package ir.talrolor.gotracker

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertTrue
import java.net.URI
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/**
 * The stand-in server on the port of the "gotracker.base_url" property that the build hands the app; tests reset
 * its data through [fresh]. Each Robolectric sandbox loads its own copy of these classes, so the sandbox that runs
 * a test takes the port over from the one before (through a JVM-wide stop action).
 */
object TestServer {
    private var server: StandInServer? = null
    private var stop: Runnable? = null

    fun fresh(): StandInServer {
        val properties = System.getProperties()
        // The property holds the stop action of whichever sandbox started the running server; it
        // differs by identity once another sandbox has taken over, and server is null on this
        // sandbox's first call.
        if (server == null || properties["standin.stop"] !== stop) {
            (properties["standin.stop"] as? Runnable)?.run()
            val started = StandInServer(URI(System.getProperty("gotracker.base_url")).port).start()
            stop = Runnable { started.stop() }
            properties["standin.stop"] = stop
            server = started
        }
        // Every call resets the data, even when the running server is reused.
        return server!!.also { it.reset() }
    }
}

/** Creates the manifest's content providers (Picasso's among them), as Android does at the start; Robolectric does not. */
fun startProviders() {
    val app = RuntimeEnvironment.getApplication()
    // providers is null when the manifest declares none, and then nothing is created.
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
        @Suppress("UNCHECKED_CAST") Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
    }
}

/** Runs the main looper until the condition holds; the app's network answers arrive on it. */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        // idle runs everything queued on the main looper, including answers posted there from
        // network threads.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // The pause gives background network threads time to post their answers.
        Thread.sleep(20)
    }
    // One last check after the deadline, so a failure reports the timeout message.
    assertTrue("condition not met in $timeoutMs ms", condition())
}

/** The message of the newest TopAlert the app showed. */
fun alertText(): String? = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.contentView
    ?.findViewById<TextView>(R.id.textView_message)?.text?.toString()

/** The activity that the app asked to start most recently, without consuming it. */
fun startedActivity(): String? = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component?.className

/** Starts the manifest's launcher activity as Android does, after forgetting the activities started before. */
fun launch(): Activity {
    val app = RuntimeEnvironment.getApplication()
    // Without clearing, startedActivity could still see an activity from an earlier launch.
    shadowOf(app).clearNextStartedActivities()
    // Requires a launcher activity declared in the manifest.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().get()
}
