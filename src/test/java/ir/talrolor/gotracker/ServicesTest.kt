/*
 * Robolectric tests drive the services, invoices and notifications screens against a local
 * StandInServer, and check both what the rows show and what the server's data holds afterwards.
 * Before each test, AreaScreens seeds a fresh server, a logged-in user and two tracers. It also
 * offers helpers that open a screen the way Main's menu does, wait until its recycler rows are
 * bound, and read or click views by id. A typical test sets server data, opens a screen, pumps the
 * main looper through waitUntil until the network answer is drawn, acts on a row or form, and
 * asserts on both screen text and server.servicesArea. When one screen starts another, follow
 * takes the new screen from the shadow application and back hands its result to the list, in that
 * order.
 */
package ir.talrolor.gotracker

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.Spinner
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import ir.talrolor.gotracker.Activity.Invoices.InvoicesActivity
import ir.talrolor.gotracker.Activity.Notifications.NotificationsActivity
import ir.talrolor.gotracker.Activity.Services.AddService.AddServiceActivity
import ir.talrolor.gotracker.Activity.Services.EditService.EditServiceActivity
import ir.talrolor.gotracker.Activity.Services.ServicesActivity
import ir.talrolor.gotracker.Adapter.NotificationsAdapter
import ir.talrolor.gotracker.DataModel.NotificationsModel
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import saman.zamani.persiandate.PersianDate
import standin.Position
import standin.Service
import standin.StandInServer
import standin.Tracer
import standin.User
import standin.deviceEvent
import standin.issueInvoice
import standin.markInvoicePaid
import standin.servicesArea
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/** What Services, Invoices and Notifications share: a logged-in user with two tracers, screens opened as Main's menu does. */
abstract class AreaScreens {
    /**
     * Reassigned by TestServer.fresh in every setUp, so data from one test never reaches the next.
     */
    lateinit var server: StandInServer
    lateinit var user: User
    /**
     * car is added before truck, and tests below rely on that order: tracer spinners pick truck by
     * position, and invoice rows list Car before Truck.
     */
    lateinit var car: Tracer
    lateinit var truck: Tracer
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    val day = 86_400_000L

    @Before
    fun setUp() {
        server = TestServer.fresh()
        user = server.store.addUser("09120000000", "demo1234", "Demo")
        // The login token goes into Auth.token, where the app reads it; the payment page URL in
        // the invoices test carries this same value.
        Auth.token = server.store.login(user)
        // Both devices expire 30 days ahead, which is the date the invoices screen shows under
        // each tracer.
        val expires = Date(System.currentTimeMillis() + 30 * day)
        car = server.store.addTracer(user, server.store.addDevice("359710000000001", "GT-1001", "5521", expires), "Car")
        truck = server.store.addTracer(user, server.store.addDevice("359710000000002", "GT-1002", "7730", expires), "Truck")
    }

    /** Starts the screen with the "tracers" extra of Main's menu: the user's tracers as clients/tracers sends them. */
    fun <T : Activity> open(type: Class<T>): T {
        // Each tracer is written in the server's own JSON form and read back with the app's Gson,
        // so the extra holds TracerModel objects shaped exactly as the server's answer would give
        // them. ArrayList lets the list travel as a Serializable extra.
        val tracers = ArrayList(server.store.tracersOf(user).map { Gson().fromJson(server.gson.toJson(it.toJson()), TracerModel::class.java) })
        // setup() takes the activity through create, start and resume, so the screen is resumed
        // and visible when returned.
        return Robolectric.buildActivity(type, Intent(app, type).putExtra("tracers", tracers)).setup().get()
    }

