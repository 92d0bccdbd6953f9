// Stand-in for the app's API server: answers the app's paths from what the tests put in it.
package com.ralreza.stub

import com.google.protobuf.MessageLite
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.NetProto.Response
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/**
 * Answers every path on loopback with HTTP 200 and puts any refusal in the Response as code -1
 * with a message. Each body is parsed as a HongBaoRequest, and hongBao/qiang marks its packet
 * taken, so a second grab of that packet is refused.
 */
class ApiServer(port: Int) {
    class Packet(val groupId: Int, val hongBao: HongBao, val amount: Int, var taken: Boolean = false)

    val groups = ArrayList<HongBaoGroup>()
    val rights = HashMap<Int, QueryRightResponse>()
    val packets = ArrayList<Packet>()
    val items = ArrayList<ReadingItem>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/") {
            val bytes = answer(it.requestURI.path.substring(1), it.requestBody.readBytes()).build().toByteArray()
            it.sendResponseHeaders(200, bytes.size.toLong())
            it.responseBody.use { out -> out.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(path: String, body: ByteArray): Response.Builder {
        val request = HongBaoRequest.parseFrom(body) // or a GroupRightRequest: group_id is field 1 in both
        val newestFirst = packets.filter { it.groupId == request.groupId }.sortedByDescending { it.hongBao.id }
        val packet = packets.find { it.hongBao.id == request.hongBaoId }
        return when {
            path == "hongBao/getGroupList" -> ok(HongBaoGroup.GroupList.newBuilder().addAllGroups(groups).build())
            path == "reading/getItems" -> ok(ReadingItem.ReadingItems.newBuilder().addAllItems(items).build())
            path == "hongBao/qiang" -> when {
                packet == null -> refuse("no such red packet")
                packet.taken -> refuse("already taken")
                else -> ok(QiangHongBaoResponse.newBuilder().setAmount(packet.amount).build()).also { packet.taken = true }
            }
            groups.none { it.groupId == request.groupId } -> refuse("no such group")
            path == "hongBao/qiangWenHao" -> rights[request.groupId]?.let { ok(it).setCode(0) } ?: Response.newBuilder().setCode(1)
            path == "hongBao/getList" -> ok(HongBao.HongBaoList.newBuilder().addAllHongBaos(newestFirst
                .filter { request.hongBaoId == 0 || it.hongBao.id < request.hongBaoId }.take(10).map { it.hongBao }).build())
            path == "hongBao/getLeast" ->
                newestFirst.firstOrNull { it.hongBao.id > request.hongBaoId }?.let { ok(it.hongBao) } ?: refuse("nothing newer")
            else -> refuse("no such path")
        }
    }

    private fun ok(data: MessageLite) = Response.newBuilder().setCode(1).setData(data.toByteString())

    private fun refuse(msg: String) = Response.newBuilder().setCode(-1).setMsg(msg)
}
