/*
 * Lists reading tasks loaded by the presenter between onActivityCreated and onDestroy; a tapped
 * row opens a tips dialog whose btn1 opens that task's url in a viewer. items mirrors the adapter
 * so a row position indexes it.
 */
package com.ralreza.prototype.readtask

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ListFragment
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import com.ralreza.library.base.YHandler
import com.ralreza.news.hainiuz.R
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.network.NetModel

class ReadTaskFragment : ListFragment(), ReadTaskContact.View {
    private val presenter by lazy { ReadTaskPresenter(NetModel(activity), YHandler()) }
    private var items = emptyList<ReadingItem>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.attach(this)
        presenter.getItems()
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        ReadTaskTipsDialog.show(fragmentManager) {
            // Only btn1 starts an activity, with the url of the row tapped; other buttons start
            // nothing.
            if (it.id == R.id.btn1) startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(items[position].url)))
        }
    }

    override fun onItems(items: List<ReadingItem>?, exception: Exception?) {
        // On failure the message is toasted and the old rows stay.
        if (items == null) return Toast.makeText(activity, exception?.message, Toast.LENGTH_LONG).show()
        this.items = items
        listAdapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, items.map { it.title })
    }

    companion object {
        fun getInstance(route: Route?) = ReadTaskFragment()
    }
}
