/*
 * Posts messages to the main thread and hands each to a single callback; a later set or add
 * replaces it, and release drops the callback and every queued message.
 */
package com.ralreza.library.base

import android.os.Handler
import android.os.Looper
import android.os.Message

class YHandler : Handler(Looper.getMainLooper()) {
    interface Callback {
        fun handleMessage(msg: Message)
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun addCallback(callback: Callback) = setCallback(callback)

    override fun handleMessage(msg: Message) {
        callback?.handleMessage(msg)
    }

    fun sendMessage(what: Int, obj: Any?) = sendMessage(obtainMessage(what, obj))

    fun obtainMessageSend(what: Int, obj: Any?) = sendMessage(what, obj)

    fun release() {
        callback = null
        // A null token clears every pending message and Runnable.
        removeCallbacksAndMessages(null)
    }
}
