/*
 * Lists red-packet groups from the presenter and opens a tapped group's packets once the presenter
 * answers for it. The presenter is attached and starts loading in onActivityCreated and is
 * detached in onDestroy; groups mirrors the adapter so a row position indexes it.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Bundle
import android.support.v4.app.ListFragment
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import com.ralreza.prototype.network.NetModel

class HongBaoGroupFragment : ListFragment(), HongBaoGroupContact.View {
    /**
     * Built on first use in onActivityCreated, when activity is already set.
     */
    private val presenter by lazy { HongBaoGroupPresenter(NetModel(activity), YHandler()) }
    private var groups = emptyList<HongBaoGroup>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.attach(this)
        presenter.getGroupList()
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        presenter.queryRight(groups[position])
    }

    override fun onGroupList(groups: List<HongBaoGroup>?, exception: Exception?) {
        // A null list means the load failed; its message is toasted and the shown rows stay.
        if (groups == null) return toast(exception?.message)
        this.groups = groups
        listAdapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, groups.map { "${it.name} ${it.remainTime}s" })
    }

    override fun onQueryRight(group: HongBaoGroup?, exception: Exception?) {
        if (group == null) return toast(exception?.message)
        // The tips toast only if the group has a right, but the list opens either way.
        if (group.hasRight()) toast(group.right.tips)
        // The bytes newInstance stored, or null if no route was given.
        val route = arguments.getByteArray("arg_base_route")?.let { Route.parseFrom(it) }
        HongBaoListActivity.start(activity, route, group)
    }

    private fun toast(text: String?) = Toast.makeText(activity, text, Toast.LENGTH_LONG).show()

    companion object {
        fun newInstance(route: Route?) = HongBaoGroupFragment().apply {
            arguments = Bundle().apply { putByteArray("arg_base_route", route?.toByteArray()) }
        }
    }
}
