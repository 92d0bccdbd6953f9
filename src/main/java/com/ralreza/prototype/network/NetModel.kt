/*
 * Sends each request as a POST of raw bytes to the base URL plus path on a pooled thread, parses
 * the reply as a NetProto.Response and passes its parts to the callback on that thread. Any
 * exception thrown inside the task goes to onFailure instead.
 */
package com.ralreza.prototype.network

import android.content.Context
import com.ralreza.news.hainiuz.R
import com.ralreza.prototype.data.proto.NetProto
import java.net.URL
import java.util.concurrent.Executors

class NetModel(context: Context) {
    private val baseUrl = context.getString(R.string.base_url)

    fun request(path: String, data: ByteArray?, callback: NetCallback): Cancelable {
        val future = executor.submit {
            try {
                val connection = URL(baseUrl + path).openConnection()
                connection.doOutput = true // a POST
                connection.outputStream.use { it.write(data ?: ByteArray(0)) }
                val response = connection.inputStream.use { NetProto.Response.parseFrom(it) }
                callback.onSuccess(response.code, response.msg, response.data.toByteArray(), path)
            } catch (e: Exception) {
                callback.onFailure(e)
            }
        }
        // Interrupts the worker if it is still running; a finished request is unaffected.
        return Cancelable { future.cancel(true) }
    }
}

private val executor = Executors.newCachedThreadPool()

fun interface Cancelable {
    fun cancel()
}
