/*
 * One shared instance sends all requests through a single OkHttpClient. postJson sends a JSON body
 * and getJson adds params as query parameters; both then hand over to send. send queues the call
 * and posts the result to the main looper. Transport failures and bodies that aren't a JSON object
 * both reach onError. Any body that parses reaches onSuccess, whatever the HTTP status.
 */
package com.dorvania.benniu.utils

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/** Talks JSON to the server; callbacks run on the main thread, since they touch views. */
class OkHttpUtils private constructor() {
    interface HttpCallBack {
        fun onSuccess(data: JSONObject)
        fun onError(msg: String?)
    }

    companion object {
        private val instance = OkHttpUtils()
        fun getInstance() = instance
    }

    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun postJson(url: String, json: String, callBack: HttpCallBack) {
        val body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), json)
        send(Request.Builder().url(url).post(body).build(), callBack)
    }

    fun getJson(url: String, params: HashMap<String, String>, callBack: HttpCallBack) {
        // HttpUrl.get throws IllegalArgumentException on a malformed url. This happens on the
        // caller's thread, before anything is sent.
        val builder = HttpUrl.get(url).newBuilder()
        params.forEach { (key, value) -> builder.addQueryParameter(key, value) }
        send(Request.Builder().url(builder.build()).build(), callBack)
    }

    private fun send(request: Request, callBack: HttpCallBack) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callBack.onError(e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                val data = try {
                    JSONObject(response.body()!!.string())
                } catch (e: Exception) {
                    mainHandler.post { callBack.onError(e.message) }
                    // Returning here means onSuccess is never posted after onError.
                    return
                }
                mainHandler.post { callBack.onSuccess(data) }
            }
        })
    }
}
