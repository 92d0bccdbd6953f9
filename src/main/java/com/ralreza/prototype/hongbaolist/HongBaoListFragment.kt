/*
 * Shows the red packets of one group, newest first, and lets the user page on, fetch a newer
 * packet or grab one. Button clicks and row taps go to the presenter, whose answers come back
 * through the view callbacks below; hongBaos is the only list, and showHongBaos rebuilds the
 * adapter from it so row positions index it.
 */
package com.ralreza.prototype.hongbaolist

import android.os.Bundle
import android.support.v4.app.ListFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import com.ralreza.library.base.YHandler
import com.ralreza.news.hainiuz.R
import com.ralreza.prototype.data.proto.HongBaoProto.HongBao
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.HongBaoProto.QiangHongBaoResponse
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.network.NetModel
import java.io.Serializable

class HongBaoListFragment : ListFragment(), HongBaoListContact.View {
    private val presenter by lazy { HongBaoListPresenter(NetModel(activity), YHandler()) }
    /**
     * The group arrives as its proto bytes under arg_hongbao_group and is parsed on first use; the
     * argument must be a byte array or the cast throws.
     */
    private val groupId by lazy { HongBaoGroup.parseFrom(arguments.getSerializable("arg_hongbao_group") as ByteArray).groupId }
    private val hongBaos = ArrayList<HongBao>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_hong_bao_list, container, false)
        // Passing false makes the presenter page on from the last id it saw and append.
        view.findViewById<View>(R.id.more).setOnClickListener { presenter.getList(groupId, false) }
        view.findViewById<View>(R.id.newest).setOnClickListener {
            // The top row is the newest, so its id asks for anything newer; an empty list sends 0.
            presenter.getLeast(groupId, hongBaos.firstOrNull()?.id ?: 0)
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.attach(this)
        presenter.getList(groupId, true)
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        presenter.qiang(hongBaos[position].id)
    }

    override fun onGetList(append: Boolean, hongBaoList: List<HongBao>?, exception: Exception?) {
        if (hongBaoList == null) return toast(exception?.message)
        // A refresh replaces the rows and a further page appends, e.g. P12 to P3, then P2 and P1.
        if (!append) hongBaos.clear()
        hongBaos.addAll(hongBaoList)
        showHongBaos()
    }

    /**
     * Shows the grabbed amount, such as 120, or the failure message.
     */
    override fun onQiangResult(response: QiangHongBaoResponse?, exception: Exception?) =
        toast(response?.amount?.toString() ?: exception?.message)

    override fun onGetLeastHongBao(hongbao: HongBao?, exception: Exception?) {
        if (hongbao == null) return toast(exception?.message)
        // Index 0 keeps the newest on top.
        hongBaos.add(0, hongbao)
        showHongBaos()
    }

    private fun showHongBaos() {
        listAdapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, hongBaos.map { it.title })
    }

    private fun toast(text: String?) = Toast.makeText(activity, text, Toast.LENGTH_LONG).show()

    companion object {
        fun newInstance(route: Route?, group: Serializable?) = HongBaoListFragment().apply {
            arguments = Bundle().apply { putSerializable("arg_hongbao_group", group) }
        }
    }
}
