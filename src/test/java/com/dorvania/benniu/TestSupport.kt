package com.dorvania.benniu

import android.app.Activity
import android.content.Intent
import android.os.Looper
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
    repeat(300) {
        if (cond()) return
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
    throw AssertionError("condition not reached")
}

fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(cls, intent).setup().get()

/** The activity that [from] started last, opened; fails unless it is of class [cls]. */
fun <T : Activity> next(from: Activity, cls: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(cls.name, intent?.component?.className)
    return open(cls, intent)
}

/** A server that answers each path with the JSON [answers] gives for it, and keeps what it was sent. */
class FakeServer(val answers: (RecordedRequest) -> String) {
    val server = MockWebServer()
    val requests = mutableListOf<RecordedRequest>()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                synchronized(requests) { requests.add(request) }
                return MockResponse().setBody(answers(request))
            }
        }
        server.start()
        ApiConfig.BASE_URL = server.url("").toString().trimEnd('/')
    }

    fun sent(path: String) = synchronized(requests) { requests.filter { it.path!!.startsWith(path) } }
}
