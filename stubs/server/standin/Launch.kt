// The host's part of the start command: it plays Android for the app under Robolectric. It starts the stand-in
// server with the input file, creates the GoTracker application and the manifest's launcher activity, starts each
// activity the app asks for, then prints what the screen shows and writes a PNG screenshot.
// Run: mvn -q test -Dtest=standin.Launch -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.data=FILE] [-Dstart.png=FILE]
package standin

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URI

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun start() {
        val server = StandInServer(URI(System.getProperty("gotracker.base_url")).port)
        server.load(File(System.getProperty("start.data", "stubs/start-data.json")))
        server.start()
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PROVIDERS).providers?.forEach { @Suppress("UNCHECKED_CAST") Robolectric.setupContentProvider(Class.forName(it.name) as Class<android.content.ContentProvider>, it.authority) } // Android creates the manifest's content providers at the start; Robolectric does not
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen: Activity? = null
        // Unlike a device, the app always runs here for about 15 seconds, and the report shows the
        // last activity started, even if it has finished.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            intent?.let {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(it.component!!.className) as Class<Activity>
                println("[host] starting ${type.simpleName}")
                // Earlier activities are never paused or stopped here, unlike on Android.
                screen = Robolectric.buildActivity(type, it).setup().get()
            }
            shadowOf(Looper.getMainLooper()).idle()
            // Intents without a component are dropped here, where Android would resolve them
            // through intent filters.
            intent = shadowOf(app).nextStartedActivity?.takeIf { it.component != null }
            if (intent == null) Thread.sleep(100)
        }
        val view = screen!!.window.decorView
        println("[host] the screen shows (${screen!!.javaClass.simpleName}):")
        texts(view).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File(System.getProperty("start.png", "target/screen.png"))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[host] screenshot: ${png.absolutePath}")
        server.stop()
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString().ifEmpty { view.hint?.let { "[$it]" } ?: "" }).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
