package com.dorvania.benniu

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.benniu.constant.ApiConfig
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper, 100 ms of app time per step, until cond holds (the server answers on other threads). */
fun waitFor(cond: () -> Boolean) {
    // 300 steps of 100 ms: up to 30 s of app time and at least 3 s of real sleep.
    repeat(300) {
        if (cond()) return
        // idle alone does not wait for the server's threads; the real sleep lets their replies
        // arrive.
        Thread.sleep(10)
        idle(100)
    }
    throw AssertionError("condition not reached")
}

/** Runs the main looper through [ms] of app time. */
fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(cls, intent).setup().get()

/** The activity that [from] starts next, opened; fails unless it is of class [cls]. */
fun <T : Activity> next(from: Activity, cls: Class<T>): T {
    // The start may follow a server reply, so wait for it.
    waitFor { shadowOf(from).peekNextStartedActivity() != null }
    // nextStartedActivity takes the intent off the queue, so the next call on the same activity
    // sees the next start.
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(cls.name, intent?.component?.className)
    return open(cls, intent)
}

/** Taps row [position] of the list. */
fun clickItem(list: RecyclerView, position: Int) {
    // measure(0, 0) is UNSPECIFIED in both directions; the 1000×1000 layout makes rows; a row that
    // does not fit has no holder and fails the !!.
    list.measure(0, 0)
    list.layout(0, 0, 1000, 1000)
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

/**
 * A server that answers with [route] (path, payload), else with the JSON set for the path in
 * [answers], else "{}"; it keeps what it was sent.
 */
class FakeServer(vararg answer: Pair<String, String>) {
    val answers = mutableMapOf(*answer)
    var route: (String, String) -> String? = { _, _ -> null }
    val server = MockWebServer()
    private val requests = mutableListOf<Pair<String, String>>()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Keys in answers and in sent are paths without the query string.
                val path = request.path!!.substringBefore('?')
                val payload = request.requestUrl.query() ?: request.body.readUtf8()
                // dispatch runs on the server's threads while the test reads through sent.
                synchronized(requests) { requests.add(path to payload) }
                return MockResponse().setBody(route(path, payload) ?: answers[path] ?: "{}")
            }
        }
        server.start()
        // BASE_URL is a single global, so the last FakeServer made wins; the trailing slash is
        // dropped.
        ApiConfig.BASE_URL = server.url("").toString().trimEnd('/')
    }

    /** The bodies (or query strings) sent to [path]. */
    fun sent(path: String) = synchronized(requests) {
        requests.filter { it.first == path }.map { it.second }
    }
}
