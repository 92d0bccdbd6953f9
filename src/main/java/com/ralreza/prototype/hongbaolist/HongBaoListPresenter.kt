/*
 * Sends the list screen's three request kinds and returns their results to the view on the main
 * thread. NetModel's background callback posts parsed data or an exception through lHandler;
 * handleMessage routes it by what and then frees that kind's slot, and detach releases the handler
 * before cancelling so late answers are dropped.
 */
package com.ralreza.prototype.hongbaolist

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.HongBao
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoRequest
import com.ralreza.prototype.data.proto.HongBaoProto.QiangHongBaoResponse
import com.ralreza.prototype.exception.NetException
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

/** As in HongBaoGroupPresenter, a set cancelable marks its kind of request in flight. */
class HongBaoListPresenter(private val netModel: NetModel, private val lHandler: YHandler)
    : HongBaoListContact.Presenter {
    private var view: HongBaoListContact.View? = null
    private val cancelables = arrayOfNulls<Cancelable>(3)
    /**
     * Whether the getList in flight should add to the rows; set only when that call actually
     * started.
     */
    private var append = false
    /**
     * Id of the last packet of the latest page, the cursor for the next page; 0 until one arrives.
     */
    private var lastId = 0

    companion object {
        private const val GET_LIST_WHAT = 0
        private const val QIANG_WHAT = 1
        private const val GET_LEAST_WHAT = 2
    }

    /**
     * Refresh asks from 0, otherwise from lastId: after ids 12 to 3 it sends 3, and the test
     * server returns ids below 3.
     */
    override fun getList(groupId: Int, refresh: Boolean) =
        request(GET_LIST_WHAT, "hongBao/getList", groupId, if (refresh) 0 else lastId) {
            HongBao.HongBaoList.parseFrom(it).hongBaosList
        }.also { if (it == 1) append = !refresh }

    override fun qiang(hongbaoId: Int) =
        request(QIANG_WHAT, "hongBao/qiang", 0, hongbaoId) { QiangHongBaoResponse.parseFrom(it) }

    override fun getLeast(groupId: Int, leastId: Int) =
        request(GET_LEAST_WHAT, "hongBao/getLeast", groupId, leastId) { HongBao.parseFrom(it) }

    private fun request(what: Int, path: String, groupId: Int, hongBaoId: Int, parse: (ByteArray?) -> Any): Int {
        // Answers 0 and sends nothing while a call of the same kind is in flight; a started call
        // answers 1.
        if (cancelables[what] != null) return 0
        val request = HongBaoRequest.newBuilder().setGroupId(groupId).setHongBaoId(hongBaoId).build()
        // Set before the looper runs again, so handleMessage can't free the slot first.
        cancelables[what] = netModel.request(path, request.toByteArray(), Callback(what, parse))
        return 1
    }

    override fun attach(view: HongBaoListContact.View) {
        this.view = view
        lHandler.addCallback(this)
    }

    override fun detach() {
        lHandler.release()
        cancelables.forEach { it?.cancel() }
    }

    override fun handleMessage(msg: Message) {
        val view = this.view ?: return
        val result = msg.obj
        // Casts to the wrong type give null, so the view gets either the data or the exception.
        val exception = result as? Exception
        when (msg.what) {
            GET_LIST_WHAT -> {
                @Suppress("UNCHECKED_CAST")
                val list = result as? List<HongBao>
                list?.lastOrNull()?.let { lastId = it.id }
                view.onGetList(append, list, exception)
            }
            QIANG_WHAT -> view.onQiangResult(result as? QiangHongBaoResponse, exception)
            GET_LEAST_WHAT -> view.onGetLeastHongBao(result as? HongBao, exception)
        }
        cancelables[msg.what] = null
    }

    inner class Callback(private val what: Int, private val parse: (ByteArray?) -> Any) : NetCallback {
        // A parse failure thrown here reaches onFailure through NetModel.
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Code 1 alone means success; any other becomes a NetException, e.g. code -1 with
            // "already taken".
            lHandler.sendMessage(what, if (code == 1) parse(data) else NetException(code, msg))
        }

        override fun onFailure(e: Exception?) {
            lHandler.sendMessage(what, e)
        }
    }
}
