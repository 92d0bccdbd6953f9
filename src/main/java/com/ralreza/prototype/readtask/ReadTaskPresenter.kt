/*
 * Fetches reading items over the network and passes them to the attached view through the handler.
 * getItems sends a request, and GetItemsCallback parses the protobuf reply and posts either the
 * item list or an exception as a GetItems message. handleMessage unpacks that message and calls
 * onItems. attach must run first, because it registers this presenter as the handler's callback.
 */
package com.ralreza.prototype.readtask

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.NetException
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.data.proto.ReadTaskProto

class ReadTaskPresenter(val netModel: NetModel, val lHandler: YHandler) : ReadTaskContact.Presenter {

    private var view: ReadTaskContact.View? = null

    override fun attach(view: ReadTaskContact.View) {
        this.view = view

        lHandler.setCallback(this)
    }

    override fun getItems() {
        netModel.request("reading/getItems", null, GetItemsCallback())
    }

    override fun handleMessage(msg: Message) {
        // If no view has been attached, the message is dropped.
        val view = this.view ?: return

        when (msg.what) {
            GetItems -> {
                // the callback posts either the failure or the parsed item list
                val res = msg.obj
                if (res is Exception) {
                    view.onItems(null, res)
                } else if (res is List<*>) {
                    // The cast is unchecked and relies on GetItemsCallback posting only
                    // ReadingItem lists under GetItems.
                    view.onItems(res as List<ReadTaskProto.ReadingItem>, null)
                }
            }
        }
    }

    override fun detach() {
        lHandler.release()
    }

    inner class GetItemsCallback : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Only code 1 counts as success. Any other code becomes a NetException carrying the
            // server message and goes through onFailure, so the view sees a single failure path.
            if (1 == code) {
                val res = ReadTaskProto.ReadingItem.ReadingItems.parseFrom(data)

                lHandler.obtainMessageSend(GetItems, res.itemsList)
            } else {
                onFailure(NetException(code, msg))
            }
        }

        override fun onFailure(e: Exception) {
            lHandler.obtainMessageSend(GetItems, e)
        }
    }

    companion object {
        private const val GetItems = 1
    }
}
