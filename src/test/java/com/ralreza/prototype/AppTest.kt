/*
 * Runs the screens under Robolectric against a local ApiServer on base_url's port. Each test seeds
 * the server, opens an activity and polls with waitFor, since answers come from real network
 * threads and only reach the views once the main looper is idled.
 */
package com.ralreza.prototype

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ListView
import com.ralreza.news.hainiuz.R
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.hongbaogroups.HongBaoGroupActivity
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import com.ralreza.prototype.readtask.ReadTaskActivity
import com.ralreza.stub.ApiServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast as toast
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * JUnit builds a new instance per test, so each test gets a fresh server, stopped in
     * stopServer.
     */
    private val server = ApiServer(URL(getApplication().getString(R.string.base_url)).port)

    @After
    fun stopServer() = server.stop()

    /**
     * Up to 250 tries 20 ms apart, about 5 s; each idles the main looper so posted results are
     * handled, and the test fails if done never holds.
     */
    private fun waitFor(done: () -> Boolean) = assertTrue((1..250).any {
        shadowOf(getMainLooper()).idle()
        done().also { if (!it) Thread.sleep(20) }
    })

    private fun list(activity: Activity) = activity.findViewById<ListView>(android.R.id.list)

    /**
     * Null until an adapter is set, so waitFor keeps polling through the first load.
     */
    private fun texts(activity: Activity) = list(activity).adapter?.run { (0 until count).map { "${getItem(it)}" } }

    private fun click(activity: Activity, position: Int) = shadowOf(list(activity)).performItemClick(position)

    private fun <T : Activity> open(type: Class<T>, intent: Intent?, size: Int) =
        buildActivity(type, intent).setup().get().also { waitFor { texts(it)?.size == size } }

    private fun startedByClick(activity: Activity): Intent {
        click(activity, 0)
        // The activity starts only after the server's answer is handled, hence the wait.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    private fun groups(): HongBaoGroupActivity {
        // Epoch seconds 600 ahead; the check accepts 590 to 600 so a few seconds may pass.
        val remainTime = (System.currentTimeMillis() / 1000).toInt() + 600
        server.groups += HongBaoGroup.newBuilder().setGroupId(1).setName("G").setRemainTime(remainTime).build()
        return open(HongBaoGroupActivity::class.java, null, 1)
    }

    @Test
    fun groupsShowTheirNameAndSecondsLeft() = assertTrue(texts(groups())!![0].matches(Regex("G (600|59\\d)s")))

    @Test
    fun tappedGroupOpensItsPacketsWithItsRightAndTheRouteElseShowsTheRefusal() {
        server.rights[1] = QueryRightResponse.newBuilder().setTips("Be quick").build()
        val launcher = groups()
        // The route titled Groups must pass through the group screen to the packets screen's
        // title.
        HongBaoGroupActivity.start(launcher, Route.newBuilder().setTitle("Groups").build())
        val groups = open(HongBaoGroupActivity::class.java, shadowOf(launcher).nextStartedActivity, 1)
        val packets = buildActivity(HongBaoListActivity::class.java, startedByClick(groups)).setup().get()
        assertEquals("Be quick", toast())
        assertEquals("Groups", packets.title)
        // With no groups the server refuses the query, so a tap toasts the refusal.
        server.groups.clear()
        click(groups, 0)
        waitFor { toast() == "no such group" }
    }

    /**
     * Packet n in group 1, worth n*10, e.g. P12 worth 120.
     */
    private fun packet(id: Int) = ApiServer.Packet(1, HongBao.newBuilder().setId(id).setTitle("P$id").build(), id * 10)

    private fun packets(): HongBaoListActivity {
        // Twelve packets; the first page holds ten, P12 down to P3.
        server.packets += (1..12).map { packet(it) }
        return open(HongBaoListActivity::class.java, startedByClick(groups()), 10)
    }

    @Test
    fun packetsComeNewestFirstAndMoreAppendsTheNextPage() {
        val packets = packets()
        packets.findViewById<View>(R.id.more).performClick()
        waitFor { texts(packets)!!.size == 12 }
        assertEquals((12 downTo 1).map { "P$it" }, texts(packets))
    }

    @Test
    fun newestPutsANewerPacketOnTopElseShowsTheError() {
        val packets = packets()
        // The first tap puts P13 on top; the second asks for newer than 13 and is refused.
        server.packets += packet(13)
        packets.findViewById<View>(R.id.newest).performClick()
        waitFor { texts(packets)!![0] == "P13" }
        packets.findViewById<View>(R.id.newest).performClick()
        waitFor { toast() == "nothing newer" }
    }

    @Test
    fun grabShowsTheAmountIgnoresAGrabInFlightAndRefusesASecondGrab() {
        val packets = packets()
        click(packets, 0)
        // Tapped while the P12 grab is in flight, so it is ignored; packets[10], which is P11,
        // stays untaken.
        click(packets, 1)
        waitFor { toast() == "120" }
        // A second grab of P12 is refused.
        click(packets, 0)
        waitFor { toast() == "already taken" }
        assertFalse(server.packets[10].taken)
    }

    private fun readTasks(): ReadTaskActivity {
        server.items += (1..2).map { ReadingItem.newBuilder().setTitle("R$it").setUrl("http://example.com/$it").build() }
        return open(ReadTaskActivity::class.java, null, 2)
    }

    @Test
    fun readTasksShowTheirTitles() = assertEquals(listOf("R1", "R2"), texts(readTasks()))

    @Test
    fun tipsReadOpensTheUrlAndCancelOnlyCloses() {
        val tasks = readTasks()
        // Each pass opens row 1's tips and presses one button; the dialog must close either way.
        for (button in listOf(R.id.btn1, R.id.btn2)) {
            click(tasks, 1)
            shadowOf(getMainLooper()).idle()
            val tips = getLatestDialog()
            tips.findViewById<View>(button).performClick()
            assertFalse(tips.isShowing)
        }
        // Only the btn1 pass started an activity, viewing item 2's url.
        shadowOf(tasks).nextStartedActivity.run { assertEquals(Intent.ACTION_VIEW to "http://example.com/2", action to dataString) }
        assertNull(shadowOf(tasks).nextStartedActivity)
    }

    @Test
    fun readTasksShowTheErrorWhenTheServerIsDown() {
        // With the server down the request fails and its message is toasted.
        server.stop()
        buildActivity(ReadTaskActivity::class.java).setup()
        waitFor { toast() != null }
    }
}
