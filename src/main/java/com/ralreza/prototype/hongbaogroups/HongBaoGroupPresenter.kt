/*
 * Runs two requests for the group screen, the group list and one group's right, allowing one of
 * each in flight at a time. Each network callback turns the response into a result or an exception
 * and passes it to lHandler.sendMessage with its message code. handleMessage gives that result to
 * the attached view and clears the matching Cancelable, so the request can start again.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.NetException
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.data.proto.HongBaoProto

class HongBaoGroupPresenter(private val netModel: NetModel, private val lHandler: YHandler)
    : HongBaoGroupContact.Presenter {
    /**
     * Set by attach and null before it; handleMessage drops messages while it is null.
     */
    private var view: HongBaoGroupContact.View? = null
    /**
     * Non-null while a group list request is pending, and getGroupList returns early until
     * handleMessage clears it; queryRightCancelable does the same for queryRight.
     */
    private var getGroupCancelable: Cancelable? = null
    private var queryRightCancelable: Cancelable? = null

    companion object {
        private const val GET_GROUP_LIST_WHAT = 1
        private const val QUERY_RIGHT_WHAT = 2
    }

    override fun getGroupList() {
        if (getGroupCancelable != null) return
        getGroupCancelable = netModel.request("hongBao/getGroupList", null, GetGroupListCallback())
    }

    override fun queryRight(group: HongBaoProto.HongBaoGroup) {
        if (queryRightCancelable != null) return
        val request = HongBaoProto
                .GroupRightRequest
                .newBuilder()
                .setGroupId(group.groupId)
                .build()
        queryRightCancelable = netModel.request("hongBao/qiangWenHao", request.toByteArray(), QueryRightCallback(group))
    }

    override fun attach(view: HongBaoGroupContact.View) {
        this.view = view
        lHandler.addCallback(this)
    }

    /**
     * Releases the handler first, then cancels any request still pending; the view reference is
     * kept.
     */
    override fun detach() {
        lHandler.release()
        getGroupCancelable?.cancel()
        queryRightCancelable?.cancel()
    }

    override fun handleMessage(msg: Message) {
        val view: HongBaoGroupContact.View = this.view ?: return

        when (msg.what) {
            GET_GROUP_LIST_WHAT -> {
                val resultObj: Any? = msg.obj
                if (resultObj is Exception) {
                    view.onGroupList(null, resultObj)
                } else if (resultObj is List<*>) {
                    // The cast holds because GetGroupListCallback sends only an ArrayList of
                    // HongBaoGroup or an exception under this code.
                    @Suppress("UNCHECKED_CAST")
                    view.onGroupList(resultObj as List<HongBaoProto.HongBaoGroup>, null)
                }
                // Cleared after any result, even a null exception that matches neither branch, so
                // getGroupList can run again.
                getGroupCancelable = null
            }
            QUERY_RIGHT_WHAT -> {

                val resultObj: Any? = msg.obj
                if (resultObj is Exception) {
                    view.onQueryRight(null, resultObj)
                } else if (resultObj is HongBaoProto.HongBaoGroup) {
                    view.onQueryRight(resultObj, null)
                }
                queryRightCancelable = null
            }
        }
    }

    inner class GetGroupListCallback : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // For this endpoint 1 means success, and any other code becomes a NetException with
            // the server's code and message.
            if (code == 1) {
                try {
                    val groups = ArrayList<HongBaoProto.HongBaoGroup>()
                    val list = HongBaoProto.HongBaoGroup.GroupList.parseFrom(data)
                    // Seconds since the epoch, so a group whose remainTime lies 90 seconds after
                    // now ends up with remainTime 90.
                    val now = (System.currentTimeMillis() / 1000).toInt()
                    for (g in list.groupsList) {
                        // remainTime becomes relative to the current time in seconds
                        groups.add(g.toBuilder().setRemainTime(g.remainTime - now).build())
                    }
                    lHandler.sendMessage(GET_GROUP_LIST_WHAT, groups)
                } catch (e: Exception) {
                    onFailure(e)
                }
            } else {
                onFailure(NetException(code, msg))
            }

        }

        override fun onFailure(e: Exception?) {
            lHandler.sendMessage(GET_GROUP_LIST_WHAT, e)
        }

    }

    inner class QueryRightCallback(private val group: HongBaoProto.HongBaoGroup) : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Code 0 attaches the parsed right response to the group, code 1 returns the group
            // unchanged, and any other code fails.
            when (code) {
                0 -> {
                    val response = HongBaoProto.QueryRightResponse.parseFrom(data)
                    lHandler.sendMessage(QUERY_RIGHT_WHAT, group.toBuilder().setRight(response).build())
                }
                1 -> lHandler.sendMessage(QUERY_RIGHT_WHAT, group)
                else -> onFailure(NetException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            lHandler.sendMessage(QUERY_RIGHT_WHAT, e)
        }

    }
}