    /**
     * Waits until the adapter exists and every position has a bound view holder, then returns the
     * item views in adapter order; a position that never gets laid out makes waitUntil fail after
     * its timeout.
     */
    fun rows(screen: Activity): List<View> {
        val recycler = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { recycler.adapter?.let { a -> (0 until a.itemCount).all { recycler.findViewHolderForAdapterPosition(it) != null } } == true }
        return (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
    fun click(view: View, id: Int) = view.findViewById<View>(id).performClick()
    fun visible(screen: Activity, id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Depth-first with the parent before its children, so the first NumberPicker or TextView found
     * is the one highest in the tree.
     */
    fun views(root: View): List<View> = listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Loads fail while the server is unreachable; the try-again row brings the list once it is back. */
    fun failThenRetry(screen: Activity, loaded: () -> Boolean) {
        // Requires server.offline to be set before the screen opened: the failed load then shows
        // the try-again row and a TopAlert with the internet error.
        waitUntil { visible(screen, R.id.linearLayout_tryAgainRoot) }
        assertEquals(screen.getString(R.string.internet_err), alertText())
        server.offline = false
        // Clicks through the decor view so the button is found anywhere in the layout; the wait
        // then needs both the row hidden and the caller's loaded check to hold.
        click(screen.window.decorView, R.id.linearLayout_tryAgain)
        waitUntil { !visible(screen, R.id.linearLayout_tryAgainRoot) && loaded() }
    }

    /** A Jalali day as the app shows it (yyyy/MM/dd) for a UTC moment, with the app's +3:30. */
    fun jalali(at: Date) = PersianDate(Date(at.time + 12_600_000L)).run { "%d/%02d/%02d".format(shYear, shMonth, shDay) }
}

@RunWith(RobolectricTestRunner::class)
class ServicesTest : AreaScreens() {
    /**
     * Wraps a new service around the group with the matching id; an id missing from
     * servicesArea.groups makes first throw. The service is added to the server's list, so the
     * screens load it.
     */
    private fun service(tracer: Tracer, group: Int, title: String, duration: Int, started: Date) =
        Service(server.store.newId(), tracer, server.servicesArea.groups.first { it.id == group }, title, duration, started)
            .also { server.servicesArea.services.add(it) }

    /**
     * Waits until the app has asked for that activity, then consumes the intent and builds the
     * screen from it; the pair keeps the intent for back.
     */
    private fun <T : Activity> follow(type: Class<T>): Pair<T, Intent> {
        waitUntil { startedActivity() == type.name }
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(type, intent).setup().get() to intent
    }

    /**
     * Requires the pushed screen to have finished, then delivers its result code and data to the
     * list's onActivityResult as Android does on return; the row checks that follow depend on
     * this.
     */
    private fun back(list: Activity, screen: Pair<Activity, Intent>) {
        assertTrue(screen.first.isFinishing)
        shadowOf(list).receiveResult(screen.second, shadowOf(screen.first).resultCode, shadowOf(screen.first).resultIntent)
    }

    @Test
    fun listShowsWhatEachServiceHasLeftAndRetriesAFailedLoad() {
        // Started 10 days and one hour ago, so 10 whole days have passed and 365 days of insurance
        // leave 355.
        val started = Date(System.currentTimeMillis() - 10 * day - 3_600_000)
        // 0.1° of latitude is 11.1 km; the position before the start does not count.
        listOf(35.5, 35.7, 35.8).forEachIndexed { i, lat -> car.positions.add(Position(lat, 51.4, 40, Date(started.time + (i - 1) * 60_000L))) }
        service(car, 1, "Oil", 5000, started)
        service(truck, 3, "Insurance", 365, started)
        server.offline = true
        val list = open(ServicesActivity::class.java)
        // The add button stays hidden while the load fails, and shows only after the retry
        // succeeds.
        assertFalse(visible(list, R.id.imageView_addService))
        failThenRetry(list) { rows(list).size == 2 }
        val (oil, insurance) = rows(list)
        assertEquals(listOf("Oil", "Car", "تعویض روغن", jalali(started)), listOf(R.id.textView_title, R.id.textView_tracerTitle, R.id.textView_type, R.id.textView_date).map { text(oil, it) })
        assertEquals("کارکرد باقیمانده  : 4988 کیلومتر", text(oil, R.id.textView_endDate))
        assertEquals("زمان باقیمانده  : 355 روز", text(insurance, R.id.textView_endDate))
        assertTrue(visible(list, R.id.imageView_addService))
    }

    @Test
    fun addWarnsForEachMissingFieldThenSavesTheGregorianStartAndListsIt() {
        val list = open(ServicesActivity::class.java)
        // Waits for the first load, after which the add button shows.
        waitUntil { visible(list, R.id.imageView_addService) }
        click(list.window.decorView, R.id.imageView_addService)
        val add = follow(AddServiceActivity::class.java)
        val form = add.first
        // Position 1 is truck, the second tracer; group position 2 is saved as group id 3, as the
        // final assertion checks.
        form.findViewById<Spinner>(R.id.spinner_tracer).setSelection(1)
        form.findViewById<Spinner>(R.id.spinner_group).setSelection(2)
        // Choosing that group switches the duration label's unit to days, so the wait proves the
        // group selection took effect before the form is filled.
        waitUntil { text(form.window.decorView, R.id.textView_duration).endsWith("(روز)") }

        // Order matters: each submit warns about the first field still empty, so title, start date
        // and duration are filled one at a time after their warning. A null value marks the start
        // date, which takes no typed text.
        val fields = listOf(R.id.editText_title to "Insurance", R.id.editText_startDate to null, R.id.editText_duration to "365")
        fields.zip(listOf(R.string.invalid_service_title, R.string.invalid_start_date, R.string.invalid_duration)).forEach { (field, warning) ->
            click(form.window.decorView, R.id.textView_submit)
            assertEquals(form.getString(warning), alertText())
            if (field.second != null) form.findViewById<EditText>(field.first).setText(field.second)
            else {
                // The start date comes from the Jalali picker only: 1 Farvardin 1403.
                click(form.window.decorView, R.id.editText_startDate)
                waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
                val picker = ShadowDialog.getLatestDialog() as AlertDialog
                // Each wheel is found by its tag; the month wheel counts from zero, since 0 shows
                // as month 1 in the field.
                listOf("year" to 1403, "month" to 0, "day" to 1).forEach { (tag, value) ->
                    val wheel = picker.window!!.decorView.findViewWithTag<NumberPicker>(tag)
                    wheel.value = value
                    // Setting value from code does not call the change listener, so it is called
                    // by hand to make the dialog record the choice.
                    shadowOf(wheel).onValueChangeListener.onValueChange(wheel, 0, value)
                }
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                // The field shows the Jalali date without zero padding.
                waitUntil { text(form.window.decorView, R.id.editText_startDate) == "1403/1/1" }
            }
        }
        // With all three fields set, this submit saves and the form finishes.
        click(form.window.decorView, R.id.textView_submit)
        waitUntil { form.isFinishing }
        // single also proves that only one service was saved despite the three rejected submits.
        // The picked day's midnight at +3:30 is 20:30 UTC on the previous Gregorian day, which is
        // what the stored start must hold.
        val saved = server.servicesArea.services.single()
        assertEquals(listOf(truck.id, 3, "Insurance", 365), listOf(saved.tracer.id, saved.group.id, saved.title, saved.duration))
        // 1 Farvardin 1403 is 20 March 2024, the day's start in Iran.
        assertEquals("2024-03-19 20:30", SimpleDateFormat("yyyy-MM-dd HH:mm").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(saved.startedAt))
        back(list, add)
        assertEquals("Insurance", text(rows(list).single(), R.id.textView_title))
    }

    @Test
    fun addWithNoTracerOrNoGroupToChooseIgnoresSubmit() {
        val list = open(ServicesActivity::class.java)
        waitUntil { visible(list, R.id.imageView_addService) }
        click(list.window.decorView, R.id.imageView_addService)
        val intent = follow(AddServiceActivity::class.java).second
        // Replaces one extra at a time with an empty list on a copy of the real intent; for
        // "servicesGroups" the element type does not matter because the list is empty.
        for (extra in listOf("tracers", "servicesGroups")) {
            val form = Robolectric.buildActivity(AddServiceActivity::class.java, Intent(intent).putExtra(extra, ArrayList<TracerModel>())).setup().get()
            form.findViewById<EditText>(R.id.editText_title).setText("Insurance")
            click(form.window.decorView, R.id.textView_submit)
            // With nothing to choose for tracer or group, submit is ignored and the form stays
            // open.
            assertFalse(form.isFinishing)
        }
    }

    @Test
    fun editChecksTitleAndDurationThenUpdatesAndDeleteAfterConfirmingRemoves() {
        val now = Date()
        service(car, 1, "Oil", 5000, now)
        val tyres = service(truck, 2, "Tyres", 40000, now)
        val list = open(ServicesActivity::class.java)
        // Row 1 is Tyres on the truck.
        rows(list)[1].performClick()
        val edit = follow(EditServiceActivity::class.java)
        val form = edit.first.window.decorView
        assertEquals(listOf("Tyres", "40000"), listOf(text(form, R.id.editText_title), text(form, R.id.editText_duration)))
        // Group 2 shows its duration in kilometres.
        assertTrue(text(form, R.id.textView_duration).endsWith("(کیلومتر)"))
        // Each case sets both fields and then submits; this form reports errors as toasts rather
        // than TopAlerts. "ab" is a two-character title, and 99999999999 has 11 digits, beyond Int
        // range.
        listOf(("ab" to "40000") to R.string.invalid_service_title, ("New tyres" to "") to R.string.invalid_duration,
                ("New tyres" to "99999999999") to R.string.invalid_duration).forEach { (values, warning) ->
            edit.first.findViewById<EditText>(R.id.editText_title).setText(values.first)
            edit.first.findViewById<EditText>(R.id.editText_duration).setText(values.second)
            click(form, R.id.textView_submit)
            assertEquals(edit.first.getString(warning), ShadowToast.getTextOfLatestToast())
        }
        // The title field still holds "New tyres" from the last case, so only the duration
        // changes.
        edit.first.findViewById<EditText>(R.id.editText_duration).setText("50000")
        click(form, R.id.textView_submit)
        waitUntil { edit.first.isFinishing }
        // The update lands on the server's own Service object, which is read back here.
        assertEquals("New tyres" to 50000, tyres.title to tyres.duration)
        back(list, edit)
        // Tyres started now and the truck has no positions, so the full 50000 km remain.
        assertEquals("کارکرد باقیمانده  : 50000 کیلومتر", text(rows(list)[1], R.id.textView_endDate))

        // A long press opens a confirmation dialog; cancel must leave both services on the server.
        rows(list)[0].performLongClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.textView_cancel).performClick()
        assertEquals(2, server.servicesArea.services.size)
        rows(list)[0].performLongClick()
        // Submit in the newer dialog confirms deleting Oil, the service in row 0.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textView_submit).performClick()
        waitUntil { rows(list).size == 1 }
        assertEquals(listOf(tyres), server.servicesArea.services.toList())
        assertEquals("New tyres", text(rows(list)[0], R.id.textView_title))
    }

    @Test
    fun invoicesShowTheirTracersAndStateAndOpenTheInvoiceAndPaymentPages() {
        // The unpaid invoice is 40 days old, and its row shows the total 1,200,000 + 900,000 =
        // 2,100,000.
        val unpaid = server.issueInvoice(user, car to 1_200_000, truck to 900_000, at = Date(System.currentTimeMillis() - 40 * day))
        val paid = server.issueInvoice(user, car to 1_000_000)
        server.markInvoicePaid(paid.code)
        server.offline = true
        // Built with the default intent, so no tracers extra is passed.
        val screen = Robolectric.buildActivity(InvoicesActivity::class.java).setup().get()
        failThenRetry(screen) { rows(screen).size == 2 }
        val (first, second) = rows(screen)
        // The paid invoice, issued later, is the first row.
        assertEquals(listOf(paid.code, "1000000", "پرداخت شده"), listOf(R.id.textView_invocieId, R.id.textView_totalPrice, R.id.textView_status).map { text(first, it) })
        assertEquals(listOf(unpaid.code, "2100000", jalali(unpaid.createdAt), "پرداخت نشده"),
            listOf(R.id.textView_invocieId, R.id.textView_totalPrice, R.id.textView_date, R.id.textView_status).map { text(second, it) })
        val tracers = second.findViewById<ViewGroup>(R.id.linearLayout_tracersRoot)
        assertEquals(listOf("Car", "Truck"), (0 until tracers.childCount).map { text(tracers.getChildAt(it), R.id.textView_tracerTitle) })
        // The tracer row shows its device's expiry, 30 days ahead, as a Jalali day.
        assertEquals(jalali(car.device.expiresAt), text(tracers.getChildAt(0), R.id.textView_expireDate))

        // Links open through a chooser, and the VIEW intent inside EXTRA_INTENT carries the page
        // URL; nextStartedActivity consumes the intent, so each call reads the next one.
        fun opened(): String {
            val chooser = shadowOf(app).nextStartedActivity
            val page = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_VIEW, page.action)
            return page.dataString!!
        }
        click(second, R.id.textView_showInvoice)
        val invoicePage = opened()
        assertEquals("${RetrofitClient.BASE_URL}/payment/invoice/${unpaid.code}", invoicePage)
        // readText fetches the page from the server, which must report the invoice as unpaid.
        assertTrue(URL(invoicePage).readText().contains("وضعیت: پرداخت نشده"))
        // The header's right button opens the payment page, whose URL carries the session token.
        click(screen.window.decorView, R.id.textView_right)
        val paymentPage = opened()
        assertEquals("${RetrofitClient.BASE_URL}/payment/?token=${Auth.token}", paymentPage)
        assertTrue(URL(paymentPage).readText().contains("پرداخت نشده"))
    }
}

@RunWith(RobolectricTestRunner::class)
class NotificationsTest : AreaScreens() {
    private fun status(row: View) = text(row, R.id.textView_status)

    /**
     * Robolectric does not lay views out by itself, so the scroll view is first measured and laid
     * out at 480 × 800; scrolling by the child's full height then reaches the bottom and brings
     * the next page.
     */
    private fun scrollToBottom(screen: Activity) {
        val scroll = screen.findViewById<NestedScrollView>(R.id.nestedScrollView)
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        scroll.layout(0, 0, 480, 800)
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight)
    }

    @Test
    fun pagesLoadOnScrollUntilTheLastAndReadOneReadAllAndShowOnMapWork() {
        // Events are one minute apart with Alarm 1 the oldest, the last one minute before now;
        // only Alarm 12 has a position.
        val start = System.currentTimeMillis() - 13 * 60_000L
        (1..12).forEach { server.deviceEvent(car.device.imei, 2, "Alarm $it", if (it == 12) 35.7 else null, if (it == 12) 51.4 else null, Date(start + it * 60_000L)) }
        val screen = open(NotificationsActivity::class.java)
        // The first page holds 10 rows, newest first.
        waitUntil { rows(screen).size == 10 }
        assertEquals("Alarm 12", text(rows(screen)[0], R.id.textView_message))
        scrollToBottom(screen)
        waitUntil { rows(screen).size == 12 }
        assertEquals("Alarm 1", text(rows(screen)[11], R.id.textView_message))
        // The second page held only the remaining 2 of 12, and the count stays at 2 after this
        // further scroll; idle lets any request it would cause go out before counting.
        scrollToBottom(screen)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(2, server.requests.count { it == "GET /api/v1/clients/notifications" })

        assertTrue(rows(screen).all { status(it) == "خوانده نشده" })
        // Row 1 is Alarm 11.
        click(rows(screen)[1], R.id.textView_readNotification)
        waitUntil { status(rows(screen)[1]) == "خوانده شده" }
        assertEquals(listOf("Alarm 11"), server.servicesArea.notifications.filter { it.opened }.map { it.description })
        // The header's right button marks every notification read.
        click(screen.window.decorView, R.id.textView_right)
        waitUntil { rows(screen).all { status(it) == "خوانده شده" } }
        assertTrue(server.servicesArea.notifications.all { it.opened })

        // Alarm 11 has no position, so its map link is hidden.
        assertEquals(View.GONE, rows(screen)[1].findViewById<View>(R.id.textView_showOnMap).visibility)
        click(rows(screen)[0], R.id.textView_showOnMap)
        val map = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, map.action)
        // The geo URI centres on the stored coordinates and pins them, with a label in the
        // parentheses.
        assertTrue(map.dataString!!.startsWith("geo:35.7,51.4?q=35.7,51.4("))
    }

    /** Picks a day in the Jalali picker the label opens: today, or the same day a year earlier. */
    private fun pick(screen: Activity, label: Int, yearBack: Boolean = false) {
        click(screen.window.decorView, label)
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val all = views(dialog.window!!.decorView)
        // The first NumberPicker in tree order is the year wheel, lowered by one.
        if (yearBack) all.filterIsInstance<NumberPicker>().first().let { it.value = it.value - 1 }
        all.filterIsInstance<TextView>().first { it.text == "تایید" }.performClick()
    }

    @Test
    fun aRowReboundToANotificationWithoutTracerTypeOrTextKeepsNoneOfTheEarlierOnes() {
        server.deviceEvent(car.device.imei, 2, "Alarm")
        val screen = open(NotificationsActivity::class.java)
        val row = rows(screen).single()
        val adapter = screen.findViewById<RecyclerView>(R.id.recyclerView).adapter as NotificationsAdapter
        // A model parsed from JSON holding only an id has no tracer, type or message.
        adapter.setItemToPosition(Gson().fromJson("{\"id\":1}", NotificationsModel::class.java), 0)
        // Binds the existing view holder again, as recycling would; each text must be cleared
        // rather than kept from the earlier bind.
        adapter.onBindViewHolder(screen.findViewById<RecyclerView>(R.id.recyclerView).getChildViewHolder(row) as NotificationsAdapter.ViewHolder, 0)
        assertEquals(listOf("", "", ""), listOf(R.id.textView_message, R.id.textView_tracerTitle, R.id.textView_type).map { text(row, it) })
    }

    @Test
    fun filterChecksThePeriodThenReloadsByTypeTracerAndDatesAndClearShowsAll() {
        // The app sends the picked day as Iran time, 00:00:00 to 23:59:59; 08:00 UTC on the device's today is inside it.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // 08:00 UTC is 11:30 at +3:30, well inside the same Iran day.
        val inToday = SimpleDateFormat("yyyy-MM-dd HH:mm").apply { timeZone = TimeZone.getTimeZone("UTC") }.parse("$today 08:00")
        server.deviceEvent(truck.device.imei, 2, "Truck alarm today", at = inToday)
        // The 40-day-old truck alarm falls outside the filtered day, while the type-1 zone event
        // and the car's alarm are left out by type and tracer.
        server.deviceEvent(truck.device.imei, 2, "Truck alarm before", at = Date(inToday.time - 40 * day))
        server.deviceEvent(truck.device.imei, 1, "Truck zone today", at = inToday)
        server.deviceEvent(car.device.imei, 2, "Car alarm today", at = inToday)
        val screen = open(NotificationsActivity::class.java)
        // The filter card must show, and all four events must load, before filtering.
        waitUntil { visible(screen, R.id.cardView) && rows(screen).size == 4 }

        // Only the start is picked, so submit warns about the period.
        pick(screen, R.id.textView_fromDate)
        click(screen.window.decorView, R.id.textView_submit_filter)
        assertEquals(screen.getString(R.string.filter_date_period_error), alertText())
        // An end a year before the start is also rejected.
        pick(screen, R.id.textView_toDate, yearBack = true)
        click(screen.window.decorView, R.id.textView_submit_filter)
        assertEquals(screen.getString(R.string.filter_date_period_error), alertText())
        // Neither rejected filter sent a request; the only one is the first load.
        assertEquals(1, server.requests.count { it == "GET /api/v1/clients/notifications" })

        pick(screen, R.id.textView_toDate)
        // The pause makes the "from" pick a few ms later than the "to" pick, and the check must
        // still accept a same-day period.
        Thread.sleep(5)
        pick(screen, R.id.textView_fromDate)   // "to" then "from" on the same day: each picker keeps its own time of day
        screen.findViewById<Spinner>(R.id.spinner_notificationType).setSelection(1)
        // Type position 1 and tracer position 2 keep only the truck's type-2 alarm from today;
        // tracer position 0 is the unfiltered choice that clear restores.
        screen.findViewById<Spinner>(R.id.spinner_tracers).setSelection(2)
        click(screen.window.decorView, R.id.textView_submit_filter)
        waitUntil { rows(screen).size == 1 }
        assertEquals(listOf("Truck alarm today", "Truck"), listOf(R.id.textView_message, R.id.textView_tracerTitle).map { text(rows(screen)[0], it) })

        // Clear empties the filter fields and reloads all four rows.
        click(screen.window.decorView, R.id.textView_clear_filter)
        waitUntil { rows(screen).size == 4 }
        assertEquals("", text(screen.window.decorView, R.id.textView_fromDate))
        assertEquals(0, screen.findViewById<Spinner>(R.id.spinner_tracers).selectedItemPosition)
    }
}
